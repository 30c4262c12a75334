/*
 * Builds an order confirmation screen: onCreate posts the jv extra from the launching intent, and
 * the handler parses the reply into a MarketOrder that initData shows as the address block,
 * payment and delivery labels, total and goods list. The user can replace the address, payment and
 * delivery through three child activities, whose results are written back into marketOrder and the
 * paymentId and disId fields. Committing turns every goods line into a JSON object that carries
 * the shared address and choices, then posts the array. The shared handler then shows a
 * confirmation dialog and, depending on paymentId, closes the screen, calls WXPay, or fetches a
 * key for PayUtil.
 */
package com.jalvera.think.supermarket.activity;

import adapter.CommonAdapter;
import adapter.UrlContact;
import adapter.ViewHolder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvera.think.eraire.R;
import com.jalvera.think.eraire.wxapi.WXPay;

import db.SuperMarketDBManager;

import entity.GetMacAddress;
import entity.OkHttpUtils;
import entity.PayUtil;
import entity.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.DelAddress;
import model.MarketOrder;
import model.Pjson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.BaseDialogFragment;
import view.ListViewForScrollView;
import view.Topbar;
import view.TopbarClickListener;

public class MarketOrderActivity extends Activity
{
	private TextView txtName, txtPhone, txtType, txtProvince, txtCity,
			txtDistrict, txtComplete, txtPrompt;
	private TextView txtPayment, txtDistribution, total;
	private ListViewForScrollView listViewGoodses;
	private View addressView;
	private Topbar topbar;
	
	/**
	 * Until the POST_GOODS reply arrives this is an empty MarketOrder, and the address picker
	 * writes into whichever instance is current at that moment.
	 */
	private MarketOrder marketOrder;
	
	/**
	 * Address type labels, indexed by type minus one; index 2 is the fallback for an empty or
	 * non-positive type, so the array needs at least three entries.
	 */
	private String [] types;

	private CommonAdapter<Pjson> goodsesAdapter;
	List<Pjson> goodses;

	private SuperMarketDBManager dbManager;

	/**
	 * Request codes for the child activities and what-values that tag each POST so the handler can
	 * tell replies apart; 524 and 525 are also used as literal what-values below and must not
	 * clash with these.
	 */
	private final int REQUEST_ADDRESS_CODE = 1;
	private final int REQUEST_DISTRIBUTION_CODE = 2;
	private final int REQUEST_PAYMENT_CODE = 3;
	private final int POST_PRODUCTORDER = 4;
	private final int POST_GOODS = 5;

	/**
	 * Chosen ids, 1-based into the payment and dis arrays; a value below 1 means nothing is chosen
	 * and blocks the commit, and a picker result without poId leaves -1.
	 */
	private int paymentId, disId;
	private String paymentPn, disPn;
	private String orderNo;
	/**
	 * Filled from the 524 reply and handed to PayUtil together with orderNo.
	 */
	private String mchnt_key = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_order);

		types = getResources().getStringArray(R.array.addressType);
		marketOrder = new MarketOrder();

		dbManager = new SuperMarketDBManager(this);

		initView();

		// The goods come in as the jv extra and are posted back unchanged; the screen stays empty
		// until the POST_GOODS reply reaches the handler.
		String jv = getIntent().getStringExtra("jv");
		
		HashMap<String, String> parames = new HashMap<>();
		parames.put("jv", jv);
		OkHttpUtils.okPost("http://www.shop.example/property/app_and/appToAddProductOrder", parames, handler, POST_GOODS);
	}

	private void initView()
	{
		txtPrompt = (TextView) findViewById(R.id.tv_order_prompt);
		txtName = (TextView) findViewById(R.id.tv_item_address_name);
		txtType = (TextView) findViewById(R.id.tv_item_address_type);
		txtProvince = (TextView) findViewById(R.id.tv_item_address_province);
		txtCity = (TextView) findViewById(R.id.tv_item_address_city);
		txtDistrict = (TextView) findViewById(R.id.tv_item_address_district);
		txtComplete = (TextView) findViewById(R.id.tv_item_address_complete);
		txtPhone = (TextView) findViewById(R.id.tv_item_address_phone);
		
		txtPayment = (TextView) findViewById(R.id.tv_order_payment);
		txtDistribution = (TextView) findViewById(R.id.tv_order_distribution);
		
		total = (TextView) findViewById(R.id.tv_order_total);
		
		addressView = findViewById(R.id.rl_order_addressmsg);
		
		topbar = (Topbar)findViewById(R.id.order_topbar);
		topbar.setTopBarClickListener(new TopbarClickListener() {
			
			@Override
			public void rightBtnClick() {
				
			}
			
			@Override
			public void leftBtnClick() {
				finish();
			}
		});

		listViewGoodses = (ListViewForScrollView) findViewById(R.id.lv_order_goodses);
		goodses = new ArrayList<Pjson>();
		goodsesAdapter = new CommonAdapter<Pjson>(this, goodses,
				R.layout.list_item_ordergoodses)
		{

			@Override
			public void convert(ViewHolder helper, Pjson item)
			{
				// The image URL is the site root plus the picture's path; a goods item with no
				// picture gets image resource 0 instead.
				if(item.getPic()!=null)
				{
					Log.d("MarketOrderActivity", item.toString());
					helper.setImageByUrl(R.id.iv_item_ordergoods_image, "http://www.shop.example"
							+ item.getPic().getPUrl());
				}
				else
					helper.setImageResource(R.id.iv_item_ordergoods_image, 0);
				helper.setText(R.id.iv_item_ordergoods_name, item.getName());
				helper.setText(R.id.iv_item_ordergoods_price, "" + item
						.getVipp());
				helper.setText(R.id.iv_item_ordergoods_costprice, "¥"+item.getPri());
				helper.setText(R.id.iv_item_ordergoods_num, "×"+item.getNum());
				
				helper.setText(R.id.iv_item_ordergoods_spec, item.getSpec());
				TextView costPrice = (TextView) helper.getView(R.id.iv_item_ordergoods_costprice);
				// 设置中划线
				costPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				
			}

		};
		listViewGoodses.setAdapter(goodsesAdapter);
	}

	/**
	 * Called from the POST_GOODS reply once marketOrder has been replaced. An empty detailed
	 * address hides the address block and shows the prompt; otherwise the province, city and
	 * district names are looked up in the local database by their ids.
	 */
	private void initData()
	{
		if("".equals(marketOrder.getXxdz()))
		{
			addressView.setVisibility(View.GONE);
			txtPrompt.setVisibility(View.VISIBLE);
		}
		else
		{
			txtProvince.setText(dbManager.queryTheProvince(
					marketOrder.getSid()).getName());
			txtCity.setText(dbManager.queryTheCity(marketOrder.getCid())
					.getName());
			txtDistrict.setText(dbManager.queryTheDistrict(
					marketOrder.getAid()).getName());
			txtName.setText(marketOrder.getRec());
			// Type is a numeric string: "2" shows types[1], while an empty string, "0" or a
			// negative value falls back to types[2]; a non-numeric string throws
			// NumberFormatException.
			if(TextUtils.isEmpty(marketOrder.getType()) ||Integer.parseInt(marketOrder.getType())<1)
			{
				txtType.setText(types[2]);
			}
			else
			{
				txtType.setText(types[Integer.parseInt(marketOrder.getType()) - 1]);
			}
			txtComplete.setText(marketOrder.getXxdz());
			txtPhone.setText(marketOrder.getPho());
		}
		String[] payment = getResources().getStringArray(R.array.payment);
		String[] dis = getResources().getStringArray(R.array.dis);
		// For example, zffs 1 shows payment[0].
		paymentId = marketOrder.getZffs();
		disId = marketOrder.getPsfs();
		// 0: no method chosen yet, which the commit asks for
		txtPayment.setText(paymentId > 0 ? payment[paymentId - 1] : "");
		txtDistribution.setText(disId > 0 ? dis[disId - 1] : "");
		total.setText(""+marketOrder.getAllp());
		// goodses is the list the adapter was built with, so appending to it is what fills the
		// list view.
		goodses.addAll(marketOrder.getPjson());
		goodsesAdapter.setmDatas(goodses);
		goodsesAdapter.notifyDataSetChanged();
	}

	/**
	 * Only RESULT_OK results are applied, so a cancelled picker leaves the earlier choice in
	 * place.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_ADDRESS_CODE:
				// The address is copied into marketOrder so the commit sends it, and the labels
				// are refreshed here directly rather than through initData.
				DelAddress address = data.getParcelableExtra("address");
				marketOrder.setAaid(address.getAaid());
				marketOrder.setXxdz(address.getXxdz());
				marketOrder.setSid(address.getPid());
				marketOrder.setCid(address.getCid());
				marketOrder.setAid(address.getAid());
				marketOrder.setRec(address.getRec());
				marketOrder.setPho(address.getPho());
				marketOrder.setType(address.getType());
				
				addressView.setVisibility(View.VISIBLE);
				txtPrompt.setVisibility(View.GONE);
				txtName.setText(address.getRec());
				// Same label rule as initData: an empty type or 0 falls back to types[2].
				int type = TextUtils.isEmpty(address.getType()) ? 0 : Integer.parseInt(address.getType());
				if(type>0)
					txtType.setText(types[type - 1]);
				else
					txtType.setText(types[2]);
				txtComplete.setText(address.getXxdz());
				txtPhone.setText(address.getPho());
				txtProvince.setText(dbManager.queryTheProvince(
						address.getPid()).getName());
				txtCity.setText(dbManager.queryTheCity(address.getCid()).getName());
				txtDistrict.setText(dbManager.queryTheDistrict(
						address.getAid()).getName());
				break;
			case REQUEST_DISTRIBUTION_CODE:
				// Both pickers return poId and pn; only the id is sent with the order, and the
				// name is only displayed.
				disId = data.getIntExtra("poId", -1);
				disPn = data.getStringExtra("pn");
				txtDistribution.setText(disPn);
				break;
			case REQUEST_PAYMENT_CODE:
				paymentId = data.getIntExtra("poId", -1);
				paymentPn = data.getStringExtra("pn");
				txtPayment.setText(paymentPn);
				break;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Closes the database that the region name lookups use.
		dbManager.closeDB();
	}

	/**
	 * Shared click handler: the first three ids open pickers for a result, and the commit id
	 * builds and posts the order.
	 */
	public void orderOnClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.rl_order_selectaddress:
			intent = new Intent(this, AddressManagementActivity.class);
			intent.putExtra("source", AddressManagementActivity.SOURCE_FROM_ORDER);
			startActivityForResult(intent, REQUEST_ADDRESS_CODE);
			break;
		case R.id.rl_order_payment:
			intent = new Intent(this, PaymentActivity.class);
			startActivityForResult(intent, REQUEST_PAYMENT_CODE);
			break;
		case R.id.rl_order_distribution:
			intent = new Intent(this, DistributionActivity.class);
			startActivityForResult(intent, REQUEST_DISTRIBUTION_CODE);
			break;
		case R.id.bt_order_commit:
			
			JSONObject jsonObject;
			JSONArray jv = new JSONArray();
			// One JSON object per goods line, each repeating the address, user id and choices, so
			// every element carries the shared fields.
			for (Pjson pjson : marketOrder.getPjson())
			{
				jsonObject = new JSONObject();
				try
				{
					// 把商品信息添加到集合中
					jsonObject.put("pid", pjson.getPid());
					jsonObject.put("tnum", pjson.getNum());
					jsonObject.put("tpri", pjson.getTpri());

					// These checks run inside the loop, so they stop the commit at the first goods
					// line before anything is posted; with no goods lines none of them run and an
					// empty array is sent.
					if ("".equals(marketOrder.getXxdz()))
					{
						ToastUtil.showTextToast(this, "请选择地址");
						return;
					}
					jsonObject.put("aaid", marketOrder.getAaid());
					jsonObject.put("sid", marketOrder.getSid());
					jsonObject.put("cid", marketOrder.getCid());
					jsonObject.put("aid", marketOrder.getAid());
					jsonObject.put("xxdz", marketOrder.getXxdz());
					jsonObject.put("rec", marketOrder.getRec());
					jsonObject.put("pho", marketOrder.getPho());
					jsonObject.put("type", marketOrder.getType());
					jsonObject.put("uid", UrlContact.getLogid());
					
					if (paymentId < 1)
					{
						ToastUtil.showTextToast(this, "请选择支付方式");
						return;
					}
					jsonObject.put("zffs", paymentId);
					if (disId < 1)
					{
						ToastUtil.showTextToast(this, "请选择配送方式");
						return;
					}
					jsonObject.put("kdfs", disId);
					
					// Only payment 3 adds the client IP from GetMacAddress, and below it posts to
					// a different endpoint.
					if(paymentId==3)
					{
						jsonObject.put("cip", GetMacAddress.getIP(this));
					}

					// A JSONException skips this goods line while the loop continues, so the
					// posted array can be shorter than the goods list.
					jv.put(jsonObject);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			
			HashMap<String, String> parames = new HashMap<>();
			parames.put("jv", jv.toString());
			if(paymentId==3)
				OkHttpUtils.okPost("http://www.shop.example/property/app_and/appAddProductOrderByWX", parames, handler, POST_PRODUCTORDER);
			else
				OkHttpUtils.okPost("http://www.shop.example/property/app_and/appAddProductOrder", parames, handler, POST_PRODUCTORDER);
			break;
		}
	}

	/**
	 * Receives every POST reply on the main thread and branches on msg.what. The body is read from
	 * the data bundle only when arg1 is 200, and the body's own code field then decides the
	 * outcome.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1==200)
			{
				String data = msg.getData().getString("data");
				try {
					JSONObject jsonObject = new JSONObject(data);
					int code = jsonObject.getInt("code");
					if(code==200)
					{
						switch (msg.what)
						{
						case POST_GOODS:
							Gson gson = new GsonBuilder().serializeNulls().create();
							// The data field holds the whole order, and replacing marketOrder
							// discards any address or choices set before this reply.
							marketOrder = gson.fromJson(jsonObject.getString("data"), MarketOrder.class);
							if (!isFinishing()) // left: its database is closed at destroy
								initData();
							break;
							
						case POST_PRODUCTORDER:
							
							JSONObject json = new JSONObject(jsonObject.getString("data"));
							// orderNo is kept in a field because the confirm listener and the
							// later 524 reply both need it after this method returns.
							orderNo = json.getString("oNo");
							
							//构造Dialog对象
							BaseDialogFragment dialogFragment = new BaseDialogFragment();
							dialogFragment.setTitle("提交成功");
							dialogFragment.setPrompt("订单已提交成功！"+"\n");
							// With payment 2, confirming only closes the screen; any other payment
							// offers immediate payment, where 3 goes through WXPay and the rest
							// first fetch a merchant key.
							if(paymentId==2)
							{
								dialogFragment.setOnConfirmClickListener("确定", new BaseDialogFragment.OnConfirmClickListener()
								{

									@Override
									public void onConfirmClick(View v)
									{
										finish();
									}
								});
							}
							else
							{
								dialogFragment.setOnConfirmClickListener("立即支付", new BaseDialogFragment.OnConfirmClickListener()
								{

									@Override
									public void onConfirmClick(View v)
									{
										if(paymentId==3)
										{
											WXPay.getReqData(MarketOrderActivity.this, orderNo);
										}
										else
										{
											HashMap<String, String> parames = new HashMap<>();
											parames.put("oid", UrlContact.getLogid());
											// 524: merchant key request
											OkHttpUtils.okPost("http://www.shop.example/property/app_and/appGetMchntKey", parames, handler, 524);
										}
									}
								});
							}
							dialogFragment.show(getFragmentManager(),"PayDialog");
							break;
							
						case 524:
							JSONObject keyJson = new JSONObject(jsonObject.getString("data"));
							mchnt_key = keyJson.getString("mkey");
							
							// PayUtil gets the order number, the key and a status URL, and is
							// given this same handler.
							PayUtil payUtil = new PayUtil(MarketOrderActivity.this, orderNo, mchnt_key, "http://www.shop.example/property/app_and/getPayOrderStatus");
							payUtil.getPay(handler);
							break;
							
						case 525:
							// The payment outcome text comes in the msg field; it is toasted on
							// the application context so it can outlive this screen, which then
							// closes.
							String pay_result = jsonObject.getString("msg");
							//根据支付结果提示
							ToastUtil.showTextToast(getApplicationContext(), pay_result);
							finish();
							break;

						default:
							break;
						}
					}
					else if(code==305)
					{
						// Clearing the stored login id means later requests go out without it; the
						// screen stays open.
						UrlContact.setLogid(null);
						ToastUtil.showTextToast(MarketOrderActivity.this, "您已处于离线状态，请重新登录");
					}
					else if(code==342)
					{
						// Only codes 200, 305 and 342 are handled; any other code, and any
						// malformed body, is ignored apart from a stack trace.
						ToastUtil.showTextToast(MarketOrderActivity.this, "支付失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

}
