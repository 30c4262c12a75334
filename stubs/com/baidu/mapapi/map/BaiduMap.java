// Stand-in for the Baidu map SDK's BaiduMap (a map renderer, not rebuilt): it keeps what the code
// sets (type, centre and zoom, overlays, the location layer) without drawing it, and hands the
// touches on its MapView to the touch listener.
package com.baidu.mapapi.map;

import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    final MapView view;
    LatLng target = new LatLng(39.915, 116.404);
    float zoom = 12;
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocationEnabled;
    MyLocationData myLocationData;
    final List<OverlayOptions> overlays = new ArrayList<>();
    private OnMapTouchListener touchListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public float getMaxZoomLevel() {
        return 21;
    }

    /** Moves at once: the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        target = update.target;
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
    }

    /**
     * This only keeps the options, draws nothing and returns no Overlay, unlike the Baidu SDK,
     * whose addOverlay draws the overlay and returns it.
     */
    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    public void clear() {
        overlays.clear();
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /** Degrees per screen pixel at the current zoom, for 256-pixel tiles. */
    double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, zoom));
    }

    void touch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }
}
