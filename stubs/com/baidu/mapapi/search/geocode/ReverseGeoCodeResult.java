// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult); the real
// SDK's geocoding service is not served.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	private final String mAddress;

	ReverseGeoCodeResult(String address) {
		mAddress = address;
		error = ERRORNO.NO_ERROR;
	}

	public String getAddress() {
		return mAddress;
	}
}
