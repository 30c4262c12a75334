/*
 * Runs the feedback screen. On creation it fetches the feedback types from the server without
 * blocking. The user picks a type from a popup list, writes up to 200 characters and can fill
 * three image slots from the gallery or the camera. On submit, the type code, text and login id
 * are posted as JSON on a worker thread, and the reply code is passed back through a Handler that
 * closes the screen on 200. typeList is filled by getType and read by the popup and the post;
 * itemNum is set by the popup and read by validation and the post.
 */
package com.jalvera.think.eraire;

import adapter.CommonAdapter;
import adapter.UrlContact;
import adapter.ViewHolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import entity.LogUtils;
import entity.ParseJson;
import entity.ToastUtil;
import entity.BitmapUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

//意见反馈界面
public class LeaveMessage extends Activity {

	/**
	 * The what value the worker thread puts on its Message and the handler switches on.
	 */
	public static final int SHOW_RESPONSE = 0;//提交返回消息
	/**
	 * Request codes are spaced by two because chooseimage adds the dialog choice (0 gallery, 1
	 * camera) to them; for example, the camera on slot two sends 3 + 1 = 4, which onActivityResult
	 * matches as CODE_CAMERA_REQUEST + 1.
	 */
	private static final int CODE_GALLERY_REQUEST = 1;	//第一张图片请求码
	private static final int CODE_CAMERA_REQUEST = 3;	//第二张图片请求码
	private static final int CODE_RESULT_REQUEST = 5;	//第三张图片请求码
	/**
	 * The window alpha set while the type popup is shown; PopupDismissListener restores it to 1.
	 */
	private static final float ALPHA = 0.5f;	//popwindow背景透明度

	private ImageView upimage1;  //上传器1
	private ImageView upimage2;	 //上传器2
	private ImageView upimage3;	 //上传器3
	private EditText contentLeaveMessage;  //上传输入的内容
	/**
	 * Raised on every tap of the first slot; onActivityResult shows the add icon on slot two only
	 * while this is at most 1, so only after the first pick.
	 */
	private int count1;//判断图片1  为 1 则显示图片添加图标
	private int count2;//判断图片2  为 1 则显示图片添加图标

	private PopupWindow popupWindow; //弹出窗口

	/**
	 * -99 means no type has been chosen and blocks submission; otherwise it is a row index into
	 * typeList.
	 */
	private int itemNum = -99;//反馈的反馈类型 (默认值为-99)
	private TextView feedbackType;//反馈类型选择框
	/**
	 * Each map is read by key "nm" for display and "cd" for the code sent as fty; getType replaces
	 * the whole list when the server answers.
	 */
	private List<HashMap<String,String>> typeList;// 反馈类型
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_message);
		// initView creates the empty typeList before getType starts, so the popup has a list to
		// show even if the reply never arrives.
		initView();/*初始化*/
		getType();

	}
	
	private void initView(){
		typeList = new ArrayList<HashMap<String,String>>();//反馈类型
		upimage1 = (ImageView) this.findViewById(R.id.upimage1LeaveMessage);
		upimage2 = (ImageView) this.findViewById(R.id.upimage2LeaveMessage);
		upimage3 = (ImageView) this.findViewById(R.id.upimage3LeaveMessage);
		contentLeaveMessage = (EditText) this.findViewById(R.id.contentLeaveMessage);
		feedbackType = (TextView) findViewById(R.id.feedbackType);
		//限制输入字数200
		contentLeaveMessage.addTextChangedListener(new TextWatcher() {
			// Holds the text as given to beforeTextChanged, and afterTextChanged checks its
			// length.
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
				selectionStart = contentLeaveMessage.getSelectionStart();
				selectionEnd = contentLeaveMessage.getSelectionEnd();
				// Over 200 characters, it deletes from one before the cursor to the selection end;
				// with the cursor at 201 and no selection, that removes index 200 to 201, the
				// character just typed.
				if (temp.length() > 200) {
					s.delete(selectionStart - 1, selectionEnd);
				}
			}
		});
	}
	/**
	 * 按钮事件处理
	 * @param view 按钮
	 */
	public void clickButton(View view){
		// Dispatches on the id of the clicked view.
		switch (view.getId()) {
			case R.id.confirmationRepairDummy://提交
				//判断意见类型是否选择
				if(itemNum == -99){
					ToastUtil.showTextToast(LeaveMessage.this,"请选择意见类型");
				}else if(contentLeaveMessage.getText().toString() == null||contentLeaveMessage.getText().toString().isEmpty()){//判断反馈意见是否输入
					ToastUtil.showTextToast(LeaveMessage.this,"请填入您的意见");
				}else{
					HttpClientPost();//发起提交请求
				}
				break;
			case R.id.backRepairDummy://返回
				finish();
				break;
			case R.id.feedbackType://开启窗口选择反馈类型
				startSpinner(feedbackType);
				break;
			case R.id.upimage1LeaveMessage://添加第一张图片
				// The counter rises before the dialog appears, so a tap counts even if the pick is
				// then cancelled.
				count1 = count1+1;
				chooseimage(CODE_GALLERY_REQUEST);
				break;
			case R.id.upimage2LeaveMessage://添加第二张
				count2 = count2+1;
				chooseimage(CODE_CAMERA_REQUEST);
				break;
			case R.id.upimage3LeaveMessage://添加第三张
				chooseimage(CODE_RESULT_REQUEST);
				break;
			default:
				break;

		}

	}


	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick only shows a toast; super.onActivityResult is reached only on the other
		// path.
		if (resultCode == RESULT_CANCELED) {
			//如果取消
			Toast.makeText(getApplication(), "取消", Toast.LENGTH_LONG).show();
		} else {
			// Each slot has two codes: the base code for a gallery Uri and base + 1 for a camera
			// photo.
			switch (requestCode) {
			case CODE_GALLERY_REQUEST:
				//选择本地相册返回的图片
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver(); /*内容解析者*/
				try {
					/* 将Bitmap设定到ImageView */
					Bitmap bitmap = BitmapUtil.decodeSampled(cr, uri, getResources().getDisplayMetrics().widthPixels);
					upimage1.setImageBitmap(bitmap);
					// Shows the add icon on the next slot so the user can add a second image.
					if (count1 <= 1) {
						upimage2.setImageResource(R.drawable.addimage);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case CODE_GALLERY_REQUEST + 1:
				//拍摄的照片
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");//拿到照片
				upimage1.setImageBitmap(bitmap);
				if (count1 <= 1) {
					upimage2.setImageResource(R.drawable.addimage);
				}
				break;
			case CODE_CAMERA_REQUEST:
				//选择本地相册返回的图片
				uri = data.getData();
				cr = this.getContentResolver(); /*内容解析者*/
				try {
					/* 将Bitmap设定到ImageView */
					Bitmap bitmap1 = BitmapUtil.decodeSampled(cr, uri, getResources().getDisplayMetrics().widthPixels);
					upimage2.setImageBitmap(bitmap1);
					// As for slot one, the third slot gets its add icon only on the first pick for
					// slot two.
					if (count2 <= 1) {
						upimage3.setImageResource(R.drawable.addimage);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case CODE_CAMERA_REQUEST + 1:
				//拍摄的照片
				bitmap = (Bitmap) data.getExtras().get("data");
				upimage2.setImageBitmap(bitmap);
				if (count2 <= 1) {
					upimage3.setImageResource(R.drawable.addimage);
				}
				break;
			case CODE_RESULT_REQUEST:
				//选择本地相册返回的图片
				uri = data.getData();
				cr = this.getContentResolver(); /*内容解析者*/
				try {
					/* 将Bitmap设定到ImageView */
					Bitmap bitmap2 = BitmapUtil.decodeSampled(cr, uri, getResources().getDisplayMetrics().widthPixels);
					// The third slot has no slot after it, so no add icon is set.
					upimage3.setImageBitmap(bitmap2);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case CODE_RESULT_REQUEST+ 1:
				bitmap = (Bitmap) data.getExtras().get("data");
				upimage3.setImageBitmap(bitmap);
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 选择图片方式 拍照或者本地获取
	 */
	private void chooseimage(final int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择上传方式：");

		// The position of each entry becomes which in onClick and is added to the request code, so
		// this order must match the +0 and +1 cases in onActivityResult.
		final String[] uploadWays = { "本地相册", "手机拍照"};
		builder.setItems(uploadWays, new DialogInterface.OnClickListener() { // 设置一个单项选择下拉框
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:  //选择本地图片
					/* 开启Pictures画面Type设定为image */
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*");
					intentFromGallery.putExtra("outputX", 20); /*输出X方向的像素*/ 
					intentFromGallery.putExtra("outputY", 20); /*输出Y方向的像素*/ 
					/* 使用Intent.ACTION_GET_CONTENT这个Action ,可以选择相册和文件夹*/
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					// Sends the slot's base code + 0 for the gallery.
					startActivityForResult(intentFromGallery, id + which);
					break;
				case 1:  //拍照
					Intent intentFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Sends the slot's base code + 1 for the camera.
					startActivityForResult(intentFromCamera, id + which);
					break;
				default:
					break;
				}
			}
		});
		builder.show();
	}


	/**
	 * Changes the alpha of the whole activity window; 0.5 dims the screen behind the popup and 1
	 * restores it.
	 */
	public void backgroundAlpha(float bgAlpha)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * 显示选择窗口
	 */
	private void startSpinner(View v){
		// 获取自定义布局文件的视图
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupWindow_view = inflater.inflate(R.layout.type_spinner_listview, null, false);
		// 创建PopupWindow实例,400,300分别是宽度和高度
		popupWindow = new PopupWindow(popupWindow_view, 400,300);


		/****************Adapter代码实现********************
		 * */


		ListView typeSpinnerList = (ListView) popupWindow_view.findViewById(R.id.type_listview);
		// A new adapter is built from the current typeList each time the popup opens, so it shows
		// whatever getType last stored.
		CommonAdapter<HashMap<String, String>> typeAdapter = new CommonAdapter<HashMap<String, String>>
				(this.getApplicationContext(), typeList, R.layout.list_item_province) {
			@Override
			public void convert(ViewHolder helper, HashMap<String,String> item) {
				helper.setText(R.id.textview, item.get("nm"));
			}
		};

		typeSpinnerList.setAdapter(typeAdapter);
		typeSpinnerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		typeSpinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * parent是listview对象
			 * view是选中view对象
			 * position选中的item位置
			 * id选中view的_id
			 */

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
				// The clicked row position is stored as itemNum and later used to look up that
				// row's "cd" value for the post.
				itemNum = position;
				feedbackType.setText(typeList.get(position).get("nm"));
				popupWindow.dismiss();
			}
		});
		// Sizes the popup to the sum of its rows, so every type is visible.
		int listHeight = getListViewHeight(typeSpinnerList);
		popupWindow.setHeight(listHeight);
		// 设置此参数获得焦点，否则无法点击
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable with focusable and outside-touchable set lets a touch outside the
		// popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(null,""));

		// 显示
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		// Dims the screen only after showing the popup; the dismiss listener set next undoes it.
		backgroundAlpha(ALPHA);
		//添加pop窗口关闭事件
		popupWindow.setOnDismissListener(new PopupDismissListener());
	}
	//设置添加屏幕的背景透明度
	class PopupDismissListener implements PopupWindow.OnDismissListener{

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
	/**
	 * Measures each row with an unspecified spec and adds the dividers between rows; for example,
	 * 4 rows of 50 px with 2 px dividers give 200 + 2 × 3 = 206. It also writes that height into
	 * the list's layout params and returns 0 when there is no adapter.
	 */
	public int getListViewHeight(ListView list) {
		/*
		 * 参数listView为你要获取的listview
		 * */
		ListAdapter adapter = list.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int h = 0;
		int cnt1 = adapter.getCount();
		for (int i = 0; i < cnt1; i++) {
			View temp = adapter.getView(i, null, list);
			temp.measure(0, 0);
			h = h + temp.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = list.getLayoutParams();
		// N rows have N − 1 dividers between them.
		int dividersHeight = list.getDividerHeight()*(list.getCount()-1);
		params.height = h+dividersHeight;
		list.setLayoutParams(params);
		return params.height;
	}


	/**
	 * 提交功能的实现
	 */
	Handler handler = new Handler(){
		// The Handler is created on the main thread as a field, so this runs on the UI thread and
		// can show toasts and call finish.
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch(msg.what){
				case SHOW_RESPONSE:
					int code = (Integer)msg.obj;
					// Code 200 shows success and closes the screen, code 339 shows a failure
					// toast, and any other code shows nothing.
					if(code == 200){
						ToastUtil.showTextToast(getApplicationContext(),"提交成功");
						finish();/*关闭提交界面*/
					}
					if(code == 339){
						ToastUtil.showTextToast(getApplicationContext(),"提交失败");
					}
					break;
			}
		}
    };



	/**
	 * httpclient post 的调用来实现： 用来实现提交意见的操作
	 */
	private void HttpClientPost() 
	{
		// The blocking HttpClient call runs on its own thread, and its result reaches the UI only
		// through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				/*定一个post请求路径*/
				HttpPost httpPost = new HttpPost("http://www.feedback-host.example/property/app_and/addFeedBack");
				// Fields sent: oid is the login id, cnt the typed text, fty the chosen type's "cd"
				// value and aty the platform.
				JSONObject param = new JSONObject();	//提交的数据
				try {
					param.put("oid", UrlContact.getLogid());
					param.put("cnt",contentLeaveMessage.getText().toString());
					// fty 反馈类型
					param.put("fty", typeList.get(itemNum).get("cd"));
					param.put("aty", "android");
					LogUtils.d("param == "+param);
					// Sends the JSON body as UTF-8 with a JSON content type.
					StringEntity se = new StringEntity(param.toString(), HTTP.UTF_8);
					se.setContentEncoding("UTF-8");
					se.setContentType("application/json");
					httpPost.setEntity(se);
					HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
					String logResponse = EntityUtils.toString(httpResponse.getEntity());
					Log.d("RegisterActivity", "logResponse == "+logResponse);
					ArrayList<String> keylist = new ArrayList<String>();
					keylist.add("code");
					keylist.add("msg");
					// The values come back in the order of keylist, so index 0 holds "code".
					ArrayList<String> valuelist = ParseJson.parseJson(logResponse, keylist);
					Message message = new Message();
					message.what = SHOW_RESPONSE;	//提交的返回码
					message.obj = Integer.parseInt(valuelist.get(0));	//获取异步通知中返回的result 的值
					Log.d("RegisterActivity", "message.obj == " + valuelist.get(0));
					Log.d("RegisterActivity", "httpResponse == " + httpResponse.getStatusLine().getStatusCode());
					handler.sendMessage(message);
				} catch (JSONException e) {
					// Every caught failure is only printed; no message is sent, so the screen
					// stays open with no toast.
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	/**
	 * 获取反馈类型httpUtils的用法
	 *
	 */

	private void getType(){
		Log.d("LeaveMessage","请求意见类型");

		// The request is sent without blocking, and the outcome arrives in the callbacks below.
		HttpUtils http = new HttpUtils();

		//请求地址
		String url = "http://www.feedback-host.example/property/app_and/appFeedBackType";

		//对于服务器端请求方式，选择为get，post，put，delete等方式，然后在send方法中实现回调。
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
			//onsuccess:当请求成功执行。
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// The reply's "code" is a string; only 200 replaces typeList with the types
					// parsed from "data".
					if(Integer.parseInt(jsonObject.getString("code"))==200){
						Log.d("LeaveMessage","已得到意见类型");
						String jsonString = jsonObject.getString("data");
						// The list reference is replaced rather than filled, so popups opened
						// afterwards build their adapter from this new list.
						typeList = ParseJson.parseTypeJson(jsonString);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			/**
			 * onfailure:当出现异常执行。
			 */
			@Override
			public void onFailure(HttpException e, String s) {
				// On failure only a toast is shown and typeList stays empty, so the type popup has
				// no rows.
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
