// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Text); the real SDK is not served.
// The app only declares fields of this type.
package com.baidu.mapapi.map;

public final class Text extends Overlay {

	Text() {
	}
}
