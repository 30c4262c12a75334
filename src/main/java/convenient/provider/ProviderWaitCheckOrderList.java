/*
 * Shows a service provider the orders waiting for customer confirmation, and opens the detail
 * screen for the order the provider picks. onCreate restores the user data and starts a worker
 * thread that runs getWaitCheckOrderList, which posts to the server and fills order_list. The
 * worker then messages handler, which calls showOrderList to build one row per order. order_list
 * is shared by the two threads, and the message is sent only after the fill ends, so the write
 * comes before the read.
 */
package convenient.provider;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderWaitCheckOrderList extends Activity {
	/**
	 * One map per order with the keys order_type, create_time, order_status, order_id, user_name
	 * and serviceAreaGPS; written on the worker thread and read by showOrderList.
	 */
	private ArrayList<Map<String, String>> order_list;

	private UserInfo userInfo = null;

	/**
	 * Runs on the thread started in onCreate and sends the OK message whatever
	 * getWaitCheckOrderList returns, so after a failure showOrderList draws the cleared or partly
	 * filled list.
	 */
	Runnable runnable_get_wait_check_orderlist = new Runnable() {
		@Override
		public void run() {
			getWaitCheckOrderList();
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("msg_type", CommonData.HANDLE_MSG_TYPE_GET_WAIT_CHECK_ORDER_OK);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};

	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the activity, and showOrderList runs there; other msg_type values are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msg_type = msg.getData().getInt("msg_type");
			switch (msg_type) {
				case CommonData.HANDLE_MSG_TYPE_GET_WAIT_CHECK_ORDER_OK:
					showOrderList();
					break;
				default:

					break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFrame(this, "等待用户确认的订单", R.layout.activity_provider_wait_check_order_list);
		Utils.addActivity(this);

		// 监听返回
		ImageView back_img = (ImageView) findViewById(R.id.frame_back);
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// Must run before the thread starts, because getWaitCheckOrderList reads
		// userInfo.getUserID().
		userInfo = new UserInfo(this);
		userInfo.recoverData();


		// Keeps the blocking HTTP call off the thread that builds views; the result comes back
		// through handler.
		Thread t = new Thread(runnable_get_wait_check_orderlist);
		t.start();
	}

	/**
	 * Attached only to each row's arrow image. The tag holds the order ID as a Long, so toString
	 * and then parseLong give back the same number: 1024L becomes "1024" and then 1024.
	 */
	View.OnClickListener clickToShowOrderDetail = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long order_id_to_show = Long.parseLong(v.getTag().toString());

			Intent intent = new Intent(ProviderWaitCheckOrderList.this, ProviderNewOrderDetail.class);
			Bundle bundle = new Bundle();
			bundle.putLong("order_id", order_id_to_show);
			intent.putExtras(bundle);
			ProviderWaitCheckOrderList.this.startActivity(intent);
		}
	};

	/**
	 * Sends the provider ID with order_status_flag "1" and expects {"data":[...]} with six string
	 * fields per item. It returns true only when the response is non-empty and every item parses.
	 * An empty response leaves the list empty, and a missing key throws JSONException mid-loop,
	 * which keeps the rows already added and returns false.
	 */
	public boolean getWaitCheckOrderList() {
		//组装数据
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("order_status_flag", "1");
		paras.put("serviceProviderID", userInfo.getUserID());

		String response_str = HttpUtils.sendPostMsg(paras, "/order/getWaitCheckOrderList");

		// Created once and cleared on every call, so a repeated fetch replaces the rows instead of
		// appending to them.
		if (order_list == null) {
			order_list = new ArrayList<Map<String, String>>();
		}
		order_list.clear();

		boolean result = false;

		if (!"".equals(response_str)) {
			try {
				JSONObject jsonObject = new JSONObject(response_str);
				JSONArray item_list = jsonObject.getJSONArray("data");
				int count = item_list.length();

				for (int i = 0; i < count; i++) {
					JSONObject item = item_list.getJSONObject(i);
					String order_type = item.getString("order_type");
					String create_time = item.getString("create_time");
					String order_status = item.getString("order_status");
					String order_id = item.getString("order_id");
					String user = item.getString("user_name");
					String serviceAreaGPS = item.getString("serviceAreaGPS");

					Map<String, String> row = new HashMap<String, String>();
					row.put("order_type", order_type);
					row.put("create_time", create_time);
					row.put("order_status", order_status);
					row.put("order_id", order_id);
					row.put("user_name", user);
					row.put("serviceAreaGPS", serviceAreaGPS);
					order_list.add(row);
				}

				result = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Rebuilds the content layout from order_list, clearing it first so a second call doesn't
	 * duplicate rows. Each order gets a horizontal row with a 1-based index, the service area, the
	 * order type and an arrow. For three orders this adds rows 1, 2 and 3 with two dividers
	 * between them.
	 */
	public void showOrderList() {
		LinearLayout orderContentLayout = (LinearLayout) findViewById(R.id.provider_wait_check_order_list_content);
		orderContentLayout.removeAllViews();
		int itemNumber = order_list.size();
		Resources res = ProviderWaitCheckOrderList.this.getResources();
		Drawable right_row_image = res.getDrawable(R.drawable.right_row);
		for (int i = 0; i < itemNumber; i++) {
			String order_type = order_list.get(i).get("order_type");
			String create_time = order_list.get(i).get("create_time");
			String order_status = order_list.get(i).get("order_status");
			String serviceArea = order_list.get(i).get("serviceAreaGPS");
			String user_name = order_list.get(i).get("user_name");
			// A non-numeric order_id throws NumberFormatException here.
			long orderID = Long.parseLong(order_list.get(i).get("order_id"));

			// Integer sizes in LayoutParams are pixels: the arrow is 100px wide with a 50px left
			// margin, and the index is 75x150.
			LinearLayout.LayoutParams image_layout_size = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT);
			image_layout_size.setMargins(50, 0, 0, 0);

			LinearLayout.LayoutParams orderIndexSize = new LinearLayout.LayoutParams(75, 150);
			//布局整体
			LinearLayout order_list_item_layout = new LinearLayout(this);
			LinearLayout.LayoutParams layout_frame_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			//TextView
			LinearLayout.LayoutParams layout_textview_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			layout_textview_size.setMargins(50, 0, 0, 0);
			layout_frame_size.setMargins(0, 0, 20, 0);
			order_list_item_layout.setLayoutParams(layout_frame_size);
			order_list_item_layout.setOrientation(LinearLayout.HORIZONTAL);

			//自增的订单序号
			TextView order_index_view = new TextView(this);

			// Evaluated left to right, so the int sum comes first: i = 0 shows "1".
			order_index_view.setText(i + 1 + "");
			order_index_view.setLayoutParams(orderIndexSize);
			order_index_view.setTextColor(Color.rgb(0, 0, 0));
			order_index_view.setTextSize(18);
			order_index_view.setGravity(Gravity.CENTER);
			order_index_view.setClickable(true);
			order_index_view.setTag(orderID);
			order_list_item_layout.addView(order_index_view);

			//服务地点
			TextView locationTextView = new TextView(this);
			locationTextView.setText(serviceArea);
			locationTextView.setLayoutParams(layout_textview_size);
			locationTextView.setTextSize(18);
			locationTextView.setClickable(true);
			locationTextView.setTag(orderID);
			locationTextView.setEllipsize(TextUtils.TruncateAt.END);
			order_list_item_layout.addView(locationTextView);

			//订单类型
			TextView orderTypeTextView = new TextView(ProviderWaitCheckOrderList.this);
			orderTypeTextView.setText(order_type);
			orderTypeTextView.setLayoutParams(layout_textview_size);
			orderTypeTextView.setTextSize(18);
			orderTypeTextView.setTag(orderID);
			orderTypeTextView.setClickable(true);
			order_list_item_layout.addView(orderTypeTextView);

			// 向右的箭头
			ImageView toShowOrderDetailImageView = new ImageView(this);
			toShowOrderDetailImageView.setLayoutParams(image_layout_size);
			toShowOrderDetailImageView.setImageDrawable(right_row_image);
			toShowOrderDetailImageView.setClickable(true);
			toShowOrderDetailImageView.setTag(orderID);
			toShowOrderDetailImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			toShowOrderDetailImageView.setOnClickListener(clickToShowOrderDetail);

			order_list_item_layout.addView(toShowOrderDetailImageView);

			orderContentLayout.addView(order_list_item_layout);
			// Adds the 10px gray divider only between rows; with itemNumber 3 it is added for i =
			// 0 and i = 1 only.
			if (i + 1 < itemNumber) {
				LinearLayout.LayoutParams blank_view_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
				View blank_v = new View(this);
				blank_v.setLayoutParams(blank_view_size);
				blank_v.setBackgroundColor(Color.rgb(238, 238, 238));
				orderContentLayout.addView(blank_v);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the stored user data on every return to the screen, replacing the instance
		// loaded in onCreate, then runs Utils.checkAccount.
		UserInfo info = new UserInfo(this);
		info.recoverData();
		userInfo = info;

		Utils.checkAccount(this);
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
