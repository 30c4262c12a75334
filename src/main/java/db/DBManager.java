/*
 * Wraps one writable handle to the eraire.db district table for use by activities. The constructor
 * opens the database through DBHelper, and every method then shares that single db field. add
 * writes a batch inside one transaction, updateProvince and deleteOldDistrict match rows by
 * district name, and the query methods read rows into District objects or lists of distinct names
 * for a province, city and district chain. closeDB is meant to be the last call on an instance,
 * because every other method uses the same handle.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: DBManager 
 * @Description: 封装一些数据库操作，给Activity提供接口 
 *
 */
public class DBManager {
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	
	public DBManager(Context context)
	{
		dbHelper = new DBHelper(context);
		// On first use, getWritableDatabase creates the file and runs DBHelper.onCreate, so the
		// table exists before any method here touches it.
		db=dbHelper.getWritableDatabase();
	}
	
	/**
     * add district information
     * @param districts
     */
    public void add(List<District> districts)
    {     	  
    	//采用事务处理，确保数据完整性
    	db.beginTransaction(); //开始事务
    	try
    	{
    		// Each string id is parsed to an int and the three names are trimmed. A non-numeric id
    		// makes parseInt throw, which is not caught, so finally ends the transaction
    		// uncommitted and the exception propagates.
    		for(District district:districts)
        	{
    			db.execSQL("INSERT INTO district VALUES(?,?,?,?)",
	                     new Object[]{Integer.parseInt(district.getId()),district.getProvince().trim(),district.getCity().trim(),district.getDistrict().trim()});
    			Log.d("DBManager", district.getId()+district.getProvince()+" "+district.getCity()+" "+district.getDistrict());
    		}
    		db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
		}
    	catch (SQLiteConstraintException se)
    	{
    		// A constraint failure, such as a repeated id on the primary key, is only logged.
    		// Because setTransactionSuccessful was not reached, endTransaction rolls back the
    		// whole batch, including rows inserted before the failing one.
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
    	// Every row whose district text equals the given name gets the new province, so a name
    	// shared by several rows updates all of them, and no match changes nothing.
    	db.update("district", cv, "district = ?", new String[]{district.getDistrict()});
    }
    
    /**
     * delete old district
     * @param district
     */
    public void deleteOldDistrict(District district)
    {
	    // Deletes all rows with this district name. A null name is turned into the text null by
	    // String.valueOf.
	    db.delete("district", "district = ?", new String[]{String.valueOf(district.getDistrict())});
    }
    
    /**
     * query all districts, return list
     * @return List<District>
     */
    public List<District> query()
    {
	    ArrayList<District> districts = new ArrayList<District>();
	    Cursor c = queryTheCursor();
	    while (c.moveToNext())
	    {
		   District district = new District();
		   // The INTEGER id is turned back into a String by concatenation, matching the parseInt
		   // done in add.
		   district.id = ""+c.getInt(c.getColumnIndex("id"));
		   district.province = c.getString(c.getColumnIndex("province"));
		   district.city = c.getString(c.getColumnIndex("city"));
   		   district.district = c.getString(c.getColumnIndex("district"));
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
	    // The caller owns this cursor and must close it, as query does once it has read the rows.
	    return db.rawQuery("SELECT * FROM district", null);
    }
    
    /**
     * query the information of provinces, 
     * return list
     * @return
     */
    public List<String> queryTheProvince()
    {
    	List<String> provinces=new ArrayList<String>();
	    // distinct collapses the many rows of one province into a single entry.
	    String sql="select distinct province from district";
	    Cursor c = db.rawQuery(sql, null);
	    while(c.moveToNext())
	    {
	    	String province=c.getString(c.getColumnIndex("province"));
	    	provinces.add(province);
	    }
	    c.close();	    
	    return provinces;
    }
    
    /**
     * query city by province
     * @param province
     * @return
     */
    public List<String> queryTheCity(String province)
    {
    	List<String> cities=new ArrayList<String>();
	    String sql="select distinct city from district where province = ?";
	    Cursor c = db.rawQuery(sql, new String[]{String.valueOf(province)});
	    while(c.moveToNext())
	    {
	    	String city=c.getString(c.getColumnIndex("city"));
	    	cities.add(city);
	    }
	    c.close();	    
	    return cities;
    }
    
    /**
     * query districts by city
     * @param city
     */
    public List<District> queryTheDistricts(String city)
    {
    	List<District> districts=new ArrayList<District>();
	    String sql="select * from district where city = ?";
	    Cursor c = db.rawQuery(sql, new String[]{String.valueOf(city)});
	    while (c.moveToNext())
	    {
		   District district = new District();
		   district.id = ""+c.getInt(c.getColumnIndex("id"));
		   district.province = c.getString(c.getColumnIndex("province"));
		   district.city = c.getString(c.getColumnIndex("city"));
   		   district.district = c.getString(c.getColumnIndex("district"));
		   districts.add(district);
	    }
	    c.close();
	    return districts;
    }
    
    
    /**
     * query district
     * @param city district
     * @return district
     */
    public District queryTheDistrict(String city, String district)
    {
    	List<District> districts=new ArrayList<District>();
	    String sql="select * from district where city = ? and district = ?";
	    Cursor c = db.rawQuery(sql, new String[]{String.valueOf(city), String.valueOf(district)});
	    District dis=new District();
	    // Only the first matching row is read. When nothing matches, a District with its
	    // constructor defaults is returned rather than null.
	    if (c.moveToNext())
	    {
	    	dis.id = ""+c.getInt(c.getColumnIndex("id"));
	    	dis.province = c.getString(c.getColumnIndex("province"));
	    	dis.city = c.getString(c.getColumnIndex("city"));
     		dis.district = c.getString(c.getColumnIndex("district"));
	    }
	    c.close();
	    return dis;
    }
    
    
    /**
     * close database
     */
    public void closeDB()
    {
    	// Closes the shared handle, and later calls on this manager then use a closed database.
    	if(db!=null)
    		db.close();
    }
    
}
