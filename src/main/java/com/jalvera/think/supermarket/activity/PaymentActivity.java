/*
 * Lists the payment methods the server offers and returns the one the user taps to the caller.
 * onCreate sets up an adapter over the empty paymentList, then requests the methods with bid=shop.
 * The handler parses each reply entry into a map in that same list and refreshes the adapter. A
 * tap puts that entry's poId and pn into the result Intent, sets RESULT_OK and finishes.
 */
package com.jalvera.think.supermarket.activity;

import adapter.CommonAdapter;
import adapter.ViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvera.think.eraire.R;

import entity.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;
import view.TopbarClickListener;

/**
 * 支付方式
 */
public class PaymentActivity extends Activity {
    private Topbar topbar;
    private ListView paymentListView;
    /**
     * Shared by the adapter and the handler. Each map holds "poId" as an Integer and "pn" as the
     * display name.
     */
    private ArrayList<Map<String, Object>> paymentList;
    private CommonAdapter<Map<String, Object>> paymentAdapter;
    /**
     * Tags the payment request so the handler can tell its reply apart in msg.what.
     */
    private final int GET_PAYMENT = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        topbar = (Topbar) findViewById(R.id.payment_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                PaymentActivity.this.finish();
            }

            @Override
            public void rightBtnClick() {

            }
        });

        paymentList=new ArrayList<Map<String,Object>>();
        paymentListView = (ListView) findViewById(R.id.lv_payment);
        paymentAdapter = new CommonAdapter<Map<String, Object>>(this, paymentList, R.layout.list_item_payment) {
            @Override
            public void convert(ViewHolder helper, Map item) {
                // poId values 1 to 4 each pick a bundled drawable. Any other value leaves bitmap
                // null, so the row shows no icon.
                helper.setText(R.id.tv_item_payment, (String) item.get("pn"));

                Bitmap bitmap = null;
                if (item.get("poId") == Integer.valueOf(1)) {
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.payment_fuyou);
                }
                if (item.get("poId") == Integer.valueOf(2)) {
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.payment_xianjin);
                }
                if (item.get("poId") == Integer.valueOf(3)) {
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.payment_weixin);
                }
                if (item.get("poId") == Integer.valueOf(4)) {
                    bitmap = BitmapFactory.decodeResource(getApplicationContext().getResources(),R.drawable.payment_zhifubao);
                }
                helper.setImageBitmap(R.id.iv_item_payment, bitmap);

            }
        };
        paymentListView.setAdapter(paymentAdapter);
        paymentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                // The cast holds because the handler only adds HashMap instances. The (int) cast
                // below unboxes the Integer stored from json.getInt.
                HashMap<String ,Object> map=(HashMap<String,Object>)paymentList.get(position);
                intent.putExtra("poId",(int)map.get("poId"));
                intent.putExtra("pn",(String)map.get("pn"));
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        HashMap<String, String> params=new HashMap<String,String>();
        params.put("bid","shop");
        // The request is asynchronous, so the list stays empty and nothing can be tapped until the
        // handler receives the reply.
        OkHttpUtils.okGet("http://www.shop-api.example/property/app_and/appGetPayMethod?" + OkHttpUtils.urlencode(params), handler, GET_PAYMENT);
    }

    /**
     * Acts only on HTTP status 200 with a body code of 200. The body's "data" field is a JSON
     * string that is parsed again as an array.
     */
    private Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int responseCode =msg.arg1;
            if(responseCode==200){
                String data=msg.getData().getString("data");
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        switch (msg.what) {
                            case GET_PAYMENT:
                                JSONArray jsonArray=new JSONArray(jsonObject.getString("data"));

                                // Each reply appends to paymentList without clearing it first.
                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject json=(JSONObject)jsonArray.opt(i);
                                    Map<String,Object> map=new HashMap<String,Object>();
                                    // The server's "pId" is stored as "poId", the key the adapter
                                    // and the click listener read.
                                    map.put("poId",json.getInt("pId"));
                                    map.put("pn",json.getString("pn"));
                                    paymentList.add(map);
                                }
                                paymentAdapter.setmDatas(paymentList);
                                paymentAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
