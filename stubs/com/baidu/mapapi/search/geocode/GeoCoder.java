// Stand-in for the Baidu search SDK's GeoCoder (an online address service, not rebuilt): reverse
// geocoding answers, on the main thread, an address made from the point's own coordinates.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        LatLng p = option.location;
        String address = String.format(Locale.US, "北纬%.6f 东经%.6f", p.latitude, p.longitude);
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address)));
    }
}
