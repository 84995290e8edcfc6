// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatus); the real SDK is not served.
// A snapshot of the map's camera: centre, zoom level and the centre's place on the view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	public final LatLng target;
	public final float zoom;
	public final Point targetScreen;

	MapStatus(LatLng target, float zoom, Point targetScreen) {
		this.target = target;
		this.zoom = zoom;
		this.targetScreen = targetScreen;
	}
}
