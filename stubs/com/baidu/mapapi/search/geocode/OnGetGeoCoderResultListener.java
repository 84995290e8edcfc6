// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener); the
// real SDK's geocoding service is not served.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {

	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
