/*
 * Keeps a small fixed area hierarchy in eraire_market.db and looks areas up by numeric code. The
 * constructor opens the database and at once calls add, which inserts the createDistricts rows in
 * one transaction. The level of a row is encoded by zeros: a province row has city_id 0, a city
 * row has city_id above 0 and district_id 0, and a district row has district_id above 0. The list
 * queries filter on these conditions, and the three single-code lookups all go through
 * queryTheArea.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SuperMarketDBManager {
	private SuperMarketDBHelper dbHelper;
	private SQLiteDatabase db;
	
	public SuperMarketDBManager(Context context)
	{
		dbHelper = new SuperMarketDBHelper(context);
		db=dbHelper.getWritableDatabase();
		// add runs on every construction. Once the rows exist, the first insert repeats _id 1 and
		// raises a constraint error, the batch is rolled back and the stored rows stay unchanged.
		add();
	}

    /**
     * add district information
     */
    public void add()
    {     	  
    	ArrayList<SuperMarketDistrict> districts = createDistricts();
    	//采用事务处理，确保数据完整性
    	db.beginTransaction(); //开始事务
    	try
    	{
    		for(SuperMarketDistrict district:districts)
        	{
    			String sql = "INSERT INTO district VALUES(?,?,?,?,?)";
    			// A statement is compiled for each row, and the five binds follow the table's
    			// column order: _id, province_id, city_id, district_id, name.
    			SQLiteStatement statement = db.compileStatement(sql);
    			statement.bindLong(1, district.getId());
    			statement.bindLong(2, district.getProvinceId());
    			statement.bindLong(3, district.getCityId());
    			statement.bindLong(4, district.getDistrictId());
    			// bindString throws IllegalArgumentException for a null name. That exception is
    			// not caught below, so it leaves add after the transaction is rolled back.
    			statement.bindString(5, district.getName());
    			statement.executeInsert();
    			Log.d("SuperMarketDBManager", "add : " + district.getId() + " " + district.getProvinceId()+" "+district.getCityId()+" "+district.getDistrictId());
    		}
    		db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
		}
    	catch (SQLiteConstraintException se)
    	{
    		// This is where the repeated _id on a later construction lands. With no
    		// setTransactionSuccessful, the whole batch is discarded.
    		Log.e("DBManager","SQLiteConstraintException:  "+se.getMessage());
    	}
	    finally
    	{
    	    db.endTransaction();
	    } //结束事务
    	
    }
    
    /**
     * update province
     * @param district
     */
    public void updateProvince(District district)
    {
    	ContentValues cv = new ContentValues();
    	cv.put("province", district.getProvince());
    	db.update("district", cv, "district = ?", new String[]{district.getDistrict()});
    }
    
    /**
     * delete old district
     * @param district
     */
    public void deleteOldDistrict(District district)
    {
	    // Matches on the name column, using the district text of the given District.
	    db.delete("district", "name = ?", new String[]{String.valueOf(district.getDistrict())});
    }
    
    /**
     * query all districts, return list
     * @return List<SuperMarketDistrict>
     */
    public List<SuperMarketDistrict> query()
    {
	    ArrayList<SuperMarketDistrict> districts = new ArrayList<SuperMarketDistrict>();
	    Cursor c = queryTheCursor();
	    while (c.moveToNext())
	    {
	    	SuperMarketDistrict district = new SuperMarketDistrict();
		   district.setId(c.getInt(c.getColumnIndex("_id")));
		   district.setProvinceId(c.getInt(c.getColumnIndex("province_id")));
		   district.setCityId(c.getInt(c.getColumnIndex("city_id")));
		   district.setDistrictId(c.getInt(c.getColumnIndex("district_id")));
		   district.setName(c.getString(c.getColumnIndex("name")));
		   districts.add(district);
	    }
	    c.close();
	    return districts;
     }
     
    /**
     * query all districts, return cursor
     * @return  Cursor
     */
    public Cursor queryTheCursor()
    {
	    return db.rawQuery("SELECT * FROM district", null);
    }
    
    /**
     * query all provinces, return list
     * @return
     */
    public List<SuperMarketDistrict> queryTheProvinces()
    {
    	List<SuperMarketDistrict> provinces=new ArrayList<SuperMarketDistrict>();
	    // city_id = 0 selects province rows, which here are 北京 (110000) and 山西 (140000). Only the
	    // province id and name are filled in.
	    String sql="select * from district where city_id =" + 0;
	    Cursor c = db.rawQuery(sql, null);
	    while(c.moveToNext())
	    {
	    	SuperMarketDistrict province=new SuperMarketDistrict();
	    	province.setProvinceId(c.getInt(c.getColumnIndex("province_id")));
	    	province.setName(c.getString(c.getColumnIndex("name")));
	    	Log.d("SuperMarketDBManager", "province = " + province.getName());
	    	provinces.add(province);
	    }
	    c.close();	    
	    return provinces;
    }
    
    /**
     * query cities by provinceId
     * @param provinceId
     * @return
     */
    public List<SuperMarketDistrict> queryTheCities(int provinceId)
    {
    	List<SuperMarketDistrict> cities=new ArrayList<SuperMarketDistrict>();
	    // For provinceId 140000 this returns 太原, 大同 and 阳泉, the rows with a city code and
	    // district_id 0.
	    String sql="select * from district where province_id =" + provinceId + " and city_id>" + 0 + " and district_id =" + 0;
	    Cursor c = db.rawQuery(sql, null);
	    while(c.moveToNext())
	    {
	    	SuperMarketDistrict city=new SuperMarketDistrict();
	    	city.setProvinceId(provinceId);
	    	city.setCityId(c.getInt(c.getColumnIndex("city_id")));
	    	city.setName(c.getString(c.getColumnIndex("name")));
	    	Log.d("SuperMarketDBManager", "city = " + city.getName());
	    	cities.add(city);
	    }
	    c.close();	    
	    return cities;
    }
    
    /**
     * query districts by cityId
     * @param cityId
     */
    public List<SuperMarketDistrict> queryTheDistricts(int cityId)
    {
    	List<SuperMarketDistrict> districts=new ArrayList<SuperMarketDistrict>();
	    // For cityId 140200 this returns four rows: 城区, 矿区, 南郊区 and 新荣区. All columns are copied.
	    String sql="select * from district where city_id =" + cityId + " and district_id>" + 0 ;
	    Cursor c = db.rawQuery(sql, null);
	    while (c.moveToNext())
	    {
	    	SuperMarketDistrict district = new SuperMarketDistrict();
	    	district.setId(c.getInt(c.getColumnIndex("_id")));
	    	district.setProvinceId(c.getInt(c.getColumnIndex("province_id")));
	    	district.setCityId(c.getInt(c.getColumnIndex("city_id")));
	    	district.setDistrictId(c.getInt(c.getColumnIndex("district_id")));
		    district.setName(c.getString(c.getColumnIndex("name")));
		    Log.d("SuperMarketDBManager", "district = " + district.getName());
		    districts.add(district);
	    }
	    c.close();
	    return districts;
    }
    
    
    /**
     * query area instance
     * @param provinceId cityId districtId
     * @return area
     */
    public SuperMarketDistrict queryTheArea(int province_id, int city_id, int district_id)
    {
    	// A District object is always returned; when nothing matches, only its name has been set.
    	SuperMarketDistrict district = new SuperMarketDistrict();
    	district.setName("");
    	String sql="";
    	// The three checks run in order, and each later one overwrites sql, so the most specific
    	// positive code decides the query. For example, (140000, 140200, 0) ends with the city
    	// query and finds 大同, while (140000, 0, 0) finds 山西.
    	if (province_id > 0)
    		sql="select * from district where province_id =" + province_id + " and city_id =" + 0 ;
    	if(city_id > 0)
    		sql="select * from district where city_id =" + city_id + " and district_id =" + 0 ;
    	if (district_id > 0)
    		sql="select * from district where district_id =" + district_id ;
    	Log.d("SuperMarketDBManager", "sql =" + sql);
    	// sql still refers to the same empty literal only when no code was positive, so this
    	// reference comparison skips the query in that case.
    	if (sql != "")
    	{
    		Cursor c = db.rawQuery(sql, null);
    		// Only the first matching row is used.
    		if (c.moveToFirst())
    		{
    			district.setId(c.getInt(c.getColumnIndex("_id")));
    			district.setProvinceId(c.getInt(c.getColumnIndex("province_id")));
    			district.setCityId(c.getInt(c.getColumnIndex("city_id")));
    			district.setDistrictId(c.getInt(c.getColumnIndex("district_id")));
    			district.setName(c.getString(c.getColumnIndex("name")));
    		}
    		c.close();
    	}
	    return district;
    }
    
    /**
     * query the province name
     * @param province_id
     * @return
     */
    public SuperMarketDistrict queryTheProvince(int province_id)
    {
    	// Zeros for the other two levels make queryTheArea take only the province branch.
    	return queryTheArea(province_id, 0, 0);
    }
    
    /**
     * query the city name
     * @param city_id
     * @return
     */
    public SuperMarketDistrict queryTheCity(int city_id)
    {
    	return queryTheArea(0, city_id, 0);
    }
    
    /**
     * query the district name
     * @param district_id
     * @return
     */
    public SuperMarketDistrict queryTheDistrict(int district_id)
    {
    	return queryTheArea(0, 0, district_id);
    }
    
    /**
     * close database
     */
    public void closeDB()
    {
    	// Closes the shared handle, so this should be the last call on the manager.
    	if(db!=null)
    		db.close();
    }
    
    /**
     * Builds the fixed seed rows with _id 1 to 10. Each city code sits under its province code,
     * for example 140200 under 140000, and each district code sits under its city code, for
     * example 140202 under 140200.
     */
    private ArrayList<SuperMarketDistrict> createDistricts()
    {
    	ArrayList<SuperMarketDistrict> districts = new  ArrayList<SuperMarketDistrict>();
    	districts.add(new SuperMarketDistrict(1,110000,0,0,"北京"));
    	districts.add(new SuperMarketDistrict(2,110000,110100,0,"北京市"));
    	districts.add(new SuperMarketDistrict(3,140000,0,0,"山西"));
    	districts.add(new SuperMarketDistrict(4,140000,140100,0,"太原"));
    	districts.add(new SuperMarketDistrict(5,140000,140200,0,"大同"));
    	districts.add(new SuperMarketDistrict(6,140000,140200,140202,"城区"));
    	districts.add(new SuperMarketDistrict(7,140000,140200,140203,"矿区"));
    	districts.add(new SuperMarketDistrict(8,140000,140200,140211,"南郊区"));
    	districts.add(new SuperMarketDistrict(9,140000,140200,140212,"新荣区"));
    	districts.add(new SuperMarketDistrict(10,140000,140300,0,"阳泉"));
    	
    	return districts;
    }
}
