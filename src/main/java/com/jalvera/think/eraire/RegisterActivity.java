/*
 * Registers a new account: each of four input fields is checked as the user types, with its
 * watcher setting a flag, and buttonState enables the register button only when all four flags are
 * true and the agreement box is ticked. Requesting a code posts the phone number through an xUtils
 * request and starts a 30-second resend countdown on the shared handler. Registering posts a JSON
 * body from a background thread and turns the reply's code into a SHOW_RESPONSE message. The
 * handler then runs on the main thread: it re-enables the button, shows a toast for the code and,
 * on 200, stores the credentials and moves to the splash screen.
 */
package com.jalvera.think.eraire;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import entity.GetMacAddress;
import entity.LogUtils;
import entity.MD5Utils;
import entity.ParseJson;
import entity.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;
import view.TopbarClickListener;

public class RegisterActivity extends Activity{
	private EditText phone;
	private EditText user;
	private EditText pass;
	private EditText valcode;
	private TextView texting;
	private TextView phoneHint;
	private TextView userHint;
	private TextView passHint;
	private TextView valHint;
	private Button instantRegister;
	private Topbar topbar;
	private Button showPassbt;
	private CheckBox agreeRegister;
	/**
	 * Kept as a field so the handler can read the device id when it saves a successful
	 * registration.
	 */
	TelephonyManager tm;
	/**
	 * Validity flags written by the text watchers below and read by buttonState. The focus-loss
	 * branches also read them to choose between hiding a hint and showing a red error.
	 */
	private boolean phCheck=false;
	private boolean usCheck=false;
	private boolean paCheck=false;
	private boolean valCheck=false;
	/**
	 * Whether the password is currently shown as plain text; flipped by the show-password button.
	 */
	private boolean showPass=false;
	/**
	 * Seconds left before a code can be requested again; counted down once per second and reset to
	 * 30 when it reaches 0.
	 */
	private int runtime=30;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_register);
		 initView();
	}
	private void initView() {
		phone =(EditText) findViewById(R.id.userPhoneRegiste);
		user =(EditText) findViewById(R.id.userNameRegiste);
		pass =(EditText) findViewById(R.id.passRegister);
		valcode=(EditText) findViewById(R.id.registerRegister);
		texting=(TextView) findViewById(R.id.TextingRegister);
		phoneHint=(TextView) findViewById(R.id.tv_phone_hint);
		userHint=(TextView) findViewById(R.id.tv_user_hint);
		passHint=(TextView) findViewById(R.id.tv_pass_hint);
		valHint=(TextView) findViewById(R.id.tv_val_hint);
		instantRegister =(Button) findViewById(R.id.instantRegister);
		topbar = (Topbar) findViewById(R.id.register_topbar);
		showPassbt=(Button) findViewById(R.id.imageSeepassRegister);
		agreeRegister=(CheckBox) findViewById(R.id.agreeRegister);
		// Used by the top bar's left button. FLAG_ACTIVITY_CLEAR_TOP makes an existing LogActivty
		// in the task come forward and clears the activities above it, so a second copy is not
		// stacked on top.
		final  Intent intent = new Intent(this,LogActivty.class);
		topbar.setTopBarClickListener(new TopbarClickListener() {
			
			@Override
			public void rightBtnClick() {
				
			}
			
			@Override
			public void leftBtnClick() {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus shows the grey input hint and attaches a watcher. Losing focus
				// either hides the hint when the flag is set or turns it into a red error message.
				if(hasFocus){
					phoneHint.setVisibility(View.VISIBLE);
					phoneHint.setText("请输入11位手机号！");
					phoneHint.setTextColor(Color.parseColor("#bbbbbb"));
					phone.addTextChangedListener(new TextWatcher() {
						private CharSequence temp;
						private int selectionStart;
						private int selectionEnd;
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
							temp=s;
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							selectionStart = phone.getSelectionStart();
							selectionEnd = phone.getSelectionEnd();
							// Beyond 11 characters, the character before the cursor (the one just
							// typed) is deleted, so the field keeps at most 11.
							if (temp.length() > 11) {
								s.delete(selectionStart-1, selectionEnd);
							}
							// The phone pattern is read from a string resource and must match the
							// whole text. The result goes straight to buttonState, so the register
							// button follows every keystroke.
							Pattern p = Pattern.compile(getString(R.string.expression_phone));
							Matcher m = p.matcher(phone.getText().toString());
							if(m.matches()){
								phCheck=true;
							}else{
								phCheck=false;
							}
								buttonState();
						}					
					});
					
				}else{
					if(phCheck){
						phoneHint.setVisibility(View.GONE);
					}else{
						phoneHint.setText("手机号格式错误");
						phoneHint.setTextColor(Color.RED);
					}
				}
			}
		});
		user.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					userHint.setVisibility(View.VISIBLE);
					userHint.setTextColor(Color.parseColor("#bbbbbb"));
					userHint.setText("用户名长度为4-16位,不允许出现汉字和“_”以外符号");
					user.addTextChangedListener(new TextWatcher() {
						private CharSequence temp;
						private int selectionStart;
						private int selectionEnd;
						private boolean isEdit=true;
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
							temp=s;
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							 selectionStart = user.getSelectionStart();
					         selectionEnd = user.getSelectionEnd();
					         // Same trimming as the phone field, capped at 16 characters to match
					         // the pattern's upper bound.
					         if (temp.length() > 16) {
					             s.delete(selectionStart-1, selectionEnd);
					         }
					        // The first character is a letter, an underscore or a character in
					        // \xa0-\xff, followed by 3 to 15 of those or digits, so 4 to 16 in
					        // total. For example, "ab_1" passes, "1abc" fails on its leading digit
					        // and "abc" is one character short.
					        Pattern pattern = Pattern.compile("^[a-zA-Z\\xa0-\\xff_][0-9a-zA-Z\\xa0-\\xff_]{3,15}$");
					        Matcher matcher = pattern.matcher((user.getText().toString()));
					        if(matcher.matches()){
					        	usCheck=true;
					        }else{
					        	usCheck=false;
					        } 
								buttonState();
						}
					});
					
				}else{
					if(usCheck){
						userHint.setVisibility(View.GONE);
					}else{
						userHint.setTextColor(Color.RED);
						userHint.setText("用户名格式错误");
					}
				}
			}
		});
		pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					passHint.setVisibility(View.VISIBLE);
					passHint.setText("密码长度为6—12位，不支持中文");
					passHint.setTextColor(Color.parseColor("#bbbbbb"));
					pass.addTextChangedListener(new TextWatcher() {
						private CharSequence temp;
						private int selectionStart;
						private int selectionEnd;
						private boolean isEdit=true;
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
							temp=s;
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							selectionStart = pass.getSelectionStart();
					         selectionEnd = pass.getSelectionEnd();
					         // Capped at 12 characters, the upper bound of the pattern below.
					         if (temp.length() > 12) {
					             s.delete(selectionStart-1, selectionEnd);
					         }
					        // Accepts 6 to 12 characters, none of them in the common CJK ideograph
					        // range; "abc123" passes and "abc12" is one character too short.
					        Pattern pattern = Pattern.compile("^[^\\u4e00-\\u9fa5]{6,12}$");
					        Matcher matcher = pattern.matcher((pass.getText().toString()));
					        if(matcher.matches()){
					        	paCheck=true;
					        }else{
					        	paCheck=false;
					        } 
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
		valcode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					valHint.setVisibility(View.VISIBLE);
					valHint.setText("请输入6位数字验证码");
					valHint.setTextColor(Color.parseColor("#bbbbbb"));
					valcode.addTextChangedListener(new TextWatcher() {
						private CharSequence temp;
						private int selectionStart;
						private int selectionEnd;
						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start,
								int count, int after) {
							temp=s;
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							selectionStart = valcode.getSelectionStart();
							selectionEnd = valcode.getSelectionEnd();
							// At most 6 characters are kept, matching the six-digit code the hint
							// asks for.
							if (temp.length() > 6) {
								s.delete(selectionStart-1, selectionEnd);
							}
							if(temp.length() > 1){
								valCheck=true;
							}else{
								valCheck=false;
							}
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
		// Ticking or unticking the agreement box re-runs the same check, because the box is the
		// fifth condition for enabling registration.
		agreeRegister.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonState();
			}
		});
	}
	/**
	 * Only when all four flags are true and the agreement box is ticked does the button become
	 * enabled with a red background; any failing condition disables it and turns it grey.
	 */
	private void buttonState() {
		if(phCheck&&paCheck&&usCheck&&valCheck&&agreeRegister.isChecked()){
			instantRegister.setEnabled(true);
			instantRegister.setBackgroundResource(R.drawable.corners_red_bg);
		}else{
			instantRegister.setEnabled(false);
			instantRegister.setBackgroundResource(R.drawable.corners_gray_bg);
		}
	}
	/**
	 * Receives clicks for several views and dispatches on the view id.
	 */
	public void clickButton(View view) {
		switch (view.getId()) {
		case R.id.TextingRegister:
			if(phone.getText().toString()==null||phone.getText().toString().equals("")){
				ToastUtil.showTextToast(getApplicationContext(), "请输入手机号");
			}else{
				// A number that has not matched the phone pattern does nothing here. Otherwise the
				// code is requested, and the send button stays disabled until the countdown ends.
				if(phCheck){
					initData();
					texting.setEnabled(false);
					// countdown before the code can be requested again
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// Each run drops one second and shows it, so the first run, 1 s after
							// the click, shows 29. After 30 runs the value hits 0: the button is
							// re-enabled with the resend label and the counter goes back to 30
							// instead of being rescheduled.
							runtime--;
							texting.setText(runtime+"秒后重新发送");
							if(runtime==0){
								texting.setEnabled(true);
								handler.removeCallbacks(this);
								texting.setText("重新发送");
								runtime=30;
							}else{
								// Re-posting the same Runnable keeps the one-second tick going. It
								// passes through the handler's queue but, as a callback, never
								// reaches handleMessage.
								handler.postDelayed(this, 1000);
							}
						}
					}, 1000);
				}
			}
			break;
		case R.id.instantRegister://需要发送给服务器的数据有，用户名，密码，手机号，设备号等。
			// The button stays disabled from here until the handler receives a result.
			HttpClientPost();
			break;
		case R.id.agreeMentRegister:
			Toast.makeText(getApplicationContext(), "跳转到协议", Toast.LENGTH_LONG).show();
			break;
		case R.id.imageSeepassRegister:
			// Toggles between masking the password and showing it as plain text, with the button
			// label switched to match.
			if(showPass){
				showPass=false;
				showPassbt.setText("显示密码");
				pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}else{
				showPass=true;
				showPassbt.setText("隐藏密码");
				pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		default:
			break;
		}	
	}
	/**
	 * The only message type. Its obj carries the integer code parsed from the registration reply,
	 * or 500 when the request or parsing failed.
	 */
	public static final int SHOW_RESPONSE=0;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper. The
	 * worker thread in HttpClientPost posts results here, and the view updates run on the main
	 * thread.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every message, whatever its code, ends the pending request, so the register button
			// is re-enabled first.
			instantRegister.setEnabled(true);
			switch(msg.what){
			case SHOW_RESPONSE:
				int response=(Integer) msg.obj;
				// On 200, the username, the password as typed and the device id go into the
				// private "login" preferences. The splash screen then starts and this activity
				// finishes, so Back does not return to the form.
				if(response==200){
					ToastUtil.showTextToast(getApplicationContext(), "注册成功");
					SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("username", user.getText().toString());
					editor.putString("password", pass.getText().toString());
					editor.putString("deviceid", tm.getDeviceId());
					editor.commit();
					Intent intent = new Intent(RegisterActivity.this,SplashActivity.class);
					startActivity(intent);
					RegisterActivity.this.finish();
				}
				// 301, 302 and 303 report an existing user name, an already registered phone
				// number and a wrong code. Any code not handled here only re-enables the button.
				if(response==301){
					ToastUtil.showTextToast(getApplicationContext(), "此用户已存在");
				}
				if(response==302){
					ToastUtil.showTextToast(getApplicationContext(), "该手机号已注册");
				}
				if(response==303){
					ToastUtil.showTextToast(getApplicationContext(), "验证码错误");
				}
				// 500 is also what the worker thread sends when the request throws, so this covers
				// both server and local failures.
				if(response==500){
					ToastUtil.showTextToast(getApplicationContext(), "注册失败");
					LogUtils.d("response === "+response);
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * The blocking HttpClient call runs on a new thread because it cannot run on the main thread.
	 * The button is disabled first, so a second tap cannot start another request while this one is
	 * pending.
	 */
	private void HttpClientPost() {
		instantRegister.setEnabled(false);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpPost request = new HttpPost("http://www.property-service.example/property/app_and/register");
				JSONObject params = new JSONObject();
				try {
					TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					params.put("name", user.getText().toString());
					// The body carries name, pwd, pn, deid, mcde and mac; the password is passed
					// through MD5Utils.md5Password before it is sent.
					params.put("pwd", MD5Utils.md5Password(pass.getText().toString()));
					params.put("pn", phone.getText().toString());
					params.put("deid", tm.getDeviceId());
					params.put("mcde", valcode.getText().toString());
					params.put("mac",GetMacAddress.getMacFromWifi(getApplicationContext()));
					// The JSON body is encoded and labelled as UTF-8 JSON, so non-ASCII names
					// reach the server intact.
					StringEntity se = new StringEntity(params.toString(), "UTF-8");
					se.setContentEncoding("UTF-8"); 
				    se.setContentType("application/json");
					request.setEntity(se);
					HttpResponse httpResponse = new DefaultHttpClient().execute(request);
					String logResponse = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
					LogUtils.d("logResponse == "+logResponse);
					ArrayList<String> keylist=new ArrayList<String>();
					keylist.add("code");
					keylist.add("msg");
					// Extracts the "code" and "msg" values from the reply. Only the first, the
					// code, is used, parsed as the integer the handler switches on.
					ArrayList<String> valuelist=ParseJson.parseJson(logResponse, keylist);
					Message message = new Message();
					message.what=SHOW_RESPONSE;
					message.obj=Integer.parseInt(valuelist.get(0));
					LogUtils.d("message.obj == "+valuelist.get(0));
					LogUtils.d("httpResponse == "+httpResponse.getStatusLine().getStatusCode());
					handler.sendMessage(message);		
				} catch (JSONException | IOException | RuntimeException e) {
					e.printStackTrace();
					handler.obtainMessage(SHOW_RESPONSE, 500).sendToTarget();
				}
			}
		}).start();
	} 
	/**
	 * Asks the server to send a verification code to the entered number, with type "1" sent
	 * alongside; the xUtils callback reports the outcome by toast.
	 */
	private void initData() {
		RequestParams params = new RequestParams();//请求参数对象
		params.addBodyParameter("pn", phone.getText().toString());
		params.addBodyParameter("type", "1");
		String url = "http://www.property-service.example/property/app_and/mobileCode";
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url,params , new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				int statuscode;
				RegisterActivity.this.setTitle(params.getEntity().toString()+"----");
				LogUtils.d("验证码："+responseInfo.result);
				ArrayList<String> keylist=new ArrayList<String>();
				keylist.add("code");
				keylist.add("msg");
				ArrayList<String> valuelist=ParseJson.parseJson(responseInfo.result, keylist);
				// An empty parse result counts as 500. Otherwise the code picks the toast: 200
				// means sent, 500 failed, and 302 the number is already registered; any other code
				// shows nothing.
				statuscode=valuelist.isEmpty() ? 500 : Integer.parseInt(valuelist.get(0));
				switch (statuscode) {//此处根据状态码确定各种提示
				case 200:
					ToastUtil.showTextToast(getApplicationContext(), "验证码已发送，请注意查收");
					break;
				case 500:
					ToastUtil.showTextToast(getApplicationContext(), "发送失败");
					break;
				case 302:
					ToastUtil.showTextToast(getApplicationContext(), "此手机号已经注册过");
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.showTextToast(getApplicationContext(), "网络连接失败");
			}
		});
	}

}
