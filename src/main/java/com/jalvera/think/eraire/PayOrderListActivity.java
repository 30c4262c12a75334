/*
 * Lists and loads a user's pay orders for one of three tabs, chosen by psta, and shows them in a
 * pull-to-refresh list. getOrderMsg posts psta and the login id, parses the reply into a new
 * orderList and hands that same list to the adapter, so item clicks index into what is displayed.
 * Tab buttons, pull-down, onRestart and a successful cancel or delete all end in getOrderMsg. psta
 * is shared state: it picks the query, each row's button label, the endpoint deleteOrder calls and
 * the state stamped on an order before it is opened.
 */
package com.jalvera.think.eraire;

import adapter.CommonAdapter;
import adapter.UrlContact;
import adapter.ViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import entity.LogUtils;
import entity.ParseJson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import model.Payorder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderListActivity extends Activity {

	private ListView payOrderListView;// ListView对象
	private ArrayList<Payorder> orderList;
	CommonAdapter<Payorder> payAdapter;

	private PtrClassicFrameLayout ptrFrame;// 下拉刷新控件

	private TextView orderbutton1;
	private TextView orderbutton2;
	private TextView orderbutton3;
	private ImageView pounderline1;
	private ImageView pounderline2;
	private ImageView pounderline3;

	/**
	 * Current tab code, set to 1, 4 or 3 by clickButton; it starts at 1, so the first load fetches
	 * that tab.
	 */
	private int psta = 1;

	/**
	 * Holds an image and message shown in place of the list; showEmoticon shows it, and a
	 * non-empty successful load hides it again.
	 */
	private LinearLayout ll_emoticon;
	private ImageView emoticon_image;
	private TextView emoticon_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order_list);

		payOrderListView = (ListView) findViewById(R.id.lv_pay_order);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.store_house_ptr_frame);

		orderbutton1 = (TextView) findViewById(R.id.tv_polist1);
		orderbutton2 = (TextView) findViewById(R.id.tv_polist2);
		orderbutton3 = (TextView) findViewById(R.id.tv_polist3);
		pounderline1 = (ImageView) findViewById(R.id.iv_pounderline1);
		pounderline2 = (ImageView) findViewById(R.id.iv_pounderline2);
		pounderline3 = (ImageView) findViewById(R.id.iv_pounderline3);
		ll_emoticon = (LinearLayout) findViewById(R.id.emoticon);
		emoticon_image = (ImageView) findViewById(R.id.emoticon_image);
		emoticon_msg = (TextView) findViewById(R.id.emoticon_msg);

		/* 初始化列表 */
		orderList = new ArrayList<Payorder>();
		// The button label and action depend on psta as read when a row is bound, so rows rebound
		// after a tab switch follow the new tab.
		payAdapter = new CommonAdapter<Payorder>(getApplicationContext(), orderList, R.layout.list_item_order) {

			@Override
			public void convert(ViewHolder helper, final Payorder item) {

				helper.setText(R.id.tv_order_item_title, item.getTitle());
				helper.setText(R.id.tv_order_item_amount, item.getAmount());
				helper.setText(R.id.tv_order_item_time, item.getBtime());
				helper.setText(R.id.tv_order_item_orderNum, item.getOrderNo());
				if (psta == 1) {
					helper.setText(R.id.bt_order_item_delete, "取消订单");
				} else {
					helper.setText(R.id.bt_order_item_delete, "删除订单");
				}
				// A new listener is set on every bind and captures this row's item, so a recycled
				// view acts on the order it currently shows.
				helper.getView(R.id.bt_order_item_delete).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String oird = item.getPayId();
						deleteOrder(oird);
					}
				});
			}
		};
		payOrderListView.setAdapter(payAdapter);

		/* 监听列表 */
		payOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PayOrderListActivity.this, PayOrderActivity.class);
				Bundle bundle = new Bundle();
				{
					// The list's own order object is stamped with the current tab before
					// parceling, so the detail screen knows which tab it came from; the stamp
					// stays on the list item.
					Payorder order = orderList.get(position);
					order.setState(psta);
					bundle.putParcelable("payorder", orderList.get(position));
				}
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// 初始化列表数据-默认待缴费订单
		getOrderMsg();

		/* 下拉刷新设置 */
		ptrFrame.setPtrHandler(new PtrHandler() {

			// 执行刷新任务
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getOrderMsg();
			}

			// 执行刷新前的检查
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the list is at its top, so pulling inside a
				// scrolled list scrolls instead of reloading.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, payOrderListView, header);
			}
		});
	}

	/**
	 * 获取订单列表的数据
	 */
	private void getOrderMsg() {
		RequestParams params = new RequestParams();
		// Example: on the second tab the request carries psta=4 plus the login id as oid.
		params.addQueryStringParameter("psta", "" + psta);
		params.addQueryStringParameter("oid", UrlContact.getLogid());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.property-app.example/property/app_and/allPayOrder", params,
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Stops the refresh animation first, so it ends whether or not the body parses.
				ptrFrame.refreshComplete();
				Log.d("PayOrderListActivity", responseInfo.result);
				JSONObject jsonObject;
				String code;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					code = jsonObject.getString("code");
					int codei = Integer.parseInt(code);
					// Code 200 replaces the list with the parsed orders, and an empty result shows
					// the default image. Any other code clears the list; only 500 also shows the
					// failure image, so other codes keep the previous visibility.
					if (codei == 200) {
						orderList = ParseJson.parsePayOrderJson(responseInfo.result);
						if (orderList.size() == 0){
							showEmoticon(R.drawable.emoticon_default, "没有此类订单");
						} else {
							payOrderListView.setVisibility(View.VISIBLE);
							ll_emoticon.setVisibility(View.GONE);
						}
					} else {
						orderList = new ArrayList<Payorder>();
					}
					// Passing the new list object keeps the adapter and orderList on the same data
					// that onItemClick reads by position.
					payAdapter.setmDatas(orderList);
					payAdapter.notifyDataSetChanged();
					if (codei == 500){
						showEmoticon(R.drawable.emoticon_shame, "查询失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ptrFrame.refreshComplete();
				showEmoticon(R.drawable.emoticon_shame, "网络连接失败");
				Log.d("PayOrderListActivity", "");
			}
		});
	}

	/**
	 * 取消或者删除订单
	 * 
	 * @param oird
	 */
	private void deleteOrder(final String oird) {
		// psta 1 calls calPayOrderDetail and every other tab calls delPayOrderDetail, matching the
		// labels set in convert.
		String url = "delPayOrderDetail";
		if (psta == 1) {
			url = "calPayOrderDetail";
		}
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("orid", oird);
		params.addQueryStringParameter("oid", UrlContact.getLogid());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "http://www.property-app.example/property/app_and/" + url, params,
				new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.d(responseInfo.result);
				JSONObject jsonObject;
				String code;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					code = jsonObject.getString("code");
					int codei = Integer.parseInt(code);
					// 200 reloads the current tab so the removed order disappears; 331 and 332
					// show a toast; any other code is ignored.
					switch (codei) {
					case 200: // 刷新列表
						getOrderMsg();
						break;
					case 331:
						Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_LONG).show();
						break;
					case 332:
						Toast.makeText(getApplicationContext(), "取消失败", Toast.LENGTH_LONG).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT).show();
				Log.d("PayOrderListActivity", "msg = " + msg);
			}
		});

	}

	/**
	 * Clears the highlight from all three tabs so the caller can mark just one.
	 */
	private void resetFontColor() {
		orderbutton1.setTextColor(Color.BLACK);
		orderbutton2.setTextColor(Color.BLACK);
		orderbutton3.setTextColor(Color.BLACK);
		pounderline1.setBackgroundColor(Color.TRANSPARENT);
		pounderline2.setBackgroundColor(Color.TRANSPARENT);
		pounderline3.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 点击后刷新列表
	 * 
	 * @param view
	 */
	public void clickButton(View view) {
		// Each tab highlights its label and underline and sets psta to 1, 4 or 3. Every case, back
		// included, then reaches the getOrderMsg call after the switch.
		switch (view.getId()) {
		case R.id.backForget:
			finish();
			break;
		case R.id.tv_polist1:
			resetFontColor();
			orderbutton1.setTextColor(getResources().getColor(R.color.buttonred));
			pounderline1.setBackgroundColor(getResources().getColor(R.color.buttonred));
			psta = 1;
			break;
		case R.id.tv_polist2:
			resetFontColor();
			orderbutton2.setTextColor(getResources().getColor(R.color.buttonred));
			pounderline2.setBackgroundColor(getResources().getColor(R.color.buttonred));
			psta = 4;
			break;
		case R.id.tv_polist3:
			resetFontColor();
			orderbutton3.setTextColor(getResources().getColor(R.color.buttonred));
			pounderline3.setBackgroundColor(getResources().getColor(R.color.buttonred));
			psta = 3;
			break;
		}
		getOrderMsg();

	}

	/**
	 * 显示表情图片
	 * 
	 * @param res
	 * @param msg
	 */
	private void showEmoticon(int res, String msg) {
		// Hides the list and puts the given drawable and text in its place.
		payOrderListView.setVisibility(View.GONE);
		ll_emoticon.setVisibility(View.VISIBLE);
		emoticon_image.setImageResource(res);
		emoticon_msg.setText(msg);
	}

	/**
	 * 返回活动时刷新
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Starts the refresh animation, which reloads through onRefreshBegin, so the list is
		// current after returning from another screen.
		ptrFrame.autoRefresh();
	}
}
