/*
 * Wraps one static Baidu LocationClient and its listener for the whole app. initGPS must run
 * first, since it creates the client, listener and vibrator and sets the options. startGPS then
 * hands a LockCallback to the listener and starts the client. The getters fall back to an empty
 * address or fixed coordinates until the listener reports a received location.
 */
package convenient.tools;

import android.content.Context;
import android.os.Vibrator;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

public class GPS {
    public static MyLocationListener mMyLocationListener;

    private static LocationClient mLocationClient;

    public static Vibrator mVibrator;

    public static void initGPS(Context context) {
        mLocationClient = new LocationClient(context.getApplicationContext()); // 声明LoctaionClient类
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener); // 注册监听函数
        mVibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

        LocationClientOption option = new LocationClientOption();
        // Sets Battery_Saving mode (twice), bd09ll coordinates and addresses, with a scan span of
        // 1000*60*60 = 3,600,000 ms, which is one hour.
        option.setLocationMode(LocationMode.Battery_Saving);//可选，设置定位模式，默认高精度
        option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
        option.setLocationMode(LocationMode.Battery_Saving);
        option.setScanSpan(1000 * 60 * 60);//可选，设置发起定位请求的间隔，int类型，单位ms
        option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
        mLocationClient.setLocOption(option);
    }

    /**
     * Calling this, or any other method here, before initGPS throws NullPointerException on the
     * null static fields.
     */
    public static void startGPS(LockCallback lockCallback) {
        mMyLocationListener.setCallback(lockCallback);

        mLocationClient.start();
    }
    
    public static void stopGPS() {
        mLocationClient.stop();
    }
    
    public static void requestLoc() {
        mLocationClient.requestLocation();
    }

    public static String getLocation() {
        if (mMyLocationListener.isLocationReceived()) {
            return mMyLocationListener.getAddress();
        }
        else {
            return "";
        }
    }


    public static double getDefaultLatitude() {
        if (mMyLocationListener.isLocationReceived()) {
            return mMyLocationListener.getLatitude();
        }
        else {
            return 39.843235;
        }
    }

    public static double getDefaultLongitude() {
        if (mMyLocationListener.isLocationReceived()) {
            return mMyLocationListener.getLongitude();
        }
        else {
            return 116.316049;
        }
    }
}
