// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service here. It keeps
// the tags and the stopped state; a push "arrives" as the broadcast (ACTION_MESSAGE_RECEIVED with
// EXTRA_MESSAGE / EXTRA_EXTRA) that the app's JPushReceiver receives.
package cn.jpush.android.api;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	private static Set<String> tags = Collections.emptySet();
	private static boolean pushStopped;

	private JPushInterface() {
	}

	/** Nothing to start in this stand-in. */
	public static void init(Context context) {
	}

	/** Keeps the tags and answers the callback with 0 (success) on the main thread. */
	public static void setTags(Context context, Set<String> newTags, final TagAliasCallback callback) {
		// This always reports 0 (success); the JPush SDK sends the tags to its server and can
		// report a nonzero failure code.
		final Set<String> kept = Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
		tags = kept;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, null, kept);
				}
			});
		}
	}

	/** The tags last set. */
	public static Set<String> getTags() {
		return tags;
	}

	public static void stopPush(Context context) {
		pushStopped = true;
	}

	public static void resumePush(Context context) {
		pushStopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return pushStopped;
	}
}
