// Stand-in for the Baidu map SDK (com.baidu.mapapi.model.LatLngBounds); the real SDK is not served.
// The smallest box holding every point given to the Builder.
package com.baidu.mapapi.model;

public class LatLngBounds {

	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public static final class Builder {
		private double north, south, east, west;
		private boolean empty = true;

		public Builder include(LatLng point) {
			if (empty) {
				north = south = point.latitude;
				east = west = point.longitude;
				empty = false;
			} else {
				north = Math.max(north, point.latitude);
				south = Math.min(south, point.latitude);
				east = Math.max(east, point.longitude);
				west = Math.min(west, point.longitude);
			}
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
		}
	}
}
