/*
 * Runs the login screen: it checks the phone-number and password fields as they are typed, hashes
 * the password and posts it with the device ID and MAC address as JSON on a worker thread. The
 * worker saves any cookies and login details, then sends a SHOW_RESPONSE message carrying a status
 * code. The main-thread handler uses that code to save the credentials and open MainActivity, or
 * to show an error. The user field, the check flag and the deviceId/macId fields are shared
 * between the click handler, the worker and the handler, so they must be set before the request
 * starts.
 */
package com.jalvera.think.eraire;

import adapter.UrlContact;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import entity.CookiesUtils;
import entity.GetMacAddress;
import entity.LogUtils;
import entity.MD5Utils;
import entity.ParseJson;
import entity.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;
import view.TopbarClickListener;

/**
 * 登录界面
 */
public class LogActivty extends Activity {

    private Intent intent;
    private EditText editTextpass, userEditext;
    private CheckBox checkBox;
    /**
     * Mirrors the "remember me" checkbox; it decides whether the password, device ID and MAC
     * address are written to preferences after a successful login.
     */
    private boolean check = false;
    private ProgressDialog progressBar;
    /**
     * Holds the comma-split msg value of a successful response: index 0 login id, 1 phone, 2
     * account id.
     */
    private String[] userMsg;
    private RadioButton imageSeepass;
    /**
     * Tracks the show/hide state of the password field, separately from the radio button's checked
     * state.
     */
    private boolean showPass = false;
    private SharedPreferences sp;
    private Topbar topbar;
    private String user, pass;
    /**
     * Written on the worker thread and read later by the handler; the message queue makes the
     * handler run after the worker has set them.
     */
    private String deviceId, macId;
    public static final int SHOW_RESPONSE = 0;
    /**
     * Runs on the main thread. It receives the code sent by HttpClientPost: the server's code
     * field, the HTTP status when the body was empty, or 0 after an exception.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_RESPONSE:
                    if (progressBar.isShowing()) {
                        progressBar.dismiss();
                    }
                    // The obj is always a boxed Integer here. A parse failure in the worker never
                    // reaches this cast, because that path sends 0 instead.
                    int response = (int) msg.obj;
                    if (response == 200) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("username", user);
                        // The username is always saved, but the plain-text password and device IDs
                        // are saved only when "remember me" is on. initView reads these keys back
                        // on the next launch.
                        if (check == true) {
                            //获得的phoneID与macID需要保存下来
                            editor.putString("password", editTextpass.getText().toString());
                            editor.putString("deviceid", deviceId);
                            editor.putString("macid", macId);
                        }
                        // commit() writes synchronously, so the values are stored before this
                        // activity finishes.
                        editor.putBoolean("check", check);
                        editor.commit();
                        Intent intent = new Intent(LogActivty.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else if (response == 336) {
                        ToastUtil.showTextToast(getApplicationContext(), "用户名或密码错误");
                    } else {
                    	ToastUtil.showTextToast(getApplicationContext(),"登陆失败");
                    }
                    LogUtils.d("response =" + response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_activty);
        // All login state lives in the private "login" preferences file, which the handler writes
        // and initView reads.
        sp = getSharedPreferences("login", MODE_PRIVATE);
        initView();
    }

    private void initView() {
        topbar = (Topbar) findViewById(R.id.log_topbar);         //加载标题控件实例
        editTextpass = (EditText) findViewById(R.id.logPass);             //密码
        imageSeepass = (RadioButton) findViewById(R.id.imageSeepassLog); //密码可见图标
        userEditext = (EditText) findViewById(R.id.userLog);
        checkBox = (CheckBox) findViewById(R.id.checkBox);

        // These reads happen before the saved values are restored into the fields. clickButton
        // overwrites both before any request is sent.
        user = userEditext.getText().toString();
        pass = editTextpass.getText().toString();
        /**
         * 标题栏按钮监听，实现返回键和注册键点击逻辑
         */
        topbar.setTopBarClickListener(new TopbarClickListener() {
            @Override
            public void leftBtnClick() {
                finish();
            }

            @Override
            public void rightBtnClick() {
                intent = new Intent(getApplicationContext(), RegisterActivity.class);
                startActivity(intent);
            }
        });

        /**
         * 复选框键监听
         */
        check = sp.getBoolean("check", true);
        // When no preference is stored yet, "remember me" starts as checked, because of the
        // default of true on the line above.
        checkBox.setChecked(check);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                check = isChecked;
            }
        });
        // Prefills the fields only when remembering was on at the last successful login. Missing
        // keys give empty strings.
        if (check == true) {
            userEditext.setText(sp.getString("username", ""));
            editTextpass.setText(sp.getString("password", ""));
        }

        /**
         * 监听用户名输入栏，接受文本输入，验证电话号码
         */
        userEditext.addTextChangedListener(new TextWatcher() {
            // Holds the text seen before each change, so afterTextChanged can test its length.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectionStart = userEditext.getSelectionStart();
                selectionEnd = userEditext.getSelectionEnd();
                // Caps the field at 11 characters by deleting the character just before the
                // cursor. For example, typing a 12th digit at the end leaves the cursor at 12, so
                // delete(11, 12) removes that digit.
                if (temp.length() > 11) {
                    editable.delete(selectionStart - 1, selectionEnd);
                }
                // 验证手机号是否正确的表达式
                Pattern p = Pattern.compile(getString(R.string.expression_phone));
                Matcher m = p.matcher(userEditext.getText().toString());
                // Validation runs only once exactly 11 characters are present, so shorter partial
                // input is never rejected.
                if (userEditext.getText().toString().length() == 11) {
                    if (m.matches()) {
                    	Toast.makeText(getApplicationContext(), "手机号正确", Toast.LENGTH_SHORT).show();
                    } else {
                        // Clearing the text fires this watcher again with an empty string. The
                        // length is then 0, so no further check runs.
                        userEditext.setText("");
                        userEditext.setHint("手机号错误请重新输入");
                    }
                }
            }
        });
        /**
         * 监听密码栏，限制长度并禁止输入汉字
         */
        editTextpass.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            private boolean isEdit = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                selectionStart = editTextpass.getSelectionStart();
                selectionEnd = editTextpass.getSelectionEnd();
                // Same cursor-based trimming as the username field, with a cap of 12 characters.
                if (temp.length() > 12) {
                    editable.delete(selectionStart - 1, selectionEnd);
                }

                // Matches any string, including an empty one, that has no character in the range
                // U+4E00–U+9FA5. A single such character clears the whole field.
                Pattern pattern = Pattern.compile("^[^\u4E00-\u9FA5]{0,}$");
                Matcher matcher = pattern.matcher(editTextpass.getText().toString());
                if (!matcher.matches()) {
                    Toast.makeText(getApplicationContext(), "密码格式错误", Toast.LENGTH_SHORT).show();
                    editTextpass.setHint("密码不允许出现汉字");
                    editTextpass.setTextSize(14);
                    editTextpass.setText("");
                }
            }
        });
    }


    /**
     * Dispatches clicks by view ID for the password-visibility toggle, the login button and the
     * forgot-password link.
     */
    public void clickButton(View view) {
        switch (view.getId()) {
            case R.id.imageSeepassLog:
                // A RadioButton cannot be unchecked by a click, so when hiding the password the
                // code unchecks it explicitly and resets its label.
                if (showPass == true) {
                    showPass = false;
                    imageSeepass.setChecked(false);
                    imageSeepass.setText("显示密码");
                    editTextpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    showPass = true;
                    imageSeepass.setText("隐藏密码");
                    editTextpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;

            case R.id.LoginLog:
                // Both fields must be non-empty. A password shorter than 6 characters is then
                // cleared and the user gets a hint instead of a request.
                if (userEditext.getText().length() != 0 && editTextpass.getText().length() > 0) {
                    if (editTextpass.getText().length() < 6) {
                        editTextpass.setText("");
                        editTextpass.setTextColor(Color.RED);
                        editTextpass.setHint("请输入6-12位密码");
                        editTextpass.setTextColor(Color.RED);
                        editTextpass.setTextSize(14);
                    } else {
                        //密码加密，设备Id和设备Mac地址验证
                        user = userEditext.getText().toString();
                        // Only the MD5 digest of the password is sent to the server and stored
                        // through UrlContact.setLogPass. The plain text is read again only when
                        // the handler saves it.
                        pass = MD5Utils.md5Password(editTextpass.getText().toString());
                        /** 获取手机Imei号（Phone ID）*/
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                        progressBar = ProgressDialog.show(this, null, "登录中…");
                        // The dialog is cancelable, but cancelling it does not stop the worker
                        // thread; the handler still runs when the response arrives.
                        progressBar.setCancelable(true);
                        HttpClientPost(user, pass, tm);
                    }
                } else {
                    ToastUtil.showTextToast(getApplicationContext(),"用户名或密码为空");
                    userEditext.setHint("用户名不能为空");
                }
                break;

            case R.id.RepairPassLog:
                intent = new Intent(getApplicationContext(), ForgetPassActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 参数user: 用户名  pass:密码   tm: IMEI号及设备号
     */
    private void HttpClientPost(final String user, final String pass, final TelephonyManager tm) {
        // Network I/O runs on a new thread and reports back only through handler messages. Every
        // path ends in exactly one SHOW_RESPONSE message.
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost request = new HttpPost("http://www.app-server.example/property/app_and/login");
                JSONObject param = new JSONObject();
                try {
                    // The device ID and MAC address are read here, on the worker thread, and
                    // stored in fields so the handler can save them on success.
                    deviceId = tm.getDeviceId();
                    macId = GetMacAddress.getMacFromWifi(getApplicationContext());

                    param.put("name", user);
                    param.put("pwd", pass);
                    param.put("deid", deviceId);
                    param.put("mac", macId);
                    LogUtils.d("name=" + user + "; deid=" + deviceId + "; mac=" + macId);
                    // The body is a UTF-8 JSON object with the keys name, pwd, deid and mac.
                    StringEntity se = new StringEntity(param.toString(), "UTF-8");
                    se.setContentEncoding("UTF-8");
                    se.setContentType("application/json");
                    request.setEntity(se);
                    final HttpResponse httpResponse = httpClient.execute(request);
                    String logResponse = EntityUtils.toString(httpResponse.getEntity());
                    LogUtils.d("logResponse == " + logResponse);
                    //对返回消息解析
                    if (logResponse != null && !"".equals(logResponse)) {
                        ArrayList<String> keylist = new ArrayList<>();
                        keylist.add("code");
                        keylist.add("msg");
                        ArrayList<String> valuelist = ParseJson.parseJson(logResponse, keylist);
                        //处理Cookies
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            //得到Cookies，并保存到本地
                            if (httpResponse.getFirstHeader("Set-Cookie") != null) {
                                // Cookies come from the client's cookie store, not from the raw
                                // header. Entries with an empty name or value are skipped, so
                                // cookies a=1 and b=2 produce "a=1;b=2;".
                                List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
                                StringBuffer sb = new StringBuffer();
                                for (int i = 0; i < cookies.size(); i++) {
                                    Cookie cookie = cookies.get(i);
                                    String cookieName = cookie.getName();
                                    String cookieValue = cookie.getValue();
                                    if (TextUtils.isEmpty(cookieName) || TextUtils.isEmpty(cookieValue)) {
                                        continue;
                                    }
                                    sb.append(cookieName + "=");
                                    sb.append(cookieValue + ";");
                                }
                                CookiesUtils.savePreference(getApplicationContext(), sb.toString());
                            }
                        }

                        Message message = new Message();
                        message.what = SHOW_RESPONSE;
                        // parseInt throws NumberFormatException on a non-numeric code; the catch
                        // below turns that into a 0 result.
                        message.obj = Integer.parseInt(valuelist.get(0));
                        if (valuelist.get(0).equals("200")) {
                            // Expects at least three comma-separated parts in msg. Fewer parts
                            // throw an index exception, and that too ends as a 0 result.
                            userMsg = valuelist.get(1).split(",");
                            UrlContact.setLogid(userMsg[0]);
                            UrlContact.setLogPhone(userMsg[1]);
                            UrlContact.setAccountId(userMsg[2]);
                            UrlContact.setLogPass(pass);
                        }
                        LogUtils.d("httpResponse == " + valuelist.get(0));
                        handler.sendMessage(message);
                    } else {
                        // With an empty body the HTTP status is passed on instead, so an HTTP 200
                        // with no body is handled as a successful login.
                        Message message = new Message();
                        message.what = SHOW_RESPONSE;
                        message.obj = httpResponse.getStatusLine().getStatusCode();
                        LogUtils.d("httpResponse == " + message.obj);
                        handler.sendMessage(message);
                    }
                } catch (JSONException | IOException | RuntimeException e) {
                    e.printStackTrace();
                    // Catching RuntimeException as well means parse and index errors still dismiss
                    // the progress dialog through the handler, which shows the generic failure
                    // toast for code 0.
                    handler.obtainMessage(SHOW_RESPONSE, 0).sendToTarget();
                }
            }
        }).start();
    }
}
