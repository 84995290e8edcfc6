// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptorFactory); the real SDK is not
// served. No Context is needed: the descriptor only keeps the resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
