// Stand-in for the Baidu map SDK's Projection (not served by any registry): turns a point on the
// screen into the map point under it, from the map's centre and zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        int[] origin = new int[2];
        map.view.getLocationOnScreen(origin);
        double d = map.degreesPerPixel();
        return new LatLng(map.target.latitude - (point.y - origin[1] - map.view.getHeight() / 2.0) * d,
                map.target.longitude + (point.x - origin[0] - map.view.getWidth() / 2.0) * d);
    }
}
