/*
 * Hosts the supermarket screens in one frame and swaps between the goods list, cart, orders and
 * personal fragments as the bottom radio buttons change. Every tab except the goods list needs a
 * login id from UrlContact; without one, a login dialog opens and the selection returns to the
 * goods list. Child fragments switch tabs through onFragmentInteraction. The cart count is fetched
 * over HTTP on creation and after every activity result, then shown as a badge on the bt button.
 */
package com.jalvera.think.supermarket.activity;

import adapter.UrlContact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalvera.think.eraire.R;
import com.readystatesoftware.viewbadger.BadgeView;

import entity.LoginUtil;
import entity.OkHttpUtils;
import entity.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 超市
 */
public class SuperMarketActivity extends FragmentActivity implements GoodsOrderFragment.OnFragmentInteractionListener
        , MarketMinFragment.OnFragmentInteractionListener, ShoppingCartFragment.OnFragmentInteractionListener {

    /**
     * Values that child fragments pass to onFragmentInteraction; any other value is ignored there.
     */
    public static final int JUMP_PARAM_HOME = 0;
    public static final int JUMP_PARAM_ORDER = 1;

    /**
     * Created eagerly in onCreate. The other three fragments are created the first time their tab
     * is chosen and reused afterwards, so each tab keeps one instance.
     */
    private GoodsListFragment goodsListFragment;        // 商品列表
    private GoodsOrderFragment goodsOrderFragment;      // 订单
    private ShoppingCartFragment shoppingCartFragment;  // 购物车
    private MarketMinFragment marketMinFragment;        // 我的


    private FragmentManager manager;


    private Button badgeBtn;
    private BadgeView badgeView;
    /**
     * Passed to okPost with the cart-count request; handler does not check it and reacts to any
     * message whose arg1 is 200.
     */
    private final int GET_NUM_CART = 1;

    private RadioGroup radioGroup;
    private RadioButton rbMarketMain, rbMarketOrder, rbMarketMin, rbMarketCart;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_market);
        goodsListFragment = new GoodsListFragment();
        manager = getSupportFragmentManager();
        // On a restore, adding here would place a second fragment in R.id.frame on top of the one
        // brought back.
        if (savedInstanceState == null) { // else the manager has restored the shown fragment
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.frame, goodsListFragment);
            transaction.commit();
        }
        init();
        getNumInCart();
    }

    private void init() {
        badgeBtn = (Button) findViewById(R.id.bt);
        badgeView = new BadgeView(this, badgeBtn);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroupMarket);
        rbMarketMain = (RadioButton) findViewById(R.id.rb_market_main);
        rbMarketOrder = (RadioButton) findViewById(R.id.rb_market_order);
        rbMarketMin = (RadioButton) findViewById(R.id.rb_market_min);
        rbMarketCart = (RadioButton) findViewById(R.id.rb_market_cart);
        // Checked before the listener is attached, so no transaction runs here; the goods list is
        // already in the frame from onCreate.
        rbMarketMain.setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // 如果没有登录，则弹出登录提示框
                if (checkedId != R.id.rb_market_main && UrlContact.getLogid() == null) {
                    LoginUtil.showLogDialog(SuperMarketActivity.this);
                    // Checking the main button runs this listener again with the main id, which
                    // puts the goods list back, so the tapped tab never gets a fragment.
                    rbMarketMain.setChecked(true);
                    return;
                }

                FragmentTransaction transaction = manager.beginTransaction();
                switch (checkedId) {
                    case R.id.rb_market_main:
                        transaction.replace(R.id.frame, goodsListFragment);
                        break;
                    case R.id.rb_market_cart:
                        if (shoppingCartFragment == null) {
                            shoppingCartFragment = ShoppingCartFragment.newInstance();
                        }
                        transaction.replace(R.id.frame, shoppingCartFragment);
                        break;
                    case R.id.rb_market_order:
                        if (goodsOrderFragment == null) {
                            goodsOrderFragment = new GoodsOrderFragment();
                        }
                        transaction.replace(R.id.frame, goodsOrderFragment);
                        break;

                    case R.id.rb_market_min:
                        if (marketMinFragment == null) {
                            marketMinFragment = new MarketMinFragment();
                        }
                        transaction.replace(R.id.frame, marketMinFragment);
                        break;
                }
                // Goes through even after the state has been saved, where commit would throw; such
                // a swap is not kept in the saved state.
                transaction.commitAllowingStateLoss();
            }
        });

        // tag 为 2 时直接打开购物车
        Intent intent = getIntent();
        // Example: tag 2 checks the cart button, which runs the listener synchronously. When
        // logged in, that creates shoppingCartFragment, so changeTag(2) reaches it. When logged
        // out, the listener falls back to the main tab and the null check skips changeTag. A
        // missing extra or any other tag leaves the goods list selected.
        if (intent.hasExtra("tag")) {
            int tag = intent.getIntExtra("tag", 0);
            if (tag == 2) {
                rbMarketCart.setChecked(true);
                if (shoppingCartFragment != null) {
                    shoppingCartFragment.changeTag(tag);
                }
            }
        }
    }

    /**
     * 获取购物车内商品的数量
     */
    public void getNumInCart() {
        // With no login id, or an empty one, no request is made and the badge keeps what it last
        // showed.
        if (UrlContact.getLogid() != null && !"".equals(UrlContact.getLogid())) {
            HashMap<String, String> parames = new HashMap<>();
            parames.put("oid", UrlContact.getLogid());
            OkHttpUtils.okPost("http://www.market.example/property/app_and/calProNumFromShopCart", parames, handler, GET_NUM_CART);
        }
    }

    // 获取购物车内商品的数量
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 请求购物车数量
            if (msg.arg1 == 200) {
                // An arg1 of 200 is the only case handled; anything else leaves the badge as it
                // is. The body must hold an int code and, when code is 200, an int data count.
                String json = msg.getData().get("data").toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        int num = jsonObject.getInt("data");
                        // Example: data 3 shows "3" at the top right; 0 or a negative count hides
                        // the badge.
                        if (num > 0) {
                            badgeView.setText(num + "");
                            badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
                            badgeView.show();
                        } else {
                            badgeView.hide();
                        }
                    } else {
                        // Any other code shows the server's msg as a toast. A missing field or
                        // malformed body ends in the catch and changes nothing.
                        String message = jsonObject.getString("msg");
                        ToastUtil.showTextToast(SuperMarketActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理回调，刷新数据
        switch (requestCode) {
            case ShoppingCartFragment.REQUESTCODE_CART:
                // 刷新购物车数据
                shoppingCartFragment.getData();
                break;
            case GoodsOrderFragment.REQUESTCODE_GOODSORDER:
                // 刷新订单数据
                goodsOrderFragment.getOrderMsg();
                break;
        }

        // Runs for every request code, including ones the switch does not match, so the badge
        // follows changes made in the returned activity.
        getNumInCart();
    }

    @Override
    public void onFragmentInteraction(int jumpParam) {
        // Checking a radio button fires the group listener, so this goes through the same login
        // check and fragment swap as a tap.
        switch (jumpParam) {
            case JUMP_PARAM_HOME:
                rbMarketMain.setChecked(true);
                break;
            case JUMP_PARAM_ORDER:
                rbMarketOrder.setChecked(true);
                break;
        }
    }
}
