// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Overlay); the real SDK is not served.
// Something drawn on a BaiduMap; remove() takes it off the map.
package com.baidu.mapapi.map;

public abstract class Overlay {

	BaiduMap mMap;

	Overlay() {
	}

	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
		}
	}

	void changed() {
		if (mMap != null) {
			mMap.overlayChanged();
		}
	}
}
