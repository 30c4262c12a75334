/*
 * Logs a provider user in with a phone number and password, then opens ProviderMainActivity on
 * success. Saved credentials from UserInfo prefill the fields; after a successful login they are
 * stored again, or cleared if the remember box is unchecked. A login click starts a worker
 * ChildThread with its own Looper if none exists, plus a TempThread that waits a second, reads the
 * fields and the device's ANDROID_ID, and posts them to that worker. The worker calls
 * UserParser.login and replies to handler on the main thread. Back asks for confirmation before
 * closing every activity tracked by Utils.
 */
package convenient.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvera.think.eraire.R;

import convenient.tools.CommonData;
import convenient.tools.UserInfo;
import convenient.tools.UserParser;
import convenient.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import view.BaseDialogFragment;

public class PersonalCenterLoginActivity extends Activity{

	EditText phoneNum=null;
	EditText password=null;
	Button loginButton=null;
	TextView registerButton=null;
	Button forgetPassword=null;
	CheckBox remember=null;

	/**
	 * Set from ChildThread once its Looper is prepared and null until then; TempThread sends a
	 * login request only when it is set.
	 */
	Handler mChildHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(PersonalCenterLoginActivity.this);
		Utils.initFrame(this,"用户登录",R.layout.personal_center_login_activity);
		UserInfo userInfo=new UserInfo(PersonalCenterLoginActivity.this);
		userInfo.recoverData();
		((TextView)findViewById(R.id.frame_top_right_tv)).setVisibility(View.GONE);
		phoneNum=(EditText)findViewById(R.id.personal_center_login_activity_phone_num_edit);
		password=(EditText)findViewById(R.id.personal_center_login_activity_password_edit);

		// After a login made with the box unchecked, these are the empty strings saved at that
		// time.
		phoneNum.setText(userInfo.getRemember_num());
		password.setText(userInfo.getRemember_pass());

		remember=(CheckBox)findViewById(R.id.personal_center_login_activity_remeber_password_checkbutton);
		loginButton=(Button)findViewById(R.id.personal_center_login_activity_login_btn);
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is validated here; the empty-field check runs on the worker thread after
				// the one-second wait.
				if (mChildHandler == null) new ChildThread().start();
				new TempThread(CommonData.HANDLE_MSG_TYPE_PROVIDER_LOGIN).start();
			}
		});
		forgetPassword=(Button)findViewById(R.id.personal_center_login_activity_forget_password_btn);
		forgetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(PersonalCenterLoginActivity.this, PersonalCenterForgetPassword.class);
				startActivity(intent);
				// This screen closes; PersonalCenterForgetPassword opens a new login screen after
				// a successful reset.
				finish();
			}
		});
		
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only the OK type is acted on. The failure type falls to default, so a rejected login
			// leaves the user here with no message from this class.
			int msg_type = msg.getData().getInt("thread_type");
			switch (msg_type) {
				// 登录成功，保存账号信息并进入主页
				case CommonData.HANDLE_MSG_TYPE_PROVIDER_LOGIN_OK:{

					UserInfo userInfo=new UserInfo(PersonalCenterLoginActivity.this);
					userInfo.recoverData();
					String num=phoneNum.getText().toString();
					String pass=password.getText().toString();
					// The fields are read again at this point, so any edits made while the request
					// ran are the values saved. The remembered pair follows the checkbox; telphone
					// and pass are saved either way.
					if(remember.isChecked()){
						userInfo.setRemember_num(num);
						userInfo.setRemember_pass(pass);
					}
					else{
						userInfo.setRemember_num("");
						userInfo.setRemember_pass("");
					}
					userInfo.setTelphone(num);
					userInfo.setPass(pass);
					userInfo.saveData();
					Intent intent=new Intent(PersonalCenterLoginActivity.this, ProviderMainActivity.class);
					startActivity(intent);
					finish();
					if(UserParser.TOKEN!=null&&!UserParser.TOKEN.equals("")){

					}
					break;
				}
				default:{
					break;
				}
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Cancel runs an empty listener here; confirm calls Utils.delAllActivity.
		BaseDialogFragment dialogFragment=new BaseDialogFragment();
		dialogFragment.setTitle("系统提示");
		dialogFragment.setPrompt("您确定要退出吗？");
		dialogFragment.setOnCancelClickListener("取消", new BaseDialogFragment.OnCancelClickListener() {
			
			@Override
			public void onCancelClick(View v) {
			}
		});
		dialogFragment.setOnConfirmClickListener("确定", new BaseDialogFragment.OnConfirmClickListener() {
			
			@Override
			public void onConfirmClick(View v) {
				Utils.delAllActivity();
			}
		});
		dialogFragment.show(getFragmentManager(), "Dialog");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mChildHandler != null) {
			mChildHandler.getLooper().quit();
		}
	}
	
	class ChildThread extends Thread {
		@Override
		public void run() {
			setName("ChildThread");
			Looper.prepare();
			mChildHandler = new Handler() {
				
				@Override
				public void handleMessage(Message msg) {
					Bundle data = msg.getData();
					int sub_thread_type = data.getInt("thread_type");
					Message toUIThreadMsg = handler.obtainMessage();
					Bundle to_ui_thread_data =new Bundle();
					switch (sub_thread_type) {
						// 登录
						case CommonData.HANDLE_MSG_TYPE_PROVIDER_LOGIN:{
							try {
								// A missing or empty mobile or password shows a toast and returns
								// before UserParser.login, so nothing is sent back to handler.
								if(data.getString("mobile")==null||"".equals(data.getString("mobile"))
										||data.getString("password")==null||"".equals(data.getString("password"))){
									Toast toast = Toast.makeText(PersonalCenterLoginActivity.this
											, "手机号和密码不能为空", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, -50);
									toast.show();
									return;
								}
								Map<String, String> params = new HashMap<String, String>();
								boolean isLogin = UserParser.login(PersonalCenterLoginActivity.this,
										data.getString("mobile"),
										data.getString("password"),
										data.getString("deviceId"));
								if(isLogin){
									to_ui_thread_data.clear();
									to_ui_thread_data.putInt("thread_type", CommonData.HANDLE_MSG_TYPE_PROVIDER_LOGIN_OK);
									toUIThreadMsg.setData(to_ui_thread_data);
									handler.sendMessage(toUIThreadMsg);

								}
								else{
									to_ui_thread_data.clear();
									to_ui_thread_data.putInt("thread_type", CommonData.HANDLE_MSG_TYPE_PROVIDER_LOGIN_FAIL);
									toUIThreadMsg.setData(to_ui_thread_data);
									handler.sendMessage(toUIThreadMsg);
								}

								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							break;
						}

						default:{
							break;
						}
					}
				}
			};
			Looper.loop();
		}
	}
	
	class TempThread extends Thread{
		private int thread_type;
		public TempThread(int type) {
			this.thread_type = type;
		}
		@Override
		public void run() {
			try {
				// The one-second wait gives a newly started ChildThread time to create
				// mChildHandler. If it is still null afterwards, this login attempt is dropped
				// without notice.
				sleep(1000);
				if(mChildHandler != null){
					Message childMsg = handler.obtainMessage();
					Bundle tell_sub_thread_to_run = new Bundle(); 
					tell_sub_thread_to_run.putInt("thread_type", thread_type);
					switch (thread_type) {
						case CommonData.HANDLE_MSG_TYPE_PROVIDER_LOGIN:{
							// Values are read untrimmed at send time, a second after the click.
							// deviceId is the ANDROID_ID from Settings.Secure.
							tell_sub_thread_to_run.putString("mobile",phoneNum.getText().toString());
							tell_sub_thread_to_run.putString("password",password.getText().toString());
							tell_sub_thread_to_run.putString("deviceId",Settings.Secure.getString(getContentResolver(),
									Settings.Secure.ANDROID_ID));
							break;
						}

						default:
							break;
					}

					childMsg.setData(tell_sub_thread_to_run);
					mChildHandler.sendMessage(childMsg);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
