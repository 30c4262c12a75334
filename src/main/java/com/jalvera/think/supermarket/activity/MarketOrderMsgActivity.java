/*
 * Shows one supermarket order's details and lets the user cancel, delete, pay for or confirm
 * receipt of it, depending on the order's status text. onCreate wires the views and the goods list
 * adapter, reads the order id from the Intent and posts the detail request. The shared Handler
 * parses each reply by its request code; the detail reply is turned into marketOrder, and initData
 * copies it into the views and sets which buttons show. orderOnClick reads the same status to
 * choose an action, posts a request whose code the Handler dispatches on, and usually ends in
 * either a reload through getData or finish. marketOrder, the goodses list shared with the
 * adapter, and dbManager (closed in onDestroy) are the state these paths share.
 */
package com.jalvera.think.supermarket.activity;

import adapter.CommonAdapter;
import adapter.UrlContact;
import adapter.ViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvera.think.eraire.R;
import com.jalvera.think.eraire.wxapi.WXPay;

import db.SuperMarketDBManager;

import entity.OkHttpUtils;
import entity.PayUtil;
import entity.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.MarketOrder;
import model.Pjson;

import org.json.JSONException;
import org.json.JSONObject;

import view.BaseDialogFragment;
import view.ListViewForScrollView;
import view.Topbar;
import view.TopbarClickListener;

public class MarketOrderMsgActivity extends Activity {

    /**
     * Filled only from the reply to request code 524 and passed straight into PayUtil together
     * with orderNo.
     */
    private String mchnt_key = "";

    private Topbar topbar;
    private TextView txtOrderId;
    private TextView txtStatus;
    private TextView txtName;
    private TextView txtType;
    private TextView txtProvince;
    private TextView txtCity;
    private TextView txtDistrict;
    private TextView txtComplete;
    private TextView txtPhone;
    private TextView txtPayment;
    private TextView txtDistribution;
    private TextView total;

    /**
     * The same list instance is handed to the adapter and read by the item click listener, so
     * adapter positions index straight into it.
     */
    List<Pjson> goodses;
    private ListViewForScrollView listViewGoodses;
    private CommonAdapter<Pjson> goodsesAdapter;
    /**
     * 第一行的布局，显示地址信息
     */
    private View addressView;
    private MarketOrder marketOrder;

    private String orderNo;

    private String disPn;

    private SuperMarketDBManager dbManager;
    /**
     * Address-type labels indexed from a 1-based type value in initData; the third entry is the
     * fallback.
     */
    private String[] types;
    private int paymentId;//支付方式id
    private int disId;//配送方式id

    /**
     * These request codes travel as msg.what through OkHttpUtils.okPost to the Handler; 524 and
     * 525 are used as literals there, so new codes must not reuse those values.
     */
    private final int POST_CANCELORDER = 1;
    private final int CONFIRM_GET_PRODUCT = 2;//确认收货
    private final int POST_DELETEORDER = 3;
    private final int POST_PRODUCTORDER = 4;
    private final int POST_GOODS = 5;


    /**
     * Order id read from the "orid" extra; it becomes 0 when the extra is absent, and getData
     * sends it as the "orid" form field.
     */
    private Long orderId;

    private Button cancel;
    private Button nowpay;
    private String paymentPn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_order_msg);
        types = getResources().getStringArray(R.array.addressType);
        marketOrder = new MarketOrder();
        dbManager = new SuperMarketDBManager(this);
        initView();
        /**
         * 获取即将查看的订单id
         */
        orderId = getIntent().getLongExtra("orid", 0);
        // Called only after orderId is read, because the request body is built from it.
        getData();
    }

    private void initView() {
        txtOrderId = (TextView) findViewById(R.id.order_orderId);
        txtStatus = (TextView) findViewById(R.id.order_orderStatus);
        txtName = (TextView) findViewById(R.id.tv_item_address_name);
        txtType = (TextView) findViewById(R.id.tv_item_address_type);
        txtProvince = (TextView) findViewById(R.id.tv_item_address_province);
        txtCity = (TextView) findViewById(R.id.tv_item_address_city);
        txtDistrict = (TextView) findViewById(R.id.tv_item_address_district);
        txtComplete = (TextView) findViewById(R.id.tv_item_address_complete);
        txtPhone = (TextView) findViewById(R.id.tv_item_address_phone);
        txtPayment = (TextView) findViewById(R.id.tv_order_payment);
        txtDistribution = (TextView) findViewById(R.id.tv_order_distribution);
        total = (TextView) findViewById(R.id.tv_order_total);
        addressView = findViewById(R.id.rl_order_addressmsg);

        cancel = (Button) findViewById(R.id.bt_order_cancel);
        nowpay = (Button) findViewById(R.id.bt_order_commit);

        topbar = (Topbar) findViewById(R.id.order_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
            }
        });
        listViewGoodses = (ListViewForScrollView) findViewById(R.id.lv_order_goodses);
        goodses = new ArrayList<>();
        // Binds one ordered item per row; rows are recycled, so each branch below sets every view
        // it touches, including the image and the visibility of the struck-through label.
        goodsesAdapter = new CommonAdapter<Pjson>(this, goodses, R.layout.list_item_ordergoodses) {
            @Override
            public void convert(ViewHolder helper, final Pjson item) {
                // Items without a picture get image resource 0, which clears the image a recycled
                // row may still show.
                if (item.getPic() != null) {
                    Log.d("MarketOrderActivity", item.toString());
                    helper.setImageByUrl(R.id.iv_item_ordergoods_image, "http://www.shop.example" + item.getPic().getPUrl());
                } else {
                    helper.setImageResource(R.id.iv_item_ordergoods_image, 0);
                }
                helper.setText(R.id.iv_item_ordergoods_name, item.getName());
                helper.setText(R.id.iv_item_ordergoods_costprice, "¥" + item.getPri());
                helper.setText(R.id.iv_item_ordergoods_num, "×" + item.getNum());
                helper.setText(R.id.iv_item_ordergoods_spec, item.getSpec());

                TextView costPrice = (TextView) helper.getView(R.id.iv_item_ordergoods_costprice);
                // A member price counts only when it is non-zero and differs from the list price;
                // for example pri 20 and vipp 15 show 15 as the price with "¥20" struck through,
                // while vipp 0 shows 20 and hides that label.
                if (item.getVipp() != 0 && item.getVipp() != item.getPri()) {
                    helper.setText(R.id.iv_item_ordergoods_price, item.getVipp() + "");
                    costPrice.setVisibility(View.VISIBLE);  //将划线显示出来
                    costPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    helper.setText(R.id.iv_item_ordergoods_price, item.getPri() + "");
                    costPrice.setVisibility(View.INVISIBLE);  //把划线隐藏
                }
            }
        };
        listViewGoodses.setAdapter(goodsesAdapter);
        // Opens the product page for the tapped item, passing its pid under the "pid" extra.
        listViewGoodses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MarketOrderMsgActivity.this, GoodsMsgActivity.class);
                intent.putExtra("pid", goodses.get(position).getPid());
                startActivity(intent);
            }
        });
    }

    /**
     * Runs once per detail reply, on the main thread through the Handler, and fully refreshes the
     * screen from marketOrder.
     */
    private void initData() {
        txtOrderId.setText("" + marketOrder.getOrid());
        txtStatus.setText(marketOrder.getSta());
        // Province, city and district names come from the local database by the ids in the order,
        // which is why dbManager must still be open here.
        txtProvince.setText(dbManager.queryTheProvince(marketOrder.getSid()).getName());
        txtCity.setText(dbManager.queryTheCity(marketOrder.getCid()).getName());
        txtDistrict.setText(dbManager.queryTheDistrict(marketOrder.getAid()).getName());
        txtName.setText(marketOrder.getRec());
        // The type string is 1-based: "2" selects types[1], while an empty value or anything below
        // 1 falls back to types[2].
        if (!TextUtils.isEmpty(marketOrder.getType()) && Integer.parseInt(marketOrder.getType()) >= 1)
            txtType.setText(types[Integer.parseInt(marketOrder.getType()) - 1]);
        else txtType.setText(types[2]);
        /**
         * 根据订单状态值，隐藏不需要的按钮
         */
        String sta = marketOrder.getSta();
        // Unpaid or failed payment shows both buttons as cancel and pay; orderOnClick tests the
        // same status strings, so the labels here must stay in step with its branches.
        if ("待支付".equals(sta) || "支付失败".equals(sta)) {
            cancel.setVisibility(View.VISIBLE);
            nowpay.setVisibility(View.VISIBLE);
            cancel.setText("取消订单");
            nowpay.setText("立即支付");
        } else {
            // Finished, refunded or cancelled orders can only be deleted, so the pay button is
            // removed from the layout.
            if ("订单交易完成".equals(sta) || "退单完成".equals(sta) || "订单取消".equals(sta)) {
                cancel.setVisibility(View.VISIBLE);
                cancel.setText("删除订单");
                nowpay.setVisibility(View.GONE);
            } else if ("已发货".equals(sta)) {
                cancel.setVisibility(View.GONE);
                nowpay.setVisibility(View.VISIBLE);
                nowpay.setText("确认收货");
            } else if ("确认订单".equals(sta)) {
                cancel.setVisibility(View.GONE);
                nowpay.setVisibility(View.GONE);
            }
        }
        txtComplete.setText(marketOrder.getXxdz());
        txtPhone.setText(marketOrder.getPho());

        String[] payment = getResources().getStringArray(R.array.payment);
        String[] dis = getResources().getStringArray(R.array.dis);
        // zffs and psfs are 1-based indexes into the payment and delivery arrays: zffs 2 reads
        // payment[1]. The pre-decrement picks the entry and the increments that follow restore the
        // stored ids.
        paymentId = marketOrder.getZffs();
        disId = marketOrder.getPsfs();
        txtPayment.setText(payment[--paymentId]);
        txtDistribution.setText(dis[--disId]);
        paymentId++;
        disId++;
        total.setText("" + marketOrder.getAllp());
        // The list is cleared and refilled in place rather than replaced, so the item click
        // listener and the adapter keep pointing at the same data.
        goodses.clear();
        goodses.addAll(marketOrder.getPjson());
        goodsesAdapter.setmDatas(goodses);
        goodsesAdapter.notifyDataSetChanged();
    }


    /**
     * Asks the server for the order's details; the reply comes back to the Handler with what set
     * to POST_GOODS, and the cancel and confirm-receipt replies call this again to reload.
     */
    private void getData() {
        HashMap<String, String> parames = new HashMap<>();
        parames.put("orid", "" + orderId);
        OkHttpUtils.okPost("http://www.shop.example/property/app_and/appToMyProductOrderInfo", parames, handler, POST_GOODS);
    }

    /**
     * Receives every network reply in this class, first by arg1, then by the "code" field in the
     * JSON body, then by msg.what, which is the request code given to okPost.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies whose arg1 is not 200 are dropped without any message to the user.
            if (msg.arg1 == 200) {
                String data = msg.getData().getString("data");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        switch (msg.what) {
                            // Key reply to the pay button: the key under "mkey" in the nested
                            // "data" object and the orderNo saved before the request are handed to
                            // PayUtil, which is given this same Handler.
                            case 524: {
                                JSONObject keyJson = new JSONObject(jsonObject.getString("data"));
                                mchnt_key = keyJson.getString("mkey");
                                PayUtil payUtil = new PayUtil(MarketOrderMsgActivity.this, orderNo, mchnt_key, "http://www.shop.example/property/app_and/getPayOrderStatus");
                                payUtil.getPay(handler);
                                break;
                            }
                            // For code 525 the server's "msg" text is shown and the screen closes.
                            case 525:
                                String pay_result = jsonObject.getString("msg");
                                ToastUtil.showTextToast(getApplicationContext(), pay_result);
                                finish();
                                break;
                            // After a confirmed receipt or a cancellation the detail is fetched
                            // again, so the new status redraws the buttons through initData.
                            case CONFIRM_GET_PRODUCT:
                                getData();
                                break;
                            case POST_DELETEORDER:
                                ToastUtil.showTextToast(getApplicationContext(), "已删除");
                                finish();
                                break;
                            case POST_CANCELORDER:
                                getData();
                                break;
                            // serializeNulls affects only output, so here the order is simply
                            // parsed from the nested "data" string into a new MarketOrder.
                            case POST_GOODS:
                                Gson gson = new GsonBuilder().serializeNulls().create();
                                marketOrder = gson.fromJson(jsonObject.getString("data"), MarketOrder.class);
                                if (!isFinishing()) // left: its database is closed at destroy
                                    initData();
                                break;
                        }
                    } else if (code == 305) {
                        UrlContact.setLogid(null);
                        ToastUtil.showTextToast(MarketOrderMsgActivity.this, "您已处于离线状态，请重新登录");
                    } else if (code == 342) {
                        ToastUtil.showTextToast(MarketOrderMsgActivity.this, "支付失败");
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
    }


    public void orderOnClick(View v) {
        // Handles both buttons by view id. Before the first detail reply marketOrder is a fresh
        // MarketOrder, and each status test is written as literal.equals(sta), so a null status
        // matches no branch and the click does nothing.
        final String sta = marketOrder.getSta();

        switch (v.getId()) {
            case R.id.bt_order_cancel:
                // Cancelling happens only after the dialog's confirm button; the keep-order button
                // just closes the dialog, and a successful cancel reloads the order.
                if ("待支付".equals(sta) || "支付失败".equals(sta)) {
                    final BaseDialogFragment dialogFragment = new BaseDialogFragment();
                    dialogFragment.show(getFragmentManager(), "dialogFragment");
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
                            parames.put("orid", "" + marketOrder.getOrid());
                            OkHttpUtils.okPost("http://www.shop.example/property/app_and/appCalProductOrder", parames, handler, POST_CANCELORDER);
                        }
                    });
                } else {
                    // Deletion uses the same confirm dialog, and success shows a toast and closes
                    // the screen rather than reloading.
                    if ("订单交易完成".equals(sta) || "退单完成".equals(sta) || "订单取消".equals(sta)) {
                        final BaseDialogFragment dialogFragment = new BaseDialogFragment();
                        dialogFragment.show(getFragmentManager(), "deleteDialogFragment");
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
                                parames.put("orid", "" + marketOrder.getOrid());
                                OkHttpUtils.okPost("http://www.shop.example/property/app_and/appDelProductOrder", parames, handler, POST_DELETEORDER);
                            }
                        });
                    }
                }
                break;
            case R.id.bt_order_commit:
                // orderNo is saved before either payment path because the code 524 reply reads it
                // later; the key request sends the stored login id as "oid".
                if ("待支付".equals(sta) || "支付失败".equals(sta)) {
                    HashMap<String, String> parames = new HashMap<>();
                    parames.put("oid", UrlContact.getLogid());
                    orderNo = marketOrder.getPno();
                    // Payment method 3 goes to WXPay.getReqData; every other method first fetches
                    // the merchant key, and the Handler continues from there.
                    if (marketOrder.getZffs() == 3) {
                        WXPay.getReqData(this, orderNo);
                    } else
                        OkHttpUtils.okPost("http://www.shop.example/property/app_and/appGetMchntKey", parames, handler, 524);
                } else if ("已发货".equals(sta)) {
                    final BaseDialogFragment dialogFragment = new BaseDialogFragment();
                    dialogFragment.show(getFragmentManager(), "deleteDialogFragment");
                    dialogFragment.setTitle("提示");
                    dialogFragment.setPrompt("您已确认接收商品无误？");
                    dialogFragment.setOnCancelClickListener("检查一下", new BaseDialogFragment.OnCancelClickListener() {
                        @Override
                        public void onCancelClick(View v) {

                        }
                    });
                    // The receipt confirmation is posted only after the dialog is confirmed, and
                    // its success reloads the order through getData.
                    dialogFragment.setOnConfirmClickListener("确认收货", new BaseDialogFragment.OnConfirmClickListener() {
                        @Override
                        public void onConfirmClick(View v) {
                            HashMap<String, String> parames = new HashMap<>();
                            parames.put("orid", "" + marketOrder.getOrid());
                            orderNo = marketOrder.getPno();
                            OkHttpUtils.okPost("http://www.shop.example/property/app_and/appConfirmGetProduct", parames, handler, CONFIRM_GET_PRODUCT);
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the database that initData reads from; the isFinishing check in the Handler keeps
        // a late detail reply from reaching it.
        super.onDestroy();
        dbManager.closeDB();
    }
}
