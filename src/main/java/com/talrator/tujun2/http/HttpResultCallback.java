/*
 * Callback that receives an HTTP outcome with status, headers and raw body.
 */
package com.talrator.tujun2.http;

import org.apache.http.Header;

public interface HttpResultCallback {
	public void getResult(boolean success, int statusCode, Header[] headers, String responseString);
}
