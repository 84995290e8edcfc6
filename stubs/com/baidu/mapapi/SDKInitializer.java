// Stand-in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer); the real SDK (a map renderer and a
// geocoding service) is not served. This stand-in has no engine to start.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	/** Nothing to set up: the stand-in map draws a plain surface and needs no key or native library. */
	public static void initialize(Context context) {
	}
}
