// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Polyline); the real SDK is not served.
// Keeps its own copy of the points it was given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public final class Polyline extends Overlay {

	private final List<LatLng> mPoints;
	private final int mColor;
	final int mWidth;

	Polyline(List<LatLng> points, int color, int width) {
		mPoints = Collections.unmodifiableList(new ArrayList<LatLng>(points));
		mColor = color;
		mWidth = width;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getColor() {
		return mColor;
	}
}
