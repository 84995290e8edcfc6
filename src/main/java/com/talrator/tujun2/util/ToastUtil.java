/*
 * Shows short toasts through a single static Toast, so a new message cancels the one still on
 * screen instead of queueing behind it.
 */
package com.talrator.tujun2.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示，新的提示替换还在显示的旧提示
 */
public class ToastUtil {

	private static Toast mToast;

	public static void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, String msg, int duration) {
		if (mToast != null) {
			mToast.cancel();
		}
		// The application context is used, so the static field does not keep the caller's activity
		// alive.
		mToast = Toast.makeText(context.getApplicationContext(), msg, duration);
		mToast.show();
	}
}
