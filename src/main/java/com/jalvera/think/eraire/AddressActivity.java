/*
 * Lists the logged-in owner's certified houses from a server and lets the user add one (button),
 * edit one (tap) or delete one (long-press, after a confirmation). Adding and editing share one
 * path: getProvince downloads the province list on a worker thread, and the handler opens the
 * entry dialog only when that step returns 200. Confirming the dialog starts postAddressMsg on
 * another thread, which hands its result code back through the handler; a success then reloads the
 * list with getAddressMsg. The fields tag and address carry the add-or-edit choice and the
 * selected house across these steps, so each click listener sets them before starting the chain.
 */
package com.jalvera.think.eraire;

import adapter.AddressAdapter;
import adapter.CommonAdapter;
import adapter.UrlContact;
import adapter.ViewHolder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import entity.LogUtils;
import entity.ParseJson;
import entity.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.Address;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 认证产权页面
 * 
 * */

public class AddressActivity extends Activity
{
	/**
	 * Message type sent by getProvince; obj holds the code returned from parsing the province
	 * JSON.
	 */
	public static final int SHOW_RESPONSE = 0;
	/**
	 * Message type sent by postAddressMsg; obj holds the server's code, the raw HTTP status, or
	 * 500 after an exception.
	 */
	public static final int POST_ADDRESS = 1;
	
	private ImageView backForget;
	private Button add;
	private ListView addressListView;
	private AddressAdapter addAdapter;
	/**
	 * Replaced as a whole by getAddressMsg; list click positions index into it, so it must hold
	 * the same items as the adapter.
	 */
	private ArrayList<Address> addList;
	/**
	 * Selected house: null when adding, the clicked item when editing or deleting; postAddressMsg
	 * reads it on its worker thread.
	 */
	private Address address;
	/**
	 * 0 means add and 1 means edit; it chooses the endpoint, the success toast and whether aHID is
	 * sent.
	 */
	private int tag = 0;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * worker threads post here and the dialogs and toasts run on that thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Both senders box an int, so obj is always an Integer here.
			int response = (Integer) msg.obj;
			switch (msg.what)
			{
			case SHOW_RESPONSE:
				// Only 200 opens the dialog; any other province result is silently ignored. The
				// address passed in pre-fills the dialog when editing.
				if (response == 200)
				{
					showAddDialog(address);
				}
				break;
			case POST_ADDRESS:
				if (response == 200)
				{
					// tag is read when the message arrives, so it reflects the last add or edit
					// click.
					if (tag == 0)
					{
						Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
					}
					// Reloads the list so the added or edited house appears.
					getAddressMsg();
				}

				// Each known server code gets its own toast; a code not listed here, such as an
				// HTTP 404 forwarded as is, shows nothing.
				if (response == 305)
				{
					Toast.makeText(getApplicationContext(), "请先登录！", Toast.LENGTH_SHORT).show();
				}
				if (response == 308)
				{
					Toast.makeText(getApplicationContext(), "该房屋已添加", Toast.LENGTH_SHORT).show();
				}
				if (response == 313)
				{
					Toast.makeText(getApplicationContext(), "未找到物业房屋信息", Toast.LENGTH_SHORT).show();
				}
				if (response == 315)
				{
					Toast.makeText(getApplicationContext(), "请先验证业主信息", Toast.LENGTH_SHORT).show();
				}
				if (response == 316)
				{
					Toast.makeText(getApplicationContext(), "楼房信息未找到", Toast.LENGTH_SHORT).show();
				}
				
				if (response == 317)
				{
					Toast.makeText(getApplicationContext(), " 添加业主认证之楼房信息出错", Toast.LENGTH_SHORT).show();
				}
				
				if (response == 327)
				{
					Toast.makeText(getApplicationContext(), " 该房屋已添加", Toast.LENGTH_SHORT).show();
				}
				
				
				// Also reached when postAddressMsg catches an exception and sends 500.
				if (response == 500)
				{
					Toast.makeText(getApplicationContext(), "查询失败", Toast.LENGTH_SHORT).show();
				}

			 break;
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		
		backForget=(ImageView) findViewById(R.id.backForget);
		backForget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		addressListView=(ListView)findViewById(R.id.lv_address);
		addAdapter=new AddressAdapter(this);
		// Stays empty until the first list response arrives.
		addList=new ArrayList<Address>();
		
		addressListView.setAdapter(addAdapter);
		
		// position is final so the confirm callback can look up the item later.
		addressListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(AddressActivity.this);
				builder.setTitle("要删除此条认证房屋信息吗？")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						// address is set only on confirm, so cancelling leaves the previous
						// selection untouched.
						address=addList.get(position);
						deleteAddressMsg();
					}
				});
				builder.create().show();
				// Returning true consumes the long-press so the item click listener does not also
				// fire.
				return true;
			}
		});
		
		
		
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Edit mode: postAddressMsg will call the update endpoint and send this item's
				// house id.
				tag=1;
				address=addList.get(position);
				getProvince();
			}
		});
		
		// Initial load of the certified houses.
		getAddressMsg();
		
		add=(Button)findViewById(R.id.bt_address_add);
		add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Add mode: address is cleared so the dialog opens blank and no house id is sent.
				tag=0;
				address=null;
				getProvince();
			}
		});
		
		
	}

	/**
	 * Deletes the house in address by posting ahid and oid as query parameters, then reloads the
	 * list on code 200.
	 */
	private void deleteAddressMsg()
	{
		final RequestParams params = new RequestParams();
		params.addQueryStringParameter("ahid", address.getHouseId());
		params.addQueryStringParameter("oid", UrlContact.getLogid());

		LogUtils.d(params.toString());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://www.service.example/property/app_and/appdelApprHouse", params,
				new RequestCallBack<String>() {	
			

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{

						ArrayList<String> keylist=new ArrayList<String>();
						keylist.add("code");
						
						// Takes the first value returned, the one for the key code; its int value
						// selects the toast below.
						String code=ParseJson.parseJson(responseInfo.result, keylist).get(0);
						
						LogUtils.d("code====="+code);
						int codei=Integer.parseInt(code);
						
						switch (codei)
						{
						case 200:
							Toast.makeText(AddressActivity.this.getApplicationContext(), "删除房屋验证信息成功", Toast.LENGTH_LONG).show();
							getAddressMsg();
							break;
						case 305:
							Toast.makeText(AddressActivity.this.getApplicationContext(), "请先登录", Toast.LENGTH_LONG).show();
							break;
						case 310:
							Toast.makeText(AddressActivity.this.getApplicationContext(), "删除房屋验证信息失败", Toast.LENGTH_LONG).show();
							break;
						// Any other code, 500 for example, gets the generic failure toast.
						default:
							Toast.makeText(AddressActivity.this.getApplicationContext(), "操作失败", Toast.LENGTH_LONG).show();
							break;
						}
						
						
						
					}

					@Override
					public void onFailure(HttpException exception, String s)
					{
						LogUtils.i("====>"+params.toString());
						LogUtils.d("exception====="+exception+"<"+s+">");
						Toast.makeText(getApplicationContext(), "联网失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**
	 * Builds the entry dialog: three spinners fed by the shared lists in ParseJson and three text
	 * fields, filled in from address when editing.
	 */
	private void showAddDialog(Address address)
	{

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_address, null);
		 final Dialog dialog = new Dialog(this,R.style.Theme_Transparent);
		dialog.show();
		dialog.getWindow().setContentView(layout);


		final Spinner sp_province=(Spinner)layout.findViewById(R.id.spinner_province);
		final Spinner sp_city=(Spinner)layout.findViewById(R.id.spinner_city);
		final Spinner sp_neighbor=(Spinner)layout.findViewById(R.id.spinner_neighbor);
		final EditText et_building=(EditText)layout.findViewById(R.id.et_add_dia_build);
		final EditText et_unit=(EditText)layout.findViewById(R.id.et_add_dia_unit);
		final EditText et_house=(EditText)layout.findViewById(R.id.et_add_dia_house);
		Button cancel= (Button) layout.findViewById(R.id.bt_dia_cancel);
		Button confirm=(Button)layout.findViewById(R.id.bt_dia_confirm);

		
	
		// Spinner items are the HashMaps themselves; the confirm handler casts the selected item
		// back to a HashMap to read its id.
		CommonAdapter<HashMap<String, String>> proAdapter=new CommonAdapter<HashMap<String,String>>(getApplicationContext(),ParseJson.provinceList,R.layout.list_item_province) {
			@Override
			public void convert(ViewHolder helper, HashMap<String, String> item)
			{
				helper.setText(R.id.textview, item.get("name"));
				
			}
		};
		sp_province.setAdapter(proAdapter);
		
		CommonAdapter<HashMap<String, String>> cityAdapter=new CommonAdapter<HashMap<String,String>>(getApplicationContext(),ParseJson.cityList,R.layout.list_item_province) {
			@Override
			public void convert(ViewHolder helper, HashMap<String, String> item)
			{
				helper.setText(R.id.textview, item.get("name"));
			}
		};
		sp_city.setAdapter(cityAdapter);
		
		CommonAdapter<HashMap<String, String>> neighborAdapter=new CommonAdapter<HashMap<String,String>>(getApplicationContext(),ParseJson.neighborList,R.layout.list_item_province) {
			@Override
			public void convert(ViewHolder helper, HashMap<String, String> item)
			{
				helper.setText(R.id.textview, item.get("name"));
				
			}
		};
		sp_neighbor.setAdapter(neighborAdapter);
		
		if(address!=null){
			
			// Finds the stored province by building a map with the same id and name; HashMap
			// equality compares every entry, so an item matches only if its map has exactly these
			// two keys with equal values. Example: address province id "3" and name "A" matches
			// only a list map holding exactly {id=3, name=A}; any other gives -1 and the spinner
			// keeps its first item.
			HashMap<String, String> pMap=new HashMap<String, String>();// 此处判断物业小区是否存在与list中
			pMap.put("id", address.getProId());
			pMap.put("name", address.getProvince());
			int pIndex=ParseJson.provinceList.indexOf(pMap);
			if(pIndex>=0)
			sp_province.setSelection(pIndex,true);
			
			
			HashMap<String, String> cMap=new HashMap<String, String>();
			cMap.put("id", address.getCityid());
			cMap.put("name", address.getCity());
			// Same lookup for the city; a miss leaves the city spinner at its default.
			int cIndex=ParseJson.cityList.indexOf(cMap);
			if(cIndex>=0)
			sp_city.setSelection(cIndex,true);
			
			
			HashMap<String, String> aMap=new HashMap<String, String>();
			aMap.put("id", address.getNeiId());
			aMap.put("name", address.getNeighborhoods());
			// Same lookup for the neighbourhood.
			int aIndex=ParseJson.neighborList.indexOf(aMap);
			if(aIndex>=0)
			sp_neighbor.setSelection(aIndex,true);
			
			et_building.setText(address.getBuilding());
			et_unit.setText(address.getUnit());
			et_house.setText(address.getHouseNum());
			
		}
		
	
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
			}
		});
		
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> province=(HashMap<String, String>) sp_province.getSelectedItem();
				HashMap<String, String> city=(HashMap<String, String>) sp_city.getSelectedItem();
				HashMap<String, String> neighbor=(HashMap<String, String>)sp_neighbor.getSelectedItem();
				String building=et_building.getText().toString();
				String unit=et_unit.getText().toString();
				String house=et_house.getText().toString();
				
				
				// Checks building, then unit, then house number; the first empty field shows its
				// toast and nothing is posted.
				if(building==null||building.equals(""))
				{
					ToastUtil.showTextToast(getApplicationContext(), "楼号不能为空");
					return;
				}else
				if(unit==null||unit.equals(""))
				{
					ToastUtil.showTextToast(getApplicationContext(), "单元号不能为空");
					return;
				}else
				if(house==null||house.equals(""))
				{
					ToastUtil.showTextToast(getApplicationContext(), "门牌号不能为空");
				}
				else{
					// The dialog closes as soon as the post starts; the result arrives later
					// through the handler.
					postAddressMsg(province, city, neighbor, building, unit, house);
					dialog.dismiss();
				}
			}
		});

	}

	/**
	 * Fetches the owner's certified houses by oid and shows them; a code other than 200 shows an
	 * empty list.
	 */
	private void getAddressMsg()
	{
		
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("oid", UrlContact.getLogid());
		HttpUtils http = new HttpUtils();

		http.send(HttpRequest.HttpMethod.POST,
				"http://www.service.example/property/app_and/approhousecerlist", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo)
					{
						LogUtils.d(responseInfo.result);
						try
						{
							int code =Integer.parseInt(new JSONObject(responseInfo.result).getString("code"));
							
							// Reset before the code check so a non-200 answer clears the list
							// rather than leaving old entries.
							addList=new ArrayList<Address>();
							if(code==200){
							addList=ParseJson.parseAddressJson(responseInfo);
							}
							// A JSONException thrown above skips this, so the old list stays on
							// screen.
							addAdapter.setItemList(addList);
							addAdapter.notifyDataSetChanged();
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg)
					{
						// A network failure leaves the current list unchanged.
						ToastUtil.showTextToast(AddressActivity.this.getApplicationContext(), "网络连接失败");

					}
				});
	}

	/**
	 * Fetches the province list with a blocking HttpClient, so it runs on its own thread and
	 * reports the parse result through a SHOW_RESPONSE message.
	 */
	private void getProvince()
	{
		
		new Thread(new Runnable() {
		
			@Override
			public void run()
			{
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet(
					"http://www.service.example/property/app_and/prolist");
		
			try
			{
				HttpResponse httpResponse = httpClient.execute(request);
			
				String logResponse = EntityUtils.toString(httpResponse.getEntity(),"utf-8");
				Log.d("AddressActivity", "logResponse== "+logResponse);
				// Defaults to 500 so a null body makes the handler skip the dialog.
				int code = 500;
				if (logResponse != null)
				{
					code = ParseJson.parseProvinceJson(logResponse);
				}

				Message message = new Message();
				message.what = SHOW_RESPONSE;
				message.obj = code;
				handler.sendMessage(message);
			} catch (JSONException e)
			{
				// On any of these exceptions no message is sent, so the dialog never opens.
				e.printStackTrace();
			} catch (ClientProtocolException e)
			{

				e.printStackTrace();
			} catch (UnsupportedEncodingException e)
			{

				e.printStackTrace();
			} catch (IOException e)
			{

				e.printStackTrace();
			}
		}
	}).start();

}

	/**
	 * Sends the dialog's values as a JSON body to the add or update endpoint, picked by tag, and
	 * reports the outcome as a POST_ADDRESS message.
	 */
	private void postAddressMsg(final Map<String, String> province,final Map<String,String> city,final Map<String,String> neighbor,final  String building,final String unit,final String house)
	{

		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				String url="upApproHouseCer";
				// tag is read when the thread runs: 0 selects the add endpoint, otherwise update.
				if(tag==0){
					url="addApproHouseCer";
				}
				HttpPost request = new HttpPost("http://www.service.example/property/app_and/"+url);
				JSONObject params = new JSONObject();
				
				try
				{
					
					// Only an edit sends the existing house id, taken from address.
					if(tag==1){
					params.put("aHID", address.getHouseId());
					}
					// Province, city and neighbourhood are sent by the id entry of each selected
					// map.
					params.put("pId",province.get("id"));
					params.put("cId",city.get("id"));
					params.put("aId",neighbor.get("id"));
					params.put("bild",building);
					params.put("ut",unit);
					params.put("hNo",house);
					params.put("oid", UrlContact.getLogid());

					LogUtils.d("param == "+params);
					
					// The JSON text is encoded as UTF-8 and labelled application/json.
					StringEntity se = new StringEntity(params.toString(),
							"UTF-8");
					se.setContentEncoding("UTF-8");
					se.setContentType("application/json");
					request.setEntity(se);
					
					HttpResponse httpResponse = new DefaultHttpClient()
							.execute(request);

					String logResponse = EntityUtils.toString(
							httpResponse.getEntity(), "utf-8");
					LogUtils.d("logResponse == "+logResponse);
					
					// On HTTP 200 the code inside the body is forwarded; otherwise the HTTP status
					// itself becomes the code, so an HTTP 500 shows the same toast as a server
					// code 500.
					if (httpResponse.getStatusLine().getStatusCode() == 200)
					{

						ArrayList<String> keylist = new ArrayList<String>();
						keylist.add("code");
						keylist.add("msg");

						ArrayList<String> valuelist = ParseJson.parseJson(logResponse, keylist);

						Message message = new Message();
						message.what = POST_ADDRESS;
						// A non-numeric code makes parseInt throw NumberFormatException, a
						// RuntimeException, so the catch below sends 500 instead.
						message.obj = Integer.parseInt(valuelist.get(0));
						LogUtils.d("message.obj == "+valuelist.get(0));
						LogUtils.d("httpResponse == "+httpResponse.getStatusLine().getStatusCode());
						handler.sendMessage(message);
						
					} else
					{
						Message message = new Message();
						message.what = POST_ADDRESS;
						message.obj = httpResponse.getStatusLine().getStatusCode();
						LogUtils.d("message.obj == "+message.obj);
						handler.sendMessage(message);
					}

				} catch (JSONException | IOException | RuntimeException e)
				{
					e.printStackTrace();
					// obtainMessage boxes 500 as an Integer, matching the cast in handleMessage.
					handler.obtainMessage(POST_ADDRESS, 500).sendToTarget();
				}

			}
		}).start();

	}
}
