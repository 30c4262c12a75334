// Stand-in for the Baidu location SDK's LocationClient (location is a device, not rebuilt): it
// reports, on the main thread, the position that the setting stub.location gives as
// "<latitude>,<longitude>,<address>" (default: Tian'anmen, Beijing).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            // Every report here is the fixed setting or its default, never a device fix or a
            // failure, unlike Baidu's LocationClient, which reports the device's own position.
            String[] parts = System.getProperty("stub.location", "39.908823,116.397470,北京市东城区东长安街").split(",", 3);
            BDLocation location = new BDLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), parts[2]);
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                main.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            main.post(report);
        }
    }

    public void stop() {
        started = false;
        main.removeCallbacks(report);
    }

    public void requestLocation() {
        if (started) {
            main.removeCallbacks(report);
            main.post(report);
        }
    }
}
