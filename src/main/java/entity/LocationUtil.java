/*
 * Wraps one Baidu LocationClient. startLocation makes a new client, registers a listener that
 * forwards each non-null fix, asks for bd09ll coordinates and starts the client. stopLocation
 * stops it.
 */
package entity;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Gets the device's location from the Baidu location client and hands each fix to the listener.
 */
public class LocationUtil {
    private LocationClient client;
    private OnGetLocationListener listener;

    public interface OnGetLocationListener {
        void useLocation(BDLocation location);
    }

    public void setOnGetLocationListener(OnGetLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation(Context context) {
        client = new LocationClient(context);
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The listener field is read at each fix, so a listener set after startLocation
                // still gets later fixes; without a listener, fixes are dropped.
                if (location != null && listener != null) {
                    listener.useLocation(location);
                }
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        client.setLocOption(option);
        client.start();
    }

    public void stopLocation() {
        // Before startLocation there is no client, so this does nothing.
        if (client != null) {
            client.stop();
        }
    }
}
