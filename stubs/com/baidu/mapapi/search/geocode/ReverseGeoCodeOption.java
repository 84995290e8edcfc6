// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.ReverseGeoCodeOption); the real
// SDK's geocoding service is not served.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {

	LatLng mLocation;

	public ReverseGeoCodeOption location(LatLng location) {
		mLocation = location;
		return this;
	}
}
