/*
 * Shows a service provider's orders in two tabs, in progress and finished, and draws each order as
 * a row that opens an order detail screen when tapped. onCreate, and a tap on either tab, start a
 * worker thread that runs getOrderList. getOrderList posts to /order/getOrderList and refills the
 * matching list field. The runnable then sends a message to handler, which calls showOrderList on
 * the UI thread to rebuild the views. Clearing, refilling and drawing the two list fields all take
 * the activity's own monitor. A separate looper thread class can send order cancellations through
 * mChildHandler.
 */
package convenient.provider;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import convenient.tools.CommonData;
import convenient.tools.HttpUtils;
import convenient.tools.UserInfo;
import convenient.tools.Utils;

import entity.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderSelectedOrderListActivity extends Activity {

	/**
	 * Rows of finished orders, each a map of six string fields copied from one JSON item.
	 * getOrderList writes them on a worker thread and showOrderList reads them, both while holding
	 * the activity's lock.
	 */
	private ArrayList<Map<String, String>> order_list_finish;		// 已完成订单	
	/**
	 * Same row layout for in-progress orders; this list also receives the rows for any flag other
	 * than ORDER_STATUS_FLAG_FINISH.
	 */
	private ArrayList<Map<String, String>> order_list_in_processing;		// 进行中订单		
	/**
	 * Supplies the provider ID and service type for the list request; onCreate builds it before
	 * the first fetch thread starts, since getOrderList dereferences it.
	 */
	private UserInfo userInfo = null;
	private ImageView emoticon_image;
	private TextView emoticon_msg;
	/**
	 * Holds the empty-list picture and message; showEmoticon shows it when a tab has no rows and
	 * showOrderList hides it otherwise.
	 */
	private LinearLayout ll_emoticon;
	
	/* 根据订单状态刷新当前订单界面 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages carry their kind in the bundle key msg_type rather than in msg.what; types
			// other than the two cases below are ignored.
			int msg_type = msg.getData().getInt("msg_type");
			
			switch(msg_type){
			case CommonData.HANDLE_MSG_TYPE_GET_ORDER_IN_PROCESSING_LIST_OK: // 进行中
				// This handler is created on the thread that constructs the activity, the UI
				// thread, so the view rebuild in showOrderList runs where views may be changed.
				showOrderList(CommonData.ORDER_STATUS_FLAG_IN_PROCESSING);
				break;
			case CommonData.HANDLE_MSG_TYPE_GET_ORDER_FINISH_LIST_OK: // 已完成
				showOrderList(CommonData.ORDER_STATUS_FLAG_FINISH);
				break;
			}
		}
	};
	
	// 进程：进行中
	Runnable runnable_get_order_in_processing_list = new Runnable(){
		@Override
		public void run() {
			// 获得进行中的列表
			getOrderList(CommonData.ORDER_STATUS_FLAG_IN_PROCESSING);
			
			// The message is sent whatever getOrderList returned, so after a failed fetch the tab
			// is redrawn from whatever the list already holds.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("msg_type", CommonData.HANDLE_MSG_TYPE_GET_ORDER_IN_PROCESSING_LIST_OK);
			msg.setData(data);
			
			// Hands over to the UI thread; this runnable itself runs on a plain worker Thread.
			handler.sendMessage(msg);
		}
		
	};

	// 进程：已完成
	Runnable runnable_get_order_finish_list = new Runnable(){
		@Override
		public void run() {
			// 获得已完成的列表
			getOrderList(CommonData.ORDER_STATUS_FLAG_FINISH);
			
			// Same hand-off as the in-progress runnable, but with the finished-list message type.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("msg_type", CommonData.HANDLE_MSG_TYPE_GET_ORDER_FINISH_LIST_OK);
			msg.setData(data);
			
			handler.sendMessage(msg);
		}
		
	};
	
	/**
	 * Stays null until a ChildThread's run has prepared its looper and created the handler, so
	 * messages can be sent to it only after that point.
	 */
	Handler mChildHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.initFrame(this, "我的订单", R.layout.activity_provider_order_list);
		Utils.addActivity(this);
		
		((TextView)findViewById(R.id.frame_top_right_tv)).setVisibility(View.GONE);

		
		// These views are looked up once here because showEmoticon and showOrderList toggle them
		// on every redraw.
		ll_emoticon = (LinearLayout) findViewById(R.id.emoticon);
		emoticon_image = (ImageView) findViewById(R.id.emoticon_image);
		emoticon_msg = (TextView) findViewById(R.id.emoticon_msg);
		
		
		// The two tab images act as buttons: each tap marks its own tab with the active drawable,
		// marks the other inactive, and refetches that tab.
		final ImageView order_in_processing = (ImageView) findViewById(R.id.provider_order_in_processing); // 进行中按钮
		final ImageView order_finish = (ImageView) findViewById(R.id.provider_order_finish); 	// 已完成按钮

		/* 点击显示进行中订单 */
		order_in_processing.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				order_in_processing.setImageResource(R.drawable.order_in_processing_active);
				order_finish.setImageResource(R.drawable.order_finish_inactive);
				// 清空列表
				synchronized (ProviderSelectedOrderListActivity.this) { order_list_in_processing.clear(); }
				// Because the list was emptied first, a failed request leaves it empty and the
				// redraw shows the empty-list picture instead of earlier rows. The fetch runs on a
				// new thread since getOrderList blocks on the network.
				new Thread(runnable_get_order_in_processing_list).start();
			}
		});
		
		/* 点击显示已完成订单 */
		order_finish.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				order_in_processing.setImageResource(R.drawable.order_in_processing_inactive);
				order_finish.setImageResource(R.drawable.order_finish_active);
				// Same clear-then-fetch order as the in-progress tab, applied to the finished
				// list.
				synchronized (ProviderSelectedOrderListActivity.this) { order_list_finish.clear(); }
				new Thread(runnable_get_order_finish_list).start();
			}
		});

		/************************************************ 获得订单列表 ************************************************/
		
		// 获得用户信息
		if(userInfo == null){
			// Restores the saved user data before the fetch thread below starts; getOrderList
			// reads the user ID and service type from it.
			userInfo = new UserInfo(this);
			userInfo.recoverData();
		}
			
		/* 存放两种状态的订单 */
		order_list_finish = new ArrayList<Map<String,String>>();
		// Both lists must exist before any fetch thread or tab tap touches them, which is why the
		// in-progress fetch is started only after this point.
		order_list_in_processing = new ArrayList<Map<String,String>>();
		
		// 开启线程获取进行中的订单信息
		new Thread(runnable_get_order_in_processing_list).start();
		
	}
	
	/**
	 * This fetches one status's orders and puts them in place of the matching list's rows, under
	 * the activity's lock. It is called on a worker thread, since it does a blocking POST.
	 */
	public boolean getOrderList(int flag) {
		// The request body is all strings: for the finished tab, order_status_flag holds
		// ORDER_STATUS_FLAG_FINISH in decimal, alongside the provider ID and the service type ID.
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("order_status_flag", ""+flag); //order_status 订单状态标志 =1完成 =0进行中
		paras.put("provider_id", userInfo.getUserID());
		paras.put("service_type", "" + userInfo.getOrderTypeID());

		// The blocking network call is made outside the lock, so showOrderList and tab clears are
		// not held up while the request waits.
		String response_str = HttpUtils.sendPostMsg(paras, "/order/getOrderList");
		LogUtils.d("商家获取 我的订单 列表: " + response_str);

		// An empty response counts as failure and leaves both lists untouched.
		if ("".equals(response_str)) {
			return false;
		} else synchronized (this) {
			try {
				JSONObject jsonObject = new JSONObject(response_str);
				String result = jsonObject.getString("result");

				// Any result other than success leaves the list as it was, yet the method still
				// returns true.
				if (result.equals("success")) {
					JSONArray item_list = jsonObject.getJSONArray("data");
					// The target list is cleared only after a success response has been parsed, so
					// rows from an earlier fetch are replaced rather than appended to.
					int count = item_list.length();
					(flag == CommonData.ORDER_STATUS_FLAG_FINISH ? order_list_finish : order_list_in_processing).clear();

					for (int i = 0; i < count; ++i) {
						// getString throws JSONException if an item lacks any of the six keys;
						// rows added before that item stay in the list and the method returns
						// false.
						JSONObject item = item_list.getJSONObject(i);

						String order_type = item.getString("order_type");
						String create_time = item.getString("create_time");
						String user_id = item.getString("user_id");
						String order_status = item.getString("order_status");
						String order_id = item.getString("order_id");
						String user_name = item.getString("user_name");

						Map<String, String> row = new HashMap<String, String>();

						row.put("order_type", order_type);
						row.put("create_time", create_time);
						row.put("user_id", user_id);
						row.put("order_status", order_status);
						row.put("order_id", order_id);
						row.put("user_name", user_name);

						
						// Any flag other than ORDER_STATUS_FLAG_FINISH goes to the in-progress
						// list, the same list the clear above chose.
						if(flag == CommonData.ORDER_STATUS_FLAG_FINISH){ // 已完成订单列表
							order_list_finish.add(row);
						}else{ 	// 进行中订单列表
							order_list_in_processing.add(row);
						}
					}
				}

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
	
	/**
	 * 获取订单列表项，并在Activity中显示
	 */
	public synchronized void showOrderList(int flag){
		/* 显示响应到Activity中 */
		LinearLayout orderContentLayout = (LinearLayout) findViewById(R.id.provider_order_list_content);
		
		/* 将原有项目全部清空，重新添加 */
		orderContentLayout.removeAllViews();
		
		// 通用变量
		ArrayList<Map<String, String>> order_list;
		// The views are rebuilt from scratch on every call, and the size read under the lock
		// decides how many rows and dividers are drawn.
		int itemNumber;
		
		if(CommonData.ORDER_STATUS_FLAG_FINISH == flag){ // 已完成订单列表
			order_list = order_list_finish;
			itemNumber = order_list_finish.size();
		}else{ // 进行中订单列表
			order_list = order_list_in_processing;
			itemNumber = order_list_in_processing.size();
		}
		
		/* 如果没有订单显示默认图标 */
		if(itemNumber == 0){ 
			// With zero rows, the content area stays empty after removeAllViews and only the
			// emoticon panel shows.
			showEmoticon(R.drawable.emoticon_default, "没有订单");
		}else{
			ll_emoticon.setVisibility(View.GONE);
		}
		
		/* 点击显示订单详细信息 */
		View.OnClickListener clickToShowOrderDetail = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// 获取订单的ID
				long order_id_to_show = Long.parseLong(v.getTag().toString());

				// Each clickable part's tag is a boxed long, so its toString is the decimal order
				// ID parsed above; the detail screen receives it as a long under the key order_id.
				Intent intent = new Intent(ProviderSelectedOrderListActivity.this, ProviderOrderDetail.class);
				Bundle bundle = new Bundle();
				bundle.putLong("order_id", order_id_to_show);
				intent.putExtras(bundle);
				startActivity(intent);				
			}
		};
		
		// Each order becomes a horizontal row: a red index cell on the left and, on the right, a
		// vertical column of three info lines.
		for(int i=0; i<itemNumber; ++i){
			
			/*  获取每个订单物品的信息 */
			String order_type = order_list.get(i).get("order_type");
			String order_post_time = order_list.get(i).get("create_time");
			String accept_company = order_list.get(i).get("user_name");
			String order_status = order_list.get(i).get("order_status");
			// A non-numeric order_id makes parseLong throw NumberFormatException here, on the UI
			// thread.
			long orderID = Long.parseLong(order_list.get(i).get("order_id"));
			
			
			// Sizes are raw pixels: each info line is 67 tall, and the index cell below is 75 wide
			// by 210 tall.
			LinearLayout.LayoutParams layout_common_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 67);
			
			// 订单索引大小参数框
			LinearLayout.LayoutParams orderIndexSize = new LinearLayout.LayoutParams(75, 210);
			
			/* 每个订单项的主容器  */
			LinearLayout order_list_item_layout = new LinearLayout(this);
			LinearLayout.LayoutParams layout_frame_size  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 20 pixel right margin on the whole row keeps it off the container's right edge.
			layout_frame_size.setMargins(0, 0, 20, 0);
			order_list_item_layout.setLayoutParams(layout_frame_size);
			order_list_item_layout.setOrientation(LinearLayout.HORIZONTAL);
			
			
			/* 订单索引框 */
			TextView order_index_view = new TextView(this); // ID 索引
			// The index shows the row's 1-based position in the list, not the order ID; the third
			// row reads 3.
			order_index_view.setText((i+1)+"");
			order_index_view.setBackgroundColor(Color.rgb(255, 0, 0));
			order_index_view.setLayoutParams(orderIndexSize);
			order_index_view.setTextColor(Color.rgb(255, 255, 255));
			order_index_view.setTextSize(18);
			order_index_view.setGravity(Gravity.CENTER);
			order_index_view.setClickable(true);
			// The index cell and all three info lines carry the same tag and listener, so tapping
			// any of them opens the same order.
			order_index_view.setTag(orderID);
			order_index_view.setOnClickListener(clickToShowOrderDetail);
			order_list_item_layout.addView(order_index_view);
			
			
			/* 订单右侧内容框 */
			LinearLayout order_list_item_right_content = new LinearLayout(this);
			LinearLayout.LayoutParams right_content_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			right_content_size.setMargins(20, 0, 20, 0);

			order_list_item_right_content.setLayoutParams(right_content_size);
			order_list_item_right_content.setOrientation(LinearLayout.VERTICAL);
			
			
			/* 订单项第一行信息 */
			LinearLayout order_list_item_first_line = new LinearLayout(this);
			order_list_item_first_line.setLayoutParams(layout_common_size);
			order_list_item_first_line.setOrientation(LinearLayout.HORIZONTAL);
			
			// 显示订单类型
			TextView order_type_view = new TextView(this);
			LinearLayout.LayoutParams order_type_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			order_type_view.setLayoutParams(order_type_size);
			order_type_view.setText("订单类别：");
			
			TextView order_type_value_view = new TextView(this);
			LinearLayout.LayoutParams order_type_value_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			order_type_value_size.setMargins(20, 0, 0, 0);
			order_type_value_view.setLayoutParams(order_type_size);
			order_type_value_view.setText(order_type);
			
			// 显示订单发布时间
			LinearLayout order_post_time_layout = new LinearLayout(this);
			// This inner layout fills the rest of the first line and right-aligns its contents,
			// which pushes the post time to the right edge.
			order_post_time_layout.setLayoutParams(layout_common_size);
			order_post_time_layout.setGravity(Gravity.RIGHT);
			
			TextView order_post_time_view = new TextView(this);
			LinearLayout.LayoutParams order_post_time_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			order_post_time_size.gravity = Gravity.RIGHT;
			order_post_time_view.setGravity(Gravity.CENTER);
			order_post_time_view.setLayoutParams(order_type_value_size);
			order_post_time_view.setText("发布时间：");
			
			TextView order_post_time_value_view = new TextView(this);
			order_post_time_value_view.setGravity(Gravity.CENTER);
			order_post_time_value_view.setLayoutParams(order_post_time_size);
			order_post_time_value_view.setText(order_post_time);
			
			order_post_time_layout.addView(order_post_time_view);
			order_post_time_layout.addView(order_post_time_value_view);
			
			order_list_item_first_line.addView(order_type_view);
			order_list_item_first_line.addView(order_type_value_view);
			order_list_item_first_line.addView(order_post_time_layout);
			order_list_item_first_line.setClickable(true);
			order_list_item_first_line.setTag(orderID);
			order_list_item_first_line.setOnClickListener(clickToShowOrderDetail);

			
			/* 订单项第二行信息 */
			LinearLayout order_list_item_second_line = new LinearLayout(this);
			order_list_item_second_line.setLayoutParams(layout_common_size);
			order_list_item_second_line.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView order_accept_company = new TextView(this); 
			LinearLayout.LayoutParams order_accept_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			order_accept_company.setLayoutParams(order_accept_size);
			order_accept_company.setText("下单单位/人：");
			
			TextView order_accept_company_value = new TextView(this);
			order_accept_company_value.setLayoutParams(order_accept_size);
			order_accept_company_value.setText(accept_company);
	
			order_list_item_second_line.addView(order_accept_company);
			order_list_item_second_line.addView(order_accept_company_value);
			order_list_item_second_line.setClickable(true);
			order_list_item_second_line.setTag(orderID);
			order_list_item_second_line.setOnClickListener(clickToShowOrderDetail);
			
			
			/* 订单项第三行项目 */
			LinearLayout order_list_item_third_line = new LinearLayout(this);
			order_list_item_third_line.setLayoutParams(layout_common_size);
			order_list_item_third_line.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView order_status_view = new TextView(this);
			LinearLayout.LayoutParams order_status_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			order_status_view.setLayoutParams(order_status_size);
			order_status_view.setText("订单状态：");
			
			TextView order_status_value = new TextView(this);
			order_status_value.setLayoutParams(order_status_size);
			
			// The raw status string from the server goes through CommonData.orderStatusEn2Cn
			// before display.
			order_status_value.setText(CommonData.orderStatusEn2Cn(order_status));
			
			order_list_item_third_line.addView(order_status_view);
			order_list_item_third_line.addView(order_status_value);
			order_list_item_third_line.setClickable(true);
			order_list_item_third_line.setTag(orderID);
			order_list_item_third_line.setOnClickListener(clickToShowOrderDetail);
			
			
			// 将每个子项逐行添加到右侧内容框中
			order_list_item_right_content.addView(order_list_item_first_line);
			
			// Thin 3 pixel gray separators go between the three info lines, with one more after
			// the last line; each separator gets its own params object.
			LinearLayout.LayoutParams blank_view_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
			View blank_v_1 = new View(this);
			blank_v_1.setLayoutParams(blank_view_size);
			blank_v_1.setBackgroundColor(Color.rgb(238, 238, 238));
			
			order_list_item_right_content.addView(blank_v_1);
			order_list_item_right_content.addView(order_list_item_second_line);
			
			blank_view_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
			View blank_v_2 = new View(this);
			blank_v_2.setLayoutParams(blank_view_size);
			blank_v_2.setBackgroundColor(Color.rgb(238, 238, 238));
			
			order_list_item_right_content.addView(blank_v_2);
			order_list_item_right_content.addView(order_list_item_third_line);
			
			
			blank_view_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3);
			View blank_v_3 = new View(this);
			blank_v_3.setLayoutParams(blank_view_size);
			blank_v_3.setBackgroundColor(Color.rgb(238, 238, 238));
			
			order_list_item_right_content.addView(blank_v_3);
			
			
			// 将订单索引以及右侧内容添加到订单项中
			order_list_item_layout.addView(order_list_item_right_content);
			
			// 将每个订单项添加到总容器中
			orderContentLayout.addView(order_list_item_layout);
			
			
			// Thicker 10 pixel dividers go only between orders: with 3 orders, dividers follow
			// only the first and the second.
			if(i+1 < itemNumber){
				// 添加分界线
				LinearLayout.LayoutParams divider_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
				View blank_v = new View(this);
				blank_v.setLayoutParams(divider_size);
				blank_v.setBackgroundColor(Color.rgb(238, 238, 238));
				orderContentLayout.addView(blank_v);
			}
			
			
		}
	}

	
	/**
	 * Only shows the panel; showOrderList hides it again whenever a list has rows.
	 */
	private void showEmoticon(int res, String msg) {
		ll_emoticon.setVisibility(View.VISIBLE);
		emoticon_image.setImageResource(res);
		emoticon_msg.setText(msg);
	}
	
	@Override
	public void onResume() {
		// onCreate has already set these fields, so these checks rebuild them only if they are
		// null at resume time.
		super.onResume();
		
		// 重新获得用户信息
		if(userInfo == null){
			userInfo = new UserInfo(this);
			userInfo.recoverData();
		}
			
		/* 存放两种状态的订单 */
		if(order_list_finish == null){
			order_list_finish = new ArrayList<Map<String,String>>();
		}
		
		if(order_list_in_processing == null){
			order_list_in_processing = new ArrayList<Map<String,String>>();
		}

		// Runs on every resume, after the fields above are in place.
		Utils.checkAccount(this);
	}
	
	
	/**
	 * 处理子线程相关业务
	 *
	 */
	class ChildThread extends Thread{
		/**
		 * prepare must run before the Handler is created so that the handler binds to this
		 * thread's looper; loop then blocks and dispatches messages until the looper quits.
		 */
		public void run(){
			setName("ChildThread");
			Looper.prepare();
			
			mChildHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					Bundle data = msg.getData();
					// Dispatch uses the bundle key thread_type; only the cancel-order type is
					// handled, and other types are dropped.
					int sub_thread_type = data.getInt("thread_type");
					
					switch(sub_thread_type){
						case CommonData.SUB_THREAD_TYPE_CANCEL_ORDER:	
						try {
							// 取消订单
							long order_id = data.getLong("order_id");
							
							Map<String, String> params = new HashMap<String, String>();
							// The order ID travels as its decimal string under orderID; the
							// server's response is not read.
							params.put("orderID", "" + order_id);
							
							HttpUtils.sendPostMsg(params, "/order/cancelOrder");
							// Pauses 100 ms after each cancel request before this thread handles
							// its next message.
							Thread.sleep(100);
							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;						

					}
					
				}
			};
			
			Looper.loop();
		}
	}
}
