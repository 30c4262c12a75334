/*
 * Shows one Payorder passed from PayActivity and drives placing and paying it. A Payorder with an
 * empty address is treated as an existing order: getOrderMsg reloads its details and stores
 * orderNo. Any other Payorder needs commitOrder to create the order first. The commit button calls
 * commitOrder while orderNo is null and getPay afterwards. getPay posts for the merchant key with
 * what 524, and handleMessage then builds PayUtil with orderNo and the key, handing it the same
 * handler. A 525 message shows the server's text and closes the screen. orderNo, mchnt_key and
 * handler are the state shared across this chain.
 */
package com.jalvera.think.eraire;

import adapter.UrlContact;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fuiou.pay.FyPay;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import entity.LogUtils;
import entity.OkHttpUtils;
import entity.ParseJson;
import entity.PayUtil;
import entity.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import model.Payorder;

import org.json.JSONException;
import org.json.JSONObject;

import view.BaseDialogFragment;

public class PayOrderActivity extends Activity {
    private Payorder payorder;
    private TextView title, address, username, btime, etime, type, amount, state, orderId;
    private Button commit;
    private String orderNo;
    private String mchnt_key = "";
    /**
     * Receives OkHttpUtils and PayUtil results on the main thread. Only messages with arg1 equal
     * to 200 are handled; the response body is read from the "data" string in the message bundle.
     * The JSON "code" decides the rest: 200 dispatches on what, and 305 logs the user out.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 200) {
                String data = msg.getData().getString("data");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        switch (msg.what) {
                            // 商户key查询结果
                            case 524:
                                // The key object arrives as a string under "data" and is parsed a
                                // second time to read "mkey".
                                JSONObject keyJson = new JSONObject(jsonObject.getString("data"));
                                mchnt_key = keyJson.getString("mkey");
                                // Uses orderNo set earlier by commitOrder or getOrderMsg. The
                                // status-update address and this handler are passed along so the
                                // payment outcome can come back through handleMessage.
                                PayUtil payUtil = new PayUtil(PayOrderActivity.this, orderNo, mchnt_key,
                                        "http://www.property-service.example/property/app_and/upPayStatus");
                                payUtil.getPay(handler);
                                break;
                            // 支付结果
                            case 525:
                                // The server's message text is shown as the result. Finishing
                                // returns to PayActivity, whose onRestart reloads the list.
                                String pay_result = jsonObject.getString("msg");
                                ToastUtil.showTextToast(getApplicationContext(), pay_result);
                                finish();
                                break;
                            default:
                                break;
                        }
                    } else if (code == 305) {
                        // Clears the stored login id, so later requests on any screen send a null
                        // oid.
                        UrlContact.setLogid(null);
                        ToastUtil.showTextToast(PayOrderActivity.this, "您已处于离线状态，请重新登录");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_order);
        // Initialised before any payment can start from this screen.
        FyPay.init(this);
        // The extra must be present; a null Payorder fails at the setText calls below.
        payorder = getIntent().getParcelableExtra("payorder");
        title = (TextView) findViewById(R.id.tv_pay_order_title);
        address = (TextView) findViewById(R.id.tv_pay_order_address);
        username = (TextView) findViewById(R.id.tv_pay_order_username);
        btime = (TextView) findViewById(R.id.tv_pay_order_btime);
        etime = (TextView) findViewById(R.id.tv_pay_order_etime);
        type = (TextView) findViewById(R.id.tv_pay_order_type);
        amount = (TextView) findViewById(R.id.tv_pay_order_amount);
        commit = (Button) findViewById(R.id.bt_pay_order_commit);
        state = (TextView) findViewById(R.id.tv_pay_order_state);
        orderId = (TextView) findViewById(R.id.tv_pay_order_orderid);
        View orderView = findViewById(R.id.ll_pay_order_oid);
        View stateView = findViewById(R.id.ll_pay_order_state);
        title.setText(payorder.getTitle());
        address.setText(payorder.getAddress());
        username.setText(payorder.getUserName());
        btime.setText(payorder.getBtime());
        etime.setText(payorder.getEtime());
        type.setText(payorder.getType());
        amount.setText(payorder.getAmount());

        // A null or empty address selects existing-order mode: the button reads "pay now", details
        // are fetched, and the order-number and state rows are shown. Any other address keeps
        // "submit order" mode.
        if (payorder.getAddress() == null || payorder.getAddress().equals(""))
        {
            commit.setText("立即支付");
            // States 3 and 4 are the ones getOrderMsg labels cancelled and completed, so no
            // payment is offered for them.
            if (payorder.getState()==3||payorder.getState()==4)
            {
                commit.setVisibility(View.GONE);
            }
          // Sends payId as orid. On success it sets orderNo, so the commit button then goes
          // straight to getPay.
          getOrderMsg();
            orderView.setVisibility(View.VISIBLE);
            stateView.setVisibility(View.VISIBLE);
        }
    else {
            commit.setText("提交订单");
        }

    }

    public void clickButton(View view) {
        switch (view.getId()) {
            case R.id.backForget:
                finish();
                break;
            case R.id.bt_pay_order_commit:
                // orderNo stays null until commitOrder or getOrderMsg succeeds. After that, taps
                // pay the existing order instead of creating another one.
                if (orderNo==null){
                    commitOrder();
                }
                else {
                    getPay();
                }
                break;
            default:
                break;
        }
    }


    private void commitOrder() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("paid", payorder.getPayId());
        params.addQueryStringParameter("oid", UrlContact.getLogid());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://www.property-service.example/property/app_and/appAddpayOrder", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d(responseInfo.result);
                        String logResponse = responseInfo.result;
                        ArrayList<String> keylist = new ArrayList<String>();
                        keylist.add("code");
                        keylist.add("msg");
                        // Values come back in keylist order, so index 0 is "code" and index 1 is
                        // "msg".
                        ArrayList<String> valuelist = ParseJson.parseJson(logResponse, keylist);
                        int code = Integer.parseInt(valuelist.get(0));
                        LogUtils.d("code == " + valuelist.get(0));
                        if (code == 200) {
                            // On success the new order number is carried in the "msg" field.
                            orderNo =valuelist.get(1);
                            BaseDialogFragment dialogFragment = new BaseDialogFragment();
                            dialogFragment.setTitle("提交成功");
                            dialogFragment.setPrompt("订单已提交成功！\n");
                            // Confirming pays at once. If the dialog is dismissed, orderNo stays
                            // set and the commit button still leads to getPay.
                            dialogFragment.setOnConfirmClickListener("立即支付", new BaseDialogFragment.OnConfirmClickListener() {
                                @Override
                                public void onConfirmClick(View v) {
                                    getPay();
                                }
                            });
                            dialogFragment.show(getFragmentManager(), "PayDialog");
                        }

                        // The other codes only show a toast; orderNo stays null, so the next tap
                        // tries commitOrder again.
                        if (code == 305) {
                            ToastUtil.showTextToast(getApplicationContext(), "请先登录账号！");
                        }
                        if (code == 324) {
                            ToastUtil.showTextToast(getApplicationContext(), "缴费订单下单失败");
                        }
                        if (code == 325) {
                            ToastUtil.showTextToast(getApplicationContext(), "根据此订单，未查找到对应的物业缴费明细");
                        }
                        if (code == 326) {
                            ToastUtil.showTextToast(getApplicationContext(), "物业缴费订单下单出错");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.showTextToast(getApplicationContext(), "网络连接失败");
                        Log.d("PayOrderActivity", "commitOrder()==" + msg);
                    }

                });
    }


    //查询商户key
    private void getPay() {
        // Only the user id is sent; the key request does not depend on the order.
        HashMap<String, String> parames = new HashMap<>();
        parames.put("oid", UrlContact.getLogid());
        // 524 becomes msg.what and selects the key branch in handleMessage, which continues to
        // payment.
        OkHttpUtils.okPost("http://www.property-service.example/property/app_and/appGetMchntKey", parames, handler, 524);
    }


    private void getOrderMsg() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("orid", payorder.getPayId());
        params.addQueryStringParameter("oid", UrlContact.getLogid());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://www.property-service.example/property/app_and/payOrderDetail", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.d(responseInfo.result);
                       String logResponse = responseInfo.result;
                        ArrayList<String> keylist = new ArrayList<String>();
                        keylist.add("code");
                        keylist.add("msg");
                        keylist.add("data");
                       ArrayList<String> valuelist = ParseJson.parseJson(logResponse,keylist);
                        int code = Integer.parseInt(valuelist.get(0));
                       LogUtils.d("code == " + valuelist.get(0));
                        if (code == 200) {
                            // The "data" value is itself a JSON object string, parsed with a
                            // second key list. Indices follow keylist1: 1 pNm goes to title, 9
                            // odNo to orderId, 7 hNm to address, 6 oNm to username, 3 stm and 4
                            // etm to the times, 2 type, and 5 amey to amount.
                            String data=valuelist.get(2);
                            LogUtils.d(data);
                            ArrayList<String> keylist1 = new ArrayList<String>();
                            keylist1.add("orid");
                            keylist1.add("pNm");
                            keylist1.add("type");
                            keylist1.add("stm");
                            keylist1.add("etm");
                            keylist1.add("amey");
                            keylist1.add("oNm");
                            keylist1.add("hNm");
                            keylist1.add("oSt");
                            keylist1.add("odNo");
                            ArrayList<String> orderDatalist = ParseJson.parseJson(data,keylist1);
                           title.setText(orderDatalist.get(1));
                            orderId.setText(orderDatalist.get(9));
                           address.setText(orderDatalist.get(7));
                            username.setText(orderDatalist.get(6));
                            btime.setText(orderDatalist.get(3));
                            etime.setText(orderDatalist.get(4));
                            type.setText(orderDatalist.get(2));
                            amount.setText(orderDatalist.get(5));

                            // oSt at index 8 is mapped to a label: 1 pending, 3 cancelled, 4
                            // completed. Any other value leaves the state text as it was.
                            switch (Integer.parseInt(orderDatalist.get(8))){
                                case 1:
                                    state.setText("待支付");
                                    break;
                                case 3:
                                    state.setText("已取消");
                                    break;
                                case 4:
                                    state.setText("已完成");
                                    break;
                                default:
                            }
                          // Read back from the orderId view, which was just set to odNo, so
                          // orderNo equals orderDatalist.get(9).
                          orderNo =orderId.getText().toString();
                        }

                        // The same code-to-toast mapping as in commitOrder.
                        if (code == 305) {
                          ToastUtil.showTextToast(getApplicationContext(), "请先登录账号！");
                       }
                        if (code == 324) {
                          ToastUtil.showTextToast(getApplicationContext(), "缴费订单下单失败");
                      }
                       if (code == 325) {
                          ToastUtil.showTextToast(getApplicationContext(), "根据此订单，未查找到对应的物业缴费明细");
                        }
                        if (code == 326) {
                          ToastUtil.showTextToast(getApplicationContext(), "物业缴费订单下单出错");
                      }
                  }
        @Override
       public void onFailure(HttpException error, String msg) {
                        ToastUtil.showTextToast(getApplicationContext(), "网络连接失败");
                        Log.d("PayOrderActivity", msg);
                   }
                });
    }

}
