// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core.SearchResult); the real SDK's search
// service is not served.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error;
}
