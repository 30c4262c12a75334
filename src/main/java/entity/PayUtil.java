/*
 * Runs a payment for one order through the FyPay SDK and then reports the result to the server.
 * The constructor keeps the order number, merchant key, context and status URL, and initialises
 * the SDK. getPay hands the SDK the order number, the logged-in phone number and a signature. When
 * the SDK calls back, upPayStatus posts the response code to url, and the server reply reaches the
 * caller's Handler tagged with FY_PAY_RESULT.
 */
package entity;

import adapter.UrlContact;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.fuiou.pay.FyPay;
import com.fuiou.pay.FyPayCallBack;
import com.fuiou.pay.util.EncryptUtils;

import java.util.HashMap;

public class PayUtil {
	private String orderNo;
	private String mchnt_key;
	private Context mContext;
	private String url;
	
	//富有支付的回调结果
	public static final int FY_MCHNT_KEY = 0x20c;
	/**
	 * Message codes for Handler results. FY_PAY_RESULT tags the reply to the status post sent in
	 * upPayStatus.
	 */
	public static final int FY_PAY_RESULT = 0x20d;
	
	public PayUtil(Context context,String orderno,String key,String url) {
		this.orderNo = orderno;
		this.mchnt_key = key; 
		this.mContext = context;
		this.url = url;
		FyPay.setDev(true);
		FyPay.init(mContext);
		LogUtils.d("orderNo = "+orderno);
	}
	
	/**
	 * handler is never messaged directly here. It receives a message only after the SDK callback
	 * fires and the status post completes.
	 */
	public void getPay(final Handler handler){
		Bundle bundle = new Bundle();
		bundle.putString("orderNo", orderNo);//订单号
		bundle.putString("mobileNo", UrlContact.getLogPhone());//手机号
		bundle.putString("mac", getMac());//验签
		FyPay.pay(mContext, bundle, new FyPayCallBack() {
			
			@Override
			public void onPayComplete(String rspCode, String rspDesc, Bundle bundle) {
				//回调
				LogUtils.e("rspCode==="+rspCode);
				LogUtils.e("rspDesc==="+rspDesc);
				LogUtils.i("arg2====="+bundle);
				upPayStatus(rspCode, handler);
			}
		});
	}

	private String getMac(){
		// 拼接mac原文: |订单号|mchnt_key，MD5后转小写
		String mac = "|"+orderNo+"|"+mchnt_key;
		return EncryptUtils.md5Encrypt(mac).toLowerCase();
	}

	private void upPayStatus(String rspCode,Handler handler){
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("odno", orderNo);
        params.put("oid", UrlContact.getLogid());
        // Whatever code the SDK reports, success or otherwise, is posted together with the order
        // number and the current login id.
        params.put("rcode",rspCode);
        OkHttpUtils.okPost(url, params, handler, PayUtil.FY_PAY_RESULT);
	}

}
