/*
 * Shows the logged-in user's shopping cart as a list, keeps a running total of the ticked items,
 * and lets the user change quantities, remove one item, clear the cart or go to checkout. Every
 * server call goes through OkHttpUtils.okPost with the shared handler and a request constant, and
 * the handler routes each reply on msg.what. The goodses list is shared by the fragment and
 * CartAdapter, so a row position indexes the same Goods in both. Loading, deleting and clearing
 * replace or reload that list before the total is computed again. The host activity must implement
 * OnFragmentInteractionListener.
 */
package com.jalvera.think.supermarket.activity;

import adapter.UrlContact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalvera.think.eraire.R;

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

import view.BaseDialogFragment;
import view.CicleAddAndSubView;
import view.Topbar;
import view.TopbarClickListener;

public class ShoppingCartFragment extends Fragment {

    private OnFragmentInteractionListener mListener;

    /**
     * Request code for the checkout screen. It is passed to the activity's startActivityForResult,
     * not the fragment's, so the host activity receives the result under this same code.
     */
    public static final int REQUESTCODE_CART = 182;
    private ImageView emoticon_image;
    private TextView emoticon_msg;
    private LinearLayout ll_emoticon;

    private int tag;

    private Topbar topbar;  //标题栏

    private RecyclerView cartListView;  //列表视图

    private RelativeLayout totalLayout;
    private TextView total;
    private Button commit;

    private LinearLayoutManager layoutManager;  //布局管理器
    /**
     * Backing list for the cart rows. The handler replaces it with each loaded list, and it is
     * always handed to cartAdapter as well, so fragment callbacks and adapter rows index the same
     * objects.
     */
    private ArrayList<Goods> goodses;
    private CartAdapter cartAdapter;
    private Button back;

    public ShoppingCartFragment() {
        // Required empty public constructor
    }

    public static ShoppingCartFragment newInstance() {
        return new ShoppingCartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_shopping_cart,
                container, false);
        topbar = (Topbar) rootView.findViewById(R.id.shopping_cart_topbar);
        // The left button and the back button both ask the host to jump to the home page. The
        // right button asks for confirmation before sending the clear-cart request.
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                onButtonPressed(SuperMarketActivity.JUMP_PARAM_HOME);
            }

            @Override
            public void rightBtnClick() {
                BaseDialogFragment dialogFragment = new BaseDialogFragment();
                dialogFragment.setPrompt("确定要清空购物车吗？");
                dialogFragment.setOnConfirmClickListener("确定", new BaseDialogFragment.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClick(View v) {
                        // Only the user id is sent, so the server empties the whole cart. The
                        // local list is cleared only when the CLEAR_CART reply arrives with code
                        // 200.
                        HashMap<String, String> parames = new HashMap<String, String>();
                        parames.put("oid", UrlContact.getLogid());
                        OkHttpUtils.okPost("http://www.shop.example/property/app_and/appDelAllProFromShopCart", parames, handler, CLEAR_CART);
                    }
                });
                dialogFragment.setOnCancelClickListener("取消", new BaseDialogFragment.OnCancelClickListener() {
                    @Override
                    public void onCancelClick(View v) {

                    }
                });
                // The dialog is shown with the activity's framework FragmentManager, not this
                // support fragment's child manager.
                dialogFragment.show(getActivity().getFragmentManager(), "cleardialog");
            }
        });


        totalLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cart_total);
        total = (TextView) rootView.findViewById(R.id.tv_cart_total);
        commit = (Button) rootView.findViewById(R.id.bt_cart_commit);
        // Checkout collects every ticked row into a JSON array and passes it as the "jv" extra. If
        // the cart is empty, nothing happens at all.
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's list is read back so the loop sees any quantities changed in the
                // rows.
                goodses = cartAdapter.getDatas();
                if (goodses.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (Goods goods : goodses) {
                        if (goods.isSelection()) {
                            // Stock check. The first ticked item whose remaining stock (getSurp)
                            // is below its quantity shows a toast and stops the whole checkout, so
                            // no partial order is sent.
                            if (goods.getSurp() < goods.getNum()) {
                                ToastUtil.showTextToast(getActivity(), goods
                                        .getName()
                                        + "仅剩余" + goods.getSurp() + "件，请减少购买量");
                                return;
                            } else {
                                // Each element looks like {"pid":…, "oid":…, "num":…}. For
                                // example, pid 7 with quantity 2 for user 15 gives
                                // {"pid":7,"oid":15,"num":2}. The oid is parsed to an int here,
                                // while it travels as a string in the form posts.
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("pid", goods.getPid());
                                    int oid = Integer.parseInt(UrlContact.getLogid());
                                    jsonObject.put("oid", oid);
                                    jsonObject.put("num", goods.getNum());
                                    jsonArray.put(jsonObject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // The array is empty when no row is ticked. In that case the user is asked to
                    // pick goods instead of opening the order screen.
                    if (jsonArray.length() > 0) {
                        String jv = jsonArray.toString();
                        Intent intent = new Intent(getActivity(), MarketOrderActivity.class);
                        intent.putExtra("jv", jv);
                        getActivity().startActivityForResult(intent, REQUESTCODE_CART);
                    } else {
                        ToastUtil.showTextToast(getActivity(), "请选择要购买的商品");
                    }
                }
            }
        });

        ll_emoticon = (LinearLayout) rootView.findViewById(R.id.emoticon);
        emoticon_image = (ImageView) rootView.findViewById(R.id.emoticon_image);
        emoticon_msg = (TextView) rootView.findViewById(R.id.emoticon_msg);

        back = (Button) rootView.findViewById(R.id.btn_shopping_cart_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onButtonPressed(SuperMarketActivity.JUMP_PARAM_HOME);
            }
        });

        cartListView = (RecyclerView) rootView.findViewById(R.id.shopping_cart_list);
        layoutManager = new LinearLayoutManager(getActivity());
        // Starts empty so the adapter has a list before the first load reply arrives.
        goodses = new ArrayList<Goods>();
        cartAdapter = new CartAdapter(getActivity(), goodses);
        // Deleting asks for confirmation, then posts the product id. The row is not removed
        // locally: the DELETE_GOODS reply reloads the whole cart.
        cartAdapter.setOnDeleteClickLitener(new OnDeleteClickLitener() {
            @Override
            public void onDeleteClick(View view, int position) {
                final Goods goods = goodses.get(position);
                BaseDialogFragment dialogFragment = new BaseDialogFragment();
                dialogFragment.setPrompt("真的要将 " + goods.getName() + " 移出购物车吗？");
                dialogFragment.setOnConfirmClickListener("确定", new BaseDialogFragment.OnConfirmClickListener() {
                    @Override
                    public void onConfirmClick(View v) {
                        HashMap<String, String> parames = new HashMap<String, String>();
                        parames.put("oid", UrlContact.getLogid());
                        parames.put("pid", "" + goods.getPid());
                        OkHttpUtils.okPost("http://www.shop.example/property/app_and/appDelProFromShopCart", parames, handler, DELETE_GOODS);
                    }
                });
                dialogFragment.setOnCancelClickListener("取消", new BaseDialogFragment.OnCancelClickListener() {
                    @Override
                    public void onCancelClick(View v) {

                    }
                });
                dialogFragment.show(getActivity().getFragmentManager(), "cleardialog");
            }
        });
        // Toggles the row's selection, swaps the tick image directly on the clicked view, then
        // recomputes the total. The list is not rebound, so only the tapped view changes.
        cartAdapter.setOnCheckClickLitener(new OnCheckClickLitener() {
            @Override
            public void onCheckClick(View v, int position) {
                Goods goods = goodses.get(position);
                if (goods.isSelection()) {
                    goods.setSelection(false);
                    v.setBackgroundResource(R.drawable.default_address_un);
                } else {
                    goods.setSelection(true);
                    v.setBackgroundResource(R.drawable.default_address_on);
                }
                goodses.set(position, goods);
                sumtotal();
                total.setText(totalPrice + "");
            }
        });
        // Opens the product detail screen for the tapped picture's product id.
        cartAdapter.setOnItemClickLitener(new OnItemClickLitener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent(getActivity(),GoodsMsgActivity.class);
                intent.putExtra("pid",goodses.get(position).getPid());
                startActivity(intent);
            }
        });
        cartListView.setLayoutManager(layoutManager);
        cartListView.setAdapter(cartAdapter);

        //获取数据
        getData();
        return rootView;
    }

    /**
     * 标识
     *
     * @param newTag
     */
    public void changeTag(int newTag) {
        this.tag = newTag;
    }

    /**
     * Request constants passed to okPost. The handler gets them back in msg.what and uses them to
     * decide how to handle each reply.
     */
    private final int POST_SHOPPINGCART_DATA = 0;
    private final int DELETE_GOODS = 1;
    private final int CLEAR_CART = 2;
    private final int UPDATE_NUM = 3;

    /**
     * Posts the user id. The reply is handled under POST_SHOPPINGCART_DATA, which rebuilds the
     * list, the total and the empty-cart view.
     */
    public void getData() {
        HashMap<String, String> parames = new HashMap<String, String>();
        parames.put("oid", UrlContact.getLogid());
        OkHttpUtils.okPost("http://www.shop.example/property/app_and/appShowShopCartProductList", parames, handler, POST_SHOPPINGCART_DATA);
    }

    private double totalPrice;

    /**
     * Adds unit price times quantity over the ticked goods only. The unit price is vipp when it is
     * nonzero, otherwise pri, which matches the price shown in the row. For example, a ticked item
     * with vipp 0, pri 12.5 and num 2 adds 25.0, and another with vipp 8.0 and num 3 adds 24.0,
     * giving 49.0. Unticked items add nothing, so an empty or all-unticked cart totals 0.0.
     */
    private void sumtotal() {
        totalPrice = 0.0;
        for (Goods goods : goodses) {
            // the ticked goods, each at the price its row shows
            if (goods.isSelection()) {
                totalPrice += (goods.getVipp() == 0.0 ? goods.getPri() : goods.getVipp()) * goods.getNum();
            }
        }
    }

    /**
     * Handles every server reply on the main thread. A reply is acted on only when msg.arg1 is 200
     * and the JSON body's "code" is also 200. Any other reply, or a JSON parse failure, is dropped
     * silently and the screen stays as it was.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 200) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                // The response body arrives in the message bundle under "data" as a JSON string.
                String json = msg.getData().get("data").toString();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getInt("code") == 200) {
                        // Can be null if the fragment has left its activity by the time the reply
                        // arrives, so both uses below check for it.
                        SuperMarketActivity activity = (SuperMarketActivity) getActivity();
                        switch (msg.what) {
                            case POST_SHOPPINGCART_DATA:
                                //组装数据
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                goodses = gson.fromJson(dataObject.getString("sjson"), new TypeToken<List<Goods>>() {
                                }.getType());
                                // The new list replaces the adapter's list, which keeps goodses
                                // and the adapter rows in step for the position-based callbacks.
                                cartAdapter.setDatas(goodses);
                                cartAdapter.notifyDataSetChanged();

                                sumtotal();
                                total.setText(totalPrice + ""); //设置合计
                                totalLayout.setVisibility(View.VISIBLE);
                                // An empty reply hides the list and the totals bar behind the
                                // empty-cart picture. Otherwise those views are shown again,
                                // undoing any earlier empty state.
                                if (goodses.size() == 0) {
                                    showEmoticon(R.drawable.shopping_cart_empty, "您的购物车还是空的，快去选购！");
                                } else {
                                    cartListView.setVisibility(View.VISIBLE);
                                    totalLayout.setVisibility(View.VISIBLE);
                                    ll_emoticon.setVisibility(View.GONE);
                                }
                                break;
                            case DELETE_GOODS:
                                getData();  //删除成功重新加载
                                if (activity != null) // null once the fragment has left
                                    activity.getNumInCart();  //重新获取购物车商品数量
                                break;
                            case CLEAR_CART:
                                // Clears the shared list in place and resets the adapter. The
                                // total text is blanked rather than set to 0.0.
                                goodses.clear();
                                cartAdapter.setDatas(goodses);
                                cartAdapter.notifyDataSetChanged();
                                total.setText("");
                                showEmoticon(R.drawable.shopping_cart_empty, "您的购物车还是空的，快去选购！");
                                if (activity != null)
                                    activity.getNumInCart(); //重新获取购物车商品数量
                                break;
                            // By the time this reply arrives, the row has already written the new
                            // quantity into its Goods, so recomputing here picks it up.
                            case UPDATE_NUM:
                                sumtotal();
                                total.setText(totalPrice + "");
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Empty-state view: hides the list and the totals bar, and shows the given picture and message
     * in their place.
     */
    private void showEmoticon(int res, String msg) {
        cartListView.setVisibility(View.GONE);
        totalLayout.setVisibility(View.GONE);
        ll_emoticon.setVisibility(View.VISIBLE);
        emoticon_image.setImageResource(res);
        emoticon_msg.setText(msg);
    }

    /**
     * Does nothing while detached, because mListener is null outside onAttach and onDetach.
     */
    public void onButtonPressed(int jumpParam) {
        if (mListener != null) {
            mListener.onFragmentInteraction(jumpParam);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host activity cannot receive jump requests.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Binds Goods to cart rows and reports delete, tick and picture taps back to the fragment
     * through the listener interfaces, passing the bound position.
     */
    class CartAdapter extends RecyclerView.Adapter<CartViewHolder> {
        private LayoutInflater mInflater;
        private Context mContext;
        private ArrayList<Goods> mDatas;
        private OnDeleteClickLitener mOnDeleteClickLitener;
        private OnCheckClickLitener mOnCheckClickLitener;
        private OnItemClickLitener mOnItemClickLitener;

        public CartAdapter(Context context, ArrayList<Goods> datas) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mDatas = datas;
        }

        @Override
        public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.list_item_shoppingcart, parent, false);
            return new CartViewHolder(view);
        }

        /**
         * Each bind sets fresh listeners that capture this position and this Goods. Callbacks
         * therefore use the position the row had when it was last bound.
         */
        @Override
        public void onBindViewHolder(final CartViewHolder holder, final int position) {
            final Goods goods = mDatas.get(position);
            Pic pic = goods.getPic();
            holder.goodsName.setText(goods.getName());
            holder.goodsSpec.setText(goods.getSpec());
            // The picture URL is the server host plus the relative path from Pic. With no Pic, the
            // row shows a plain drawable instead, so a recycled row never keeps an old image.
            if (pic != null){
                Glide.with(mContext)
                        .load("http://www.shop.example" + pic.getPUrl())
                        .into(holder.goodspicture);
            }else {
                holder.goodspicture.setImageResource(R.drawable.corners_white_bg);
            }
            // A vipp of 0.0 means the row shows only pri. Otherwise vipp is the shown price and
            // pri appears struck through beside it as the original price.
            if (goods.getVipp() == 0.0) {
                holder.goodsPrice.setText(goods.getPri() + "");
                holder.goodsCostPrice.setVisibility(View.GONE);
            } else {
                holder.goodsPrice.setText(goods.getVipp() + "");
                holder.goodsCostPrice.setText("¥" + goods.getPri());
                holder.goodsCostPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.goodsCostPrice.setVisibility(View.VISIBLE);
            }


            final CicleAddAndSubView addAndSubView = holder.count;
            addAndSubView.setAutoChangeNumber(true);
            // A stored quantity of 0 is displayed as 1. Only the view is changed; the Goods keeps
            // 0.
            if (goods.getNum() == 0){
                addAndSubView.setNum(1);
            }else {
                addAndSubView.setNum(goods.getNum());
            }

            // Going below 1 does not post a zero quantity. The counter is reset to 1 and the
            // delete confirmation is opened instead. Any other value is written to the Goods and
            // posted, and the total is refreshed by the UPDATE_NUM reply.
            addAndSubView.setOnNumChangeListener(new CicleAddAndSubView.OnNumChangeListener() {
                @Override
                public void onNumChange(View view, int action, int num) {
                    if (num < 1) {
                        addAndSubView.setNum(1);
                        if (mOnDeleteClickLitener != null)
                            mOnDeleteClickLitener.onDeleteClick(view, position);
                    } else {
                        goods.setNum(num);
                        mDatas.set(position, goods);

                        HashMap<String, String> parames = new HashMap<String, String>();
                        parames.put("oid", UrlContact.getLogid());
                        parames.put("pid", goods.getPid() + "");
                        parames.put("num", num + "");
                        OkHttpUtils.okPost("http://www.shop.example/property/app_and/appUpdateProNumFromShopCart", parames, handler, UPDATE_NUM);

                    }
                }
            });

            //是否选中商品
            if (goods.isSelection()) {
                holder.goodsDefault.setBackgroundResource(R.drawable.default_address_on);
            } else {
                holder.goodsDefault.setBackgroundResource(R.drawable.default_address_un);
            }

            //设置监听
            holder.goodsDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCheckClickLitener != null){
                        mOnCheckClickLitener.onCheckClick(v,position);
                    }
                }
            });
            holder.goodsDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnDeleteClickLitener != null){
                        mOnDeleteClickLitener.onDeleteClick(v,position);
                    }
                }
            });
            holder.goodspicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null){
                        mOnItemClickLitener.onItemClick(v,position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * Replaces the list reference without notifying. Callers call notifyDataSetChanged
         * themselves.
         */
        public void setDatas(ArrayList<Goods> mDatas) {
            this.mDatas = mDatas;
        }

        public ArrayList<Goods> getDatas(){
            return mDatas;
        }

        public void setOnDeleteClickLitener(OnDeleteClickLitener onDeleteClickLitener){
            this.mOnDeleteClickLitener = onDeleteClickLitener;
        }

        public void setOnCheckClickLitener(OnCheckClickLitener onCheckClickLitener){
            this.mOnCheckClickLitener = onCheckClickLitener;
        }

        public void setOnItemClickLitener(OnItemClickLitener onItemClickLitener){
            this.mOnItemClickLitener = onItemClickLitener;
        }
    }

    /**
     * Holds the row views looked up once per inflated row, for reuse by onBindViewHolder.
     */
    class CartViewHolder extends RecyclerView.ViewHolder {
        ImageView goodsDefault;
        ImageView goodspicture;
        TextView goodsName;
        TextView goodsSpec;
        TextView goodsPrice;
        TextView goodsCostPrice;
        CicleAddAndSubView count;
        ImageView goodsDelete;

        public CartViewHolder(View itemView) {
            super(itemView);
            goodspicture = (ImageView) itemView.findViewById(R.id.iv_item_shoppingcart_image);
            goodsDelete = (ImageView) itemView.findViewById(R.id.iv_item_shoppingcart_delete);
            goodsDefault = (ImageView) itemView.findViewById(R.id.iv_item_shoppingcart_default);
            goodsName = (TextView) itemView.findViewById(R.id.iv_item_shoppingcart_name);
            goodsSpec = (TextView) itemView.findViewById(R.id.iv_item_shoppingcart_spec);
            goodsPrice = (TextView) itemView.findViewById(R.id.iv_item_shoppingcart_price);
            goodsCostPrice = (TextView) itemView.findViewById(R.id.iv_item_shoppingcart_costprice);
            count = (CicleAddAndSubView) itemView.findViewById(R.id.add_sub);
        }
    }

    //商品删除监听器
    public interface OnDeleteClickLitener {
        /**
         * position is the adapter position the row had when it was bound.
         */
        void onDeleteClick(View view, int position);
    }

    //商品选择监听器
    public interface OnCheckClickLitener{
        /**
         * v is the tick image view, so the listener can change its background directly.
         */
        void onCheckClick(View v, int position);
    }

    //列表点击监听器
    public interface OnItemClickLitener{
        /**
         * Triggered from the row's picture only, not from the whole row.
         */
        void onItemClick(View v,int position);
    }

    public interface OnFragmentInteractionListener {
        /**
         * jumpParam is a page constant such as SuperMarketActivity.JUMP_PARAM_HOME, and the host
         * decides where to go.
         */
        void onFragmentInteraction(int jumpParam);
    }
}
