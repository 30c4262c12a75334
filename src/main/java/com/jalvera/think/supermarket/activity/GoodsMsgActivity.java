/*
 * Shows one product's detail page and lets the user buy it now or add it to the cart. onCreate
 * reads a "pid" extra and posts it to the backend, and the shared Handler gets the reply tagged
 * POST_GOODSMSG, parses it into the goods field and fills the views through showData and
 * loadImages. The cart badge is fetched by getNumInCart on create, on every restart and after each
 * successful add, and each reply returns through the same Handler sorted by msg.what. The goods
 * field stays null until the detail reply arrives, so both buttons check it first, and buying also
 * needs a non-empty logid.
 */
package com.jalvera.think.supermarket.activity;

import adapter.UrlContact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvera.think.eraire.LogActivty;
import com.jalvera.think.eraire.R;
import com.readystatesoftware.viewbadger.BadgeView;

import entity.OkHttpUtils;
import entity.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.Goods;
import model.Pic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.CicleAddAndSubView;
import view.Topbar;
import view.TopbarClickListener;

public class GoodsMsgActivity extends Activity {

    ViewPager viewPager;
    /**
     * The ImageViews that the pager adapter serves by position; a new list is created on every
     * loadImages call.
     */
    private ArrayList<View> imagesList;
    private ViewGroup group;
    /**
     * One indicator per picture, created only when there is more than one picture; onPageSelected
     * indexes into it.
     */
    private ImageView[] dots;
    private ImageView dot;
    private TextView name;
    private TextView price;
    private TextView costPrice;
    private TextView spec;
    private TextView provider;
    private TextView details;
    private TextView surp;
    private TextView production;
    private TextView cook;
    private Button nowBuy;
    private Button addCart;
    private Goods goods;
    private Topbar topbar;
    private CicleAddAndSubView addAndSubView;
    /**
     * Quantity from the stepper; starts at 1, the change listener keeps it at 1 or more, and
     * nowBuy may lower it to the stock.
     */
    private int goodsNum = 1;
    private BadgeView badgeView;

    /**
     * Used as msg.what for the three requests, so the Handler can tell their replies apart.
     */
    private final int POST_GOODSMSG = 0;
    private final int GET_NUM_CART = 1;
    private final int ADDCART = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_msg);
        initView();
        // A missing extra gives 0, which is still posted.
        Long pid = getIntent().getLongExtra("pid",0);
        Log.d("GoodsMsgActivity","pid = "+pid);
        HashMap<String, String> parames = new HashMap<>();
        parames.put("pid", "" + pid);
        OkHttpUtils.okPost("http://www.shop-backend.example/property/app_and/appFindByProductId", parames, handler, POST_GOODSMSG);

        // The cart count is requested alongside the detail request; the replies may arrive in
        // either order, since each has its own case in the Handler.
        getNumInCart();
    }

    @Override
    protected void onRestart() {
        // Asks for the count again whenever the user returns to this page, so the badge shows any
        // change made while it was stopped.
        super.onRestart();
        getNumInCart();
    }

    private void initView() {
        topbar = (Topbar) findViewById(R.id.goodsmsg_topbar);
        name = (TextView) findViewById(R.id.tv_goods_name);
        price = (TextView) findViewById(R.id.tv_goods_price);
        costPrice = (TextView) findViewById(R.id.tv_goods_costprice);
        spec = (TextView) findViewById(R.id.tv_goods_spec);
        provider = (TextView) findViewById(R.id.tv_goods_provider);
        details = (TextView) findViewById(R.id.tv_goods_details);
        surp = (TextView) findViewById(R.id.tv_goods_surp);
        viewPager = (ViewPager) findViewById(R.id.goods_viewpager);
        group = (ViewGroup) findViewById(R.id.goods_viewGroup);
        production = (TextView) findViewById(R.id.tv_goods_production);
        cook = (TextView) findViewById(R.id.tv_goods_cook);
        addAndSubView = (CicleAddAndSubView) findViewById(R.id.add_sub);
        addAndSubView.setAutoChangeNumber(true);
        addAndSubView.setNum(1);
        addAndSubView.setOnNumChangeListener(new CicleAddAndSubView.OnNumChangeListener() {
            @Override
            public void onNumChange(View view, int action, int num) {
                // A value below 1 is set back to 1 with a toast, so goodsNum never drops below 1
                // through the stepper.
                if (num < 1) {
                    addAndSubView.setNum(1);
                    ToastUtil.showTextToast(GoodsMsgActivity.this, "数量最小为1");
                    num = 1;
                }
                goodsNum = num;
            }
        });

        nowBuy = (Button) findViewById(R.id.bt_nowbuy);
        nowBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String logid = UrlContact.getLogid();
                // A null or empty logid counts as not logged in. A click while goods is still null
                // does nothing.
                if (logid == null || logid.equals("")) {
                    showLogDialog();
                } else if (goods != null) {
                    // If the quantity is over the stock, it is cut down to the stock and the order
                    // screen is not opened; the user must press again. Example: surp 5 and
                    // goodsNum 8 set goodsNum and the stepper to 5.
                    if (goodsNum > goods.getSurp()) {
                        ToastUtil.showTextToast(GoodsMsgActivity.this, "购买数量超出剩余库存");
                        goodsNum = goods.getSurp();
                        addAndSubView.setNum(goodsNum);
                    } else {
                        // The order screen gets a JSON array holding one object with pid, oid and
                        // num, passed as the string extra "jv".
                        JSONArray jsonArray = new JSONArray();
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("pid", goods.getPid());
                            // The logid must be a decimal integer here; parseInt throws
                            // NumberFormatException for anything else, and the catch below handles
                            // only JSONException.
                            int oid = Integer.parseInt(UrlContact.getLogid());
                            jsonObject.put("oid", oid);
                            jsonObject.put("num", goodsNum);
                            jsonArray.put(jsonObject);
                            String jv = jsonArray.toString();
                            Intent intent = new Intent(GoodsMsgActivity.this,MarketOrderActivity.class);
                            intent.putExtra("jv",jv);
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        addCart = (Button) findViewById(R.id.bt_addcart);
        addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No login or stock check is made here; pid, the current logid and goodsNum are
                // posted as they are, and the result comes back under ADDCART.
                if (goods == null) return;
                HashMap<String, String> parames = new HashMap<>();
                parames.put("pid", "" + goods.getPid());
                parames.put("oid", UrlContact.getLogid());
                parames.put("num", "" + goodsNum);
                OkHttpUtils.okPost("http://www.shop-backend.example/property/app_and/appAddProToShopCart", parames, handler, ADDCART);
            }
        });
        topbar = (Topbar) findViewById(R.id.goodsmsg_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }
            @Override
            public void rightBtnClick() {
                // The right topbar button opens SuperMarketActivity with extra tag 2.
                Intent intent = new Intent(GoodsMsgActivity.this, SuperMarketActivity.class);
                intent.putExtra("tag",2);
                startActivity(intent);
            }
        });
        // The badge is attached to the topbar once; the GET_NUM_CART reply shows or hides it from
        // then on.
        badgeView = new BadgeView(this,topbar);
    }

    public void getNumInCart() {
        // With no login no request is sent, so the badge keeps whatever state it had.
        if (UrlContact.getLogid() == null || "".equals(UrlContact.getLogid()))
            return;
        HashMap<String, String> parames = new HashMap<>();
        parames.put("oid", UrlContact.getLogid());
        OkHttpUtils.okPost("http://www.shop-backend.example/property/app_and/calProNumFromShopCart", parames, handler, GET_NUM_CART);
    }

    /**
     * Expects msg.arg1 to hold the HTTP status and the "data" bundle entry to hold the body. Only
     * when that status and the JSON "code" are both 200 does it switch on msg.what. Code 390 shows
     * the server's "msg" in a toast, and every other case is dropped. The Handler is made without
     * a Looper, so it uses the looper of the thread that creates the activity, and the view
     * updates here run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 200) {
                String json = msg.getData().get("data").toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        switch (msg.what) {
                            case POST_GOODSMSG:
                                goods = gson.fromJson(jsonObject.getString("data"), Goods.class);
                                showData();
                                break;
                            case GET_NUM_CART:
                                // Here "data" is an integer count: the badge shows it when it is
                                // above 0 and is hidden at 0 or less.
                                int num = jsonObject.getInt("data");
                                if (num > 0) {
                                    badgeView.setText("" + num);
                                    badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                                    badgeView.show();
                                } else {
                                    badgeView.hide();
                                }
                                break;
                            case ADDCART:
                                // After a successful add the count is fetched again rather than
                                // raised here, so the badge shows the server's total.
                                getNumInCart();
                                ToastUtil.showTextToast(GoodsMsgActivity.this, "已成功加入购物车");
                                break;
                        }
                    } else if (code == 390) {
                        String message = jsonObject.getString("msg");
                        ToastUtil.showTextToast(GoodsMsgActivity.this,message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Login prompt: confirm opens LogActivty and finishes this activity, so this page is no longer
     * on the back stack; cancel only closes the dialog.
     */
    private void showLogDialog() {
        View dialogView = LayoutInflater.from(GoodsMsgActivity.this).inflate(R.layout.dialog_login,null);
        final Dialog dialog = new Dialog(GoodsMsgActivity.this,R.style.Theme_Transparent);
        dialog.setContentView(dialogView);
        dialog.show();

        Button confirm = (Button)dialogView.findViewById(R.id.quit_confirm);
        Button cancel = (Button)dialogView.findViewById(R.id.quit_cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsMsgActivity.this,LogActivty.class);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void showData() {
        loadImages();
        name.setText(goods.getName());
        details.setText(goods.getDes());
        surp.setText("剩余库存" + goods.getSurp() + "件");
        spec.setText(goods.getSpec());
        provider.setText(goods.getSn());
        // A vipp of 0 or one equal to pri means there is no member price. Example: pri 20 and vipp
        // 15 show 15 as the price and "¥20" struck through; pri 20 and vipp 0 show 20 and hide
        // costPrice.
        if (goods.getVipp() == 0 || goods.getVipp() == goods.getPri()) {
            price.setText(goods.getPri() + "");
            costPrice.setVisibility(View.GONE);
        } else {
            price.setText(goods.getVipp() + "");
            costPrice.setText("¥" + goods.getPri());
            costPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            costPrice.setVisibility(View.VISIBLE);
        }
        // With zero stock the buy button turns gray and stops taking clicks; a stock above 0 turns
        // it red and clickable again.
        if (goods.getSurp() == 0) {
            nowBuy.setBackgroundResource(R.drawable.corners_gray_bg);
            nowBuy.setClickable(false);
        } else {
            nowBuy.setBackgroundResource(R.drawable.corners_red_bg);
            nowBuy.setClickable(true);
        }
        String cdes = goods.getCdes();
        // The cook and production rows and their labels are shown only when their text is
        // non-empty; this code never hides them.
        if (cdes != null && !"".equals(cdes)) {
            cook.setText(cdes);
            TextView cookLabel = (TextView) findViewById(R.id.textView2);
            cook.setVisibility(View.VISIBLE);
            cookLabel.setVisibility(View.VISIBLE);
        }
        String orig = goods.getOrig();
        if (orig != null && !"".equals(orig)) {
            production.setText(orig);
            TextView productionLabel = (TextView) findViewById(R.id.textView1);
            production.setVisibility(View.VISIBLE);
            productionLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes one ImageView per Pic, loaded by Glide from the backend host joined with the picture's
     * path. If pics is null or empty, no adapter is set. The dot row, the adapter and the listener
     * are set again on every pass of the loop, so after the last pass there is one full row of
     * dots and an adapter that covers every image.
     */
    private void loadImages() {
        List<Pic> pics = goods.getPics();
        imagesList = new ArrayList<>();
        if (pics == null)
            return;
        for (Pic p : pics) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(this).load("http://www.shop-backend.example" + p.getPUrl()).into(imageView);

            imagesList.add(imageView);
            // With one picture the indicator group is hidden. With more, the group is cleared
            // first, so each rebuild replaces the old dots instead of adding to them.
            if (pics.size() > 1) {
                group.setVisibility(View.VISIBLE);
                group.removeAllViews();
                dots = new ImageView[pics.size()];
                for (int i = 0; i < pics.size(); i++) {
                    dot = new ImageView(this);
                    // Each dot is 15 by 15 pixels with margins of 6 at the sides and 15 above and
                    // below; the first dot starts as focused to match page 0.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15, 15);
                    lp.setMargins(6, 15, 6, 15);
                    dot.setLayoutParams(lp);
                    dots[i] = dot;
                    if (i == 0) {
                        dots[i].setBackgroundResource(R.drawable.page_indicator_focused);
                    } else {
                        dots[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                    }
                    group.addView(dots[i]);
                }
            } else {
                group.setVisibility(View.GONE);
            }

            PagerAdapter pagerAdapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    // Reads imagesList each time it is called, so the count includes images added
                    // in later passes.
                    return imagesList.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Each page object is its ImageView, so the key check is a plain identity
                    // comparison.
                    return view == object;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView(imagesList.get(position));
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    container.addView(imagesList.get(position));
                    return imagesList.get(position);
                }
            };
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new GuidePageChangeListener());

        }
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Marks the selected dot as focused and every other dot as unfocused. The selected dot
            // is set again on each pass, and the position != i check keeps it from being changed
            // back.
            for (int i = 0; i < dots.length; i++) {
                dots[position].setBackgroundResource(R.drawable.page_indicator_focused);
                if (position != i) {
                    dots[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
            }
        }
    }
}
