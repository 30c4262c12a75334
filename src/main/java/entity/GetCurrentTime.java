/*
 * Formats the current system date and time as text, and returns the current year, month and day as
 * numbers. It also converts between Date and "yyyy-MM-dd" text. getDate resets the shared static
 * Calendar to now, and the year, month and day getters rely on that call before they read their
 * fields.
 */
package entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GetCurrentTime {
	// 获取当前系统时间
	private static Calendar c = java.util.Calendar.getInstance();
	private static String date;
	private static String time;
	
	// 获取系统日期
	public static String getDate()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); // 获取系统当前日期 
		// This side effect on the shared Calendar is what keeps getYear, getMonth and getDay
		// current.
		c.setTime(new java.util.Date());
		date=dateFormat.format(c.getTime());
		return date;
	}
	
	//获取系统时间
	public static String getTime()
	{
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");   // 获取系统当前时间
		// getTime formats a fresh Date and leaves the shared Calendar untouched.
		time=timeFormat.format(new java.util.Date());
		return time;
	}			
	
	// 获取系统年
	public static int getYear()
	{
		getDate();
		return c.get(Calendar.YEAR);
	}
					
	// 获取系统月(1-12月)
	public static int getMonth()
	{
		getDate();
		// Calendar.MONTH is zero-based, so adding one gives 1 for January and 12 for December.
		return c.get(Calendar.MONTH)+1;
	}
							
	// 获取系统日  
	public static int getDay()
	{
		getDate();
		return c.get(Calendar.DATE);
	}
										
	public  static  Date  stringToDate(String  str)  throws  ParseException{            
        SimpleDateFormat  sim  =  new  SimpleDateFormat("yyyy-MM-dd");                  
        // Throws ParseException when the text does not begin with a date in yyyy-MM-dd form.
        return  sim.parse(str);
    }  
	/** 
     *  将日期型变量转化为字符串型变量 
     *  
     * **/  
    public static  String  dateToString(Date  date){  
    	
        SimpleDateFormat  sdf  =  new  SimpleDateFormat("yyyy-MM-dd");      
        return  sdf.format(date);
    } 
	
	
}
