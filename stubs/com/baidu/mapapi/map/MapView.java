// Stand-in for the Baidu map SDK's MapView (a map renderer, not rebuilt): a plain view, inflatable
// from XML, that holds one BaiduMap. A drag moves the map's centre, and every touch goes on to the
// map's touch listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private float lastX;
    private float lastY;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE4EDD8);
    }

    public BaiduMap getMap() {
        return map;
    }

    // The stand-in renders nothing, so the lifecycle calls have nothing to pause or free.
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a drag pans the map here; pinch zoom and rotation, which Baidu's MapView handles,
        // do nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            double d = map.degreesPerPixel();
            map.target = new LatLng(map.target.latitude + (event.getY() - lastY) * d,
                    map.target.longitude - (event.getX() - lastX) * d);
        }
        lastX = event.getX();
        lastY = event.getY();
        map.touch(event);
        return true;
    }
}
