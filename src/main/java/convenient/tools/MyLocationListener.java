package convenient.tools;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * Keeps the last location fix that GPS's client reports and tells the callback of each fix.
 */
public class MyLocationListener implements BDLocationListener {
    private LockCallback sCallback;
    private boolean rcv_loc_flag;
    private String address;
    private double latitude;
    private double lontitude;

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null || location.getAddrStr() == null) {
            if (sCallback != null) {
                sCallback.onFail();
            }
            return;
        }
        address = location.getAddrStr();
        latitude = location.getLatitude();
        lontitude = location.getLongitude();
        rcv_loc_flag = true;
        if (sCallback != null) {
            sCallback.onSuccess();
        }
    }

    public void setsCallback(LockCallback sCallback) {
        this.sCallback = sCallback;
    }

    public boolean isRcv_loc_flag() {
        return rcv_loc_flag;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLontitude() {
        return lontitude;
    }
}
