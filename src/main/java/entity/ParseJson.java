/*
 * Converts server JSON response text into model objects and string maps. Most methods expect an
 * outer object whose "data" field holds an array or a nested object. Fields are read with
 * getString or getLong, so any missing key throws JSONException to the caller; only parseJson
 * catches its own errors. parseRepairJson and parseProvinceJson also replace public static
 * collections, so other code reading those fields sees whatever the last parsed response put
 * there.
 */
package entity;

import android.util.Log;

import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.Address;
import model.GoodsType;
import model.Message;
import model.Payorder;
import model.Pic;
import model.Repair;
import model.Thr;
import model.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJson {

	
	/**
	 * Province, city and neighbourhood rows, each a map with "id" and "name". parseProvinceJson
	 * assigns new lists on every call, so references taken earlier keep the old rows.
	 */
	public static ArrayList<HashMap<String,String>> neighborList = new ArrayList<HashMap<String,String>>();
	public static ArrayList<HashMap<String,String>> cityList = new ArrayList<HashMap<String,String>>();
	public static ArrayList<HashMap<String,String>> provinceList = new ArrayList<HashMap<String,String>>();

	public ParseJson() {
	}
	
	/**
	 * Reads the top-level keys named in valuesList, in order, and returns their values as text. On
	 * malformed JSON or a missing key, the exception is only printed and the values gathered so
	 * far are returned. For example, keys [a, b, c] with b missing give just [value of a], so the
	 * result can be shorter than valuesList.
	 */
	public static ArrayList<String> parseJson(String result,List<String> valuesList)
	{
		ArrayList<String> mValuesList =  new ArrayList();
		try {
			JSONObject jsonObject = new JSONObject(result);
			for (int i = 0; i < valuesList.size(); i++) {
				// getString turns non-string values into text; a number 5 becomes "5".
				String value = jsonObject.getString(valuesList.get(i));
				mValuesList.add(value);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		
		return mValuesList;
	}
	
	//住的食的修理类型列表
	public static HashMap<String, ArrayList<Repair>> repairDataMap;
	/**
	 * @return repairDataMap
	 */
	public static HashMap<String, ArrayList<Repair>> getRepairDataMap() {
		return repairDataMap;
	}
	
	/**
	 * 解析维修项目，按类型存入 repairDataMap
	 * @return HashMap<String,String> 
	 *    key : cd(服务类型编号)  value : nm(服务类型名称)
	 */
	public static HashMap<String,String> parseRepairJson(ResponseInfo<String> responseInfo) throws JSONException
	{
		// responseInfo.result holds the response body text.
		String jsonString = responseInfo.result;
		JSONObject jsonObject = new JSONObject(jsonString);
		// "data" is taken as text and parsed again, so it must hold a JSON object with "pcList"
		// and "svList" arrays.
		String data = jsonObject.getString("data");
		JSONObject jsonObjectdata = new JSONObject(data);
		String pcList = jsonObjectdata.getString("pcList");
		String svList = jsonObjectdata.getString("svList");
		// The new map is assigned before any item is read. If an item fails to parse, the field
		// keeps a partly filled map.
		repairDataMap = new HashMap<String, ArrayList<Repair>>();
		HashMap<String, String> datamap = new HashMap<String,String>();
		JSONArray jsonArray = new JSONArray(svList);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObjectdata_son = jsonArray.getJSONObject(i);
			// svList becomes a table from service code to service name. If a code appears twice,
			// the later name wins.
			datamap.put(jsonObjectdata_son.getString("cd"), jsonObjectdata_son.getString("nm"));
		}
		JSONArray jsonArraydata_son = new JSONArray(pcList);
		for (int i = 0; i < jsonArraydata_son.length(); i++) {
			JSONObject itemObject = jsonArraydata_son.getJSONObject(i);
			Log.d("ParseJson", "data=="+itemObject.toString());
			Repair repair = new Repair();
			repair.setName(itemObject.getString("name"));
			repair.setPrice(itemObject.getString("prc"));
			repair.setProUnit(itemObject.getString("unit"));
			repair.setType(itemObject.getString("sty"));
			repair.setRemarks(itemObject.getString("rmk"));
			// Items are grouped by type in input order. The first item of a type creates its list
			// and later ones append; for example, types A, B, A give A with items 1 and 3, and B
			// with item 2.
			ArrayList<Repair> priceList = repairDataMap.get(repair.getType());
			if(priceList==null){
				priceList = new ArrayList<Repair>();
			}
			priceList.add(repair);
			repairDataMap.put(repair.getType(), priceList);
		}
		// Only the code-to-name table is returned. The priced items are reached through
		// getRepairDataMap.
		return datamap;
	}
	
	/**
	 * @param jsonString
	 * @return HashMap<String,String> 
	 *    key : code(状态码) pn(服务人员电话) card(服务人员证件号码) name(服务人员姓名) aid(服务人员id) hid(服务人员房屋hid)
	 */
	public static HashMap<String, String> parseIdentityJson(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		// "code" is read from the top level, and every other field comes from the nested "data"
		// object.
		String code = jsonObject.getString("code");
		String data = jsonObject.getString("data");
		JSONObject JsonObjectData = new JSONObject(data);
		String IDcard = JsonObjectData.getString("card");
		String aid = JsonObjectData.getString("aid");
		String name = JsonObjectData.getString("name");
		String phone = JsonObjectData.getString("pn");
		// The source key is "hId", but the result stores it under lowercase "hid", which is the
		// key callers must use.
		String hid = JsonObjectData.getString("hId");
		HashMap<String, String> datamap = new HashMap<String,String>();
		datamap.put("code", code);
		datamap.put("aid", aid);
		datamap.put("name", name);
		datamap.put("card", IDcard);
		datamap.put("pn", phone);
		datamap.put("hid", hid);
		return datamap;
	}
	
	/**
	 * @param  responseInfo(该账号所拥有的地址)
	 * @return Address 对象集合
	 * aNm 		Property name 物业名称
	 * bild 	Building name 栋名称
	 * hNo 		House number 公寓号
	 * ut 		Unit name 单元名
	 * cNm 		City name 城市名
	 * pNm 		Regional name 地域名
	 */
	public static ArrayList<Address> parseAddressJson(ResponseInfo<String> responseInfo) throws JSONException
	{
		String jsonString = responseInfo.result;
		JSONObject jsonObject = new JSONObject(jsonString);
		// "data" must hold an array. Each element becomes one Address, and an empty array gives an
		// empty list.
		String data = jsonObject.getString("data");

		ArrayList<Address> list_temp = new ArrayList<Address>();
		JSONArray jsonArray = new JSONArray(data);
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject jsonObjectdata = jsonArray.getJSONObject(i);
			Log.d("ParseJson", "data=="+jsonObjectdata.toString());
			Address address = new Address();
			/**
			 * aHID 	association between bedrooms and property unique identification hid 
			 * pId 		Provinces and regions area No
			 * pNm 		Regional name 地域名
			 * cId 		City No
			 * cNm 		City name 城市名
			 * aId 		Property number (no)
			 * aNm 		Property name 物业名称（小区）
			 * bild 	Building name 栋名称
			 * ut 		Unit name 单元名
			 * hNo 		House number 公寓号
			 * hId 		房屋ID
			 */
			address.setHouseId(jsonObjectdata.getString("aHID"));
			// All eleven keys are required. One missing key in any element aborts the whole list
			// with JSONException.
			address.setProId(jsonObjectdata.getString("pId"));
			address.setProvince(jsonObjectdata.getString("pNm"));
			address.setCityid(jsonObjectdata.getString("cId"));
			address.setCity(jsonObjectdata.getString("cNm"));
			address.setNeiId(jsonObjectdata.getString("aId"));
			address.setNeighborhoods(jsonObjectdata.getString("aNm"));
			address.setBuilding(jsonObjectdata.getString("bild"));
			address.setUnit(jsonObjectdata.getString("ut"));
			address.setHouseNum(jsonObjectdata.getString("hNo"));
			address.setHid(jsonObjectdata.getString("hId"));
			list_temp.add(address);
		}
		return list_temp;
		
	}
	
	/**
	 * 解析省、市、小区数据，分别存入 provinceList、cityList、neighborList
	 * @param provinceJson
	 * @return 状态码
	 */
	public static int parseProvinceJson(String provinceJson) throws JSONException{
		JSONObject jsonObject = new JSONObject(provinceJson);
		String data = jsonObject.getString("data");
		String code = jsonObject.getString("code");
		// The status code must be numeric text, or NumberFormatException is thrown. That happens
		// before any static list is replaced.
		int co = Integer.parseInt(code);
		JSONObject JsonObjectData = new JSONObject(data);
		
		// pli, cli and ali are three independent flat arrays. Nothing here links a city to its
		// province or a neighbourhood to its city.
		JSONArray pli = new JSONArray(JsonObjectData.getString("pli"));
		// Each list is replaced just before its own loop. If cli fails, provinceList is already
		// new while cityList and neighborList keep their earlier rows.
		provinceList = new ArrayList<HashMap<String,String>>();
		for (int i = 0; i < pli.length(); i++) {
			HashMap<String, String> pMap = new HashMap<String, String>();
			JSONObject jObject = pli.getJSONObject(i);
			String id = jObject.getString("pId");
			String name = jObject.getString("pNm");
			pMap.put("id",id);
			pMap.put("name", name);
			provinceList.add(pMap);
		}
		
		JSONArray cli = new JSONArray(JsonObjectData.getString("cli"));
		cityList = new ArrayList<HashMap<String,String>>();
		for (int i = 0; i < cli.length(); i++) {
			HashMap<String, String> cMap = new HashMap<String, String>();
			JSONObject jObject = cli.getJSONObject(i);
			String id = jObject.getString("cId");
			String name = jObject.getString("cNm");
			cMap.put("id",id);
			cMap.put("name", name);
			cityList.add(cMap);
		}
		
		JSONArray ali = new JSONArray(JsonObjectData.getString("ali"));
		neighborList = new ArrayList<HashMap<String,String>>();
		for (int i = 0; i < ali.length(); i++) {
			JSONObject jObject = ali.getJSONObject(i);
			String id = jObject.getString("aId");
			String name = jObject.getString("aNm");
			HashMap<String, String> aMap = new HashMap<String, String>();
			aMap.put("id",id);
			aMap.put("name", name);
			neighborList.add(aMap);
		}
		return co;
	}

	public static ArrayList<Payorder> parsePayJson(String json_result) throws JSONException {
		String dataString = new JSONObject(json_result).getString("data");
		ArrayList<Payorder> payorders = new ArrayList<Payorder>();
		// When "data" is empty text, parsing is skipped and an empty list is returned instead of
		// throwing.
		if(dataString!=null&&!dataString.equals("")){
			JSONArray jsonArray = new JSONArray(dataString);
			// Each element needs pId, name, uNm, hNm, btm, etm, aMn and type. They fill id, title,
			// user name, address, start and end time, amount and type.
			for (int i = 0; i < jsonArray.length(); i++) {
				Payorder payorder = new Payorder();
				JSONObject jObject = jsonArray.getJSONObject(i);
				payorder.setPayId(jObject.getString("pId"));
				payorder.setTitle(jObject.getString("name"));
				payorder.setUserName(jObject.getString("uNm"));
				payorder.setAddress(jObject.getString("hNm"));
				payorder.setBtime(jObject.getString("btm"));
				payorder.setEtime(jObject.getString("etm"));
				payorder.setAmount(jObject.getString("aMn"));
				payorder.setType(jObject.getString("type"));
				payorders.add(payorder);
			}
		}
		return payorders;
	}

	/**
	 * 解析订单信息
	 * @param orderJson
	 * @return
	 * @throws JSONException 
	 */
	public static ArrayList<Payorder> parsePayOrderJson(String orderJson) throws JSONException {
		// Same shape as parsePayJson but with different keys. Here orId is the id, pNm the title,
		// jftm the time, aMny the amount and odNo the order number; user name, address and end
		// time stay unset.
		String dataString = new JSONObject(orderJson).getString("data");
		ArrayList<Payorder> payorders = new ArrayList<Payorder>();
		if(dataString!=null&&!dataString.equals("")){
			JSONArray jsonArray = new JSONArray(dataString);
			for (int i = 0; i < jsonArray.length(); i++) {
				Payorder payorder = new Payorder();
				JSONObject jObject = jsonArray.getJSONObject(i);
				payorder.setPayId(jObject.getString("orId"));
				payorder.setTitle(jObject.getString("pNm"));
				payorder.setBtime(jObject.getString("jftm"));
				payorder.setAmount(jObject.getString("aMny"));
				payorder.setType(jObject.getString("type"));
				payorder.setOrderNo(jObject.getString("odNo"));
				payorders.add(payorder);
			}
		}
		return payorders;
	}
	
	/**
	 * 解析 个人资料
	 * @param json_result
	 * @return
	 * @throws JSONException 
	 */
	public static User parseUserJson(String json_result) throws JSONException {

		User user = new User();
		// Unlike most methods here, the fields are read from the top-level object, not from
		// "data".
		JSONObject jsonObject = new JSONObject(json_result);
		user.setOiId(jsonObject.getString("oiId"));
		user.setPhone(jsonObject.getString("pn"));
		user.setSex(jsonObject.getString("sx"));
		user.setOid(jsonObject.getString("oid"));
		String bth = jsonObject.getString("bth");
		String em = jsonObject.getString("em");
		String hob = jsonObject.getString("hob");
		String nm = jsonObject.getString("nm");
		// getString returns the text "null" for a JSON null. These four optional fields therefore
		// store "" in that case, while oiId, pn, sx and oid are stored as given.
		if(bth.equals("null")){
			user.setBirthday("");
		}else {
			user.setBirthday(jsonObject.getString("bth"));
		}
		if(em.equals("null")){
			user.setEmail("");
		}else {
			user.setEmail(jsonObject.getString("em"));
		}
		if(hob.equals("null")){
			user.setInterest("");
		}else {
			user.setInterest(jsonObject.getString("hob"));
		}
		if(nm.equals("null")){
			user.setNickname("");
		}else {
			user.setNickname(jsonObject.getString("nm"));
		}
		return user;
	}
	
	
	/**
	 * 解析广播信息
	 * @param json_result
	 * @return
	 * @throws JSONException 
	 */
	public static ArrayList<Message> parseMsgJson(String json_result) throws JSONException {

		ArrayList<Message>  msgList = new ArrayList<Message>();
		// The argument must be the array itself, not an object wrapping it. "mid" is read as a
		// long, so non-numeric text there throws.
		JSONArray jsonArray = new JSONArray(json_result);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Log.d("ParseJson", "data=="+jsonObject.toString());
			Message  message = new Message();
			message.setMid(jsonObject.getLong("mid"));
			message.setContent(jsonObject.getString("cte"));
			message.setTime(jsonObject.getString("st"));
			msgList.add(message);
		}
		return msgList;
	}

	/**
	 * 解析服务分类
	 * @param type_result
	 * @return
	 * @throws JSONException 
	 */
	public static ArrayList<HashMap<String,String>> parseTypeJson(String type_result) throws JSONException {

		ArrayList<HashMap<String,String>>  typeList = new ArrayList<HashMap<String,String>>();
		JSONArray jsonArray = new JSONArray(type_result);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Log.d("ParseJson", "data=="+jsonObject.toString());
			HashMap<String ,String> hashMap = new HashMap<String,String>();
			// Each element is copied into a map under the same "cd" and "nm" keys it had in the
			// source.
			hashMap.put("cd", jsonObject.getString("cd"));
			hashMap.put("nm", jsonObject.getString("nm"));
			typeList.add(hashMap);
		}
		return typeList;
	}

	/**
	 * 解析商品分类
	 * @param type_result
	 * @return
	 * @throws JSONException 
	 */
	public static ArrayList<GoodsType> parseGoodsType(String type_result) throws JSONException {

		ArrayList<GoodsType>  goodsTypes = new ArrayList<GoodsType>();
		JSONArray jsonArray = new JSONArray(type_result);
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			GoodsType goodsType = new GoodsType();
			goodsType.setPn(jsonObject.getString("pn"));
			ArrayList<Thr> thrs = new ArrayList<Thr>();
			String thrData = jsonObject.getString("thr");
			// A JSON null "thr" reads as the text "null". In that case the goods type gets an
			// empty child list instead of failing.
			if(thrData!=null&&!thrData.equals("null")){
				JSONArray jsonArray1 = jsonObject.getJSONArray("thr");
				for (int j = 0; j < jsonArray1.length(); j++) {
					// jsonObject is reused for each child element. The outer element's fields have
					// all been read by this point, so no outer field may be read after this loop.
					jsonObject = jsonArray1.getJSONObject(j);
					Thr thr =new Thr();
					thr.setPn(jsonObject.getString("pn"));
					thr.setPtId(jsonObject.getLong("ptId"));
					String picData = jsonObject.getString("pic");
					// "pic" is optional in the same way. When it is null, the child's Pic stays
					// unset.
					if(picData !=null && !picData.equals("null")){
						JSONObject picJson = new JSONObject(picData);
						Pic pic = new Pic();
						pic.setPId(picJson.getLong("pId"));
						pic.setPUrl(picJson.getString("pUrl"));
						pic.setMId(picJson.getLong("mId"));
						// "ps" is read as a double, while the other numeric ids are read as longs.
						pic.setPs(picJson.getDouble("ps"));
						pic.setPt(picJson.getString("pt"));
						pic.setCt(picJson.getString("ct"));
						thr.setPic(pic);
					}
					thrs.add(thr);
				}
			}
			goodsType.setThr(thrs);
			goodsTypes.add(goodsType);
		}
		return goodsTypes;
	}


}
