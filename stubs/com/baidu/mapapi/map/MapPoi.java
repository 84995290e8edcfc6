// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapPoi); the real SDK is not served.
// The app only receives it as a listener parameter; the plain map has no points of interest.
package com.baidu.mapapi.map;

public final class MapPoi {

	MapPoi() {
	}
}
