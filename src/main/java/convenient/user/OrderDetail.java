/*
 * Shows one service order's details and lets the user cancel it, pick a provider, pay, or confirm
 * that the service is finished. Blocking HTTP calls run one at a time on a worker thread with its
 * own Looper (ChildThread). Short-lived TempThreads post request types to that worker. The worker
 * sends each raw reply back to the UI-thread handler under a result type. Payment is a fixed
 * chain: fetch the pay order number, then fetch the merchant key, then call FyPay.pay, then report
 * rspCode to the server. Fields such as orderID, orderNo, mchnt_key, rspCode and
 * select_provider_id are written on one thread and read on the other.
 */
package convenient.user;

import adapter.UrlContact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fuiou.pay.FyPay;
import com.fuiou.pay.FyPayCallBack;
import com.fuiou.pay.util.EncryptUtils;
import com.jalvera.think.eraire.R;

import convenient.tools.CommonData;
import convenient.tools.DownloadImageTask;
import convenient.tools.HttpUtils;
import convenient.tools.Utils;

import entity.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.BaseDialogFragment;

/**
 * Holds one order for its whole lifetime; the id comes only from the launching intent, and every
 * request and photo URL uses it.
 */
public class OrderDetail extends Activity {
	/**
	 * Read from the intent extras in onCreate; the ChildThread requests and the photo URLs read
	 * this field directly.
	 */
	private long orderID;
	/**
	 * Raw JSON array text taken from "service_provider_list" in the detail reply. It stays empty
	 * until the first reply arrives, so an earlier provider-picker click fails to parse and shows
	 * nothing.
	 */
	private String serviceProviderJson = "";
	/**
	 * Assigned on ChildThread once its Looper exists and null before that. TempThread drops any
	 * request made while it is null, and onDestroy quits its looper.
	 */
	Handler mChildHandler = null;

	/**
	 * JSON array text of the order's "items", refreshed by every showOrderDetail call and rendered
	 * when the service-detail dialog is opened.
	 */
	String serviceDetailItem = "";

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread. Each message is a reply from ChildThread, with the
	 * request kind in "thread_type" and the raw response in "result".
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			int msg_type = data.getInt("thread_type");
			switch (msg_type) {
			case CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL_OK: {
				String result = data.getString("result");
				showOrderDetail(result);
				break;
			}
			case CommonData.HANDLE_MSG_TYPE_UPDATE_SERVICE_PROVIDER_OK: {
				updateServiceProvider();
				break;
			}
			// Pay-status reply: copies "data" into pay_result. A missing key throws JSONException,
			// which leaves pay_result as it was.
			case 23: {
				try {
					JSONObject obj = new JSONObject(data.getString("result"));
					pay_result = obj.getString("data");
					Long.parseLong(obj.getString("order_id"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

			// Pay-order-number reply. Only code 200 continues: "data" is itself JSON text whose
			// "oNo" becomes orderNo, which the pay bundle and getMac both need before FyPay.pay
			// can run.
			case 36: {
				try {
					JSONObject obj = new JSONObject(data.getString("result"));
					if (obj.getInt("code") == 200) {
						String orderData = obj.getString("data");
						JSONObject obj1 = new JSONObject(orderData);
						orderNo = obj1.getString("oNo");
						BaseDialogFragment dialogFragment = new BaseDialogFragment();
						dialogFragment.setTitle("提交成功");
						dialogFragment.setPrompt("订单已提交成功！\n");
						dialogFragment.setOnConfirmClickListener("立即支付",
								new BaseDialogFragment.OnConfirmClickListener() {
									@Override
									public void onConfirmClick(View v) {
										// Requests the merchant key next. orderNo was set just
										// above, so getPay will have both values when the key
										// reply arrives.
										new TempThread(37).start();
									}
								});
						dialogFragment.show(getFragmentManager(), "PayDialog");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

			// Merchant-key reply: "mkey" must be stored before getPay because getMac hashes it. A
			// non-200 code ends the payment chain without any message to the user.
			case 37: {
				try {
					JSONObject obj = new JSONObject(data.getString("result"));
					if (obj.getInt("code") == 200) {
						JSONObject keyJson = new JSONObject(
								obj.getString("data"));
						mchnt_key = keyJson.getString("mkey");
						getPay();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			// Update-pay-status reply: it is only parsed and logged, and nothing on screen
			// changes.
			case 525: {
				try {
					new JSONObject(data.getString("result"));// 将上一个线程里得到的json字符串转换成json对象
					LogUtils.d("FY_PAY_RESULT result = "
							+ data.getString("result"));

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

			default:
				break;
			}
			// Every reply except types 4 and 37 schedules a fresh detail request. So once the
			// first detail arrives, the order is fetched again roughly every 100 ms plus network
			// time, and showOrderDetail keeps re-rendering.
			if (msg_type != 4 && msg_type != 37) {
				TempThread t = new TempThread(CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL);
				t.start();
			}

		};
	};

	/**
	 * One-shot forwarder: it waits, then hands one request type to the ChildThread looper. The
	 * bundle always carries order_id, thread_type and service_provider_id.
	 */
	class TempThread extends Thread {
		private int thread_type;

		public TempThread(int type) {
			thread_type = type;

		}

		public void run() {
			try {
				// The pause gives the ChildThread started in onCreate time to create
				// mChildHandler. If it is still null afterwards, the request is dropped with no
				// retry.
				sleep(100);
				if (mChildHandler != null) {
					// 发送消息到子线程,告诉子线程执行操作
					Message childMsg = handler.obtainMessage();
					Bundle tell_sub_thread_to_run = new Bundle();
					tell_sub_thread_to_run.putLong("order_id", orderID);
					tell_sub_thread_to_run.putInt("thread_type", thread_type);
					tell_sub_thread_to_run.putLong("service_provider_id", select_provider_id);

					// Only the provider-update type changes the bundle. The child's handler for
					// that type reads orderID and select_provider_id straight from the fields
					// rather than from the bundle.
					switch (thread_type) {
					case CommonData.HANDLE_MSG_TYPE_UPDATE_SERVICE_PROVIDER: {
						tell_sub_thread_to_run.putLong("order_id",
								select_provider_id);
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
	};

	/**
	 * Worker thread with its own message queue, so requests run one after another in arrival
	 * order. Each case posts to one endpoint and sends the unparsed reply to the UI handler under
	 * a matching result type.
	 */
	class ChildThread extends Thread {
		public void run() {
			setName("ChildThread");
			// prepare must come before new Handler() on this thread, because the Handler binds to
			// the current thread's Looper and a thread without one cannot create it.
			Looper.prepare();
			mChildHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					Bundle data = msg.getData();
					int sub_thread_type = data.getInt("thread_type");

					// Request types 22, 36, 37 and 525 are plain numbers and answer with 23, 36,
					// 37 and 525. The rest use CommonData constants with _OK counterparts.
					switch (sub_thread_type) {
					case CommonData.HANDLE_MSG_TYPE_CANCEL_ORDER: {
						// 取消订单
						try {
							long order_id = data.getLong("order_id");
							long service_provider_id = data
									.getLong("service_provider_id");
							Map<String, String> params = new HashMap<String, String>();
							params.put("orderID", "" + order_id);
							params.put("serviceProviderID", ""
									+ service_provider_id);

							LogUtils.d("key= orderID value=" + order_id);
							LogUtils.d("key= serviceProviderID value="
									+ service_provider_id);
							// The blocking POST runs here, off the UI thread. The response string
							// is passed on untouched, and the UI side decides what it means.
							String response_str = HttpUtils.sendPostMsg(params,
									"/order/cancelOrder");
							Message toUIThreadMsg = handler.obtainMessage(); // 建立一个消息传送到主线程
							Bundle to_ui_thread_data = new Bundle();
							to_ui_thread_data.putLong("order_id", order_id);
							to_ui_thread_data.putInt("thread_type", CommonData.HANDLE_MSG_TYPE_CANCEL_ORDER_OK);
							to_ui_thread_data.putString("result",
									response_str);
							toUIThreadMsg.setData(to_ui_thread_data);
							handler.sendMessage(toUIThreadMsg);
							// Holds this worker for 100 ms after replying, before it takes the
							// next queued request.
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					}
					// Order-detail fetch. Its _OK reply drives showOrderDetail and, through the
					// handler's trailing check, the next fetch.
					case CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL: {
						try {
							long order_id = data.getLong("order_id");
							Map<String, String> params = new HashMap<String, String>();
							params.put("orderID", "" + order_id);
							LogUtils.d("orderID= " + order_id);
							String response_str = HttpUtils.sendPostMsg(params,
									"/order/getOrderDetail");
							LogUtils.d("订单详情 response_str= " + response_str);

							Message toUIThreadMsg = handler.obtainMessage(); // 建立一个消息传送到主线程
							Bundle to_ui_thread_data = new Bundle();
							to_ui_thread_data.putLong("order_id", order_id);
							to_ui_thread_data.putInt("thread_type", CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL_OK);
							to_ui_thread_data.putString("result",
									response_str);
							toUIThreadMsg.setData(to_ui_thread_data);
							handler.sendMessage(toUIThreadMsg);
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					}
					// Provider update. The UI side answers any reply by showing
					// select_provider_name, without looking at the response content.
					case CommonData.HANDLE_MSG_TYPE_UPDATE_SERVICE_PROVIDER: {
						try {
							// 选择服务商
							Map<String, String> params = new HashMap<String, String>();
							params.put("orderID", "" + orderID);
							params.put("serviceProviderID", ""
									+ select_provider_id);
							String response_str = HttpUtils.sendPostMsg(params,
									"/order/updateServiceProvider");
							Message toUIThreadMsg = handler.obtainMessage(); // 建立一个消息传送到主线程
							Bundle to_ui_thread_data = new Bundle();
							to_ui_thread_data.putLong("order_id", orderID);
							to_ui_thread_data.putInt("thread_type", CommonData.HANDLE_MSG_TYPE_UPDATE_SERVICE_PROVIDER_OK);
							to_ui_thread_data.putString("result",
									response_str);
							toUIThreadMsg.setData(to_ui_thread_data);
							handler.sendMessage(toUIThreadMsg);
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					}
					// Marks the finished service as checked on the server. The reply only triggers
					// the handler's usual detail refresh.
					case CommonData.HANDLE_MSG_TYPE_SERVICE_FINISH_CHECK: {
						try {
							// 服务完成审查成功
							long order_id = data.getLong("order_id");
							Map<String, String> params = new HashMap<String, String>();
							params.put("orderID", "" + order_id);
							String response_str = HttpUtils.sendPostMsg(params,
									"/order/serviceFinishCheckOK");
							Message toUIThreadMsg = handler.obtainMessage(); // 建立一个消息传送到主线程
							Bundle to_ui_thread_data = new Bundle();
							to_ui_thread_data.putLong("order_id", order_id);
							to_ui_thread_data.putInt("thread_type", CommonData.HANDLE_MSG_TYPE_SERVICE_FINISH_CHECK_OK);
							to_ui_thread_data.putString("result",
									response_str);
							toUIThreadMsg.setData(to_ui_thread_data);
							handler.sendMessage(toUIThreadMsg);
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					}
					// Reply goes out as type 23, which fills pay_result.
					case 22: {
						try {
							// 获取订单支付状态
							long order_id = data.getLong("order_id");
							Map<String, String> params = new HashMap<String, String>();
							params.put("orderID", "" + order_id);
							String response_str = HttpUtils.sendPostMsg(params,
									"/order/getOrderPayResult");
							Message toUIThreadMsg = handler.obtainMessage(); // 建立一个消息传送到主线程
							Bundle to_ui_thread_data = new Bundle();
							to_ui_thread_data.putLong("order_id", order_id);
							to_ui_thread_data.putInt("thread_type", 23);
							to_ui_thread_data.putString("result",
									response_str);
							toUIThreadMsg.setData(to_ui_thread_data);
							handler.sendMessage(toUIThreadMsg);
							sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					}

					// Sends orid as the current orderID and pmid as "0". The reply carries no
					// order_id; the UI side reads oNo out of it.
					case 36: {
						try {
							// 获取流水号
							Map<String, String> params = new HashMap<String, String>();
							params.put("orid", orderID + "");
							params.put("pmid", 0 + "");
							String response_str = HttpUtils.sendPostMsg(params,
									"/app_and/appGetPayOrderNo");
							LogUtils.d("orderId = " + orderID);
							LogUtils.d("GET_ORDER_NUM response = "
									+ response_str);
							Message toUIThreadMsg = handler.obtainMessage(); // 建立一个消息传送到主线程
							Bundle to_ui_thread_data = new Bundle();
							to_ui_thread_data.putInt("thread_type", 36);
							to_ui_thread_data.putString("result",
									response_str);
							toUIThreadMsg.setData(to_ui_thread_data);
							handler.sendMessage(toUIThreadMsg);
							// A shorter 10 ms pause than the order requests, because this step is
							// part of the interactive payment chain.
							sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					}

					// Key fetch. It has no sleep, so it needs no InterruptedException handler.
					case 37: {
						// 获取支付唯一key,等同于fy商户key
						Map<String, String> params = new HashMap<String, String>();
						// Keyed by UrlContact.getLogid(), not by the order id.
						params.put("oid", UrlContact.getLogid());
						String response_str = HttpUtils.sendPostMsg(params,
								"/app_and/appGetMchntKey");
						// the response carries the merchant key, so it is not logged
						LogUtils.d("GET_PAYMENT_KEY response received");
						Message toUIThreadMsg = handler.obtainMessage(); // 建立一个消息传送到主线程
						Bundle to_ui_thread_data = new Bundle();
						to_ui_thread_data.putInt("thread_type", 37);
						to_ui_thread_data.putString("result", response_str);
						toUIThreadMsg.setData(to_ui_thread_data);
						handler.sendMessage(toUIThreadMsg);
						break;
					}

					// Reads orderNo and rspCode, which the UI thread set earlier. This request is
					// only started from the FyPay callback, after both exist.
					case 525: {
						// 更新支付状态
						try {
							HashMap<String, String> params_pay = new HashMap<String, String>();
							params_pay.put("odno", orderNo);
							params_pay.put("res", rspCode);
							String response_str_pay = HttpUtils.sendPostMsg(
									params_pay, "/app_and/updatePayStatusByOrderNo");
							LogUtils.d("FY_PAY_RESULT=" + response_str_pay);
							Message toUIThreadMsg_pay = handler.obtainMessage(); // 建立一个消息传送到主线程
							Bundle to_ui_thread_data_pay = new Bundle();
							to_ui_thread_data_pay.putInt("thread_type", 525);
							to_ui_thread_data_pay.putString("result",
									response_str_pay);
							toUIThreadMsg_pay.setData(to_ui_thread_data_pay);
							handler.sendMessage(toUIThreadMsg_pay);
							sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						break;
					}

					default:
						break;
					}

				}
			};
			// Blocks here handling requests until onDestroy quits this looper.
			Looper.loop();
		}
	};

	/**
	 * Set by clickOnServiceProvider on the UI thread and read by TempThread and ChildThread. It is
	 * 0 until a provider is chosen.
	 */
	long select_provider_id;
	String select_provider_name;
	/**
	 * Shows the chosen name after the server answers the provider update. The server's reply is
	 * not parsed here.
	 */
	private void updateServiceProvider() {
		TextView v = (TextView) (this
				.findViewById(R.id.order_detail_service_provider));
		v.setText(select_provider_name);
	}

	/**
	 * Attached only while the order is in "select_service_provider". It builds the picker from the
	 * provider list stored by the last showOrderDetail call.
	 */
	View.OnClickListener clickToShowOrderList = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			JSONArray serviceProviderJsonArray = null;

			try {
				// A parse failure leaves the array null, so no dialog opens.
				serviceProviderJsonArray = new JSONArray(serviceProviderJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (serviceProviderJsonArray != null) {
				int count = serviceProviderJsonArray.length();
				final String[] items = new String[count];
				for (int index = 0; index < count; index++) {

					try {
						serviceProviderJsonArray.get(index);
						JSONObject obj = serviceProviderJsonArray
								.getJSONObject(index);
						// An entry missing "serviceProviderName" leaves a null label at that index
						// but keeps the indexes aligned with the array.
						items[index] = obj.getString("serviceProviderName");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						OrderDetail.this, R.style.dialog);

				// The first entry is preselected. Because labels were built in array order, the
				// tapped index points to the same provider in serviceProviderJson.
				builder.setSingleChoiceItems(items, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int index) {
								clickOnServiceProvider(index);
								dialog.dismiss();
							}
						});

				AlertDialog dialogOrderList = builder.create();
				dialogOrderList.show();
			}
		}
	};

	/**
	 * Parses the list again and reads the provider at the tapped index. It stores the id and name
	 * for the update request and the later label refresh. A non-numeric "serviceProviderID" throws
	 * NumberFormatException, which this catch does not handle.
	 */
	private void clickOnServiceProvider(int index) {

		JSONArray serviceProviderJsonArray = null;
		try {
			serviceProviderJsonArray = new JSONArray(serviceProviderJson);
			JSONObject selected_item = serviceProviderJsonArray
					.getJSONObject(index);
			select_provider_id = Long.parseLong(selected_item
					.getString("serviceProviderID"));
			select_provider_name = selected_item
					.getString("serviceProviderName");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The update starts whenever the array itself parsed. If reading the entry failed, the
		// previously stored id and name are used.
		if (serviceProviderJsonArray != null) {
			new TempThread(CommonData.HANDLE_MSG_TYPE_UPDATE_SERVICE_PROVIDER).start();
		}
	}

	/**
	 * Asks for confirmation first; only the confirm button sends the cancel request, and the
	 * cancel button's listener adds nothing.
	 */
	View.OnClickListener clickToCancelOrder = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			BaseDialogFragment dialogFragment = new BaseDialogFragment();
			dialogFragment.setTitle("系统提示");
			dialogFragment.setPrompt("您确定要取消此订单吗？");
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
							new TempThread(CommonData.HANDLE_MSG_TYPE_CANCEL_ORDER).start();
						}
					});
			dialogFragment.show(getFragmentManager(), "Dialog");
		};
	};

	/**
	 * Cancel is offered only in the four early statuses, before service starts. A null status
	 * gives false because equals is called on the literals.
	 */
	private boolean orderCanCancel(String status) {
		if ("wait_to_selected".equals(status)
				|| "select_service_provider".equals(status)
				|| "wait_price".equals(status) || "wait_pay".equals(status)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Both are replaced each time the service-detail dialog opens. The close button reads dlg, so
	 * it always dismisses the latest dialog.
	 */
	private View serviceDetailView = null;
	Dialog dlg = null;

	

	/**
	 * For each item it appends a row of name, unit price, quantity and line total, then a row of
	 * up to four photos, then a separator. At the end it writes the grand total. parentView must
	 * contain the content layout and the total-price view.
	 */
	public void showServiceDetailContentLinearLayout(View parentView,
			String items) {

		LinearLayout service_detail_dialog_contentLayout = (LinearLayout) parentView
				.findViewById(R.id.user_service_detail_dialog_content);
		LinearLayout.LayoutParams blankParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		View titleBlankView = new View(this);
		titleBlankView.setLayoutParams(blankParams);
		titleBlankView.setBackgroundColor(Color.rgb(99, 99, 99));

		LinearLayout.LayoutParams titleItemLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		titleItemLayoutParams.weight = 1.0f;

		LinearLayout.LayoutParams serviceDetailContentRowLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		serviceDetailContentRowLayoutParams.setMargins(0, 20, 0, 0);

		LinearLayout.LayoutParams contentItemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		contentItemParams.weight = 1.0f;

		LinearLayout.LayoutParams photosLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams contentItemBlankParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 3);
		contentItemBlankParams.setMargins(0, 15, 0, 0);

		// Fixed 150×150 px boxes with equal weight, so the four photo slots share the row width
		// evenly.
		LinearLayout.LayoutParams imagesParams = new LinearLayout.LayoutParams(
				150, 150);
		imagesParams.weight = 1.0f;

		final Resources res = this.getResources();
		res.getDrawable(R.drawable.add_row);

		// A null or empty list appends nothing, and the total view keeps its layout text.
		if (items != null && !"".equals(items)) {

			try {
				JSONArray item_list = new JSONArray(items);
				int count = item_list.length();

				float allTotalPrice = 0.f;

				for (int i = 0; i < count; i++) {
					JSONObject obj = item_list.getJSONObject(i);
					String name = obj.getString("name");
					// Prices and quantities arrive as strings. A non-numeric value throws
					// NumberFormatException, which the JSONException catch does not handle.
					float onePrice = Float.parseFloat(obj.getString("onePrice"));
					int number = Integer.parseInt(obj.getString("number"));

					// Example: onePrice "12.5" with number "2" gives 25.0 for the row. Rows of
					// 25.0 and 10.0 give a total shown as "35.0".
					float totalPrice = onePrice * number;
					allTotalPrice += totalPrice;
					LinearLayout serviceDetailContentRowLayout = new LinearLayout(
							this);
					serviceDetailContentRowLayout
							.setLayoutParams(serviceDetailContentRowLayoutParams);

					serviceDetailContentRowLayout
							.setOrientation(LinearLayout.HORIZONTAL);

					Map<String, View> oneItem = new HashMap<String, View>();
					TextView contentNameEditText = new TextView(this);
					contentNameEditText.setLayoutParams(contentItemParams);
					contentNameEditText.setTextSize(14);

					contentNameEditText.setGravity(Gravity.CENTER);
					contentNameEditText
							.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
					contentNameEditText.setText("" + name);

					oneItem.put("contentNameEditText", contentNameEditText);

					TextView contentOnePriceEditText = new TextView(this);
					contentOnePriceEditText.setLayoutParams(contentItemParams);
					contentOnePriceEditText.setTextSize(14);

					contentOnePriceEditText.setGravity(Gravity.CENTER);
					contentOnePriceEditText.setText("" + onePrice);

					oneItem.put("contentOnePriceEditText",
							contentOnePriceEditText);

					TextView contentNumberEditText = new TextView(this);
					contentNumberEditText.setLayoutParams(contentItemParams);
					contentNumberEditText.setTextSize(14);

					contentNumberEditText.setGravity(Gravity.CENTER);
					contentNumberEditText.setText("" + number);

					oneItem.put("contentNumberEditText", contentNumberEditText);

					TextView contentTotalPriceValueEditText = new TextView(this);
					contentTotalPriceValueEditText
							.setLayoutParams(contentItemParams);
					contentTotalPriceValueEditText.setTextSize(14);
					contentTotalPriceValueEditText.setGravity(Gravity.CENTER);
					contentTotalPriceValueEditText.setText("" + totalPrice);

					oneItem.put("contentTotalPriceValueEditText",
							contentTotalPriceValueEditText);

					serviceDetailContentRowLayout
							.addView(contentNameEditText);
					serviceDetailContentRowLayout
							.addView(contentOnePriceEditText);
					serviceDetailContentRowLayout
							.addView(contentNumberEditText);
					serviceDetailContentRowLayout
							.addView(contentTotalPriceValueEditText);
					service_detail_dialog_contentLayout
							.addView(serviceDetailContentRowLayout);

					// 显示照片信息
					LinearLayout photosLinearLayout = new LinearLayout(this);
					photosLinearLayout.setLayoutParams(photosLayoutParams);
					photosLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
					ImageView photoImageView_0 = new ImageView(this);
					photoImageView_0.setLayoutParams(imagesParams);
					photoImageView_0.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

					ImageView photoImageView_1 = new ImageView(this);
					photoImageView_1.setLayoutParams(imagesParams);
					photoImageView_1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

					ImageView photoImageView_2 = new ImageView(this);
					photoImageView_2.setLayoutParams(imagesParams);
					photoImageView_2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

					ImageView photoImageView_3 = new ImageView(this);
					photoImageView_3.setLayoutParams(imagesParams);
					photoImageView_3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

					String pic_0_file_name = "";
					String pic_1_file_name = "";
					String pic_2_file_name = "";
					String pic_3_file_name = "";

					// Each of the four photo keys is optional, and a missing key keeps its slot's
					// name empty.
					if (obj.has("pic_0")) {
						pic_0_file_name = obj.getString("pic_0");
					}

					if (obj.has("pic_1")) {
						pic_1_file_name = obj.getString("pic_1");
					}

					if (obj.has("pic_2")) {
						pic_2_file_name = obj.getString("pic_2");
					}

					if (obj.has("pic_3")) {
						pic_3_file_name = obj.getString("pic_3");
					}

					// Downloads start only for non-empty names. Empty slots are still added below,
					// so a row always has four columns. The URL combines HttpUtils.PATH, the
					// upload folder, orderID and the file name.
					if (pic_0_file_name != null
							&& !"".equals(pic_0_file_name)) {
						new DownloadImageTask(photoImageView_0)
								.execute(HttpUtils.PATH + "/upload/order/"
										+ "/" + orderID + "/" + pic_0_file_name);
					}

					if (pic_1_file_name != null
							&& !"".equals(pic_1_file_name)) {
						new DownloadImageTask(photoImageView_1)
								.execute(HttpUtils.PATH + "/upload/order/"
										+ "/" + orderID + "/" + pic_1_file_name);
					}

					if (pic_2_file_name != null
							&& !"".equals(pic_2_file_name)) {
						new DownloadImageTask(photoImageView_2)
								.execute(HttpUtils.PATH + "/upload/order/"
										+ "/" + orderID + "/" + pic_2_file_name);
					}

					if (pic_3_file_name != null
							&& !"".equals(pic_3_file_name)) {
						new DownloadImageTask(photoImageView_3)
								.execute(HttpUtils.PATH + "/upload/order/"
										+ "/" + orderID + "/" + pic_3_file_name);
					}

					photosLinearLayout.addView(photoImageView_0);
					photosLinearLayout.addView(photoImageView_1);
					photosLinearLayout.addView(photoImageView_2);
					photosLinearLayout.addView(photoImageView_3);
					service_detail_dialog_contentLayout
							.addView(photosLinearLayout);

					// A 3 px light separator with a 15 px top margin closes each item block.
					View contentItemBlankView = new View(this);
					contentItemBlankView
							.setLayoutParams(contentItemBlankParams);
					contentItemBlankView.setBackgroundColor(Color.rgb(238, 238,
							238));
					service_detail_dialog_contentLayout
							.addView(contentItemBlankView);
				}

				// Written only after every item rendered. A JSONException partway through keeps
				// the rows already added and leaves the total unset.
				TextView total_price_text_view = (TextView) parentView
						.findViewById(R.id.user_service_detail_all_total_price);
				total_price_text_view.setText("" + allTotalPrice);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

String orderNo;
String pay_result;
	/**
	 * Builds a fresh view and dialog on every open, so rows from an earlier open never pile up in
	 * the same layout.
	 */
	private void clickToShowServiceDetailContentList() {
		serviceDetailView = LayoutInflater.from(this).inflate(
				R.layout.activity_service_detail_dialog, null);
		dlg = new Dialog(this, R.style.Theme_Transparent);

		showServiceDetailContentLinearLayout(serviceDetailView, serviceDetailItem);

		Button order_detail_dialog_cancel_btn = (Button) serviceDetailView
				.findViewById(R.id.user_service_detail_cdialog_cancel_btn);
		order_detail_dialog_cancel_btn
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});

		// The inflated view fills the transparent-themed dialog.
		dlg.addContentView(serviceDetailView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		dlg.show();
	}

	/**
	 * Set on the UI thread by the key reply. getMac hashes it together with orderNo.
	 */
	String mchnt_key;
	String rspCode; // fy 支付 结果

	/**
	 * Hands orderNo, the logged-in phone and the MAC to FyPay.pay. The result arrives in
	 * onPayComplete, so this method returns before payment ends.
	 */
	private void getPay() {
		// 测试环境
		FyPay.setDev(true);
		Bundle bundle = new Bundle();
		bundle.putString("orderNo", orderNo);// 订单号
		bundle.putString("mobileNo", UrlContact.getLogPhone());
		bundle.putString("mac", getMac());// 参数的MAC值
		FyPay.pay(this, bundle, new FyPayCallBack() {
			@Override
			public void onPayComplete(String rspCode, String rspDesc,
					Bundle arg2) {
				Log.e("PayUtil", "rspCode===" + rspCode);// 返回码
				Log.e("PayUtil", "rspDesc===" + rspDesc);// 返回描述
				Log.i("PayUtil", "arg2=====" + arg2);// Bundle相应的结果

				LogUtils.d("arg0=" + rspCode);// 返回码
				// The parameter shadows the field, so OrderDetail.this is needed. The stored code
				// is then sent to the server by request type 525.
				OrderDetail.this.rspCode = rspCode;
				TempThread t = new TempThread(525);
				t.start();
			}

		});

	}

	/**
	 * MD5 of "|" + orderNo + "|" + mchnt_key, lowercased. For orderNo "A1" and key "K" the input
	 * is "|A1|K". Both fields must be set first, or the text "null" is hashed.
	 */
	private String getMac() {
		String mac = EncryptUtils
				.md5Encrypt("|" + orderNo + "|" + mchnt_key).toLowerCase();
		return mac;
	}

	/**
	 * Renders one detail reply and is called again on every poll. Every key read with getString is
	 * required; a missing one throws JSONException and leaves the remaining views as they were. It
	 * also stores the item and provider lists for the dialogs.
	 */
	public void showOrderDetail(String result) {

		try {
			JSONObject obj = new JSONObject(result);

			String order_status = obj.getString("order_status");
			String service_provider = obj.getString("service_provider");
			String create_time = obj.getString("create_time");
			String deal_price = obj.getString("deal_price");
			String user_name = obj.getString("user_name");
			String order_type = obj.getString("order_type");
			String service_address = obj.getString("service_address");
			String order_remark = obj.getString("order_remark");
			String user_phone = obj.getString("user_phone");

			String service_phone = "";
			if (obj.has("service_phone")) {
				service_phone = obj.getString("service_phone");
			}

			serviceDetailItem = obj.getString("items");
			serviceProviderJson = obj.getString("service_provider_list");

			TextView order_create_time_view = (TextView) findViewById(R.id.order_detail_order_create_time);
			order_create_time_view.setText(create_time);

			TextView order_service_provider_view = (TextView) (findViewById(R.id.order_detail_service_provider));
			order_service_provider_view.setText(service_provider);

			TextView order_detail_order_user_phone = (TextView) findViewById(R.id.order_detail_order_user_phone);
			order_detail_order_user_phone.setText(user_phone);

			
			
			TextView order_service_phone_view = (TextView) (findViewById(R.id.order_detail_service_phone));
			// The phone line is shown only when a number exists; otherwise it keeps its layout
			// visibility. The dial listener is attached either way.
			if (service_phone != null && !"".equals(service_phone)) {
				order_service_phone_view.setVisibility(View.VISIBLE);
				order_service_phone_view.setText("电话：" + service_phone);
			}


			final String finalService_phone = service_phone;
			order_service_phone_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseDialogFragment dialogFragment = new BaseDialogFragment();
					dialogFragment.setTitle("拨打电话：");
					dialogFragment.setPrompt(""+ finalService_phone);
					dialogFragment.setOnConfirmClickListener("确定",
							new BaseDialogFragment.OnConfirmClickListener() {
								@Override
								public void onConfirmClick(View v) {
									Intent intent = new Intent(
											Intent.ACTION_DIAL, Uri.parse("tel:"
											+ finalService_phone));
									startActivity(intent);
								}
							});
					dialogFragment.show(getFragmentManager(), "Dialog");
				}
			});

			TextView order_creater_view = (TextView) (findViewById(R.id.order_detail_order_creater));
			order_creater_view.setText(user_name);

			TextView order_type_view = (TextView) (findViewById(R.id.order_detail_order_type));
			order_type_view.setText(order_type);

			TextView order_service_address_view = (TextView) (findViewById(R.id.order_detail_order_address));
			order_service_address_view.setText(service_address);

			TextView order_remark_view = (TextView) (findViewById(R.id.order_detail_order_remark));
			order_remark_view.setText(order_remark);

			TextView order_price_view = (TextView) (findViewById(R.id.order_detail_price));
			order_price_view.setText(deal_price);

			ImageView qiangdanImageView = (ImageView) (findViewById(R.id.order_status_imageview_qiangdan));
			ImageView xuanzefuwushangImageView = (ImageView) (findViewById(R.id.order_status_imageview_xuanzefuwushang));
			ImageView dengdaibaojiaImageView = (ImageView) (findViewById(R.id.order_status_imageview_dengdaibaojia));
			ImageView jiageImageView = (ImageView) (findViewById(R.id.order_status_imageview_jiage));
			ImageView yifukuanImageView = (ImageView) (findViewById(R.id.order_status_imageview_yifukuan));
			ImageView fuwuzhongImageView = (ImageView) (findViewById(R.id.order_status_imageview_fuwuzhong));
			ImageView dingdanguanbiImageView = (ImageView) (findViewById(R.id.order_status_imageview_dingdanguanbi));
			ImageView fuwuwanchengImageView = (ImageView) (findViewById(R.id.order_status_imageview_fuwuwancheng));

			View qiangdanView = findViewById(R.id.order_status_view_qiangdan);
			View xuanzefuwushangView = findViewById(R.id.order_status_view_xuanzefuwushang);
			View dengdaibaojiaView = findViewById(R.id.order_status_view_dengdaibaojia);
			View jiageView = findViewById(R.id.order_status_view_jiage);
			View yifukuanView = findViewById(R.id.order_status_view_yifukuan);
			View fuwuzhongView = findViewById(R.id.order_status_view_fuwuzhong);
			View fuwuwanchengView = findViewById(R.id.order_status_view_fuwuwancheng);

			// Action buttons are hidden on every render and only the current status shows one
			// again, so a button from an earlier status does not linger after polling updates it.
			TextView select_btn = (TextView) (findViewById(R.id.order_detail_select_service_provider_btn));
			select_btn.setVisibility(View.INVISIBLE);
			select_btn.setClickable(true);

			TextView to_pay_btn = (TextView) (findViewById(R.id.order_detail_to_pay_btn));
			to_pay_btn.setVisibility(View.INVISIBLE);
			to_pay_btn.setClickable(true);

			TextView fuwuwanchengCheckBtn = (TextView) findViewById(R.id.order_status_fuwuwancheng_btn);
			fuwuwanchengCheckBtn.setVisibility(View.INVISIBLE);
			fuwuwanchengCheckBtn.setClickable(true);

			TextView service_detail_dialog_btn = (TextView) (findViewById(R.id.order_show_service_detail_content_list_btn));
			service_detail_dialog_btn.setVisibility(View.VISIBLE);
			service_detail_dialog_btn.setClickable(true);
			service_detail_dialog_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickToShowServiceDetailContentList();
				}
			});

			final Resources res = this.getResources();
			final Drawable active = res.getDrawable(R.drawable.order_status_point_active);
			final Drawable cancelOrderDraw = res.getDrawable(R.drawable.order_cancel_btn_active);
			final Drawable cannotCancelOrderDraw = res.getDrawable(R.drawable.order_cancel_btn_inactive);

			// Cancel starts inactive on every render; only statuses accepted by orderCanCancel
			// switch it on.
			ImageView orderDetailCancelOrder = (ImageView) (findViewById(R.id.order_status_cancel_order_btn));
			orderDetailCancelOrder.setImageDrawable(cannotCancelOrderDraw);
			orderDetailCancelOrder.setClickable(false);

			if (orderCanCancel(order_status)) {
				orderDetailCancelOrder.setImageDrawable(cancelOrderDraw);
				orderDetailCancelOrder.setClickable(true);

				orderDetailCancelOrder.setOnClickListener(clickToCancelOrder);
			}

			// Statuses form a sequence, and each lights all indicators up to its own. For example,
			// "wait_price" lights the first three points. An unrecognised status lights none.
			if ("wait_to_selected".equals(order_status)) {
				qiangdanImageView.setImageDrawable(active);
				qiangdanView.setBackgroundColor(Color.rgb(255, 0, 0));

			} else if ("select_service_provider".equals(order_status)) {
				qiangdanImageView.setImageDrawable(active);
				qiangdanView.setBackgroundColor(Color.rgb(255, 0, 0));

				xuanzefuwushangImageView.setImageDrawable(active);
				xuanzefuwushangView.setBackgroundColor(Color.rgb(255, 0, 0));

				// The provider picker is reachable only in this status.
				select_btn.setVisibility(View.VISIBLE);
				select_btn.setOnClickListener(clickToShowOrderList);
			} else if ("wait_price".equals(order_status)) {
				qiangdanImageView.setImageDrawable(active);
				qiangdanView.setBackgroundColor(Color.rgb(255, 0, 0));

				xuanzefuwushangImageView.setImageDrawable(active);
				xuanzefuwushangView.setBackgroundColor(Color.rgb(255, 0, 0));

				dengdaibaojiaImageView.setImageDrawable(active);
				dengdaibaojiaView.setBackgroundColor(Color.rgb(255, 0, 0));

			} else if ("wait_pay".equals(order_status)) {
				qiangdanImageView.setImageDrawable(active);
				qiangdanView.setBackgroundColor(Color.rgb(255, 0, 0));

				xuanzefuwushangImageView.setImageDrawable(active);
				xuanzefuwushangView.setBackgroundColor(Color.rgb(255, 0, 0));

				dengdaibaojiaImageView.setImageDrawable(active);
				dengdaibaojiaView.setBackgroundColor(Color.rgb(255, 0, 0));

				jiageImageView.setImageDrawable(active);
				jiageView.setBackgroundColor(Color.rgb(255, 0, 0));

				// Starts the payment chain: pay order number, confirm dialog, merchant key, then
				// FyPay.
				to_pay_btn.setVisibility(View.VISIBLE);
				to_pay_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new TempThread(36).start();
					}
				});

			} else if ("wait_service_finish".equals(order_status)) {
				qiangdanImageView.setImageDrawable(active);
				qiangdanView.setBackgroundColor(Color.rgb(255, 0, 0));

				xuanzefuwushangImageView.setImageDrawable(active);
				xuanzefuwushangView.setBackgroundColor(Color.rgb(255, 0, 0));

				dengdaibaojiaImageView.setImageDrawable(active);
				dengdaibaojiaView.setBackgroundColor(Color.rgb(255, 0, 0));

				jiageImageView.setImageDrawable(active);
				jiageView.setBackgroundColor(Color.rgb(255, 0, 0));

				yifukuanImageView.setImageDrawable(active);
				yifukuanView.setBackgroundColor(Color.rgb(255, 0, 0));

			} else if ("wait_service_finish_check".equals(order_status)) {
				qiangdanImageView.setImageDrawable(active);
				qiangdanView.setBackgroundColor(Color.rgb(255, 0, 0));

				xuanzefuwushangImageView.setImageDrawable(active);
				xuanzefuwushangView.setBackgroundColor(Color.rgb(255, 0, 0));

				dengdaibaojiaImageView.setImageDrawable(active);
				dengdaibaojiaView.setBackgroundColor(Color.rgb(255, 0, 0));

				jiageImageView.setImageDrawable(active);
				jiageView.setBackgroundColor(Color.rgb(255, 0, 0));

				yifukuanImageView.setImageDrawable(active);
				yifukuanView.setBackgroundColor(Color.rgb(255, 0, 0));

				fuwuzhongImageView.setImageDrawable(active);
				fuwuzhongView.setBackgroundColor(Color.rgb(255, 0, 0));

				fuwuwanchengImageView.setImageDrawable(active);
				fuwuwanchengView.setBackgroundColor(Color.rgb(255, 0, 0));

				// Only in this status can the user confirm the service is finished, which sends
				// the finish-check request.
				fuwuwanchengCheckBtn.setClickable(true);
				fuwuwanchengCheckBtn.setVisibility(View.VISIBLE);
				fuwuwanchengCheckBtn
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								TempThread t = new TempThread(CommonData.HANDLE_MSG_TYPE_SERVICE_FINISH_CHECK);
								t.start();
							}
						});
			} else if ("wait_close".equals(order_status)) {

				qiangdanImageView.setImageDrawable(active);
				qiangdanView.setBackgroundColor(Color.rgb(255, 0, 0));

				xuanzefuwushangImageView.setImageDrawable(active);
				xuanzefuwushangView.setBackgroundColor(Color.rgb(255, 0, 0));

				dengdaibaojiaImageView.setImageDrawable(active);
				dengdaibaojiaView.setBackgroundColor(Color.rgb(255, 0, 0));

				jiageImageView.setImageDrawable(active);
				jiageView.setBackgroundColor(Color.rgb(255, 0, 0));

				yifukuanImageView.setImageDrawable(active);
				yifukuanView.setBackgroundColor(Color.rgb(255, 0, 0));

				fuwuzhongImageView.setImageDrawable(active);
				fuwuzhongView.setBackgroundColor(Color.rgb(255, 0, 0));

			} else if ("order_close".equals(order_status)) {
				// A closed order lights every point, and it is the only status that sets the
				// closed icon.
				qiangdanImageView.setImageDrawable(active);
				qiangdanView.setBackgroundColor(Color.rgb(255, 0, 0));

				xuanzefuwushangImageView.setImageDrawable(active);
				xuanzefuwushangView.setBackgroundColor(Color.rgb(255, 0, 0));

				dengdaibaojiaImageView.setImageDrawable(active);
				dengdaibaojiaView.setBackgroundColor(Color.rgb(255, 0, 0));

				jiageImageView.setImageDrawable(active);
				jiageView.setBackgroundColor(Color.rgb(255, 0, 0));

				yifukuanImageView.setImageDrawable(active);
				yifukuanView.setBackgroundColor(Color.rgb(255, 0, 0));

				fuwuzhongImageView.setImageDrawable(active);
				fuwuzhongView.setBackgroundColor(Color.rgb(255, 0, 0));

				fuwuwanchengImageView.setImageDrawable(active);
				fuwuwanchengView.setBackgroundColor(Color.rgb(255, 0, 0));

				dingdanguanbiImageView.setImageDrawable(active);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Startup order matters: the layout must exist before any reply reaches showOrderDetail, and
	 * the worker thread must start before the first request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// The launching intent must carry extras. A missing "order_id" reads as 0.
		orderID = intent.getExtras().getLong("order_id");

		Utils.initFrame(this, "订单详情", R.layout.activity_order_detail);
		ImageView back_img = (ImageView) findViewById(R.id.frame_back);
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView orderIndex = (TextView) (findViewById(R.id.order_detail_order_index));
		orderIndex.setText("" + (orderID));

		// Started before the first TempThread, whose 100 ms pause normally lets mChildHandler be
		// created in time.
		ChildThread c = new ChildThread();
		c.start();

		// 显示订单信息
		TempThread t = new TempThread(CommonData.HANDLE_MSG_TYPE_GET_ORDER_DETAIL);
		t.start();
	}

	/**
	 * The settings item is consumed without any action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back closes this screen directly.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Quitting the worker looper ends ChildThread's loop. After that, requests sent to
	 * mChildHandler are not handled.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mChildHandler != null) {
			mChildHandler.getLooper().quit();
		}
	}
}
