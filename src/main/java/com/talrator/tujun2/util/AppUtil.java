/*
 * Static display helpers. They convert a GPS point to Baidu map coordinates and turn a heading
 * into one of eight direction words. They also format a double to two decimals and a second count
 * to hours, minutes and seconds. The direction and time text comes from string resources through
 * TujunApp.instance, so those helpers need the application object to exist.
 */
package com.talrator.tujun2.util;

import com.baidu.mapapi.model.LatLng;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;

/**
 * 坐标转换、方向、数字和时长显示
 */
public class AppUtil {

	private static final double PI = Math.PI;
	private static final double X_PI = Math.PI * 3000.0 / 180.0;
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * GPS(WGS-84) -> 火星坐标(GCJ-02) -> 百度坐标(BD-09)
	 */
	public static LatLng gpsToBaidu(LatLng gps) {
		double lat = gps.latitude;
		double lng = gps.longitude;
		// WGS-84 -> GCJ-02
		double dLat = transformLat(lng - 105.0, lat - 35.0);
		double dLng = transformLng(lng - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Scales the raw offsets into degrees before adding them; the scale depends on latitude
		// through sin and cos of radLat.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		double gcjLat = lat + dLat;
		double gcjLng = lng + dLng;
		// GCJ-02 -> BD-09
		double z = Math.sqrt(gcjLng * gcjLng + gcjLat * gcjLat) + 0.00002 * Math.sin(gcjLat * X_PI);
		double theta = Math.atan2(gcjLat, gcjLng) + 0.000003 * Math.cos(gcjLng * X_PI);
		// LatLng takes latitude first, so z*sin(theta) is the latitude and z*cos(theta) the
		// longitude.
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320.0 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Runs clockwise from north in 45-degree steps; index i covers the headings centred on i*45.
	 */
	private static final int[] DIRECTIONS = { R.string.north, R.string.east_north, R.string.east,
			R.string.east_south, R.string.south, R.string.west_south, R.string.west, R.string.west_north };

	/**
	 * 角度（正北为 0，顺时针）-> 八个方向的文字
	 */
	public static String getDirection(int degrees) {
		// Normalises any int, negatives included, into 0..359; for example, -90 becomes 270.
		int d = ((degrees % 360) + 360) % 360;
		// Adding 22.5 rounds to the nearest sector: 270 gives 292.5/45 = 6 (west), and 350 gives
		// 372.5/45 = 8, which % 8 turns into 0 (north).
		int index = (int) ((d + 22.5) / 45) % 8;
		return TujunApp.instance.getString(DIRECTIONS[index]);
	}

	/**
	 * 保留两位小数
	 */
	public static String decimals2(double value) {
		// Uses the default locale, so some locales print a comma as the decimal separator.
		return String.format("%.2f", value);
	}

	/**
	 * 秒 -> "1h 2min 5s"
	 */
	public static String secToTime(int seconds) {
		int hour = seconds / 3600;
		// For example, 3725 seconds gives hour 1, minute 2, second 5.
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (hour > 0) {
			sb.append(hour).append(TujunApp.instance.getString(R.string.hour)).append(" ");
		}
		// Minutes print when non-zero or when hours are shown, so 3605 gives 1 hour 0 minutes 5
		// seconds and 65 gives 1 minute 5 seconds; seconds always print.
		if (hour > 0 || minute > 0) {
			sb.append(minute).append(TujunApp.instance.getString(R.string.minute)).append(" ");
		}
		sb.append(second).append(TujunApp.instance.getString(R.string.seconds));
		return sb.toString();
	}
}
