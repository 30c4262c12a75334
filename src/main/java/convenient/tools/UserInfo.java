/*
 * Holds the login session and the remembered login of the convenience services in the private
 * preferences file user_info. Fields start null. recoverData loads every key, using "" when one is
 * absent; saveData writes back the fields that are not null; clearData removes the session keys
 * and then reloads. Callers set fields and then call saveData, and nothing is written until they
 * do.
 */
package convenient.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The convenience services' user, kept in SharedPreferences. saveData writes only the fields that
 * were set; recoverData reads them all back ("" when absent).
 */
public class UserInfo {
    /**
     * The order must match the values array in saveData. The first six entries are the session
     * keys that clearData removes, so remember_num and remember_pass must stay last.
     */
    private static final String[] KEYS = {"name", "userID", "telphone", "token", "deviceID", "pass",
            "remember_num", "remember_pass"};

    private SharedPreferences sp;
    private String name;
    private String userID;
    private String telphone;
    private String token;
    private String deviceID;
    private String pass;
    private String remember_num;
    private String remember_pass;
    private int orderTypeID;

    public UserInfo(Context context) {
        sp = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public void recoverData() {
        name = sp.getString("name", "");
        userID = sp.getString("userID", "");
        telphone = sp.getString("telphone", "");
        token = sp.getString("token", "");
        deviceID = sp.getString("deviceID", "");
        pass = sp.getString("pass", "");
        remember_num = sp.getString("remember_num", "");
        remember_pass = sp.getString("remember_pass", "");
    }

    public void saveData() {
        SharedPreferences.Editor editor = sp.edit();
        String[] values = {name, userID, telphone, token, deviceID, pass, remember_num, remember_pass};
        for (int i = 0; i < KEYS.length; i++) {
            // A field never set or loaded stays null and leaves its stored value untouched. After
            // recoverData every field is at least "", so every field is written.
            if (values[i] != null) {
                editor.putString(KEYS[i], values[i]);
            }
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    // Logs out: drops the session, keeps the remembered login.
    public void clearData() {
        SharedPreferences.Editor editor = sp.edit();
        // Indexes 0 to 5 are name through pass.
        for (int i = 0; i < 6; i++) {
            editor.remove(KEYS[i]);
        }
        editor.commit();
        // Reloads so the removed fields also read "" in memory, while the remembered pair keeps
        // its stored values.
        recoverData();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getRemember_num() {
        return remember_num;
    }

    public void setRemember_num(String remember_num) {
        this.remember_num = remember_num;
    }

    public String getRemember_pass() {
        return remember_pass;
    }

    public void setRemember_pass(String remember_pass) {
        this.remember_pass = remember_pass;
    }

    public int getOrderTypeID() {
        return orderTypeID;
    }
}
