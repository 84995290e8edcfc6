/*
 * Geometry for track playback. It fills evenly spaced points between two coordinates and measures
 * great-circle distance in metres. The two methods do not call each other: the caller supplies the
 * distance that calcContinuityPoint spaces its points by.
 */
package com.talrator.tujun2.util;

/**
 * 轨迹回放：两点之间插值，计算距离
 */
public class MoveSpeed {

	public static class FYPoint {
		public double x;	// 经度
		public double y;	// 纬度

		public FYPoint(double x, double y) {
			this.x = x;
			this.y = y;
		}
	}

	private static final double EARTH_RADIUS = 6371000.0;

	/**
	 * 在 start 和 end 之间每隔 step 米插一个点，不含两端；没有点时返回空数组
	 */
	public static FYPoint[] calcContinuityPoint(FYPoint start, FYPoint end, float step, float distance) {
		// Worked example: distance 10 and step 3 give ceil(3.33) - 1 = 3 points at ratios 0.3, 0.6
		// and 0.9. Distance 9 gives 2 points, so the end is never included. A distance of 0 gives
		// -1, which returns the empty array.
		int count = (int) Math.ceil(distance / step) - 1;
		if (count < 1) {
			return new FYPoint[0];
		}
		FYPoint[] points = new FYPoint[count];
		for (int i = 0; i < count; i++) {
			double ratio = (i + 1) * step / distance;
			// The interpolation is linear in degrees of longitude and latitude, not along the
			// great circle.
			points[i] = new FYPoint(start.x + (end.x - start.x) * ratio, start.y + (end.y - start.y) * ratio);
		}
		return points;
	}

	/**
	 * 两点间的大圆距离，单位米
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLng = Math.toRadians(lng2 - lng1);
		// This is the haversine term. One degree of latitude along the same longitude comes out at
		// about 111,195 m.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Clamping sqrt(a) to 1 stops rounding error from handing asin a value above 1, which
		// would give NaN for nearly opposite points.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}
}
