// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): there is no update
// service here, so every check answers "no update" (status 1, no response) to the listener set at
// the time of the check, posted on the main looper.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	private UmengUpdateAgent() {
	}

	/** No effect in this stand-in. */
	public static void setUpdateCheckConfig(boolean check) {
	}

	/** No effect in this stand-in: the check needs no network. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		answerNoUpdate();
	}

	public static void forceUpdate(Context context) {
		answerNoUpdate();
	}

	private static void answerNoUpdate() {
		final UmengUpdateListener listener = updateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}
}
