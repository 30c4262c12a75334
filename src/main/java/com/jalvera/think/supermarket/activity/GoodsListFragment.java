/*
 * Shows a two-pane goods category browser: a left list of top categories and a right list of
 * subtypes, each holding a three-column grid of leaf types. onCreateView wires the views and
 * requests the category list, and the handler fills the parallel sorts list and sortAdapter, then
 * loads the first category's subtypes. Tapping a category calls loadGoods again, while tapping a
 * leaf type or searching opens GoodsListActivity. Every network answer arrives on the shared
 * handler, keyed by msg.what, and only the newest subtype load is applied.
 */
package com.jalvera.think.supermarket.activity;

import adapter.GoodsTypeAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import entity.OkHttpUtils;
import entity.ParseJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import model.GoodsType;
import model.Thr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.SearchTopDialog;
import view.Topbar;
import view.TopbarClickListener;
import view.WrapGridLayoutManager;

public class GoodsListFragment extends Fragment {

    private SearchTopDialog searchTopDialog;
    /**
     * Index of the category row that getView paints white; it starts at 0 because the first
     * subtype load after the categories arrive is for sorts.get(0).
     */
    private int selectedSort = 0;

    private ListView sortListView;
    private RecyclerView twoTypeView;
    private Topbar topbar;
    /**
     * Category ptIds as strings, added in the same order as the names in sortAdapter, so one list
     * position picks both the id and the label.
     */
    private List<String> sorts;
    private TwoTypeAdapter twoTypeAdapter;
    private SortAdapter sortAdapter;
    private List<GoodsType> twoTypes;
    /**
     * Passed to startActivityForResult on the host activity, so the result is delivered to the
     * activity's onActivityResult rather than this fragment's.
     */
    public final static int REQUESTCODE_GOODLIST = 181;
    /**
     * POST_SORTS tags the category request; subtype loads use tags above NOWBUY, which the handler
     * folds into POST_GOODS.
     */
    private final int POST_SORTS = 0, POST_GOODS = 1, NOWBUY = 2;
    /** Subtype loads sent so far; each answer comes back as NOWBUY + its load's number, and only the last load's is shown. */
    private int goodsLoads;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_goods_list, container, false);
        sortListView = (ListView) rootView.findViewById(R.id.lv_goods_sort);
        twoTypeView = (RecyclerView) rootView.findViewById(R.id.rv_goods_list);
        topbar = (Topbar) rootView.findViewById(R.id.goodslist_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                getActivity().finish();
            }

            @Override
            public void rightBtnClick() {
                // A new dialog is built on each tap; its listener searches by name with an empty
                // tid and then closes the dialog.
                searchTopDialog = new SearchTopDialog(getActivity());
                searchTopDialog.setOnSearchClickListener(new SearchTopDialog.OnSearchClickListener() {
                    @Override
                    public void onSearchClick(String text, View v) {
                        Intent intent = new Intent(getActivity(), GoodsListActivity.class);
                        intent.putExtra("name", text);
                        intent.putExtra("tid", "");
                        getActivity().startActivity(intent);
                        searchTopDialog.dismiss();
                    }
                });
                searchTopDialog.show();
                // Open the keyboard shortly after the dialog is shown
                Timer timer = new Timer();
                // The task runs 200 ms later on the Timer's own thread, giving the dialog time to
                // appear before showKeyboard is called.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        searchTopDialog.showKeyboard();
                    }
                }, 200);
            }
        });

        sorts = new ArrayList<>();
        sortAdapter = new SortAdapter(getActivity(), R.layout.list_item_goodssort);
        sortListView.setAdapter(sortAdapter);
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Storing the position before notifyDataSetChanged lets getView repaint both the
                // old and the new highlight.
                selectedSort = position;
                sortAdapter.notifyDataSetChanged();
                // A fresh list is created so the last load's response fills only this category's
                // subtypes. The adapter keeps showing the old list until POST_GOODS swaps this one
                // in through setDatas.
                twoTypes = new ArrayList<GoodsType>();
                loadGoods(sorts.get(position));
            }
        });

        twoTypes = new ArrayList<>();
        twoTypeView.setLayoutManager(new LinearLayoutManager(getActivity()));
        twoTypeAdapter = new TwoTypeAdapter(getActivity(), twoTypes);
        twoTypeView.setAdapter(twoTypeAdapter);
        OkHttpUtils.okGet("http://www.shop.example/property/app_and/appGetProductType", handler, POST_SORTS);
        return rootView;
    }

    /**
     * Posts the tid and tags the request with NOWBUY plus the pre-incremented counter, so the
     * first load is tagged 3, the next 4, and so on, letting the handler match each answer to its
     * load.
     */
    private void loadGoods(String tid) {
        HashMap<String, String> parames = new HashMap<>();
        parames.put("tid", tid);
        OkHttpUtils.okPost("http://www.shop.example/property/app_and/appShowProductTypeList", parames, handler, NOWBUY + ++goodsLoads);
    }

    class SortAdapter extends ArrayAdapter<String> {
        int resourceId;
        Context mContext;

        public SortAdapter(Context context, int resource) {
            super(context, resource);
            resourceId = resource;
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // A fresh row is inflated for every position and convertView is not reused, so the
            // background is always set from scratch.
            View view = inflater.inflate(resourceId, null);
            if (position == selectedSort) {
                view.setBackgroundColor(Color.WHITE);
            } else {
                view.setBackgroundResource(R.color.bg_color);
            }
            TextView sort = (TextView) view.findViewById(R.id.tv_sort);
            sort.setText(getItem(position));
            return view;
        }
    }

    public class TwoTypeAdapter extends RecyclerView.Adapter<TwoTypeViewHolder> {

        private LayoutInflater mInflater;
        private List<GoodsType> mDatas;
        private OnItemClickLitener mOnItemClickLitener;
        private Context mContext;

        /**
         * The adapter holds the passed list itself; setDatas later replaces it with whatever list
         * twoTypes points at.
         */
        public TwoTypeAdapter(Context context, List<GoodsType> datas) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mDatas = datas;
        }

        @Override
        public TwoTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.list_item_goodstypelist, parent, false);
            return new TwoTypeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final TwoTypeViewHolder holder, int position) {
            GoodsType data = mDatas.get(position);
            holder.threeTypeName.setText(data.getPn());
            // A subtype without third-level types gets an empty list, so its grid shows nothing
            // instead of reading a null list.
            final List<Thr> threeTypes;
            if (data.getThr() != null) {
                threeTypes = data.getThr();
            } else {
                threeTypes = new ArrayList<Thr>();
            }
            final GoodsTypeAdapter threeTypeAdapter = new GoodsTypeAdapter(mContext, threeTypes);
            // Each bind builds a new grid adapter and a three-column layout manager for the nested
            // RecyclerView.
            holder.threeTypesView.setLayoutManager(new WrapGridLayoutManager(mContext, 3));
            holder.threeTypesView.setAdapter(threeTypeAdapter);
            threeTypeAdapter.setOnItemClickLitener(new GoodsTypeAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int pos) {
                    Intent intent = new Intent(getActivity(), GoodsListActivity.class);
                    // The tapped leaf's ptId becomes the tid extra that GoodsListActivity
                    // receives.
                    intent.putExtra("tid", threeTypes.get(pos).getPtId());
                    getActivity().startActivityForResult(intent, REQUESTCODE_GOODLIST);
                }
            });
            // Row listeners are attached only if a listener was set before this bind; the position
            // is read at click time through getLayoutPosition so it matches the row's current
            // place.
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

        public void setDatas(List<GoodsType> mDatas) {
            this.mDatas = mDatas;
        }
    }

    class TwoTypeViewHolder extends RecyclerView.ViewHolder {
        RecyclerView threeTypesView;
        TextView threeTypeName;

        public TwoTypeViewHolder(View itemView) {
            super(itemView);
            threeTypesView = (RecyclerView) itemView.findViewById(R.id.rl_threetypelist);
            threeTypeName = (TextView) itemView.findViewById(R.id.tv_twotype_name);

        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        boolean onItemLongClick(View view, int position);
    }

    /**
     * Created without a Looper argument, so messages are handled on the thread that constructs the
     * fragment; the response body is expected under the bundle key "data".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages whose arg1 is 200 are read, and the body's JSON must also carry code
            // 200; anything else is dropped without touching the lists.
            if (msg.arg1 == 200) {
                String json = msg.getData().get("data").toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 200) {
                        // Any tag above NOWBUY is a subtype load, so tags 3 and 4 both map to
                        // POST_GOODS, while POST_SORTS passes through unchanged.
                        switch (msg.what > NOWBUY ? POST_GOODS : msg.what) {
                            case POST_SORTS:
                                // the answer for a view that was left can come after this view has asked again
                                if (!sorts.isEmpty()) break;
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    // ptId and pn are added in step, keeping sorts and the
                                    // adapter's names aligned by position.
                                    sorts.add(jsonObject.getLong("ptId") + "");
                                    sortAdapter.add(jsonObject.getString("pn"));
                                }
                                sortAdapter.notifyDataSetChanged();
                                // Requests the first category's subtypes, matching selectedSort's
                                // initial value of 0.
                                loadGoods(sorts.get(0));
                                break;
                            case POST_GOODS:
                                // For example, if category A (tag 3) and then B (tag 4) are
                                // tapped, goodsLoads is 2, so A's late answer fails 3 != 4 and is
                                // skipped.
                                if (msg.what != NOWBUY + goodsLoads) break; // an earlier load's answer
                                // The data field is itself a JSON string; its "two" member holds
                                // the subtype array that ParseJson turns into GoodsType objects.
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                ArrayList<GoodsType> list = ParseJson.parseGoodsType(dataObject.getString("two"));
                                twoTypes.clear(); // a left view's answer may have filled it already
                                twoTypes.addAll(list);
                                // setDatas points the adapter at the list that onItemClick may
                                // have replaced, and only then is the RecyclerView redrawn.
                                twoTypeAdapter.setDatas(twoTypes);
                                twoTypeAdapter.notifyDataSetChanged();
                                break;
                            case NOWBUY:

                                break;
                        }
                    }
                } catch (JSONException e) {
                    // JSON errors are only printed, so both lists keep whatever content they had
                    // before this message.
                    e.printStackTrace();
                }
            }
        }
    };
}
