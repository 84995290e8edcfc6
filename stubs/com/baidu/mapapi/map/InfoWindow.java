// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.InfoWindow); the real SDK is not served.
// A view shown over the map above a position; yOffset moves it up (negative) or down in pixels.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View mView;
	final LatLng mPosition;
	final int mYOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		mView = view;
		mPosition = position;
		mYOffset = yOffset;
	}

	public View getView() {
		return mView;
	}
}
