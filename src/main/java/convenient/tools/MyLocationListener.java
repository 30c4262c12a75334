/*
 * Receives fixes from the Baidu location SDK and stores the address and coordinates of the last
 * fix that had an address. Each fix is reported to an optional LockCallback as a success or a
 * failure. Callers can also poll isLocationReceived and the getters instead of using the callback.
 */
package convenient.tools;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * Keeps the last location fix that GPS's client reports and tells the callback of each fix.
 */
public class MyLocationListener implements BDLocationListener {
    private LockCallback callback;
    private boolean locationReceived;
    private String address;
    private double latitude;
    private double longitude;

    @Override
    public void onReceiveLocation(BDLocation location) {
        // A fix without an address counts as failed, and the stored values and flag keep what the
        // last good fix set.
        if (location == null || location.getAddrStr() == null) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }
        address = location.getAddrStr();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // This flag is never reset, so once any fix has succeeded the getters return data even if
        // later fixes fail.
        locationReceived = true;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void setCallback(LockCallback callback) {
        this.callback = callback;
    }

    public boolean isLocationReceived() {
        return locationReceived;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
