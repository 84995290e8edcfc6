// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BitmapDescriptor); the real SDK is not served.
// Keeps the drawable resource id it was made from.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}

	/** The drawable id given to BitmapDescriptorFactory.fromResource. */
	public int getResourceId() {
		return mResourceId;
	}
}
