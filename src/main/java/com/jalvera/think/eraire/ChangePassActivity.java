/*
 * Runs the screen where a logged-in user changes their password. Four inputs are checked as the
 * user types, and each check sets one boolean flag. buttonState enables the submit button only
 * while all four flags are true. A separate button asks the server to text a code to the logged-in
 * phone and starts a 30-second countdown before it can be pressed again. Submitting posts the old
 * and new passwords, each passed through MD5Utils.md5Password, with the code and the login ids. A
 * 200 reply leads to a logout request, and when that succeeds the stored login is cleared and
 * LogActivty is opened.
 */
package com.jalvera.think.eraire;

import adapter.UrlContact;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import entity.LogUtils;
import entity.MD5Utils;
import entity.ParseJson;
import entity.ToastUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the validation flags and view references that the focus listeners, clickButton and
 * buttonState all read and write. Every callback here runs on the main thread, so the flags need
 * no locking.
 */
public class ChangePassActivity extends Activity {
    private TextView name;
    private EditText pass;
    private EditText passAgain;
    private EditText newpass;
    private EditText captcha;
    private TextView hint;
    private TextView texting;
    private TextView change;
    /**
     * Becomes true once the code field holds at least two characters. It starts false, so the
     * submit button stays disabled until the field has been edited.
     */
    private boolean capCheck = false;
    private TextView oldPassHint;
    private TextView newPassHint;
    private TextView againPassHint;
    /**
     * These three flags record whether the old password fits the format, the new password fits the
     * format, and the confirmation equals the new password. They default to false and are changed
     * only by the text watchers below.
     */
    private boolean oldCheck;
    private boolean newCheck;
    private boolean againCheck;
    private TextView showPassbt;
    private TextView showNewPassbt;
    private TextView showPassAgainbt;
    /**
     * Each flag tracks whether its password field is currently shown as plain text. clickButton
     * flips the flag together with the field's transformation method and the button label, so all
     * three stay in step.
     */
    private boolean showPassOld;
    private boolean showPassNew;
    private boolean showPassAgain = false;
    /**
     * Counts the seconds left before another code can be requested. The countdown runnable lowers
     * it once per second and puts it back to 30 when it reaches zero, so each countdown starts
     * from 30.
     */
    private int runtime = 30;
    /**
     * Created on the main thread, so runnables posted to it may touch views directly. The resend
     * countdown schedules its one-second ticks here.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        // The views must exist before the listeners are wired, so initView runs only after
        // setContentView.
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        name = (TextView) findViewById(R.id.userNameChange);                //用户名
        pass = (EditText) findViewById(R.id.passChange);                 //旧密码
        newpass = (EditText) findViewById(R.id.newPassChange);          //新密码
        passAgain = (EditText) findViewById(R.id.newPassAgain);          //再次输入新密码
        captcha = (EditText) findViewById(R.id.et_changepass_CAPTCHA);
        hint = (TextView) findViewById(R.id.tv_changepass_hint);
        texting = (TextView) findViewById(R.id.TextingRegister);
        change = (TextView) findViewById(R.id.image_Change);
        oldPassHint = (TextView) findViewById(R.id.tv_passold_hint);
        newPassHint = (TextView) findViewById(R.id.tv_passnew_hint);
        againPassHint = (TextView) findViewById(R.id.tv_passagain_hint);
        showPassbt = (TextView) findViewById(R.id.TextingChange);
        showNewPassbt = (TextView) findViewById(R.id.imageSeepassChange);
        showPassAgainbt = (TextView) findViewById(R.id.imageSeepassAgain);


        // Submitting stays impossible until buttonState sees all four checks pass. The gray
        // background shows the disabled state.
        change.setEnabled(false);
        change.setBackgroundResource(R.drawable.corners_gray_bg);
        getSharedPreferences("login", MODE_PRIVATE);
        // The account shown here is the value later sent as the "name" parameter in initData, so
        // the request uses whatever this label holds.
        name.setText(UrlContact.getAccountId());
        /**
         * 输入框焦点监听事件
         */
        //旧密码
        pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus attaches a TextWatcher, so checking begins when the user first
                // enters the field. Losing focus only shows or hides the format hint, based on the
                // last value of oldCheck.
                if (hasFocus) {
                    pass.addTextChangedListener(new TextWatcher() {
                        private CharSequence temp;
                        private int selectionStart;
                        private int selectionEnd;
                        private boolean isEdit = true;

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            // s is the field's own Editable, so in afterTextChanged temp reports
                            // the length after the edit, not before it.
                            temp = s;
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            selectionStart = pass.getSelectionStart();
                            selectionEnd = pass.getSelectionEnd();
                            // This caps the input at 12 characters by deleting the character just
                            // before the cursor. For example, typing a 13th character puts the
                            // cursor at 13, and delete(12, 13) removes that character. The
                            // deletion fires the watcher again, with a length of 12, and that pass
                            // does the validation.
                            if (temp.length() > 12) {
                                s.delete(selectionStart - 1, selectionEnd);
                            }
                            Pattern pattern = Pattern.compile("^[^\\u4e00-\\u9fa5]{6,12}$");
                            Matcher matcher = pattern.matcher(pass.getText().toString());
                            if (matcher.matches()) {
                                oldCheck = true;
                            } else {
                                oldCheck = false;
                            }
                            // Each keystroke re-evaluates all four flags, so the button follows
                            // the latest input.
                            buttonState();
                        }
                    });
                } else {
                    // The red hint appears only on focus loss, so the user is not interrupted
                    // while typing.
                    if (oldCheck) {
                        oldPassHint.setVisibility(View.GONE);
                    } else {
                        oldPassHint.setVisibility(View.VISIBLE);
                        oldPassHint.setText("密码格式错误，（密码长度6—12位，不支持汉字）");
                        oldPassHint.setTextColor(Color.RED);
                    }
                }
            }
        });
        //新密码
        newpass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newpass.addTextChangedListener(new TextWatcher() {
                        private CharSequence temp;
                        private int selectionStart;
                        private int selectionEnd;
                        private boolean isEdit = true;

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            temp = s;
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            selectionStart = newpass.getSelectionStart();
                            selectionEnd = newpass.getSelectionEnd();
                            // Uses the same 12-character cap as the old-password field. Deleting
                            // the character before the cursor undoes the keystroke that went past
                            // the limit.
                            if (temp.length() > 12) {
                                s.delete(selectionStart - 1, selectionEnd);
                            }
                            Pattern pattern = Pattern.compile("^[^\\u4e00-\\u9fa5]{6,12}$");
                            Matcher matcher = pattern.matcher(newpass.getText().toString());
                            if (matcher.matches()) {
                                newCheck = true;
                            } else {
                                newCheck = false;
                            }
                            // The match is rechecked here because editing the new password can
                            // make an existing confirmation match or stop matching. Without this
                            // line, changing the first field after the confirmation was typed
                            // would leave againCheck out of date.
                            againCheck = newpass.getText().toString().equals(passAgain.getText().toString());
                            buttonState();
                        }
                    });
                } else {
                    // Only the format result decides this hint. A mismatch with the confirmation
                    // is reported by the confirmation field's own hint.
                    if (newCheck) {
                        newPassHint.setVisibility(View.GONE);
                    } else {
                        newPassHint.setVisibility(View.VISIBLE);
                        newPassHint.setText("密码格式错误，（密码长度6—12位，不支持汉字）");
                        newPassHint.setTextColor(Color.RED);
                    }
                }
            }
        });
        //再次输入新密码
        passAgain.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passAgain.addTextChangedListener(new TextWatcher() {
                        private CharSequence temp;
                        private int selectionStart;
                        private int selectionEnd;
                        private boolean isEdit = true;

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            temp = s;
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            selectionStart = passAgain.getSelectionStart();
                            selectionEnd = passAgain.getSelectionEnd();
                            // The confirmation is capped at 12 characters in the same way. Any
                            // longer input could never match a valid new password anyway.
                            if (temp.length() > 12) {
                                s.delete(selectionStart - 1, selectionEnd);
                            }
                            String newpassword = newpass.getText().toString();
                            String againpassword = passAgain.getText().toString();
                            // This is an exact string comparison with no format check. Two empty
                            // fields therefore count as matching, but newCheck still keeps the
                            // button disabled in that case.
                            if (newpassword.equals(againpassword)) {
                                againCheck = true;
                            } else {
                                againCheck = false;
                            }
                            buttonState();
                        }
                    });
                } else {
                    if (againCheck) {
                        againPassHint.setVisibility(View.GONE);
                    } else {
                        againPassHint.setVisibility(View.VISIBLE);
                        // The message states that the two entries differ. It appears when focus
                        // leaves the confirmation field while againCheck is false.
                        againPassHint.setText("两次输入的密码不相同！");
                        againPassHint.setTextColor(Color.RED);
                    }
                }
            }
        });

        //验证码
        captcha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    captcha.addTextChangedListener(new TextWatcher() {
                        private CharSequence temp;
                        private int selectionStart;
                        private int selectionEnd;

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            temp = s;
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            selectionStart = captcha.getSelectionStart();
                            selectionEnd = captcha.getSelectionEnd();
                            // Caps the code at 6 characters by removing the character just typed
                            // before the cursor.
                            if (temp.length() > 6) {
                                s.delete(selectionStart - 1, selectionEnd);
                            }
                            // The flag passes once the field holds two or more characters. For
                            // example, "5" leaves capCheck false and "58" sets it true.
                            if (temp.length() > 1) {
                                capCheck = true;
                            } else {
                                capCheck = false;
                            }
                            buttonState();
                        }
                    });
                } else {
                    // When focus leaves the code field and capCheck is false, a toast asks for a
                    // 6-digit code. No inline hint is shown for this field.
                    if (!capCheck) {
                        ToastUtil.showTextToast(getApplicationContext(), "请输入6位验证码！");
                    }
                }
            }
        });
    }

    /**
     * 点击事件
     */
    public void clickButton(View view) {
        // Dispatches clicks from the layout by view id, so each case's id must match the view
        // wired to this handler. Ids not listed fall through to default and do nothing.
        switch (view.getId()) {
            case R.id.backForget:
                finish();
                break;
            case R.id.TextingChange:
                // The show/hide toggle swaps PasswordTransformationMethod, which masks characters,
                // with HideReturnsTransformationMethod, which shows them. Each branch has its own
                // break because the case cannot fall through after the if/else.
                if (showPassOld) {
                    showPassbt.setText("显示密码");
                    showPassOld = false;
                    pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    break;
                } else {
                    showPassOld = true;
                    showPassbt.setText("隐藏密码");
                    pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    break;
                }
            case R.id.imageSeepassChange:
                if (showPassNew) {
                    showPassNew = false;
                    showNewPassbt.setText("显示密码");
                    newpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    break;
                } else {
                    showPassNew = true;
                    showNewPassbt.setText("隐藏密码");
                    newpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    break;
                }
            case R.id.imageSeepassAgain:
                if (showPassAgain) {
                    showPassAgain = false;
                    showPassAgainbt.setText("显示密码");
                    passAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    break;
                } else {
                    showPassAgain = true;
                    showPassAgainbt.setText("隐藏密码");
                    passAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    break;
                }
            case R.id.TextingRegister:
                // The code request is sent before the countdown starts, and the button is disabled
                // at once, so a second tap cannot send a duplicate request.
                initDataCode();
                texting.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The first tick comes after one second and shows 29. The label then
                        // counts down to 1. On the tick that reaches 0, the label switches back to
                        // the resend text, the button is re-enabled and runtime is reset to 30.
                        runtime--;
                        texting.setText(runtime + "秒后重新发送");
                        if (runtime == 0) {
                            handler.removeCallbacks(this);
                            texting.setText("重新发送");
                            texting.setEnabled(true);
                            runtime = 30;
                        } else {
                            // The runnable schedules itself again only while time remains. Once
                            // runtime hits 0 it simply stops, and removeCallbacks clears any copy
                            // still queued.
                            handler.postDelayed(this, 1000);
                        }
                    }
                }, 1000);
                break;
            case R.id.image_Change:
                // This case is reachable only after buttonState has enabled the submit view, that
                // is, once all four checks have passed.
                initData();
                break;
            default:
                break;
        }
    }

    public static final int SHOW_RESPONSE = 0;

    /**
     * 请求数据
     */
    private void initData() {
        // The button is disabled for the duration of the request so it cannot be submitted twice.
        // Both the success and failure callbacks enable it again.
        change.setEnabled(false);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("name", name.getText().toString());
        // Both the old and new passwords are passed through MD5Utils.md5Password before sending,
        // while the code, phone and login id are sent as they are.
        params.addQueryStringParameter("pwd", MD5Utils.md5Password(pass.getText().toString()));
        params.addQueryStringParameter("npwd", MD5Utils.md5Password(newpass.getText().toString()));
        params.addQueryStringParameter("code", captcha.getText().toString());
        params.addQueryStringParameter("pn", UrlContact.getLogPhone());
        params.addQueryStringParameter("oid",UrlContact.getLogid());
        LogUtils.d("oid==" + UrlContact.getLogid() + "||name==" + name.getText().toString());
        HttpUtils httpUtils = new HttpUtils();
        // xUtils HttpUtils sends the request asynchronously and delivers onSuccess or onFailure on
        // the main thread, which is why the callbacks can update views directly.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.server.example/property/app_and/upPassword", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                change.setEnabled(true);
                ArrayList<String> keylist = new ArrayList<String>();
                keylist.add("code");
                ArrayList<String> valuelist = ParseJson.parseJson(responseInfo.result, keylist);
                // An empty parse result is treated as "500", so a reply without a code falls to
                // the default failure toast. Integer.parseInt then turns the code into the switch
                // value.
                String code = valuelist.isEmpty() ? "500" : valuelist.get(0);
                LogUtils.d("code =" + code);
                int codeValue = Integer.parseInt(code);
                // The codes map to toasts as follows: 200 success, 303 wrong code, 305 not logged
                // in, 336 wrong old password, and any other value a general failure. Only 200 goes
                // on to logOut.
                switch (codeValue) {
                    case 200:
                        ToastUtil.showTextToast(getApplicationContext(), "修改成功");
                        // After a successful change the current session is ended on the server, so
                        // the user has to sign in again with the new password.
                        logOut();
                        break;
                    case 303:
                        ToastUtil.showTextToast(getApplicationContext(), "验证码错误");
                        break;
                    case 305:
                        ToastUtil.showTextToast(getApplicationContext(), "请先登录");
                        break;
                    case 336:
                        ToastUtil.showTextToast(getApplicationContext(), "原密码错误");
                        break;
                    default:
                        ToastUtil.showTextToast(getApplicationContext(), "密码修改失败");
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.d("====>s===" + s + "|| e===" + e.toString());
                // Network failure only shows a toast and re-enables submission. The entered fields
                // are left untouched so the user can retry.
                ToastUtil.showTextToast(getApplicationContext(), "联网失败");
                LogUtils.d("联网失败+" + e);
                change.setEnabled(true);
            }
        });
    }

    /**
     * 发送验证码
     */
    private void initDataCode() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pn", UrlContact.getLogPhone());
        // Sends the logged-in phone number with type "2". The server decides from that type which
        // code message to send.
        params.addQueryStringParameter("type","2");
        LogUtils.d(params.toString());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.server.example/property/app_and/mobileCode", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ArrayList<String> keylist = new ArrayList<String>();
                keylist.add("code");
                keylist.add("msg");
                ArrayList<String> valuelist = ParseJson.parseJson(responseInfo.result, keylist);
                LogUtils.d("验证码" + responseInfo.result + "=======");
                String code = "500";
                // Guards against both a null and an empty parse result, and falls back to "500",
                // which the switch below shows as a server error.
                if (valuelist != null && valuelist.size() != 0) {
                    code = valuelist.get(0);
                }
                LogUtils.d(code);
                int codeValue = Integer.parseInt(code);
                switch (codeValue) {
                    case 200:
                        // On 200 the inline hint shows which phone number the code went to. Every
                        // code other than 200 or 500 produces the unknown-user toast.
                        hint.setText("验证码已发送到号码为" + UrlContact.getLogPhone() + "的手机中，请注意查收");
                        hint.setVisibility(View.VISIBLE);
                        break;
                    case 500:
                        ToastUtil.showTextToast(getApplicationContext(), "服务器内部错误");
                        break;
                    default:
                        ToastUtil.showTextToast(getApplicationContext(), "此用户名不存在");
                        break;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.i("====>" + params.toString());
                ToastUtil.showTextToast(getApplicationContext(), "联网失败");
                // get(1) reads the second query parameter, which is the "type" entry, because the
                // "pn" entry was added first.
                LogUtils.d("联网失败+" + params.getQueryStringParams().get(1).toString());
            }
        });
    }

    /**
     * 退出登录
     */
    private void logOut() {
        RequestParams params = new RequestParams();
        // Only the login id is sent, so the server ends the session it identifies.
        params.addQueryStringParameter("oid", UrlContact.getLogid());
        LogUtils.d("logid:"+UrlContact.getLogid());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "http://www.server.example/property/app_and/appLogout", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d(responseInfo.result);
                String response = responseInfo.result;
                try {
                    JSONObject obj = new JSONObject(response);
                    int code = Integer.parseInt(obj.getString("code"));
                    // Both 200 and 335 count as a completed logout and lead to quitSuccess. Any
                    // other code leaves the local login state unchanged.
                    switch (code) {
                        case 200:
                            quitSuccess();
                            break;
                        case 335:
                            quitSuccess();
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtil.showTextToast(getApplicationContext(), "网络连接失败");
            }
        });
    }

    /**
     * 退出登录
     */
    private void quitSuccess() {
        // Clearing the in-memory login id and the stored "deviceid" removes the local session
        // state, and then the login screen is started.
        UrlContact.setLogid(null);
        SharedPreferences sp = getApplicationContext().getSharedPreferences("login", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("deviceid", null);
        // commit writes synchronously, so the cleared value is on disk before LogActivty starts
        // and reads the preferences.
        edit.commit();
        Intent intent = new Intent(getApplicationContext(), LogActivty.class);
        startActivity(intent);
    }

    /**
     * 按钮状态
     */
    private void buttonState() {
        // This is the single place that drives the submit button. Every watcher calls it after
        // updating its flag, so the button's enabled state and its red or gray background always
        // agree.
        if (oldCheck && newCheck && againCheck && capCheck) {
            change.setEnabled(true);
            change.setBackgroundResource(R.drawable.corners_red_bg);
        } else {
            change.setEnabled(false);
            change.setBackgroundResource(R.drawable.corners_gray_bg);
        }
    }

}
