// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Projection); the real SDK is not served.
// A flat projection around the map's centre: at zoom z one pixel is 2^(18 - z) metres, and the centre
// (MapStatus.target) sits at the middle of the view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	static final double METERS_PER_DEGREE = 111320d;

	private final BaiduMap mMap;

	Projection(BaiduMap map) {
		mMap = map;
	}

	static double metersPerPixel(float zoom) {
		return Math.pow(2, 18 - zoom);
	}

	static double metersPerDegreeLng(double latitude) {
		return METERS_PER_DEGREE * Math.cos(Math.toRadians(latitude));
	}

	public Point toScreenLocation(LatLng latLng) {
		MapStatus s = mMap.getMapStatus();
		double mpp = metersPerPixel(s.zoom);
		double dx = (latLng.longitude - s.target.longitude) * metersPerDegreeLng(s.target.latitude) / mpp;
		double dy = (latLng.latitude - s.target.latitude) * METERS_PER_DEGREE / mpp;
		return new Point(s.targetScreen.x + (int) Math.round(dx), s.targetScreen.y - (int) Math.round(dy));
	}

	LatLng fromScreen(float x, float y) {
		MapStatus s = mMap.getMapStatus();
		double mpp = metersPerPixel(s.zoom);
		double lat = s.target.latitude - (y - s.targetScreen.y) * mpp / METERS_PER_DEGREE;
		double lng = s.target.longitude + (x - s.targetScreen.x) * mpp / metersPerDegreeLng(s.target.latitude);
		return new LatLng(lat, lng);
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters / metersPerPixel(mMap.getMapStatus().zoom));
	}
}
