/*
 * Shows the signed-in user's supermarket orders as a paged, pull-to-refresh list, filtered by one
 * of three status tabs, and lets each row pay, cancel or delete its order. Every network call
 * posts to the shared handler with a request constant as the message's what. The handler parses
 * the response and then either merges a page into the list or, after a cancel or delete, reloads
 * page one. The filter psta, the page counters cpa and tpa, and the pending orderNo are shared
 * between the tab clicks, the scroll listener, the row buttons and the handler. The host activity
 * must implement OnFragmentInteractionListener, which onAttach enforces.
 */
package com.jalvera.think.supermarket.activity;

import adapter.UrlContact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jalvera.think.eraire.R;

import entity.OkHttpUtils;
import entity.PayUtil;
import entity.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.MarketOrder;
import model.Pjson;

import org.json.JSONException;
import org.json.JSONObject;

import view.BaseDialogFragment;
import view.GoodsMsgView;
import view.Topbar;
import view.TopbarClickListener;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link GoodsOrderFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class GoodsOrderFragment extends Fragment implements View.OnClickListener{
    public static final int REQUESTCODE_GOODSORDER = 183;

    /**
     * Empty-state panel (image plus message) that showEmoticon puts in place of the list when a
     * filter has no orders; the handler hides it again when a page with rows arrives.
     */
    private LinearLayout ll_emoticon;
    private ImageView emoticon_image;
    private TextView emoticon_msg;

    /**
     * 标题栏
     */
    private Topbar goodsOrderTopbar;
    /**
     * 订单列表
     */
    private ListView payOrderListView;
    /**
     * 订单刷新控件
     */
    private PtrClassicFrameLayout ptrFrame;

    /**
     * 订单类别选项
     */
    private TextView orderbutton1 ;
    private TextView orderbutton2 ;
    private TextView orderbutton3 ;
    /**
     * Underlines under the three tabs: resetFontColor sets all of them to color 0 (fully
     * transparent in ARGB), and onClick paints only the selected one red.
     */
    private ImageView pounderline1 ;
    private ImageView pounderline2 ;
    private ImageView pounderline3 ;

    /**
     * 订单类别
     */
    private String psta = "unpay";
    /**
     * 当前页与总页数
     */
    private int cpa = 1;
    /**
     * tpa is the total page count from the last list response. It starts at 1, so before any
     * response arrives the scroll listener treats page 1 as the last page. For example, after a
     * response with tpa 3 at cpa 1, two more scrolls to the bottom load pages 2 and 3, and a third
     * scroll shows the end toast.
     */
    private int tpa = 1;

    /**
     * 订单列表数据
     */
    private ArrayList<MarketOrder> orderList;
    /**
     * The adapter receives orderList at creation, but the handler may replace orderList with a new
     * list object, so the handler always pushes the current list back through setmDatas before
     * notifying.
     */
    private OrderAdapter payAdapter;
    private OnFragmentInteractionListener mListener;

    /**
     * Holds the order number of the last tapped pay button until the merchant-key response
     * arrives. A second tap before that response overwrites it, so payment then starts for the
     * later order.
     */
    private String orderNo;
    private String mchnt_key;

    public final String GOODS_ORDER_TAG = "GoodsOrderFragment";

    public GoodsOrderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        final View root =  inflater.inflate(R.layout.fragment_goods_order, container, false);

        ll_emoticon = (LinearLayout)root.findViewById(R.id.emoticon);
        emoticon_image = (ImageView)root.findViewById(R.id.emoticon_image);
        emoticon_msg = (TextView)root.findViewById(R.id.emoticon_msg);

        goodsOrderTopbar = (Topbar)root.findViewById(R.id.goodsorder_topbar);
        // Only the left top-bar button acts: it asks the host activity to jump to the home page;
        // the right button's handler is empty.
        goodsOrderTopbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                onButtonPressed(SuperMarketActivity.JUMP_PARAM_HOME);
            }

            @Override
            public void rightBtnClick() {

            }
        });

        payOrderListView = (ListView)root.findViewById(R.id.lv_pay_order);
        ptrFrame = (PtrClassicFrameLayout)root.findViewById(R.id.store_house_ptr_frame);
        orderbutton1 = (TextView)root.findViewById(R.id.tv_polist1);
        orderbutton2 = (TextView)root.findViewById(R.id.tv_polist2);
        orderbutton3 = (TextView)root.findViewById(R.id.tv_polist3);
        orderbutton1.setText("待支付");
        orderbutton2.setText("待收货");
        orderbutton3.setText("全部订单");
        orderbutton1.setOnClickListener(this);
        orderbutton2.setOnClickListener(this);
        orderbutton3.setOnClickListener(this);
        pounderline1 = (ImageView)root.findViewById(R.id.iv_pounderline1);
        pounderline2 = (ImageView)root.findViewById(R.id.iv_pounderline2);
        pounderline3 = (ImageView)root.findViewById(R.id.iv_pounderline3);

        // Because psta is reset here, the fetch at the end of this method always loads the unpaid
        // filter first, even when the view is rebuilt after another tab was chosen.
        psta = "unpay";

        orderList = new ArrayList<MarketOrder>();
        payAdapter = new OrderAdapter(getActivity(),orderList);
        payOrderListView.setAdapter(payAdapter);

        payOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list directly, so the "orid" extra is
                // the id of the tapped row's order.
                Intent intent = new Intent(getActivity(),MarketOrderMsgActivity.class);
                intent.putExtra("orid",payAdapter.getmDatas().get(position).getOrid());
                getActivity().startActivity(intent);
            }
        });

        //设置下拉刷新样式
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when the list is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, payOrderListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh restarts at page 1, so the handler replaces the list instead of
                // appending to it.
                cpa = 1;
                getOrderMsg();
            }
        });

        payOrderListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging runs only when scrolling stops with the last row visible. Below tpa it
                // requests the next page; at tpa it shows the end toast. With cpa 2 and tpa 3, one
                // stop at the bottom sets cpa to 3 and fetches it.
                if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (view.getLastVisiblePosition() == view.getCount()-1)) {
                    if(cpa<tpa) {
                        cpa = cpa + 1;
                        getOrderMsg();
                    }else {
                        ToastUtil.showTextToast(getActivity(),"已到最后");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Initial load of page 1 for the unpaid filter.
        getOrderMsg();

        return root;
    }

    /**
     * 获取订单列表
     */
    public void getOrderMsg(){
        // The request sends the login id, the status filter and the page number; its response
        // returns to the handler as POST_MARKETORDER_LIST.
        HashMap<String,String> parames = new HashMap<String,String>();
        parames.put("oid",UrlContact.getLogid());
        parames.put("sta", ""+psta);
        parames.put("cpa",""+cpa);
        OkHttpUtils.okPost("http://www.property-app.example/property/app_and/appToMyProductOrder", parames, handler, POST_MARKETORDER_LIST);
    }

    /**
     * These values are the Message.what codes the handler switches on, so they must stay distinct.
     */
    private final int POST_MARKETORDER_LIST = 0;
    private final int POST_CANCELORDER = 1;
    private final int POST_MCHNT_KEY = 2;
    private final int POST_DELETEORDER = 3;

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that creates the
     * fragment, so handleMessage runs on that thread and may update views.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The refresh is ended for every message, including failures and the pay, cancel and
            // delete responses, so the pull-down header never stays spinning.
            ptrFrame.refreshComplete();
            // Only messages with arg1 equal to 200 are parsed; all others are dropped after the
            // refresh ends.
            if(msg.arg1==200){
                String json = msg.getData().get("data").toString();
                try{
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    // Server codes other than 200 and 394 fall through with no visible effect.
                    if(code==200){
                        switch (msg.what){
                            case POST_MARKETORDER_LIST:
                                Gson gson = new GsonBuilder().serializeNulls().create();
                                JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
                                // tpa is updated on every page, so the paging limit follows the
                                // server.
                                tpa = dataObject.getInt("tpa");
                                ArrayList<MarketOrder> list = gson.fromJson(dataObject.getString("olist"),new TypeToken<List<MarketOrder>>(){}.getType());
                                // Page 1 replaces the list and later pages append to it. For
                                // example, page 1 with 10 orders and then page 2 with 5 orders
                                // leaves 15 rows.
                                if(cpa==1){
                                    //加载第一页后清空原列表
                                    orderList = list;
                                }else {
                                    orderList.addAll(list);
                                }
                                payAdapter.setmDatas(orderList);
                                payAdapter.notifyDataSetChanged();
                                // Only the page just received is checked, so an empty later page
                                // also switches to the empty-state panel.
                                if(list.size()==0){
                                    showEmoticon(R.drawable.emoticon_default,"没有此类型订单");
                                }else {
                                    payOrderListView.setVisibility(View.VISIBLE);
                                    ll_emoticon.setVisibility(View.GONE);
                                }
                                break;
                            case POST_CANCELORDER:
                                // After a cancel, page 1 is reloaded under the current filter so
                                // that the row's status and buttons change.
                                cpa = 1;
                                getOrderMsg();
                                break;
                            case POST_DELETEORDER:
                                cpa = 1;
                                getOrderMsg();
                                break;
                            // A message whose what is 525 shows the server's msg text as a toast
                            // and reloads page 1.
                            case 525:
                                String data = jsonObject.getString("msg");
                                ToastUtil.showTextToast(getActivity(), data);
                                //刷新数据
                                cpa = 1;
                                getOrderMsg();
                                break;
                            case POST_MCHNT_KEY:
                                // The key from the response and the orderNo stored by the pay
                                // button build the PayUtil. getPay receives this same handler, so
                                // its messages come back through handleMessage.
                                JSONObject keyJson = new JSONObject(jsonObject.getString("data"));
                                mchnt_key = keyJson.getString("mkey");
                                PayUtil payUtil = new PayUtil(getActivity(),orderNo,mchnt_key,"http://www.property-app.example/property/app_and/getPayOrderStatus");
                                payUtil.getPay(handler);
                                break;
                        }

                    } else if (code==394) {
                        ArrayList<MarketOrder> list = new ArrayList<MarketOrder>();
                        payAdapter.setmDatas(list);
                        payAdapter.notifyDataSetChanged();
                        showEmoticon(R.drawable.emoticon_default,"没有此类型订单");
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged; the list shown stays as it was.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 重置字体和下划线颜色
     */
    private void resetFontColor(){
        // Clears the highlight on every tab so that onClick can mark exactly one.
        orderbutton1.setTextColor(Color.BLACK);
        orderbutton2.setTextColor(Color.BLACK);
        orderbutton3.setTextColor(Color.BLACK);

        pounderline1.setBackgroundColor(0);
        pounderline2.setBackgroundColor(0);
        pounderline3.setBackgroundColor(0);
    }

    @Override
    public void onClick(View v) {
        // Each tab highlights itself and sets psta. The shared tail below then resets to page 1
        // and reloads, so tapping the active tab again simply reloads it.
        switch (v.getId()) {
            case R.id.tv_polist1:
                resetFontColor();
                orderbutton1.setTextColor(getResources().getColor(
                        R.color.buttonred));
                pounderline1.setBackgroundColor(getResources().getColor(
                        R.color.buttonred));
                psta = "unpay";
                break;
            case R.id.tv_polist2:
                resetFontColor();
                orderbutton2.setTextColor(getResources().getColor(
                        R.color.buttonred));
                pounderline2.setBackgroundColor(getResources().getColor(
                        R.color.buttonred));
                psta = "unget";
                break;
            case R.id.tv_polist3:
                resetFontColor();
                orderbutton3.setTextColor(getResources().getColor(
                        R.color.buttonred));
                pounderline3.setBackgroundColor(getResources().getColor(
                        R.color.buttonred));
                psta = "all";
                break;
        }
        cpa = 1;
        getOrderMsg();
    }

    /**
     * Forwards the jump code to the host. After onDetach the listener is null and the call is
     * silently dropped.
     */
    public void onButtonPressed(int jumpParam) {
        if (mListener != null) {
            mListener.onFragmentInteraction(jumpParam);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here, at attach time, with a
            // descriptive ClassCastException.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Hides the list and shows the panel with the given drawable and text.
     */
    private void showEmoticon(int res, String msg){
        payOrderListView.setVisibility(View.GONE);
        ll_emoticon.setVisibility(View.VISIBLE);
        emoticon_image.setImageResource(res);
        emoticon_msg.setText(msg);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so that no calls go to a detached activity.
        mListener = null;
    }

    /**
     * 商品订单加载
     */
    class OrderAdapter extends BaseAdapter{
        /**
         * The same object as orderList until the handler replaces orderList; setmDatas swaps in
         * the new one.
         */
        private ArrayList<MarketOrder> itemList ;
        private LayoutInflater inflater;
        private Context mContext;

        public OrderAdapter(Context context,ArrayList<MarketOrder> list){
            mContext = context;
            inflater = LayoutInflater.from(context);
            itemList = list;
        }
        public ArrayList<MarketOrder> getmDatas() {
            return itemList;
        }

        public void setmDatas(ArrayList<MarketOrder> itemList) {
            this.itemList = itemList;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }
        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // New rows are inflated once and their child views cached in a ViewHolder tag;
            // recycled rows reuse the cached views.
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_marketorder1, null);
                viewHolder.orderId = (TextView) convertView.findViewById(R.id.tv_item_marketorder_id);
                viewHolder.type =  (TextView) convertView.findViewById(R.id.tv_item_marketorder_type);
                viewHolder.total = (TextView) convertView.findViewById(R.id.tv_item_marketorder_price);
                viewHolder.cancel = (Button) convertView.findViewById(R.id.bt_item_marketorder_cancel);
                viewHolder.nowpay = (Button) convertView.findViewById(R.id.bt_item_marketorder_nowpay);
                viewHolder.delete = (Button) convertView.findViewById(R.id.bt_item_marketorder_delete);
                viewHolder.goodsMsg = (LinearLayout) convertView.findViewById(R.id.ll_item_marketorder_goods);
                convertView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every field is rebound on each call because a recycled row still shows the previous
            // order.
            final MarketOrder marketOrder = itemList.get(position);
            viewHolder.orderId.setText("订单编号：" + marketOrder.getOrid());
            viewHolder.total.setText(""+marketOrder.getAllp());

            String sta = marketOrder.getSta();
            // Two server statuses get display labels; any other status is shown as received.
            if("确认订单".equals(sta)){
                viewHolder.type.setText("等待确认");
            }else if("确认拣货".equals(sta)) {
                viewHolder.type.setText("开始拣货");
            }else{
                viewHolder.type.setText(sta);
            }

             // All three buttons are set in every branch because a recycled row keeps the previous
             // order's visibilities. Unpaid or failed orders get cancel and pay, finished,
             // refunded or cancelled orders get delete, and every other status gets no button.
             if("待支付".equals( marketOrder.getSta()) || "支付失败".equals( marketOrder.getSta())){
                 viewHolder.cancel.setVisibility(View.VISIBLE);
                 viewHolder.nowpay.setVisibility(View.VISIBLE);
                 viewHolder.delete.setVisibility(View.GONE);
             }else  if("订单交易完成".equals( marketOrder.getSta()) || "退单完成".equals( marketOrder.getSta())
                     || "订单取消".equals( marketOrder.getSta())){
                viewHolder.cancel.setVisibility(View.GONE);
                viewHolder.nowpay.setVisibility(View.GONE);
                viewHolder.delete.setVisibility(View.VISIBLE);
            }else{
                viewHolder.cancel.setVisibility(View.GONE);
                viewHolder.nowpay.setVisibility(View.GONE);
                viewHolder.delete.setVisibility(View.GONE);
             }

            // Listeners are reassigned on each bind so that they capture this row's marketOrder
            // and not the order the row showed before recycling. The key request sends only the
            // login id; the order number waits in orderNo.
            viewHolder.nowpay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //获取商户密钥后发起支付
                    HashMap<String, String> parames = new HashMap<>();
                    parames.put("oid", UrlContact.getLogid());

                    orderNo = marketOrder.getPno();
                    OkHttpUtils.okPost("http://www.property-app.example/property/app_and/appGetMchntKey", parames,handler,POST_MCHNT_KEY );
                }
            });

            viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消此订单
                    BaseDialogFragment dialogFragment = new BaseDialogFragment();
                    dialogFragment.show(getActivity().getFragmentManager(), "dialogFragment");
                    dialogFragment.setTitle("提示");
                    dialogFragment.setPrompt("确定取消订单吗？");
                    dialogFragment.setOnCancelClickListener("保留订单", new BaseDialogFragment.OnCancelClickListener() {
                        @Override
                        public void onCancelClick(View v) {

                        }
                    });
                    dialogFragment.setOnConfirmClickListener("确认取消", new BaseDialogFragment.OnConfirmClickListener() {
                        @Override
                        public void onConfirmClick(View v) {
                            HashMap<String, String> parames = new HashMap<>();
                            parames.put("orid", ""+marketOrder.getOrid());
                            OkHttpUtils.okPost("http://www.property-app.example/property/app_and/appCalProductOrder", parames,handler,POST_CANCELORDER );
                        }
                    });
                }
            });

            // Same dialog flow as cancel, but confirming posts to the delete endpoint, and its
            // response reloads page 1.
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //删除此订单
                    BaseDialogFragment dialogFragment = new BaseDialogFragment();
                    dialogFragment.show(getActivity().getFragmentManager(), "deleteDialogFragment");
                    dialogFragment.setTitle("提示");
                    dialogFragment.setPrompt("确定删除订单吗？");
                    dialogFragment.setOnCancelClickListener("保留订单", new BaseDialogFragment.OnCancelClickListener() {
                        @Override
                        public void onCancelClick(View v) {

                        }
                    });
                    dialogFragment.setOnConfirmClickListener("确认删除", new BaseDialogFragment.OnConfirmClickListener() {
                        @Override
                        public void onConfirmClick(View v) {
                            HashMap<String, String> parames = new HashMap<>();
                            parames.put("orid", ""+marketOrder.getOrid());
                            OkHttpUtils.okPost("http://www.property-app.example/property/app_and/appDelProductOrder",parames,handler,POST_DELETEORDER);
                        }
                    });
                }
            });
            List<Pjson> goodsList = marketOrder.getPjson();
            // Clears the goods rows left from a recycled row, then adds one GoodsMsgView per item,
            // each full width with a top margin of 4 pixels; a null goods list leaves the
            // container empty.
            viewHolder.goodsMsg.removeAllViews();
            if(goodsList!=null){
                for(Pjson pjson :goodsList){
                    GoodsMsgView goodsMsg = new GoodsMsgView(convertView.getContext());
                    goodsMsg.setName(pjson.getName());
                    goodsMsg.setNumber(pjson.getNum());
                    goodsMsg.setSpec(pjson.getSpec());
                    goodsMsg.setPicture(pjson.getPic().getPUrl());
                    LinearLayout.LayoutParams goodsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    goodsParams.setMargins(0,4,0,0);
                    viewHolder.goodsMsg.addView(goodsMsg,goodsParams);
                }
            }

            return convertView;
        }
    }
    /**
     * Caches the row's seven child views so that getView looks them up once per inflated row.
     */
    class ViewHolder{
        public TextView orderId;
        public TextView type;
        public TextView total;
        public Button cancel;
        public Button nowpay;
        public Button delete;
        public LinearLayout goodsMsg;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity; it receives jump codes such as
         * SuperMarketActivity.JUMP_PARAM_HOME.
         */
        void onFragmentInteraction(int jumpParam);
    }

}
