/*
 * Shows one message. The mid and time come from the launching intent, and the mid is posted to the
 * server. The reply's cont text fills the content view, while the time is shown as passed in. The
 * reply reaches handler through okPost, routed by GET_MESSAGE_DETAIL.
 */
package com.jalvera.think.eraire;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import entity.OkHttpUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;
import view.TopbarClickListener;

public class MessageDetailActivity extends Activity {

    private Long mid;
    private String time;
    private Topbar topbar;

    private TextView msg_title;
    private TextView msg_content;
    private TextView msg_time;

    private final int GET_MESSAGE_DETAIL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        // A missing mid extra becomes 0, which is still posted as "0".
        mid = getIntent().getLongExtra("mid", 0L);
        time = getIntent().getStringExtra("time");

        topbar = (Topbar) findViewById(R.id.msg_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {

            }
        });

        msg_title = (TextView) findViewById(R.id.tv_message_title);
        msg_content = (TextView) findViewById(R.id.tv_message_content);
        msg_time = (TextView) findViewById(R.id.tv_message_time);

        HashMap<String, String> map = new HashMap<>();

        map.put("mid", mid + "");

        OkHttpUtils.okPost("http://www.service.example/property/app_and/getMesInfo", map, handler, GET_MESSAGE_DETAIL);

    }

    /**
     * Acts only when arg1 is 200 and the JSON code is 200; other replies leave the views empty.
     * what is not checked, since this is the only request this activity sends.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if(msg.arg1 == 200){
                String json = msg.getData().get("data").toString();
                try {
                    JSONObject whole = new JSONObject(json);
                    if(whole.getInt("code") == 200){
                        String data =  whole.getString("data");
                        JSONObject temp = new JSONObject(data);
                        String content = temp.getString("cont");

                        msg_content.setText(content);
                        // The time comes from the intent, not from the reply.
                        msg_time.setText(time);
                    }else if(whole.getInt("code") == 407){
                        whole.getString("msg");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
