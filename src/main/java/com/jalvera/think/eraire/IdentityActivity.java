/*
 * Owner verification screen: the submit button checks that name, ID card number and phone are all
 * filled, then posts them with the logged-in id through OkHttpUtils. The reply comes back as a
 * Message to the handler. The handler checks the what tag first, then the status in arg1, then the
 * code field of the JSON body. It then shows either the verified owner's details or the server's
 * msg.
 */
package com.jalvera.think.eraire;

import adapter.UrlContact;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import entity.LogUtils;
import entity.OkHttpUtils;
import entity.ParseJson;
import entity.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;
import view.TopbarClickListener;

/**
 * 业主身份认证：填写姓名、身份证号和手机号，由物业按业主档案核对
 */
public class IdentityActivity extends Activity {

    private final int CHECK_OWNER = 0;
    private EditText name, card, phone;
    private TextView result;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != CHECK_OWNER) {
                return;
            }
            // arg1 is read as the response status; anything but 200 shows a connection failure
            // without reading the body.
            if (msg.arg1 != 200) {
                ToastUtil.showTextToast(IdentityActivity.this, "网络连接失败");
                return;
            }
            String json = msg.getData().getString("data");
            LogUtils.d(json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A 200 status can still carry a rejection in the body's code; only code 200 is
                // parsed as an owner record.
                if (jsonObject.getInt("code") == 200) {
                    // The whole response string goes to ParseJson, and the keys read below, name,
                    // card and pn, mirror the posted field names.
                    HashMap<String, String> owner = ParseJson.parseIdentityJson(json);
                    result.setText("已认证业主：" + owner.get("name") + "\n身份证号：" + owner.get("card")
                            + "\n手机号：" + owner.get("pn"));
                    ToastUtil.showTextToast(IdentityActivity.this, "认证成功");
                } else {
                    ToastUtil.showTextToast(IdentityActivity.this, jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged; the user sees no message.
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity);
        name = (EditText) findViewById(R.id.et_identity_name);
        card = (EditText) findViewById(R.id.et_identity_card);
        phone = (EditText) findViewById(R.id.et_identity_phone);
        result = (TextView) findViewById(R.id.tv_identity_result);
        Topbar topbar = (Topbar) findViewById(R.id.identity_topbar);
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
            }
        });
        findViewById(R.id.bt_identity_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty rejects null and zero-length text but not whitespace, so a
                // field holding only spaces passes.
                if (TextUtils.isEmpty(name.getText()) || TextUtils.isEmpty(card.getText())
                        || TextUtils.isEmpty(phone.getText())) {
                    ToastUtil.showTextToast(IdentityActivity.this, "请填写完整的业主信息");
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                // The id is put into the map even when no login has set it and it is null.
                params.put("oid", UrlContact.getLogid());
                params.put("name", name.getText().toString());
                params.put("card", card.getText().toString());
                params.put("pn", phone.getText().toString());
                OkHttpUtils.okPost("http://www.property-host.example/property/app_and/appCheckOwner", params, handler, CHECK_OWNER);
            }
        });
    }
}
