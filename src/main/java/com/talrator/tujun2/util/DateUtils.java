/*
 * Formats millisecond timestamps as date strings with fixed patterns, and reformats a full
 * timestamp string to hours and minutes, using the device's default locale and time zone.
 */
package com.talrator.tujun2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式转换
 */
public class DateUtils {

	private static String format(long ms, String pattern) {
		// Creating a new SimpleDateFormat on each call avoids sharing one instance, since the
		// class is not thread-safe.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
	}

	/** yyyy-MM-dd，查询用的日期 */
	public static String longToDateFormat1(long ms) {
		return format(ms, "yyyy-MM-dd");
	}

	/** yy/MM/dd，显示用 */
	public static String longToDateFormat2(long ms) {
		return format(ms, "yy/MM/dd");
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String longToDateFormat3(long ms) {
		return format(ms, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转成 "HH:mm"，null 或格式不对返回 ""
	 */
	public static String strToHourAndMinStr1(String str) {
		if (str == null) {
			return "";
		}
		try {
			// parse reads from the start and may ignore trailing text; a string that does not fit
			// the pattern throws ParseException, which returns "".
			Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(str);
			return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(d);
		} catch (ParseException e) {
			return "";
		}
	}
}
