/*
 * Opens the SQLite file eraire.db at version 1 and, on first creation, makes the district table
 * with an integer id key and province, city and district text columns.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * @ClassName: DBHelper 
 * @Description: 行政区划数据库帮助类 
 *
 */
public class DBHelper extends SQLiteOpenHelper{

	private Context mContext;
	private static final String DATABASE_NAME="eraire.db";
	/**
	 * A higher value makes SQLiteOpenHelper call onUpgrade, whose body here is empty.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public DBHelper(Context context) {
		//CursorFactory设置为null，使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext=context;
	}
	
		//数据库第一次被创建时onCreate会被调用
        @Override  
        public void onCreate(SQLiteDatabase db) {          
        	//初始化表结构
        	db.execSQL("CREATE TABLE IF NOT EXISTS district"+ 
	                "(id INTEGER PRIMARY KEY,province TEXT,city TEXT,district TEXT)");
         }
        
        //如果DATABASE_VERSION值被改为2,系统发现现有数据库版本不同,即会调用onUpgrade

        @Override  
     
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {  

        } 

}
