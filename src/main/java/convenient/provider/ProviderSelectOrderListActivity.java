/*
 * Lists the orders that the signed-in service provider can grab, and lets them grab one or open
 * its detail screen. Network calls run on new threads: one fetch fills order_list_in_processing,
 * and an accept request posts the order held in select_order_id. Each thread reports back through
 * the handler, with the kind of result in the Bundle. The handler, on the UI thread, rebuilds the
 * rows or shows the grab result. showOrderList reads the list built by getCanSelectOrderList, so
 * it is only reached from the message sent after a fetch.
 */
package convenient.provider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.think.eraire.R;

import convenient.tools.CommonData;
import convenient.tools.HttpUtils;
import convenient.tools.UserInfo;
import convenient.tools.Utils;

import entity.LogUtils;
import entity.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.BaseDialogFragment;
import view.BaseDialogFragment.OnConfirmClickListener;

/**
 * The handler below is an anonymous inner class holding a reference to the activity, and this
 * silences lint's warning about that.
 */
@SuppressLint("HandlerLeak")
public class ProviderSelectOrderListActivity extends Activity
{
	/**
	 * Recovered in onCreate and replaced in onResume; its user ID is sent as serviceProviderID in
	 * both the list request and the accept request.
	 */
	private UserInfo userInfo = null;
	/**
	 * Each row is a map with six string keys copied from one JSON item. It is cleared and refilled
	 * on a worker thread, then read on the UI thread by showOrderList.
	 */
	private ArrayList<Map<String, String>> order_list_in_processing;
	/**
	 * Set by the last tap on a row and read by runnable_select_order only when the user confirms.
	 * If two dialogs are opened before confirming, the one confirmed sends the later tapped order.
	 */
	private long select_order_id;
	private long provider_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Utils.initFrame(this, "新需求列表" , R.layout.activity_provider_select_order);
		Utils.addActivity(this);
		
		// 获取用户信息，服务人员的ID
		userInfo = new UserInfo(this);
		// Must run before any request thread starts, because both requests read
		// userInfo.getUserID().
		userInfo.recoverData();
		
		TextView frame_top_right_tv = (TextView)findViewById(R.id.frame_top_right_tv);
		// With GONE the label takes no space and receives no taps, so its listener only matters if
		// the view is made visible.
		frame_top_right_tv.setVisibility(View.GONE);
		frame_top_right_tv.setText("待确认订单");
		frame_top_right_tv.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// 跳转到待确认订单
				Intent intent = new Intent(ProviderSelectOrderListActivity.this, ProviderWaitCheckOrderList.class);		
				startActivity(intent);
			}});
	
		// 获取可抢单需求，更新显示
		new Thread(runnable_get_can_select_orderlist).start();
	}
	
	public void onResume()
	{
		super.onResume();

		// The new object is recovered fully before the field is switched, so readers of userInfo
		// only ever get one whose data is already loaded.
		UserInfo info = new UserInfo(this);
		info.recoverData();		// 重新获取用户信息
		userInfo = info;
    	Utils.checkAccount(this);
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there; worker threads
	 * post here instead of touching views.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);

			// Message kinds travel in the Bundle under "msg_type", not in msg.what.
			int msg_type = msg.getData().getInt("msg_type");
			
			switch (msg_type)
			{
			// Sent after every fetch, whatever its result, so the screen always rebuilds from
			// whatever the list holds.
			case CommonData.HANDLE_MSG_TYPE_GET_CAN_SELECT_ORDER_OK: // 获取可抢单列表完成
			{
				showOrderList();
				break;
			}
			case CommonData.HANDLE_MSG_TYPE_SELECT_ORDER_OK: // 抢单请求完成
			{
				// On failure the list is fetched again so the rows match the server's current
				// state.
				if (!msg.getData().getBoolean("grabbed"))
				{
					ToastUtil.showTextToast(ProviderSelectOrderListActivity.this, "抢单失败");
					new Thread(runnable_get_can_select_orderlist).start();
					break;
				}
				BaseDialogFragment dialogFragment = new BaseDialogFragment();
				dialogFragment.setTitle("已抢单成功！");
				dialogFragment.setOnConfirmClickListener("确定", new OnConfirmClickListener()
				{
					@Override
					public void onConfirmClick(View v)
					{
						// 跳转到已抢订单列表
						Intent intent = new Intent(ProviderSelectOrderListActivity.this, ProviderSelectedOrderListActivity.class);		
						startActivity(intent);
					}
				});
				// commitAllowingStateLoss lets the dialog be added even after the activity's state
				// was saved while the request ran; a plain commit would throw
				// IllegalStateException in that case.
				getFragmentManager().beginTransaction().add(dialogFragment, "Dialog").commitAllowingStateLoss();
				
				// 重新加载订单列表
				new Thread(runnable_get_can_select_orderlist).start();
				
				break;
			}
			default:
				break;
			}
		}
	};
	
	// 获取抢单列表的网络连接
	Runnable runnable_get_can_select_orderlist = new Runnable() 
	{
		@Override
		public void run()
		{
			// The result is ignored and the list message is always sent. If parsing stops partway, the
			// rows added before the failing item are shown.
			getCanSelectOrderList();
			
			// The message kind goes in the Bundle under "msg_type", matching what handleMessage
			// reads.
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("msg_type", CommonData.HANDLE_MSG_TYPE_GET_CAN_SELECT_ORDER_OK);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	// 抢单操作
	Runnable runnable_select_order = new Runnable()
	{
		@Override
		public void run() {
			
			// 向服务器发送抢单请求
			Map<String, String> paras = new HashMap<String, String>();
			// The long is turned into its decimal string, e.g. 42 becomes "42".
			paras.put("orderID", "" + select_order_id);
			paras.put("serviceProviderID", userInfo.getUserID());
			String response_str = HttpUtils.sendPostMsg(paras, "/order/acceptOrder");
			// Stays false when the reply is not JSON or has no "result" key. An empty reply makes
			// JSONObject throw, so it also counts as a failed grab.
			boolean grabbed = false;
			try
			{
				// Only the exact string "success" counts as grabbed.
				grabbed = "success".equals(new JSONObject(response_str).getString("result"));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("msg_type", CommonData.HANDLE_MSG_TYPE_SELECT_ORDER_OK);
			// Sent after the request returns; "grabbed" says whether the server took the order.
			data.putBoolean("grabbed", grabbed);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	};
	
	// 响应用户点击要查看订单详情的操作
	OnClickListener clickToShowOrderDetail = new OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			
			// 跳转到订单详情显示界面
			long order_id_to_show = Long.parseLong(v.getTag().toString());
			
			Intent intent = new Intent(ProviderSelectOrderListActivity.this, ProviderNewOrderDetail.class);		
			Bundle bundle = new Bundle();
			bundle.putLong("order_id", order_id_to_show);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	// 选中订单操作
	OnClickListener clickToSelectOrder = new OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			
			// 获取点击的订单ID号
			String order_id_str = v.getTag().toString();	
			// Stored in the field rather than passed along, because runnable_select_order takes no
			// arguments.
			select_order_id = Long.parseLong(order_id_str);
			
			// 弹窗向用户确认操作
			AlertDialog.Builder builder = new AlertDialog.Builder(ProviderSelectOrderListActivity.this);
			builder.setTitle("系统提示");
			builder.setMessage("您确定抢此单吗?");	
			// The button in the positive role only dismisses. The one in the negative role starts
			// the grab request.
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}});
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// 发起网络抢单操作
					new Thread(runnable_select_order).start();
					
					dialog.dismiss();
				}});
			builder.create().show();
		}
	};
	
	// 获得需求列表
		/**
		 * 服务人员获取其辖区可抢单需求列表
		 * @return true: 成功; false: 失败
		 */
		public boolean getCanSelectOrderList() {
			// 向服务器请求可抢单列表
			Map<String, String> paras = new HashMap<String, String>();
			// Sent as the string "1".
			paras.put("order_status_flag", "1");	// 需求状态标志
			paras.put("serviceProviderID", userInfo.getUserID());
			String response_str = HttpUtils.sendPostMsg(paras, "/order/getCanSelectOrderList");
			LogUtils.d("response_str= " + response_str);
			
			// 从服务器返回数据
			if (order_list_in_processing == null)
				order_list_in_processing = new ArrayList<Map<String, String>>();
			// Cleared before the response is checked, so a failed or empty fetch leaves no rows
			// and the screen shows an empty list.
			order_list_in_processing.clear();
			
			// An empty reply returns false at once with the list already empty.
			if ("".equals(response_str))
				return false;
			
			// 解析收到的JSON字符串
			try
			{
				// 将收到的JSON字符串转换成JSONObject对象
				JSONObject jsonObject = new JSONObject(response_str);
				
				// 获取订单列表数组
				JSONArray item_list = jsonObject.getJSONArray("data"); 	
				// count is read once, so the loop bound is the array length at the start.
				for (int i=0, count=item_list.length(); i<count; i++)
				{
					JSONObject item = item_list.getJSONObject(i);
					// Each getString throws JSONException if its key is missing, which ends the
					// loop at that item and returns false.
					String order_type = item.getString("order_type");
					String create_time = item.getString("create_time");
					String order_status = item.getString("order_status");
					String order_id = item.getString("order_id");
					String user = item.getString("user_name");
					String serviceAreaGPS = item.getString("serviceAreaGPS");
				
					// 将本订单的信息保存到结果中
					Map<String, String> row = new HashMap<String, String>();
					row.put("order_type", order_type);
					row.put("create_time", create_time);
					row.put("order_status", order_status);
					row.put("order_id", order_id);
					row.put("user_name", user);
					row.put("serviceAreaGPS", serviceAreaGPS);
					order_list_in_processing.add(row);
				}			
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
		/**
		 * 显示订单列表
		 */
		public void showOrderList()
		{
			// 获取布局对象
			LinearLayout orderContentLayout = (LinearLayout)findViewById(R.id.provider_select_order_list_content);
			// Removing the old views first makes each refresh rebuild the rows instead of
			// appending to them.
			orderContentLayout.removeAllViews();	// 清空layout
			
			// 将order_list_in_processing中的内容显示出来
			ArrayList<Map<String, String>> order_list = order_list_in_processing;
			// The list must already exist, which holds because this only runs after
			// getCanSelectOrderList has created it.
			int itemNumber = order_list_in_processing.size();
			
			Resources res = getResources();
			Drawable right_row_image = res.getDrawable(R.drawable.right_row);

			// 动态加载子view，订单列表的每一个item
			for (int i=0; i<itemNumber; i++)
			{
				String order_type = order_list.get(i).get("order_type");
				String create_time = order_list.get(i).get("create_time");
				String order_status = order_list.get(i).get("order_status");
				String serviceArea = order_list.get(i).get("serviceAreaGPS");
				String user_name = order_list.get(i).get("user_name");
				// order_id must be a decimal integer string, because it is parsed here and later
				// carried as the views' tag.
				long orderID = Long.parseLong(order_list.get(i).get("order_id"));
				
				// The sizes here and below are raw pixels.
				LinearLayout.LayoutParams image_layout_size = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.MATCH_PARENT);
				image_layout_size.setMargins(50, 0, 0, 0);
				
				// 抢单标识
				LinearLayout.LayoutParams orderIndexSize = new LinearLayout.LayoutParams(75, 210);

				// 定义子view的layout
				LinearLayout order_list_item_layout = new LinearLayout(this);
				// 定义子view的layout size
				LinearLayout.LayoutParams layout_frame_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Width 0 with weight 1 lets the location text take whatever width the fixed
				// index, the wrap-content type and the 100-pixel arrow leave over. Ellipsizing
				// cuts long areas at the end.
				LinearLayout.LayoutParams layout_textview_size = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				layout_textview_size.setMargins(32, 0, 0, 0);
				LinearLayout.LayoutParams layout_textview_size2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layout_textview_size.setMargins(32, 0, 0, 0);
				
				layout_frame_size.setMargins(16, 0, 0, 0);
				order_list_item_layout.setLayoutParams(layout_frame_size);
				order_list_item_layout.setOrientation(LinearLayout.HORIZONTAL);
				
				// 设置抢单标记
				TextView order_index_view = new TextView(this);
				// Shows the 1-based position, e.g. the first row shows "1". The order ID travels
				// only in the tag.
				order_index_view.setText("" + (i+1));
				order_index_view.setLayoutParams(orderIndexSize);
				order_index_view.setTextColor(Color.rgb(0, 0, 0));
				order_index_view.setTextSize(18);
				order_index_view.setGravity(Gravity.CENTER);
				order_index_view.setClickable(true);
				// The long is boxed to a Long tag, which the click listeners read back through
				// toString.
				order_index_view.setTag(orderID);
				// The index, area and type views all start the grab dialog; only the arrow image
				// opens the order detail.
				order_index_view.setOnClickListener(clickToSelectOrder);
				order_list_item_layout.addView(order_index_view);
				
				// 服务区域
				TextView locationTextView = new TextView(this);
				locationTextView.setText(serviceArea);
				locationTextView.setLayoutParams(layout_textview_size);
				locationTextView.setTextSize(18);
				locationTextView.setClickable(true);
				locationTextView.setTag(orderID);
				locationTextView.setOnClickListener(clickToSelectOrder);
				locationTextView.setEllipsize(TextUtils.TruncateAt.END);
				
				order_list_item_layout.addView(locationTextView);
				
				// 显示订单类型
				TextView orderTypeTextView = new TextView(this);
				orderTypeTextView.setText(order_type);
				orderTypeTextView.setLayoutParams(layout_textview_size2);
				orderTypeTextView.setTextSize(18);
				orderTypeTextView.setTag(orderID);
				orderTypeTextView.setClickable(true);
				orderTypeTextView.setOnClickListener(clickToSelectOrder);
				order_list_item_layout.addView(orderTypeTextView);
				
				// 最右侧的转到图片
				ImageView toShowOrderDetailImageView = new ImageView(this);
				toShowOrderDetailImageView.setLayoutParams(image_layout_size);
				toShowOrderDetailImageView.setImageDrawable(right_row_image);
				toShowOrderDetailImageView.setClickable(true);
				toShowOrderDetailImageView.setTag(orderID);
				toShowOrderDetailImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// The detail screen receives this row's order ID under "order_id".
				toShowOrderDetailImageView.setOnClickListener(clickToShowOrderDetail);
				order_list_item_layout.addView(toShowOrderDetailImageView);

				// 将本订单信息添加到内容单中
				orderContentLayout.addView(order_list_item_layout);
				
				// 补充一个空白行
				if (i+1<itemNumber)
				{
					// Added only between rows, not after the last, so 3 orders give 2 grey
					// separators 10 pixels high.
					LinearLayout.LayoutParams blank_view_size = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
					View blank_v = new View(this);
					blank_v.setLayoutParams(blank_view_size);
					blank_v.setBackgroundColor(Color.rgb(238, 238, 238));
					orderContentLayout.addView(blank_v);
				}
			}
		}
		

}
