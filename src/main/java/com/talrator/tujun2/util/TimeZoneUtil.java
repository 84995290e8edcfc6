/*
 * Formats the device's default time zone as a GMT offset string and parses such strings back to
 * whole hours.
 */
package com.talrator.tujun2.util;

import java.util.Locale;
import java.util.TimeZone;

/**
 * 时区
 */
public class TimeZoneUtil {

	/**
	 * 当前时区，如 "GMT+08:00"
	 */
	public static String getCurrentTimeZone() {
		// The raw offset leaves out daylight saving time, so the text does not change between
		// summer and winter.
		int minutes = TimeZone.getDefault().getRawOffset() / 60000;
		char sign = minutes < 0 ? '-' : '+';
		minutes = Math.abs(minutes);
		// Worked example: a raw offset of -18000000 ms gives -300 minutes, sign '-', and
		// "GMT-05:00". An offset of 19800000 ms gives "GMT+05:30".
		return String.format(Locale.US, "GMT%c%02d:%02d", sign, minutes / 60, minutes % 60);
	}

	/**
	 * "GMT+08:00" -> 8，"GMT-05:00" -> -5；格式不对返回 0
	 */
	public static int hourOffset(String tz) {
		if (tz == null || !tz.startsWith("GMT") || tz.length() < 6) {
			return 0;
		}
		int colon = tz.indexOf(':');
		try {
			// Worked example: "GMT+08:00" has its colon at index 6, so "08" is parsed as 8. The
			// minutes are dropped, so "GMT+05:30" gives 5.
			int hours = Integer.parseInt(tz.substring(4, colon < 0 ? tz.length() : colon));
			return tz.charAt(3) == '-' ? -hours : hours;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
