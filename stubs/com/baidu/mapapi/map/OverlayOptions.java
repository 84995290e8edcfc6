// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions); the real SDK is not served.
// Base of the option objects that BaiduMap.addOverlay turns into overlays.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay();
}
