/*
 * Drives a password-reset screen: the user enters a phone number or a user name, asks for an SMS
 * verification code, then submits a new password with that code. A user name is first resolved to
 * a phone number by one POST request, and the code is requested by another. The reset itself is a
 * third request. The phoneNum and userName fields carry state from the code-request step to the
 * final submit. Focus and text listeners keep three validity flags current, and buttonState turns
 * those flags into the confirm button's enabled state and background.
 */
package com.jalvera.think.eraire;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class ForgetPassActivity extends Activity {

	/**
	 * View references looked up once in initView; the rest of the class reads and updates them
	 * directly.
	 */
	private TextView showPhoneNum, forget, passHint, againHint, valHint, getPhone, showPassbt, showPassAgainbt;
	private EditText user, pass, passAgain, valcode;
	/**
	 * Filled by the code-request step and read by initForget: a typed phone number sets phoneNum
	 * and empties userName, while the user-name path sets userName and takes phoneNum from the
	 * lookup response.
	 */
	private String phoneNum, userName;
	/**
	 * Created with the activity, so the countdown runnables posted to it run on the UI thread and
	 * can touch views directly.
	 */
	private Handler handler = new Handler();
	/**
	 * paCheck, agCheck and valCheck must all be true before buttonState enables the confirm
	 * button; showPass and showAgain record which mode each visibility toggle is in.
	 */
	private boolean paCheck = false, agCheck = false, valCheck = false, showPass = false, showAgain = false;
	/**
	 * Seconds left before another code may be requested; each tick lowers it by one, and it is
	 * reset to 30 when it reaches zero.
	 */
	private int runtime = 30;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pass);
		// All listeners are attached here, so every field they use must already hold its view
		// after this call.
		initView();
	}
	
	private void initView(){
		user = (EditText) findViewById(R.id.userNameForget);
		pass = (EditText) findViewById(R.id.passForget);
		passAgain = (EditText) findViewById(R.id.passAgain);
		valcode = (EditText) findViewById(R.id.registerForget);
		showPhoneNum = (TextView) findViewById(R.id.tv_showPhoneNum);
		getPhone = (TextView) findViewById(R.id.getPhoneForget);
		forget = (TextView) findViewById(R.id.image_Forget);
		passHint = (TextView) findViewById(R.id.tv_pass_hint);
		againHint = (TextView) findViewById(R.id.tv_again_hint);
		valHint = (TextView) findViewById(R.id.tv_val_hint);
		showPassbt = (TextView) findViewById(R.id.imageSeepassForget);
		showPassAgainbt = (TextView) findViewById(R.id.imageSeepassAgain);
		user.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;//监听前的文本
			private int selectionStart;
			private int selectionEnd;
			private boolean isEdit = true;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp = s;
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// When the text has grown past 20 characters, the character just before the cursor
				// is removed, so a 21st keystroke is undone.
				selectionStart = user.getSelectionStart();
		        selectionEnd = user.getSelectionEnd();
		        if (temp.length() > 20) {
		        	s.delete(selectionStart-1, selectionEnd);
		        }
			}
		});
		pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus the grey rule hint is shown; on losing focus the hint either disappears
				// or turns into a red error, depending on the last paCheck.
				if(hasFocus){
					passHint.setVisibility(View.VISIBLE);
					passHint.setText("密码长度为6—12位，不支持中文");
					passHint.setTextColor(Color.parseColor("#bbbbbb"));
					pass.addTextChangedListener(new TextWatcher() {
						private CharSequence temp;//监听前的文本
						private int selectionStart;
						private int selectionEnd;
						private boolean isEdit = true;
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							temp = s;
						}
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						@Override
						public void afterTextChanged(Editable s) {
							selectionStart = pass.getSelectionStart();
					        selectionEnd = pass.getSelectionEnd();
					        if (temp.length() > 12) {
					        	s.delete(selectionStart-1, selectionEnd);
					        }
							// Accepts 6 to 12 characters with none in the CJK ideograph range, so
							// "abc123" passes and "abc12" fails.
							Pattern pattern3 = Pattern.compile("^[^\\u4e00-\\u9fa5]{6,12}$");//不允许中文密码
							Matcher matcher3 = pattern3.matcher(pass.getText().toString());
							if(matcher3.matches()){
								paCheck = true;
							}else{
								paCheck = false;
							}
							// Match state is recomputed here too, so editing the first field after
							// the confirmation field still keeps agCheck correct.
							agCheck = pass.getText().toString().equals(passAgain.getText().toString());
							buttonState();
						}
					});
				}else{
					if(paCheck){
						passHint.setVisibility(View.GONE);
					}else{
						passHint.setText("密码格式错误！");
						passHint.setTextColor(Color.RED);
					}
				}
			}
		});
		passAgain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					passAgain.addTextChangedListener(new TextWatcher() {
						private CharSequence temp;//监听前的文本
						private int selectionStart;
						private int selectionEnd;
						private boolean isEdit = true;
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							temp = s;
						}
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						@Override
						public void afterTextChanged(Editable s) {
							selectionStart = passAgain.getSelectionStart();
					        selectionEnd = passAgain.getSelectionEnd();
					        if (temp.length() > 12) {
					        	s.delete(selectionStart-1, selectionEnd);
					        }
					        // Compares both fields as whole strings on every edit, so an empty
					        // confirmation only matches an empty password.
					        String newpassword = pass.getText().toString();
					        String againpassword = passAgain.getText().toString();
							if(newpassword.equals(againpassword)){
								agCheck = true;
							}else{
								agCheck = false;
							}
							buttonState();
						}
					});
				}else{
					// The red mismatch message is shown only when focus leaves the confirmation
					// field.
					if(agCheck){
						againHint.setVisibility(View.GONE);
					}else{
						againHint.setVisibility(View.VISIBLE);
						againHint.setText("两次输入的密码不相同！");
						againHint.setTextColor(Color.RED);
					}
				}
			}
		});
		valcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					valHint.setVisibility(View.VISIBLE);
					valHint.setText("请输入6位数字验证码");
					valHint.setTextColor(Color.parseColor("#bbbbbb"));
					valcode.addTextChangedListener(new TextWatcher() {
						private CharSequence temp;//监听前的文本
						private int selectionStart;
						private int selectionEnd;
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
							temp = s;
						}
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						@Override
						public void afterTextChanged(Editable s) {
							selectionStart = valcode.getSelectionStart();
					        selectionEnd = valcode.getSelectionEnd();
				            // Input beyond six characters is trimmed the same way as the other
				            // fields, by deleting the character before the cursor.
				            if (temp.length() > 6) {
				        	s.delete(selectionStart-1, selectionEnd);
				            }
				            if(temp.length()>1){
				            	valCheck = true;
				            }else{
				            	valCheck = false;
				            }
				            // Each edit re-runs buttonState so the confirm button follows the
				            // current flags right away.
				            buttonState();
						}
					});
				}else{
					if(valCheck){
						valHint.setVisibility(View.GONE);
					}else{
						valHint.setText("验证码格式错误！");
						valHint.setTextColor(Color.RED);
					}
				}
			}
		});
	}
	
	/**
	 * Single click handler for the screen, selected by view id; ids not listed here are ignored.
	 */
	public void clickButton(View view){
		switch (view.getId()) {
		case R.id.backForget://返回
			finish();
			break;
		case R.id.getPhoneForget://发送验证码
			// An empty entry stops the request before any network call.
			if(user.getText().length()<=0){
				ToastUtil.showTextToast(getApplicationContext(),"用户名不能为空");
			}else{
				// Input matching the phone pattern from the string resources is treated as a phone
				// number and the code is requested at once; anything else is tried as a user name.
				Pattern pattern = Pattern.compile(getString(R.string.expression_phone));
				Matcher matcher = pattern.matcher(user.getText().toString());
				if(matcher.matches()){//是手机号
					phoneNum = user.getText().toString();
					userName = "";
					initDataCode();
					getPhone.setEnabled(false);
					// Countdown: the first tick runs after 1000 ms and shows 29, then it re-posts
					// itself every second; after 30 ticks runtime hits 0, the button is
					// re-enabled, and runtime goes back to 30.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							runtime--;
							getPhone.setText(runtime + "秒后重新发送");
							if(runtime==0){
								handler.removeCallbacks(this);
								getPhone.setText("重新发送");
								getPhone.setEnabled(true);
								runtime = 30;
							}else{
								handler.postDelayed(this, 1000);
							}
						}
					}, 1000);
					showPhoneNum.setVisibility(View.VISIBLE);
					showPhoneNum.setText("验证码已通过短信发送到您号码为" + phoneNum + "的手机中，请注意查收");
				}else{
					// User names may use word characters, hyphens, full-width hyphen and
					// underscore, CJK ideographs and full-width Latin letters; anything else gets
					// the special-character toast.
					pattern = Pattern.compile("^[\\w\\-－＿[0-9]\\u4e00-\\u9fa5\\uFF21-\\uFF3A\\uFF41-\\uFF5A]+$");
					Matcher matcher2 = pattern.matcher(user.getText().toString());
					if(matcher2.matches()){//不是手机号
						userName = user.getText().toString();
						// initData looks up the phone number for this name and only then requests
						// the code.
						initData();
					}else{
						ToastUtil.showTextToast(getApplicationContext(),"用户名不允许出现“_”以外的特殊符号");
					}
				}
			}
			break;
		case R.id.image_Forget://确认修改
			// Sends whatever the fields hold at click time; phoneNum and userName come from the
			// last code request.
			initForget();
			break;
		case R.id.imageSeepassForget://显示密码
			// Toggles between masked and plain display of the password field and changes the
			// button label to match.
			if(showPass){
				showPass = false;
				showPassbt.setText("显示密码");
				pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else{
				showPass = true;
				showPassbt.setText("隐藏密码");
				pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		case R.id.imageSeepassAgain://显示确认密码
			// Same toggle for the confirmation field, tracked by its own flag.
			if(showAgain){
				showAgain = false;
				showPassAgainbt.setText("显示密码");
				passAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else{
				showAgain = true;
				showPassAgainbt.setText("隐藏密码");
				passAgain.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		}
	}
	
	/**
	 * 确认修改密码
	 */
	private void initForget(){
		// The button stays disabled until the request finishes, which stops repeat submissions;
		// both callbacks enable it again.
		forget.setEnabled(false);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pn", phoneNum);
		params.addQueryStringParameter("name", userName);
		// The password is sent as the value returned by MD5Utils.md5Password, not as typed text.
		params.addQueryStringParameter("pwd", MD5Utils.md5Password(pass.getText().toString()));
		params.addQueryStringParameter("mcde", valcode.getText().toString());
		LogUtils.d("pn = " + phoneNum + "; name = " + userName + "; mcde = " + valcode.getText().toString());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.service.example/property/app_and/findPwd", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ArrayList<String> keylist = new ArrayList<String>();
				keylist.add("code");
				ArrayList<String> valuelist = ParseJson.parseJson(responseInfo.result, keylist);
				// An empty parse result becomes "500", so it reaches the generic failure toast;
				// the code text must be numeric for parseInt.
				String code = valuelist.isEmpty() ? "500" : valuelist.get(0);
				LogUtils.d(code);
				int codei = Integer.parseInt(code);
				switch (codei) {
				case 200:
					ToastUtil.showTextToast(getApplicationContext(), "修改成功");
					// Only code 200 closes the screen; 303 reports a wrong verification code, and
					// every other value reports a general failure.
					finish();
					break;
				case 303:
					ToastUtil.showTextToast(getApplicationContext(), "验证码错误");
					break;
				default:
					ToastUtil.showTextToast(getApplicationContext(), "修改失败");
					break;
				}
				forget.setEnabled(true);
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("====>" + params.toString());
				ToastUtil.showTextToast(getApplicationContext(), "联网失败");
				// Index 1 is the second query parameter added above, "name".
				LogUtils.d("联网失败+" + params.getQueryStringParams().get(1).toString());
				forget.setEnabled(true);
			}
		});
	}
	
	/**
	 * 以用户名获取电话号码
	 */
	private void initData(){
		// Disabled during the lookup; onFailure and the not-found branch enable it again.
		getPhone.setEnabled(false);
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("name", user.getText().toString());
		LogUtils.d(params.toString());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.service.example/property/app_and/findAccount", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ArrayList<String> keylist = new ArrayList<String>();
				keylist.add("code");
				keylist.add("msg");
				ArrayList<String> valuelist = ParseJson.parseJson(responseInfo.result, keylist);
				String code = valuelist.isEmpty() ? "500" : valuelist.get(0);
				// The phone number is taken from the second parsed value, the "msg" key, only when
				// the response supplied it.
				if(valuelist.size()>1){
					phoneNum = valuelist.get(1);
				}
				LogUtils.d(code);
				int codei = Integer.parseInt(code);
				switch (codei) {
				case 200:
					// With the phone number now known, the code request uses it before the
					// countdown starts.
					initDataCode();
					// Unlike the phone-number path in clickButton, this countdown also swaps the
					// button background and restores it when it ends.
					getPhone.setBackgroundResource(R.drawable.countdown);
					getPhone.setEnabled(false);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							runtime--;
							getPhone.setText(runtime + "秒后重新发送");
							if(runtime==0){
								handler.removeCallbacks(this);
								getPhone.setText("重新发送");
								getPhone.setEnabled(true);
								getPhone.setBackgroundResource(R.drawable.corners_blue_bg);
								runtime = 30;
							}else{
								handler.postDelayed(this, 1000);
							}
						}
					}, 1000);
					showPhoneNum.setVisibility(View.VISIBLE);
					showPhoneNum.setText("验证码已通过短信发送到您号码为" + phoneNum + "的手机中，请注意查收");
					break;
				// An empty parse result also falls into this branch, because code defaults to
				// "500".
				case 500:
					ToastUtil.showTextToast(getApplicationContext(), "服务器内部错误");
					break;
				default:
					// Any code other than 200 or 500 is reported as an unknown user.
					showPhoneNum.setText("此用户不存在");
					getPhone.setEnabled(true);
					break;
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i("====>" + params.toString());
				ToastUtil.showTextToast(getApplicationContext(), "网络请求超时……");
				getPhone.setEnabled(true);
			}
		});
	}
	
	/**
	 * 获取验证码
	 */
	private void initDataCode(){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("pn", phoneNum);
		// The type value "2" goes to the server unchanged with the phone number.
		params.addQueryStringParameter("type", "2");
		LogUtils.d(params.toString());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://www.service.example/property/app_and/mobileCode", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ArrayList<String> keylist = new ArrayList<String>();
				keylist.add("code");
				keylist.add("msg");
				ArrayList<String> valuelist = ParseJson.parseJson(responseInfo.result, keylist);
				LogUtils.d(responseInfo.result+"=======");
				String code = "500";
				// The null check and the size check leave code at "500" when nothing was parsed.
				if(valuelist!=null&&valuelist.size()!=0){
				    code = valuelist.get(0);
				}
				Log.d("ForgetPassActivity",code);
				int codei = Integer.parseInt(code);
				switch (codei) {
				case 200:
					Toast.makeText(getApplicationContext(), "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
					break;
				case 500:
					Toast.makeText(getApplicationContext(), "验证码发送失败，服务器内部错误", Toast.LENGTH_LONG).show();
					break;
				// Other codes produce no toast, so the user sees only the countdown and the
				// sent-to text.
				default:
					break;
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.i(params.toString());
				// Index 1 is the "type" parameter here; only logging happens on failure, with no
				// user-visible message.
				LogUtils.d("联网失败+" + params.getQueryStringParams().get(1).toString());
			}
		});
	}

	/**
	 * Called after every edit in the three validated fields; all three flags must be true to
	 * enable confirm with the red background, otherwise it is disabled and grey.
	 */
	private void buttonState(){
		if(paCheck&&valCheck&&agCheck){
			forget.setEnabled(true);
			forget.setBackgroundResource(R.drawable.corners_red_bg);
		}else{
			forget.setEnabled(false);
			forget.setBackgroundResource(R.drawable.corners_gray_bg);
		}
	}
}
