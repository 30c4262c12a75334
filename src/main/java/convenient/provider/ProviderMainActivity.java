/*
 * Workbench screen: two image buttons open the select-order and selected-order lists, and Back
 * asks for confirmation before logging out. On confirm, ChildThread starts a Looper and publishes
 * mChildHandler. TempThread waits one second and then sends that handler a logout request holding
 * the phone number from userInfo and the device's ANDROID_ID. The worker posts the request to
 * /provider/logout and answers the main-thread handler with LOGOUT_OK, which reloads and clears a
 * UserInfo and calls Utils.delAllActivity. If mChildHandler is still null after the wait, nothing
 * is sent and no logout follows.
 */
package convenient.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import convenient.tools.CommonData;
import convenient.tools.HttpUtils;
import convenient.tools.UserInfo;
import convenient.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import view.BaseDialogFragment;

public class ProviderMainActivity extends Activity {

	/**
	 * Rebuilt in each onResume; TempThread reads the phone number from it on its own thread.
	 */
	private UserInfo userInfo;

	View.OnClickListener toShowSelectOrderList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ProviderMainActivity.this,
					ProviderSelectOrderListActivity.class);
			startActivity(intent);
		}
	};
	View.OnClickListener toShowSelectedOrderList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ProviderMainActivity.this,
					ProviderSelectedOrderListActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Set by ChildThread once its Looper is prepared, and read by TempThread; it is null until
	 * then.
	 */
	private Handler mChildHandler=null;
	/**
	 * Created with the activity on the main thread, so its messages are handled on the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Every message carries its kind as "thread_type" in its Bundle. Logout and its reply
			// share one value, used by TempThread, ChildThread and this handler.
			int msg_type = msg.getData().getInt("thread_type");
			switch (msg_type){
				case CommonData.HANDLE_MSG_TYPE_LOGOUT_OK:
					// A new local UserInfo, not the field, is loaded and then cleared.
					UserInfo userInfo = new UserInfo(ProviderMainActivity.this);
					userInfo.recoverData();
					userInfo.clearData();
					Utils.delAllActivity();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFrame(this,"工作台", R.layout.activity_provider_main);

		Utils.addActivity(this);

		ImageView select_order = (ImageView) findViewById(R.id.provider_main_select_order);
		select_order.setOnClickListener(toShowSelectOrderList);
		ImageView selected_order = (ImageView) findViewById(R.id.provider_main_selected_order);
		selected_order.setOnClickListener(toShowSelectedOrderList);

		TextView top_page_user_tv = (TextView)findViewById(R.id.frame_top_right_tv);
		top_page_user_tv.setVisibility(View.GONE);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Recreated on every resume so that a logout sends the phone number stored at that moment.
		userInfo = new UserInfo(this);
		userInfo.recoverData();
		Utils.checkAccount(this);
	}

	@Override
	public void onBackPressed(){

		// Back never closes this screen directly. Only confirming the dialog starts logout, and
		// cancel does nothing.
		BaseDialogFragment dialogFragment = new BaseDialogFragment();
		dialogFragment.setTitle("系统提示");
		dialogFragment.setPrompt("您确定要退出吗？");
		dialogFragment.setOnCancelClickListener("取消",
				new BaseDialogFragment.OnCancelClickListener() {
					@Override
					public void onCancelClick(View v) {

					}
				});
		dialogFragment.setOnConfirmClickListener("确定",
				new BaseDialogFragment.OnConfirmClickListener() {
					@Override
					public void onConfirmClick(View v) {
						// ChildThread starts first so it can set mChildHandler during TempThread's
						// one-second sleep.
						ChildThread thread=new ChildThread();
						thread.start();

						TempThread temp_thread = new ProviderMainActivity.TempThread(CommonData.HANDLE_MSG_TYPE_LOGOUT);
						temp_thread.start();
					}
				});
		dialogFragment.show(getFragmentManager(),"Dialog");
	}


	class TempThread extends Thread {
		private int thread_type;
		public TempThread(int type){
			thread_type = type;
		}
		@Override
		public void run(){
			try{
				sleep(1000);
				if (mChildHandler != null) {
					// The message is obtained from the main handler, but sendMessage on
					// mChildHandler retargets it, so it is handled on ChildThread.
					Message childMsg = handler.obtainMessage();
					Bundle tell_sub_thread_to_run = new Bundle();
					tell_sub_thread_to_run.putInt("thread_type", thread_type);
					switch (thread_type) {
						case CommonData.HANDLE_MSG_TYPE_LOGOUT:
							tell_sub_thread_to_run.putString("mobile",userInfo.getTelphone());
							tell_sub_thread_to_run.putString("deviceId",
									Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
							break;
						default:
							break;
					}
					childMsg.setData(tell_sub_thread_to_run);
					mChildHandler.sendMessage(childMsg);
				}
			}catch (InterruptedException e){
				e.printStackTrace();
			}
		}
	}
	class ChildThread extends Thread {
		@Override
		public void run(){
			this.setName("ChildThread");
			// A Looper must be prepared on this thread before the Handler below is created on it.
			Looper.prepare();
			mChildHandler=new Handler(){
				@Override
				public void handleMessage(Message msg){
					Bundle data = msg.getData();
					int sub_thread_type = data.getInt("thread_type");
					Message toUIThreadMsg = handler.obtainMessage();
					Bundle to_ui_thread_data = new Bundle();
					switch (sub_thread_type) {
						case CommonData.HANDLE_MSG_TYPE_LOGOUT:
							try {
								// 进行Post请求
								Map<String, String> params = new HashMap<String, String>();
								params.put("mobile", data.getString("mobile"));
								params.put("deviceId", data.getString("deviceId"));
								// The response is not read; LOGOUT_OK is sent whenever this call
								// returns.
								HttpUtils.sendPostMsg(params, "/provider/logout");
								to_ui_thread_data.clear();
								to_ui_thread_data.putInt("thread_type", CommonData.HANDLE_MSG_TYPE_LOGOUT_OK);
								toUIThreadMsg.setData (to_ui_thread_data);
								handler.sendMessage(toUIThreadMsg);

								Thread.sleep (100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							break;
						default:
							break;
					}
				}
			};
			Looper.loop();
		}
	}
}
