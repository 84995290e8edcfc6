/*
 * Writes debug log lines and tolerates nulls: a null tag falls back to the fixed tag, and a null
 * message is logged as the text null.
 */
package com.talrator.tujun2.util;

import android.util.Log;

/**
 * 日志输出，msg 可以为 null
 */
public class LogUtil {

	private static final String TAG = "tujun";

	public static void log(String msg) {
		log(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Log.d(tag == null ? TAG : tag, msg == null ? "null" : msg);
	}
}
