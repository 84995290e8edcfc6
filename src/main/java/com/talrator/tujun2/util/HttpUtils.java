/*
 * Sends GET or POST requests through one lazily created AsyncHttpClient that keeps cookies in a
 * PersistentCookieStore and never retries. Each call checks connectivity first; with no network it
 * skips the request and posts onFailure with a message to the main thread. Otherwise it builds the
 * URL from the "tujun.server" system property plus the path, drops parameters whose value is null
 * and logs the request. The overloads without a path use DEFAULT_PATH.
 */
package com.talrator.tujun2.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;

import java.util.List;

/**
 * 网络请求。服务器地址取系统属性 "tujun.server"，会话 cookie 保存在 PersistentCookieStore 中
 */
public class HttpUtils {

	/** 没有指定路径时的默认接口 */
	private static final String DEFAULT_PATH = "/api";

	private static AsyncHttpClient client;

	private static AsyncHttpClient getClient() {
		if (client == null) {
			client = new AsyncHttpClient();
			// Zero retries, so a failed request reaches onFailure once instead of being resent.
			client.setMaxRetriesAndTimeout(0, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
			// The cookie store persists cookies, so a session cookie outlives an app restart.
			client.setCookieStore(new PersistentCookieStore(TujunApp.instance));
		}
		return client;
	}

	private static String getUrl(String path) {
		return System.getProperty("tujun.server", "http://localhost:8686") + path;
	}

	private static RequestParams getParams(List<TwoValues<String, String>> params) {
		RequestParams rp = new RequestParams();
		for (TwoValues<String, String> p : params) {
			// Null values are skipped, so an optional parameter can be passed as null without
			// being sent.
			if (p.second != null) {
				rp.put(p.first, p.second);
			}
		}
		return rp;
	}

	/**
	 * 无网络时不发请求，直接回调 onFailure(-1, null, 提示文字, null)
	 */
	private static boolean noNetwork(Context ctx, final JsonHttpResponseHandler handler) {
		if (NetUtil.getNetworkState(ctx) != 0) {
			return false;
		}
		final String msg = ctx.getString(R.string.check_no_network);
		// Posted rather than called directly, so the handler runs on the main thread after the
		// caller returns, as a real response would.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Status -1 marks the no-network case for the handler.
				handler.onFailure(-1, null, msg, null);
			}
		});
		return true;
	}

	public static void httpPost(Context ctx, String path, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
		if (noNetwork(ctx, handler)) {
			return;
		}
		String url = getUrl(path);
		RequestParams rp = getParams(params);
		LogUtil.log("HttpUtils", "POST " + url + "?" + rp.toString());
		getClient().post(ctx, url, rp, handler);
	}

	public static void httpGet(Context ctx, String path, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
		if (noNetwork(ctx, handler)) {
			return;
		}
		String url = getUrl(path);
		RequestParams rp = getParams(params);
		LogUtil.log("HttpUtils", "GET " + url + "?" + rp.toString());
		getClient().get(ctx, url, rp, handler);
	}

	public static void httpPost(Context ctx, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
		httpPost(ctx, DEFAULT_PATH, params, handler);
	}

	public static void httpGet(Context ctx, List<TwoValues<String, String>> params, JsonHttpResponseHandler handler) {
		httpGet(ctx, DEFAULT_PATH, params, handler);
	}
}
