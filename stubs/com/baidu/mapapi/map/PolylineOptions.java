// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.PolylineOptions); the real SDK is not served.
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class PolylineOptions extends OverlayOptions {

	private int mWidth = 5;
	private int mColor = 0xFF000000;
	private List<LatLng> mPoints;

	public PolylineOptions width(int width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		mPoints = points;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Polyline(mPoints, mColor, mWidth);
	}
}
