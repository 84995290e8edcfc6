// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCodeResult); the real SDK's
// geocoding service is not served. The app only receives it as a listener parameter.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
