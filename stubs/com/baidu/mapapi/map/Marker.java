// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Marker); the real SDK is not served.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private LatLng mPosition;
	private BitmapDescriptor mIcon;
	private float mRotate;

	Marker(LatLng position, BitmapDescriptor icon) {
		mPosition = position;
		mIcon = icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
		changed();
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public void setIcon(BitmapDescriptor icon) {
		mIcon = icon;
		changed();
	}

	public float getRotate() {
		return mRotate;
	}

	public void setRotate(float rotate) {
		// The angle is only stored here; the SDK turns the marker's icon by it.
		mRotate = rotate;
		changed();
	}

	/** Markers are drawn as dots centred on their position, so the anchor changes nothing here. */
	public void setAnchor(float anchorX, float anchorY) {
	}
}
