/*
 * Holds the signed-in user's id, phone, account id and password in static fields, so any screen
 * can read them without passing them along. They start as null, stay null until a setter runs, and
 * last only as long as the process. Also holds the table of weather icon drawables.
 */
package adapter;

import com.jalvera.think.eraire.R;

/**
 * The logged-in user's state, kept for the whole process.
 */
public class UrlContact {
    /**
     * logid is the value that the owner, profile and posting requests send as oid.
     */
    private static String logid;
    private static String logPhone;
    private static String accountId;
    private static String logPass;

    // Weather-icon drawables, indexed by the weather code.
    public static int[] weatherGIFs = {
            R.drawable.weather_0, R.drawable.weather_1, R.drawable.weather_2, R.drawable.weather_3,
            R.drawable.weather_4, R.drawable.weather_5, R.drawable.weather_6, R.drawable.weather_7,
            R.drawable.weather_8, R.drawable.weather_9, R.drawable.weather_10, R.drawable.weather_11,
            R.drawable.weather_12, R.drawable.weather_13, R.drawable.weather_14, R.drawable.weather_15,
            R.drawable.weather_16, R.drawable.weather_17, R.drawable.weather_18, R.drawable.weather_19,
            R.drawable.weather_20, R.drawable.weather_21, R.drawable.weather_22, R.drawable.weather_23,
            R.drawable.weather_24, R.drawable.weather_25, R.drawable.weather_26, R.drawable.weather_27,
            R.drawable.weather_28, R.drawable.weather_29, R.drawable.weather_30, R.drawable.weather_31,
            R.drawable.weather_32};

    public static String getLogid() {
        return logid;
    }

    /**
     * Setters overwrite the stored value as given, null included, with no checks.
     */
    public static void setLogid(String logid) {
        UrlContact.logid = logid;
    }

    public static String getLogPhone() {
        return logPhone;
    }

    public static void setLogPhone(String logPhone) {
        UrlContact.logPhone = logPhone;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static void setAccountId(String accountId) {
        UrlContact.accountId = accountId;
    }

    public static String getLogPass() {
        return logPass;
    }

    public static void setLogPass(String logPass) {
        UrlContact.logPass = logPass;
    }
}
