/*
 * Shows a paged list of goods, either for a category id or for a name search, and opens
 * GoodsMsgActivity with the tapped item's pid. onCreate picks the mode from the intent: a "name"
 * extra starts a search whose parameters are kept in search, and otherwise the category tid is
 * loaded page by page. Every reply goes to the handler, which records the total page count tpa and
 * appends that page's goods to the list shared with GoodsAdapter. The scroll listener requests the
 * next page when scrolling stops with the last row fully visible. An empty result swaps the list
 * for a message view.
 */
package com.jalvera.think.supermarket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalvera.think.eraire.R;

import entity.OkHttpUtils;
import entity.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Goods;
import model.Pic;

import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;
import view.TopbarClickListener;
import view.XYRatioImageView;

/**
 * 商品列表
 */
public class GoodsListActivity extends Activity {
    private Topbar topbar;
    private RecyclerView goodsView;
    private GoodsAdapter goodsAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Grows as pages arrive and is the same list the adapter reads, so appending and notifying is
     * enough to show new rows.
     */
    private List<Goods> goodses;

    private final int POST_GOODS = 0;
    /**
     * Category id from the intent, or 0 when the extra is absent. It is not sent once search is
     * set.
     */
    private Long tid;
    /**
     * Total page count from the latest reply. It is 0 until the first reply, so no next page is
     * requested before then.
     */
    private int tpa;
    /**
     * Last page requested, starting at 1. It is raised just before each next-page request.
     */
    private int page = 1;
    private HashMap<String, String> search; // a search's parameters: its pages come from the search too
    /**
     * Index of the last fully visible row, refreshed on every scroll.
     */
    private int lastItem;
    private LinearLayout ll_emoticon;
    private ImageView emoticon_image;
    private TextView emoticon_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_list);
        topbar = (Topbar) findViewById(R.id.goodslist_topbar);
        goodsView = (RecyclerView) findViewById(R.id.rv_goods_list);
        ll_emoticon= (LinearLayout) findViewById(R.id.emoticon);
        emoticon_image= (ImageView) findViewById(R.id.emoticon_image);
        emoticon_msg= (TextView) findViewById(R.id.emoticon_msg);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {

            }
        });
        goodses = new ArrayList<Goods>();
        layoutManager = new LinearLayoutManager(this);
        goodsAdapter = new GoodsAdapter(this, goodses);
        goodsView.setLayoutManager(layoutManager);
        goodsView.setAdapter(goodsAdapter);
        goodsAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(GoodsListActivity.this, GoodsMsgActivity.class);
                intent.putExtra("pid", goodses.get(position).getPid());
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        goodsView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: with 10 rows loaded and row 9 fully visible when scrolling stops, page
                // 1 of tpa 3 requests page 2. Once page equals tpa, only the end-of-list toast
                // shows.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItem + 1 == goodsAdapter.getItemCount()) {
                    if (page < tpa)
                        loadGoods(tid, ++page);
                    else
                        ToastUtil.showTextToast(getApplicationContext(), "已到最后");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastItem = layoutManager.findLastCompletelyVisibleItemPosition();
            }
        });

        // tid is 0 when the extra is missing.
        Intent intent = getIntent();
        tid = intent.getLongExtra("tid", 0);
        if (intent.hasExtra("name")) {
            String name = intent.getStringExtra("name");
            // A search sends the name with an empty tid. The first request has no cpa; later pages
            // add cpa to this same map through loadGoods.
            HashMap<String, String> params = new HashMap<>();
            params.put("name", name);
            params.put("tid", "");
            search = params;

            // The parameters travel in the URL query, and no parameter map is passed.
            OkHttpUtils.okPost("http://www.shop.example/property/app_and/appFindProductListByNameOrType?" + urlencode(params), null, handler, POST_GOODS);
        } else {
            loadGoods(tid, page);
        }
    }

    /**
     * In search mode it reuses the saved parameters with an updated cpa, returns early and ignores
     * the tid argument. Otherwise it posts tid and cpa for the category.
     */
    private void loadGoods(Long tid, int page) {
        if (search != null) {
            search.put("cpa", page + "");
            OkHttpUtils.okPost("http://www.shop.example/property/app_and/appFindProductListByNameOrType?" + urlencode(search), null, handler, POST_GOODS);
            return;
        }
        HashMap<String, String> parames = new HashMap<>();
        parames.put("tid", tid + "");
        parames.put("cpa", page + "");
        OkHttpUtils.okPost("http://www.shop.example/property/app_and/appFindAllProductInfoList", parames, handler, POST_GOODS);
    }

    /**
     * Uses only replies with arg1 200 and a JSON code of 200. The "data" object must hold tpa and
     * plist.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 200) {
                String json = msg.getData().get("data").toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 200) {
                        JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                        // tpa is overwritten on every reply, so the scroll listener always
                        // compares against the latest total.
                        tpa = dataObject.getInt("tpa");
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        List<Goods> list = gson.fromJson(dataObject.getString("plist"), new TypeToken<List<Goods>>() {
                        }.getType());
                        // Pages are appended and nothing clears the list, so each page extends the
                        // ones before it.
                        goodses.addAll(list);
                        goodsAdapter.setDatas(goodses);
                        goodsAdapter.notifyDataSetChanged();
                        // Checked on the accumulated list, so the empty view shows only when no
                        // page has produced any goods.
                        if (goodses.size() == 0) {
                            showEmoticon(R.drawable.emoticon_default, "该品类下暂无商品");
                        } else {
                            goodsView.setVisibility(View.VISIBLE);
                            ll_emoticon.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the current list stays.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Joins entries as key=value pairs separated by &, URL-encoding only the values as UTF-8. For
     * example, name "a b" with tid "" gives name=a+b&tid=, in whatever order the HashMap iterates.
     * Each value is also logged.
     */
    public String urlencode(Map<String, String> data) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (sb.length() != 0) sb.append("&");
            try {
                sb.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.d("GoodsListFragment", "getValue = " + entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Hides the list and shows the image and message in its place. The handler reverses this once
     * goods exist.
     */
    private void showEmoticon(int res, String msg) {
        goodsView.setVisibility(View.GONE);
        ll_emoticon.setVisibility(View.VISIBLE);
        emoticon_image.setImageResource(res);
        emoticon_msg.setText(msg);
    }

    /**
     * Holds one row's views so binding does not search the layout each time.
     */
    class GoodsViewHolder extends RecyclerView.ViewHolder {
        XYRatioImageView goodspicture;
        TextView goodsName;
        TextView goodsSpec;
        TextView goodsPrice;
        TextView goodsCostPrice;

        public GoodsViewHolder(View itemView) {
            super(itemView);
            goodspicture = (XYRatioImageView) itemView.findViewById(R.id.iv_goods_picture);
            goodsName = (TextView) itemView.findViewById(R.id.tv_goods_name);
            goodsSpec = (TextView) itemView.findViewById(R.id.tv_goods_spec);
            goodsPrice = (TextView) itemView.findViewById(R.id.tv_goods_price);
            goodsCostPrice = (TextView) itemView.findViewById(R.id.tv_goods_costprice);
        }
    }

    public class GoodsAdapter extends RecyclerView.Adapter<GoodsViewHolder> {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<Goods> mDatas;
        private OnItemClickLitener mOnItemClickLitener;

        public GoodsAdapter(Context context, List<Goods> datas) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mDatas = datas;
        }

        @Override
        public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_goods, parent, false);
            return new GoodsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final GoodsViewHolder holder, int position) {
            Goods goods = mDatas.get(position);
            holder.goodsName.setText(goods.getName());
            Pic pic = goods.getPic();
            // Picture paths are relative and get the server host prepended. A row without a
            // picture gets a fixed background drawable, which also replaces any picture left from
            // a recycled row.
            if (pic != null) {
                Glide.with(mContext)
                        .load("http://www.shop.example" + pic.getPUrl())
                        .into(holder.goodspicture);
            } else {
                holder.goodspicture.setImageResource(R.drawable.corners_white_bg);
            }
            holder.goodsSpec.setText(goods.getSpec());
            // A VIP price is shown only when it is set and differs from the normal price. For
            // example, pri 12.0 with vipp 10.0 shows 10.0 plus ¥12.0 struck through, while vipp
            // 0.0 shows 12.0 and hides the struck price.
            if (goods.getVipp() != 0.0 && goods.getVipp() != goods.getPri()) {
                holder.goodsPrice.setText(goods.getVipp() + "");
                holder.goodsCostPrice.setText("¥" + goods.getPri());
                // The flag stays on a recycled row's paint, but the else branch hides that view
                // whenever no struck price applies.
                holder.goodsCostPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.goodsCostPrice.setVisibility(View.VISIBLE);
            } else {
                holder.goodsPrice.setText(goods.getPri() + "");
                holder.goodsCostPrice.setVisibility(View.GONE);
            }

            // Listeners are attached only if one was set before this row was bound.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it matches the row's current
                        // place in the list rather than the one at bind time.
                        int pos = holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = holder.getLayoutPosition();
                        return mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
            this.mOnItemClickLitener = mOnItemClickLitener;
        }

        /**
         * Replaces the list reference. The activity passes its own goodses list, so the adapter
         * keeps reading the shared list.
         */
        public void setDatas(List<Goods> mDatas) {
            this.mDatas = mDatas;
        }
    }

    /**
     * Row click callbacks for GoodsAdapter. The long-click return value tells the view whether the
     * press was consumed.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }
}
