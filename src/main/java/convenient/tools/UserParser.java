/*
 * Keeps the signed-in provider's session in static fields and calls the provider account
 * endpoints. loadToken fills the fields from stored UserInfo, and login fills them from the server
 * reply and saves them back. login, getVcodeForgetPass and resetPassword each send one blocking
 * POST through HttpUtils and read a JSON reply with "result" and "data". They show a Toast on a
 * rejected request and return false on any JSONException.
 */
package convenient.tools;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import entity.LogUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser {
    public static String TOKEN = null;
    public static String UID = null;
    public static String DEVICE_ID = null;
    public static String MOBILE = null;
    public static String PASS = null;
    public static String USER_NAME = null;
    public static LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>> linkedHashMapServicePart = new LinkedHashMap<>();

    /**
     * Copies the stored values into the static fields and returns true only when the token isn't
     * the empty string.
     */
    public static boolean loadToken(Context context) {
        UserInfo userInfo = new UserInfo(context);
        userInfo.recoverData();
        TOKEN = userInfo.getToken();
        UID = userInfo.getUserID();
        DEVICE_ID = userInfo.getDeviceID();
        MOBILE = userInfo.getTelphone();
        PASS = userInfo.getPass();
        return !TOKEN.equals("");
    }

    /**
     * Any "result" other than "fail" counts as success, provided data holds token, userId and
     * userName. A missing key throws JSONException and returns false, possibly after TOKEN or UID
     * was already set. An empty response returns false with no Toast.
     */
    public static boolean login(Context context, String mobile, String password, String deviceId) {
        boolean result = false;
        Map<String, String> paras = new HashMap<>();

        paras.put("mobile", mobile);

        paras.put("password", password);

        paras.put("deviceId", deviceId);

        String response_str = HttpUtils.sendPostMsg(paras, "/provider/login");

        if (!"".equals(response_str)) {
            try {
                JSONObject jsonObject = new JSONObject(response_str);
                if (jsonObject.getString("result").equals("fail")) {
                    Toast toast = Toast.makeText(
                            context,
                            "手机号或密码错误",
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -50);
                    toast.show();
                } else {
                    TOKEN = jsonObject.getJSONObject("data").getString("token");
                    UID = jsonObject.getJSONObject("data").getString("userId");
                    USER_NAME = jsonObject.getJSONObject("data").getString("userName");
                    DEVICE_ID = deviceId;
                    MOBILE = mobile;
                    PASS = password;

                    // The password stays only in the static PASS; the UserInfo write covers name,
                    // ID, mobile, token and device ID.
                    UserInfo userInfo = new UserInfo(context);
                    userInfo.setName(USER_NAME);
                    userInfo.setUserID(UID);
                    userInfo.setTelphone(MOBILE);
                    userInfo.setToken(TOKEN);
                    userInfo.setDeviceID(DEVICE_ID);
                    userInfo.saveData();

                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean getVcodeForgetPass(Context context, String mobile) {
        boolean result = false;
        Map<String, String> paras = new HashMap<>();

        paras.put("mobile", mobile);

        String response_str = HttpUtils.sendPostMsg(paras, "/provider/getVcode");

        // No empty-response check here: an empty string makes the JSONObject constructor throw,
        // which is caught, so the result is false with no Toast. Only "success" counts; otherwise
        // the server's data text is shown.
        try {
            JSONObject jsonObject = new JSONObject(response_str);
            if (jsonObject.getString("result").equals("success")) {
                result = true;
            } else {
                Toast toast = Toast.makeText(
                        context,
                        jsonObject.getString("data"),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, -150);
                toast.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends mobile, new_password and check_code, and handles the reply as getVcodeForgetPass does.
     * The mobile number and the raw response are also written through LogUtils.d, and the Toast
     * appears at its default position.
     */
    public static boolean resetPassword(Context context,
                                        String checkCodeString,
                                        String newPasswordString,
                                        String phoneNumString) {
        boolean result = false;
        Map<String, String> paras = new HashMap<>();
        paras.put("mobile", phoneNumString);

        paras.put("new_password", newPasswordString);

        paras.put("check_code", checkCodeString);

        LogUtils.d("mobile: " + phoneNumString);
        String response_str = HttpUtils.sendPostMsg(paras, "/provider/resetPassword");
        LogUtils.d(response_str);
        try {
            JSONObject jsonObject = new JSONObject(response_str);
            if (jsonObject.getString("result").equals("success")) {
                result = true;
            } else {
                Toast.makeText(context, jsonObject.getString("data"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
