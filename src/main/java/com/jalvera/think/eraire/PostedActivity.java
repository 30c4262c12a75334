/*
 * Posting screen: the user picks a category from a fixed five-item spinner and types the text, and
 * the top bar's right button posts both with the logged-in id. The handler closes the screen only
 * when the JSON code is 200. Otherwise it shows the server's msg, or a connection error.
 */
package com.jalvera.think.eraire;

import adapter.UrlContact;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import entity.LogUtils;
import entity.OkHttpUtils;
import entity.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;
import view.TopbarClickListener;

/**
 * 发帖：选择类别（与Topic.typeMap的1-5对应）并填写内容后发布到邻里圈
 */
public class PostedActivity extends Activity {

    private final int POST_TOPIC = 0;
    private Spinner kind;
    private EditText content;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message other than this request with status 200 falls to the else branch, so a
            // failed status and an unexpected what both show the connection error.
            if (msg.what == POST_TOPIC && msg.arg1 == 200) {
                try {
                    JSONObject json = new JSONObject(msg.getData().getString("data"));
                    if (json.getInt("code") == 200) {
                        ToastUtil.showTextToast(PostedActivity.this, "发布成功");
                        finish();
                    } else {
                        ToastUtil.showTextToast(PostedActivity.this, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged, and the screen stays open.
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showTextToast(PostedActivity.this, "网络连接失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posted);
        kind = (Spinner) findViewById(R.id.sp_posted_kind);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                new String[]{"社区分享", "投诉建议", "跳骚市场", "帮忙求助", "通知公告"});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        kind.setAdapter(adapter);
        content = (EditText) findViewById(R.id.et_posted_content);
        Topbar topbar = (Topbar) findViewById(R.id.posted_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
                post();
            }
        });
    }

    private void post() {
        // Empty text is rejected before any request; text of only spaces still passes.
        if (TextUtils.isEmpty(content.getText())) {
            ToastUtil.showTextToast(this, "请输入内容");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("oid", UrlContact.getLogid());
        // The spinner index starts at 0 and kinds start at 1, so the third item, index 2, is sent
        // as kind 3.
        params.put("kind", "" + (kind.getSelectedItemPosition() + 1));
        params.put("cont", content.getText().toString());
        // Logs the whole parameter map, including the user's text.
        LogUtils.d("post topic " + params);
        OkHttpUtils.okPost("http://www.property-app.example/property/app_and/appAddMessageInfo", params, handler, POST_TOPIC);
    }
}
