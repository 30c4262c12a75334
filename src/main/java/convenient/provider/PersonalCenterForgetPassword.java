/*
 * Resets a forgotten password in two steps: the user requests a verification code for a phone
 * number, then submits that code with a new password typed twice. Clicks validate input on the
 * main thread, start a ChildThread with its own Looper if none exists, and start a TempThread that
 * waits a second and forwards the request to that thread's mChildHandler. ChildThread calls
 * UserParser and reports back to handler on the main thread, which opens the login screen on
 * success. onDestroy quits the worker Looper.
 */
package convenient.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import convenient.tools.CommonData;
import convenient.tools.UserParser;
import convenient.tools.Utils;

import entity.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class PersonalCenterForgetPassword extends Activity{

	EditText phonenumEditText=null;
	EditText checkCodeEditText=null;
	Button getCheckCodeButton=null;
	Button nextStepButton=null;
	EditText newPasswordEditText=null;
	EditText repeatNewPasswordEditText=null;

	/**
	 * Set from ChildThread once its Looper is prepared and null until then; TempThread forwards a
	 * request only when it is set.
	 */
	Handler mChildHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.addActivity(PersonalCenterForgetPassword.this);
		Utils.initFrame(this,"忘记密码",R.layout.personal_center_forget_password_activity);
		((TextView)findViewById(R.id.frame_top_right_tv)).setVisibility(View.GONE);
		phonenumEditText=(EditText)findViewById(R.id.personal_center_forget_password_activity_phonenum_edit);
		checkCodeEditText=(EditText)findViewById(R.id.personal_center_forget_password_activity_check_code_edit);
		newPasswordEditText=(EditText)findViewById(R.id.personal_center_forget_password_activity_new_password_edit);
		repeatNewPasswordEditText=(EditText)findViewById(R.id.personal_center_forget_password_activity_repeat_new_password_edit);
		getCheckCodeButton=(Button)findViewById(R.id.personal_center_forget_password_activity_get_check_code_btn);
		nextStepButton=(Button)findViewById(R.id.personal_center_forget_password_activity_next_step_btn);
		nextStepButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneNumString=phonenumEditText.getText().toString().trim();
				String checkCodeString=checkCodeEditText.getText().toString().trim();
				// Input is trimmed before these checks, so fields holding only spaces count as
				// empty.
				if(phoneNumString==null||phoneNumString.equals("")||checkCodeString==null||checkCodeString.equals("")){
					ToastUtil.showTextToast(getApplicationContext(), "手机号和验证码不能为空");
					return;
				}
				String newPasswordString=newPasswordEditText.getText().toString().trim();
				String repeatPasswordString=repeatNewPasswordEditText.getText().toString().trim();
				if(newPasswordString==null||newPasswordString.equals("")||repeatPasswordString==null||repeatPasswordString.equals("")){
					ToastUtil.showTextToast(getApplicationContext(), "请输入密码");	
					return;
				}
				// The comparison uses trimmed values, but TempThread later reads and sends the
				// fields untrimmed.
				if(!newPasswordString.equals(repeatPasswordString)){
					ToastUtil.showTextToast(getApplicationContext(), "确认密码与新密码不一致");
					return;
				}

				// Only a click made while mChildHandler is still null starts a worker; later
				// clicks reuse the existing one.
				if (mChildHandler == null) new ChildThread().start();
				new TempThread(CommonData.HANDLE_MSG_TYPE_RESET_PASSWORD).start();
			}
		});
		getCheckCodeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only emptiness is checked, without trimming, so a field holding only spaces
				// passes.
				if(phonenumEditText.getText().toString()==null||phonenumEditText.getText().toString().equals("")){
					ToastUtil.showTextToast(getApplicationContext(), "请输入正确的手机号");
					return;
				}
				if (mChildHandler == null) new ChildThread().start();
				new TempThread(CommonData.HANDLE_MSG_TYPE_GET_V_CODE).start();
			}
		});
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only the OK type is acted on. The failure type sent by the worker, and any other
			// type, fall to default and leave the screen unchanged.
			int msg_type = msg.getData().getInt("thread_type");
			switch (msg_type) {
				// 重置密码成功，回到登录页
				case CommonData.HANDLE_MSG_TYPE_RESET_PASSWORD_OK:{

					Intent intent=new Intent(PersonalCenterForgetPassword.this,PersonalCenterLoginActivity.class);
					startActivity(intent);
					finish();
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
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mChildHandler != null) {
			mChildHandler.getLooper().quit();
		}
	}
	
	/**
	 * Runs one Looper on its own thread, so queued requests are handled in order and one at a
	 * time.
	 */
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
					// Obtained from handler, so the reply is delivered on the main thread; its
					// bundle carries only thread_type.
					Message toUIThreadMsg = handler.obtainMessage();
					Bundle to_ui_thread_data =new Bundle();
					switch (sub_thread_type) {
						// 完成忘记密码
						case CommonData.HANDLE_MSG_TYPE_RESET_PASSWORD:{
							try {
								Map<String, String> params = new HashMap<String, String>();
								boolean isReset= UserParser.resetPassword(PersonalCenterForgetPassword.this,
										data.getString("check_code"),
										data.getString("password"),
										data.getString("mobile"));
								if(isReset){
									to_ui_thread_data.clear();
									to_ui_thread_data.putInt("thread_type", CommonData.HANDLE_MSG_TYPE_RESET_PASSWORD_OK);
									toUIThreadMsg.setData(to_ui_thread_data);
									handler.sendMessage(toUIThreadMsg);

								}
								else{
									to_ui_thread_data.clear();
									to_ui_thread_data.putInt("thread_type", CommonData.HANDLE_MSG_TYPE_RESET_PASSWORD_FAIL);
									toUIThreadMsg.setData(to_ui_thread_data);
									handler.sendMessage(toUIThreadMsg);
								}

								// After replying, the worker pauses 100 ms before it takes the
								// next queued message.
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							break;
						}
						// 获取验证码
						case CommonData.HANDLE_MSG_TYPE_GET_V_CODE:{
							try {

								// Reads the phone field directly rather than the mobile value in
								// the message. Only a successful send gives feedback; a failed
								// send shows nothing.
								boolean isSent= UserParser.getVcodeForgetPass(PersonalCenterForgetPassword.this,
										phonenumEditText.getText().toString());
								if(isSent){
									ToastUtil.showTextToast(getApplicationContext(), "验证码已发送");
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
				// mChildHandler. If it is still null afterwards, this request is dropped without
				// notice.
				sleep(1000);
				if(mChildHandler != null){
					// Obtained from handler, but sending it through mChildHandler makes
					// mChildHandler its target, so it runs on the worker thread.
					Message childMsg = handler.obtainMessage();
					Bundle tell_sub_thread_to_run = new Bundle(); 
					tell_sub_thread_to_run.putInt("thread_type", thread_type);
					switch (thread_type) {
						case CommonData.HANDLE_MSG_TYPE_RESET_PASSWORD:{
							// Field values are taken at send time, a second after the click, and
							// are not trimmed.
							tell_sub_thread_to_run.putString("mobile",phonenumEditText.getText().toString());
							tell_sub_thread_to_run.putString("password",newPasswordEditText.getText().toString());
							tell_sub_thread_to_run.putString("check_code",checkCodeEditText.getText().toString());
							break;
						}
						case CommonData.HANDLE_MSG_TYPE_GET_V_CODE:{

							tell_sub_thread_to_run.putString("mobile",phonenumEditText.getText().toString());

							break;
						}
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
