// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Circle); the real SDK is not served.
// The app only declares fields of this type.
package com.baidu.mapapi.map;

public final class Circle extends Overlay {

	Circle() {
	}
}
