/*
 * Stand-in for Umeng analytics' MobclickAgent (page statistics sent to Umeng's service).
 * The served jar (com.umeng.sdk:analytics 7.5.3) cannot load on this JVM: its classes fail bytecode
 * verification ("Expecting a stackmap frame"), so this stand-in records nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
