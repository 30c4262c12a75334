/*
 * Edits a user's profile that arrives as the Parcelable extra "user", then saves it to the server.
 * onCreate fills the fields and adds input checks; onClick opens the sex and date dialogs, or
 * validates the email and calls savePersonalMsg. The save runs on a worker thread that posts one
 * SAVE_PERSONAL_MSG carrying a numeric result to handler, which re-enables the save button and
 * reports the outcome. Sex is shown as the text 女 or 男 and converted back to "0" or "1" when
 * saved.
 */
package com.jalvera.think.eraire;

import adapter.UrlContact;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import entity.DensityUtil;
import entity.LogUtils;
import entity.ParseJson;
import entity.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.User;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import view.Topbar;

public class PersonalChangeActivity extends Activity implements View.OnClickListener{
	
	public static final int SAVE_PERSONAL_MSG = 1;
	private User user;

	private TextView sex;
	private TextView birthday;
	private EditText nickName;
	private EditText interest;
	private TextView telephone;
	private EditText email;
	private TextView save;
	private Topbar topbar;
 

	/**
	 * Today's date, read when the activity is built; it only seeds the date picker, not the user's
	 * stored birthday.
	 */
	Calendar  calendar = Calendar.getInstance();
	int year = calendar.get(calendar.YEAR);
	int monthOfYear = calendar.get(calendar.MONTH);
	int dayOfMonth = calendar.get(calendar.DAY_OF_MONTH);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_change);
		Intent intent = getIntent();
		user = intent.getParcelableExtra("user");
		//初始化对象
		sex=(TextView)findViewById(R.id.tv_pc_sex);
		birthday=(TextView)findViewById(R.id.tv_pc_birthday);
		nickName=(EditText)findViewById(R.id.et_pc_nickname);
		interest=(EditText)findViewById(R.id.et_pc_interest);
		telephone=(TextView)findViewById(R.id.et_pc_phone);
		email=(EditText)findViewById(R.id.et_pc_email);
		save=(TextView)findViewById(R.id.bt_pc_save);
		//设置显示文字
		if(user.getSex().equals("0")){
			// Sex "0" shows 女 and any other value 男; savePersonalMsg maps back, sending "0" for 女
			// and "1" otherwise.
			sex.setText("女");
		}else{
			sex.setText("男");
		}
		birthday.setText(user.getBirthday());
		nickName.setText(user.getNickname());
		interest.setText(user.getInterest());
		telephone.setText(user.getPhone());
		email.setText(user.getEmail());
		
		//姓名文本框输入文字时，限制输入长度
		nickName.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			private boolean isEdit=true;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				temp=s;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 // After each change, if the sequence captured in beforeTextChanged is longer than
				 // 10 characters, deletes the character before the cursor together with any
				 // selection, so an eleventh typed character is removed again.
				 selectionStart = nickName.getSelectionStart();
                 selectionEnd = nickName.getSelectionEnd();
                 if (temp.length() > 10) {
                          s.delete(selectionStart - 1, selectionEnd);
                 }
			}
		});
		//邮箱输入时进行格式的判断及错误的提示
		email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
		            Pattern p = Pattern.compile("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$");
		            Matcher m = p.matcher(email.getText().toString());
		            boolean er = !m.matches();
		            if(er==true){
		            	ToastUtil.showTextToast(getApplicationContext(), "邮箱格式错误!");
		            }
				}			
			}
		});
	
	}
	private void savePersonalMsg(){
		// Stays disabled until handler receives a result, so a second tap cannot send a duplicate
		// save.
		save.setEnabled(false);
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				String url = "appUpOwner";
				
				HttpPost request = new HttpPost("http://www.property-app.example/property/app_and/" +url);
				
				// The JSON body sends oiId from the user, the displayed phone, the sex code,
				// birthday, email, hobby and nickname, plus oid from the login.
				JSONObject params = new JSONObject();
				try {
					
		            params.put("oiId", user.getOiId());
					params.put("pn",telephone.getText().toString());
					if(sex.getText().toString().equals("女")){
						params.put("sx", "0");					
					}else{
						params.put("sx", "1");
					}
					params.put("bth",birthday.getText().toString());
					params.put("em", email.getText().toString());
					params.put("hob", interest.getText().toString());
					params.put("nm", nickName.getText().toString());
					params.put("oid", UrlContact.getLogid());
					LogUtils.d("param == " + params);
					
					StringEntity se = new StringEntity(params.toString(),"UTF-8");
					se.setContentEncoding("UTF-8");
					se.setContentType("application/json");
					request.setEntity(se);
					
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse httpResponse = httpClient.execute(request);
					
					//返回状态码的判断
					String logResponse = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					LogUtils.d("logResponse == " + logResponse);
					// On HTTP 200 the body's "code", the first requested key, becomes the result;
					// otherwise the HTTP status itself is sent, e.g. 404, which handler only
					// answers by re-enabling the button.
					if(httpResponse.getStatusLine().getStatusCode() == 200){
						ArrayList<String> keylist = new ArrayList<String>();
						keylist.add("code");
						keylist.add("msg");
						//请求成功，解析返回码
						ArrayList<String> valuelist = ParseJson.parseJson(logResponse, keylist);
						Message message = new Message();
						message.what = SAVE_PERSONAL_MSG;
						message.obj = Integer.parseInt(valuelist.get(0));
						LogUtils.d("message.obj == " + valuelist.get(0));
						LogUtils.d("httpResponse == " + httpResponse.getStatusLine().getStatusCode());
						handler.sendMessage(message);	
					}else{
						Message message = new Message();
						message.what = SAVE_PERSONAL_MSG;
						message.obj = httpResponse.getStatusLine().getStatusCode();
						Log.d("PersonalDataActivity", "message.obj == " + message.obj);
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// 网络异常时通知界面，使保存按钮重新可用
					Message message = new Message();
					message.what = SAVE_PERSONAL_MSG;
					message.obj = 500;
					handler.sendMessage(message);
				}	
			}
		}).start();
	}

	/**
	 * 调用弹出窗口选择性别
	 * @param s 
	 */
	private void createDialog(String s){
		
		//绑定布局
		final View view=
			       LayoutInflater.from(PersonalChangeActivity.this).inflate(R.layout.sex_option, null);
			     final RadioGroup radioGroup=(RadioGroup) view.findViewById(R.id.RadioGroup01);
			     final RadioButton man=(RadioButton)view.findViewById(R.id.RadioButton1);
			     final RadioButton women=(RadioButton)view.findViewById(R.id.RadioButton2);
		//弹出对话框
			     final Dialog dialog=new Dialog(PersonalChangeActivity.this, R.style.Theme_Transparent);
			     dialog.setContentView(view);
			     dialog.show();
			//参数使弹出框显示在中央
			     WindowManager.LayoutParams lp =dialog.getWindow().getAttributes();
			     // Width and height come from DensityUtil.dp2px with 240 and 120 and are applied
			     // to the dialog's window after it is shown.
			     lp.width=DensityUtil.dp2px(PersonalChangeActivity.this, 240);
			     lp.height=DensityUtil.dp2px(PersonalChangeActivity.this, 120);
			     dialog.getWindow().setAttributes(lp);
			//判断原来的性别，使相应的按钮被选中
			     if(s.equals("男")){
			    	 man.setChecked(true);
			     }else{
			    	 women.setChecked(true); 
			     }
			//使用监听器实现选中
			     radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			    	 // Attached after the preselection, so the initial check does not trigger it;
			    	 // picking either button updates sex and closes the dialog.
			    	 public void onCheckedChanged(RadioGroup group, int checkedId) {
			    		 if(checkedId==man.getId()){
			    			 sex.setText("男");
			    		 }else{
			    			 sex.setText("女");
			    		 }
			    		 dialog.dismiss();
			    	 }
					
					
				});
	}
	
	private void createDateDialog(){
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view,int year, int monthOfYear, int dayOfMonth) {
						// The picker's month is zero-based, hence the +1; parts are not
						// zero-padded, so 5 March 1990 becomes "1990-3-5".
						birthday.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
					}
				}, year, monthOfYear, dayOfMonth);
		datePickerDialog.show();

	}
	/**
	 * Created on the UI thread along with the activity, so handleMessage runs there and may touch
	 * the views the worker thread reports on.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// Re-enables save for every outcome before acting on it.
			save.setEnabled(true);
			switch(msg.what){
			case SAVE_PERSONAL_MSG:
				// The value is a server code or an HTTP status: 200 shows a toast and closes the
				// screen, 330, 500 and 305 only show a toast, and anything else does nothing.
				switch ((Integer)msg.obj) {
				//保存成功
				case 200:
					ToastUtil.showTextToast(getApplicationContext(), "保存成功");
					PersonalChangeActivity.this.finish();
					break;
				//保存失败
				case 330:
					ToastUtil.showTextToast(getApplicationContext(), "保存失败");
					break;
					//服务器请求失败
				case 500:
					ToastUtil.showTextToast(getApplicationContext(), "网络连接失败");
					break;
					//未登录
				case 305:
					ToastUtil.showTextToast(getApplicationContext(), "请先登录");
					break;
				default:
					break;
				}		
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backForget:
			finish();
			break;
		case R.id.tv_pc_sex:
			createDialog(sex.getText().toString());
			break;
		case R.id.tv_pc_birthday:
			createDateDialog();
			break;
		case R.id.bt_pc_save:
			// The email is checked only when it is not empty, so an empty email can be saved; a
			// malformed one shows a toast and stops the save.
			if(email.getText().toString()!=null&&!email.getText().toString().equals("")){
				Pattern p = Pattern.compile("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$");
				Matcher m = p.matcher(email.getText().toString());
				boolean er = !m.matches();
				if(er==true){
					ToastUtil.showTextToast(getApplicationContext(), "邮箱格式错误!");
					break;
				}				
			}
            savePersonalMsg();//调用保存方法
			break;
		default:
			break;
		}
		
	}

}
