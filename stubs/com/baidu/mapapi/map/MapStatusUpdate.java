// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapStatusUpdate); the real SDK is not served.
// A change of the map's camera, made by MapStatusUpdateFactory and applied by BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

	LatLng target;
	float zoom = Float.NaN;
	float zoomBy;
	LatLngBounds bounds;

	MapStatusUpdate() {
	}
}
