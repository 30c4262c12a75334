/*
 * Shows the wealth-management home page in a WebView, but when a user is logged in it first runs a
 * chain of up to three POST requests. onCreate sends the binding check, and the shared handler
 * receives each reply, tagged by msg.what. Depending on the reply, the handler asks in a dialog
 * whether to bind, sends the bind request and then logs into the investment account with a JSON
 * body, or goes straight to loadHomePage. Every branch that ends the chain, including a server
 * code other than 200, loads the same page, so it appears whether or not binding happens.
 */
package com.jalvera.think.eraire;

import adapter.UrlContact;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import entity.LogUtils;
import entity.MD5Utils;
import entity.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import view.BaseDialogFragment;

/**
 * 理财部分URLs
 * 接口1：检测是否绑定理财
 * 接口2：对线上数据里面的“是否绑定理财”字段设置绑定理财
 * 接口3：理财账户登录
 *
 */

public class MoneyActivity extends Activity {
   private WebView webView;        //理财详情
   /**
    * Request tags passed to OkHttpUtils and read back as msg.what in handler; they must stay
    * distinct so the switch can tell the three replies apart.
    */
   private final int MONEY_LOGIN = 0;        //接口1
   private final int MONEY_SETISRELLC = 1;   //接口2
   private final int MONEY_INVESTLOGIN = 2;        //接口3

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        webView = (WebView)findViewById(R.id.wv_money);
        WebSettings webSettings = webView.getSettings();
        // Caching is turned off so the page is fetched from the network on every load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //已登录时检测是否绑定理财：调用接口1
        if(UrlContact.getLogid()!=null) {
            Map<String, String> parames = new HashMap<>();
            parames.put("oid", UrlContact.getLogid());
            OkHttpUtils.okPost("http://www.lendhub.example/property/app_and/appIsRelLC", parames, handler, MONEY_LOGIN);
        }else {
            loadHomePage();
        }
    }

    /**
     * Target of the third request, which is sent a JSON string rather than form parameters like
     * the first two.
     */
    String jsonUrl = "http://lendhub.example/qiqi/app/appInvestUserLogin";
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only replies with arg1 equal to 200 are processed; the response body is read from
            // the "data" entry of the message bundle.
            if (msg.arg1 == 200) {
                Bundle bundle = msg.getData();
                LogUtils.e(bundle.getString("data"));
                String data = bundle.getString("data");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // The server code is compared as a string: "200" goes on to the switch, and
                    // any other code shows the msg text as a toast and still loads the page.
                    if (jsonObject.getString("code").equals("200")){
                        switch (msg.what) {
                            case MONEY_LOGIN:   //检测是否绑定
                                // A msg of "0" means not yet bound, so the dialog lets the user
                                // defer, which just loads the page, or confirm, which posts the
                                // bind request tagged MONEY_SETISRELLC; any other msg value loads
                                // the page directly.
                                if (jsonObject.getString("msg").equals("0")){
                                    BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
                                    baseDialogFragment.setTitle("是否绑定理财业务？");
                                    baseDialogFragment.setOnCancelClickListener("以后再说", new BaseDialogFragment.OnCancelClickListener() {
                                        @Override
                                        public void onCancelClick(View v) {
                                            loadHomePage();
                                        }
                                    });
                                    baseDialogFragment.setOnConfirmClickListener("立即绑定", new BaseDialogFragment.OnConfirmClickListener() {
                                        @Override
                                        public void onConfirmClick(View v) {
                                            Map<String, String> parames = new HashMap<String, String>();
                                            parames.put("oid", UrlContact.getLogid());
                                            OkHttpUtils.okPost("http://www.lendhub.example/property/app_and/appSetIsRelLC", parames, handler, MONEY_SETISRELLC);
                                        }
                                    });
                                    baseDialogFragment.show(getFragmentManager(),"dialog");
                                }else {
                                    loadHomePage();     //已绑定，加载页面
                                }
                                break;
                            case MONEY_SETISRELLC:      //已设置绑定理财，登录理财账户
                                // Runs only after the bind request succeeds, so the login always
                                // carries isRel "Y"; the stored password is hashed with MD5Utils
                                // before it is sent.
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("name", UrlContact.getAccountId());
                                jsonObject1.put("pwd", MD5Utils.md5Password(UrlContact.getLogPass()));
                                jsonObject1.put("mob", UrlContact.getLogPhone());
                                jsonObject1.put("isRel", "Y");
                                OkHttpUtils.okPostJson(jsonUrl, jsonObject1.toString(), handler, MONEY_INVESTLOGIN);
                                break;
                            // Only the reply's code is checked; nothing else in the login reply is
                            // read, and success simply shows the page.
                            case MONEY_INVESTLOGIN:     //理财账户登录完成
                                loadHomePage();
                        }
                    }else {     
                        String response = jsonObject.getString("msg");
                        Toast.makeText(getApplicationContext(),response,Toast.LENGTH_LONG).show();
                        loadHomePage();     //请求失败
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Every branch that ends the chain calls this. It enables JavaScript and installs a client
     * that loads each navigated link inside this WebView instead of handing it to another app.
     */
    private void loadHomePage() {   //加载链接
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl("http://lendhub.example/app/template/home-page.html");
    }
}
