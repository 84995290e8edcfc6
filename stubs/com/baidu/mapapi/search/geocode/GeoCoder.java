// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCoder); the real SDK's geocoding
// service is not served. A reverse geocode answers on the main looper, without error, with the given
// coordinates written as text ("lat, lng" with five decimals) as the address.
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng location = option.mLocation;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(String.format(Locale.US,
							"%.5f, %.5f", location.latitude, location.longitude)));
				}
			}
		});
		return true;
	}

	/** Drops the listener and any answer not yet delivered. */
	public void destroy() {
		mListener = null;
		mHandler.removeCallbacksAndMessages(null);
	}
}
