/*
 * Shows a Baidu map with the my-location layer on and centers it on the device, once when the view
 * is made and again on each button press. Each centering builds its own LocationUtil, which stops
 * itself after its first fix. The fragment forwards its lifecycle calls to the MapView, and
 * onDestroyView nulls mMapView so that a fix arriving later is ignored.
 */
package fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.jalvera.think.eraire.R;

import entity.LocationUtil;

/**
 * 周边：显示用户所在位置周围的地图，点击按钮回到当前位置
 */
public class FragmentRim extends Fragment {

    private MapView mMapView;
    private BaiduMap mBaiduMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rim, container, false);
        mMapView = (MapView) view.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mBaiduMap.setMyLocationEnabled(true);
        view.findViewById(R.id.bt_rim_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                centerToMyLocation();
            }
        });
        centerToMyLocation();
        return view;
    }

    /** 定位一次，并把地图移到当前位置 */
    private void centerToMyLocation() {
        final LocationUtil locationUtil = new LocationUtil();
        locationUtil.setOnGetLocationListener(new LocationUtil.OnGetLocationListener() {
            @Override
            public void useLocation(BDLocation location) {
                // Stopped on the first fix, so each press uses only one location.
                locationUtil.stopLocation();
                if (mMapView == null) {
                    return;
                }
                // Draws the location dot with an accuracy radius of 100, then animates to it at
                // two zoom steps below the map's maximum.
                mBaiduMap.setMyLocationData(new MyLocationData.Builder()
                        .accuracy(100.f)
                        .latitude(location.getLatitude())
                        .longitude(location.getLongitude())
                        .build());
                LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll, mBaiduMap.getMaxZoomLevel() - 2));
            }
        });
        // The location client gets the application context rather than the activity. getActivity
        // is non-null at both call sites, since they run while the view exists.
        locationUtil.startLocation(getActivity().getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Turns off the location layer before the map is destroyed.
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroyView();
    }
}
