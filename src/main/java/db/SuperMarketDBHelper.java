/*
 * Opens eraire_market.db at version 1 and, on first creation, makes a district table keyed by _id
 * with integer province, city and district codes plus a name. The manager reads a zero city_id or
 * district_id as marking a higher-level row.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SuperMarketDBHelper extends SQLiteOpenHelper{

	private Context mContext;
	private static final String DB_NAME="eraire_market.db";
	private static final int DB_VERSION = 1;
	
	public SuperMarketDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.mContext=context;
	}
	
		@Override  
        public void onCreate(SQLiteDatabase db) {          
        	//初始化表结构
        	StringBuffer sql = new StringBuffer();
        	sql.append("CREATE TABLE IF NOT EXISTS district");
        	// Column order here must match the five positional binds in SuperMarketDBManager.add.
        	sql.append("(_id int PRIMARY KEY,province_id int,city_id int,district_id int,name varchar)");
        	db.execSQL(sql.toString());
         }
        
        //如果DB_VERSION值被改为2,系统发现现有数据库版本不同,即会调用onUpgrade

        @Override  
     
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  

        } 

}
