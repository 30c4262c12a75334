/*
 * Stores one session id string in a private preferences file and reads it back. All three methods
 * open the same file and key, so a value written by savePreference is what getPreference and
 * isCookId later see.
 */
package entity;

import android.content.Context;
import android.content.SharedPreferences;

public class CookiesUtils {

	public static final String COOKID = "cookieid";
	public static final String COOKIE = "logcookie";
	
	//保存cookieID
	public static void savePreference(Context context,String sessionId){
		SharedPreferences preference = context.getSharedPreferences(COOKIE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(COOKID, sessionId);
		// commit() writes synchronously, so a read made right after this call already sees the new
		// id.
		editor.commit();
	}
	
	
	//获取cookieID
    public static String getPreference(Context context){
    	SharedPreferences preference = context.getSharedPreferences(COOKIE,Context.MODE_PRIVATE);
    	// Returns the empty string when no id has been saved yet.
    	return preference.getString(COOKID, "");	
	}
   
    //判断是否有cookieid
    public static boolean isCookId(Context context) {
    	SharedPreferences preference = context.getSharedPreferences(COOKIE,Context.MODE_PRIVATE);
    	// An id counts as present only when it is neither empty nor the literal text "null". A
    	// stored "null" is treated the same as no id.
    	if (preference.getString(COOKID, "")!=null
				&& !preference.getString(COOKID, "").equals("")
				&& !preference.getString(COOKID, "").equals("null")) {
			return true;
		} else {
			return false;
		}
	}
	
}
