/*
 * Starts a WeChat payment for an order. getReqData posts the login id and the order number to the
 * server through OkHttpUtils. The reply comes back on a Handler made inside the call, which checks
 * the HTTP status and then the JSON code, copies the returned signing fields into a PayReq, and
 * hands that to the WeChat SDK once the WeChat app is found installed. Every failure ends in a
 * toast, except a reply missing one of the fields, which only prints a stack trace.
 */
package com.jalvera.think.eraire.wxapi;

import adapter.UrlContact;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import entity.LogUtils;
import entity.OkHttpUtils;
import entity.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：向服务器取订单的支付参数，交给微信SDK调起支付
 */
public class WXPay {

    private static final int GET_REQ = 0;

    public static void getReqData(final Activity activity, String orderNo) {
        // Created on the calling thread, so getReqData must be called from a thread with a Looper,
        // normally the main one. The reply is then handled there and may touch the activity's UI.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // arg1 is the HTTP status set by OkHttpUtils and is 0 when no answer came, so both
                // network failures and non-200 replies end here.
                if (msg.arg1 != 200) {
                    ToastUtil.showTextToast(activity, "网络连接失败");
                    return;
                }
                try {
                    JSONObject json = new JSONObject(msg.getData().getString("data"));
                    // The body must be JSON with an int code; any code other than 200 shows the
                    // server's own msg text.
                    if (json.getInt("code") != 200) {
                        ToastUtil.showTextToast(activity, json.getString("msg"));
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    PayReq req = new PayReq();
                    req.appId = data.getString("appid");
                    req.partnerId = data.getString("partnerid");
                    req.prepayId = data.getString("prepayid");
                    req.packageValue = data.getString("package");
                    req.nonceStr = data.getString("noncestr");
                    req.timeStamp = data.getString("timestamp");
                    req.sign = data.getString("sign");
                    // The SDK object is created and registered with the appid taken from this
                    // reply, the same value already set on req.
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
                    api.registerApp(req.appId);
                    if (!api.isWXAppInstalled()) {
                        ToastUtil.showTextToast(activity, "请先安装微信");
                        return;
                    }
                    // sendReq only reports whether the request was handed to WeChat; its boolean
                    // is logged, not checked.
                    LogUtils.d("WXPay sendReq " + api.sendReq(req));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        params.put("oid", UrlContact.getLogid());
        params.put("odno", orderNo);
        // GET_REQ becomes Message.what, which the handler never reads.
        OkHttpUtils.okPost("http://www.shop.example/property/app_and/appGetWXPayReq", params, handler, GET_REQ);
    }
}
