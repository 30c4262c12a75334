// Stand-in for the Baidu search SDK's OnGetGeoCoderResultListener (not served by any registry):
// where GeoCoder sends its answers.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
