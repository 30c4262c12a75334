/*
 * A map screen for picking a location: it opens a Baidu map centred on the coordinates and label
 * passed as extras, and draws a marker with a text label there. Every touch on the map moves the
 * chosen point to the map under the display centre and redraws the marker. The OK button turns the
 * chosen point into an address by reverse geocoding and returns address and coordinates with
 * result code 2. The centre button asks LocationUtil for the device's current position and zooms
 * the map to it. Throughout, latx holds the latitude and laty the longitude.
 */
package convenient.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jalvera.think.eraire.R;

import entity.LocationUtil;

public class MyLocationActivity extends Activity {
    private static final int MSG_TOAST=1;
    private LinearLayout layoutTop;

    LocationUtil locationUtil;

    /**
     * Fallback point, used again in onCreate when the caller passes a latitude of 0.0.
     */
    private double latx=39.843235, laty=116.316049;
    private String labelName="检车无忧花乡店";

    MapView mMapView = null;
    public MapView mapView = null;
    public BaiduMap mBaiduMap = null;
    public LocationClient locationClient = null;
    BitmapDescriptor mCurrentMarker = null;
    boolean isFirstLoc = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The caller must supply an extras bundle; a missing string key reads as null and a
        // missing double key as 0.0.
        labelName=getIntent().getExtras().getString("lableName");
        latx=getIntent().getExtras().getDouble("latx");
        laty=getIntent().getExtras().getDouble("laty");
        // A latitude of exactly 0.0 counts as no point given, so both coordinates are reset to the
        // fallback whatever laty held.
        if(0.0==latx) {
            latx=39.843235;
            laty=116.316049;
        }

        // setView must run first: it initialises the map SDK and sets the content view that
        // setListener searches for buttons.
        setView();
        initView();
        setListener();
    }

    /**
     * Turns on the my-location layer at latx/laty with fixed accuracy 100 and direction 90, then
     * animates the camera there at a zoom derived from the map's maximum.
     */
    private void initMyLocation() {
        mBaiduMap.setMyLocationEnabled(true);
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(100.f)
                .direction(90)
                .latitude(latx)
                .longitude(laty)
                .build();

        // Used below as maxZoom-2, two levels under the maximum; a maximum of 20 zooms to 18.
        float maxZoom = mBaiduMap.getMaxZoomLevel();
        mBaiduMap.setMyLocationData(locData);

        mBaiduMap.setMyLocationEnabled(true);
        LatLng ll = new LatLng(latx,laty);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, maxZoom-2);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * Called on every map touch. Storing x and y in the fields is what makes the OK button geocode
     * the latest point.
     */
    private void setNewLocation(double x,double y){
        this.latx=x;
        this.laty=y;

        // Removes the previous marker and label, so only one pair is on the map after each touch.
        mBaiduMap.clear();
        //描准拖拽图标到中间
        LatLng point = new LatLng(x,y);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
        //在marker上增加文本
        LatLng llText = new LatLng(x-3E-4, y);
        OverlayOptions textOption = new TextOptions()
                .bgColor(0xAAFFFF00)
                .fontSize(28)
                .fontColor(0xFFFF00FF)
                .text(labelName)
                .rotate(0)
                .position(llText);
        mBaiduMap.addOverlay(textOption);


        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(100.f)
                .direction(90)
                .latitude(x)
                .longitude(y)
                .build();

        mBaiduMap.setMyLocationData(locData);

        mBaiduMap.setMyLocationEnabled(true);
        LatLng ll = new LatLng(x,y);
        // newLatLng pans without changing the zoom level, unlike the zoomed update in
        // initMyLocation.
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * The SDK has to be initialised before setContentView inflates the MapView. The first marker
     * is drawn here without clearing, since the map is new.
     */
    public void setView(){
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_baidu_map);

        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        // Runs before the overlays are added, so the camera starts moving towards latx/laty at the
        // derived zoom.
        initMyLocation();

        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

        //描准拖拽图标到中间
        LatLng point = new LatLng(latx, laty);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_gcoding);
        OverlayOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap);
        mBaiduMap.addOverlay(option);
        //在marker上增加文本
        LatLng llText = new LatLng(latx-3E-4, laty);
        OverlayOptions textOption = new TextOptions()
                .bgColor(0xAAFFFF00)
                .fontSize(28)
                .fontColor(0xFFFF00FF)
                .text(labelName)
                .rotate(0)
                .position(llText);
        mBaiduMap.addOverlay(textOption);
    }

    public void initView() {
    }

    public void setListener() {

        /*拖拽地图的位置设定*/
        mBaiduMap.setOnMapTouchListener(new MyBaiduMapTouchEvent());
        /*确定按钮的监听器*/
        Button ok_btn  = (Button)findViewById(R.id.select_loc_ok_btn);
        ok_btn.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Uses the fields at click time, last set by onCreate, a map touch or the
                    // centre button.
                    reverseGeoCode(latx,laty);
                }
        });
        /*中心位置的按钮监听器*/
        Button center = (Button)findViewById(R.id.bt_rim_center);
        center.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    centerToMyLocation();
                }
            }
        );
    }


    /**获取地址信息的*/
    private void reverseGeoCode(Double x,double y) {
        LatLng latLng = new LatLng(x,y);
        GeoCoder geoCoder = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            // 反地理编码查询结果回调函数
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // On no result or an error the screen stays open, so the user can press OK again.
                if (result == null
                        || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    return;
                }
                String address = result.getAddress();

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("newLocation", address);
                // These are the fields as they stand when the reply arrives, not the x and y
                // passed to this method.
                bundle.putDouble("latx", latx);
                bundle.putDouble("laty", laty);
                intent.putExtras(bundle);
                // Result code 2 is the value NewOrder tests before reading the extras.
                MyLocationActivity.this.setResult(2, intent);
                MyLocationActivity.this.finish();
            }

            // 地理编码查询结果回调函数
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                if (result != null
                        && result.error != SearchResult.ERRORNO.NO_ERROR) {
                }
            }
        };
        geoCoder.setOnGetGeoCodeResultListener(listener);
        //发起反编码
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
                .location(latLng));
    }

    /**返回到当前的位置点，并更新当前的位置信息*/
    private void centerToMyLocation() {
        locationUtil = new LocationUtil();
        locationUtil.setOnGetLocationListener(new LocationUtil.OnGetLocationListener() {

            @Override
            public void useLocation(BDLocation location) {
                MyLocationActivity.this.latx = location.getLatitude();
                MyLocationActivity.this.laty = location.getLongitude();

                initMyLocation();

                // Stopping after the first callback means one press yields one position fix.
                locationUtil.stopLocation();
            }

        });
        locationUtil.startLocation(getApplicationContext());
    }


    /**用来监听地图拖拽状态*/
    class MyBaiduMapTouchEvent implements BaiduMap.OnMapTouchListener{

        @Override
        public void onTouch(MotionEvent arg0) {
            DisplayMetrics dm = new DisplayMetrics();
            MyLocationActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            Point center = new Point();
            // Display centre in pixels; e.g. a 1080 by 1920 display gives the point (540, 960),
            // which the projection converts to a latitude and longitude.
            center.x = dm.widthPixels/2;
            center.y = dm.heightPixels/2;
            LatLng centerLatLng = mMapView.getMap().getProjection().fromScreenLocation(center);
            setNewLocation(centerLatLng.latitude, centerLatLng.longitude);
        }

    }


    @Override
    protected void onPause() {
        // The MapView follows the activity lifecycle through these forwarded calls.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }




}
