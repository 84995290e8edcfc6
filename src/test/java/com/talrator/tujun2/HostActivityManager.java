package com.talrator.tujun2;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's part that Robolectric leaves out: a device answers getProcessMemoryInfo with one
 * MemoryInfo per pid (BaseActivity logs it on every screen); Robolectric answers null.
 */
@Implements(ActivityManager.class)
public class HostActivityManager extends ShadowActivityManager {

	/**
	 * Answers with one blank MemoryInfo per pid, never null, so callers can index the result in
	 * step with the pids they passed. An empty pid array gives an empty result.
	 */
	@Implementation
	protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
		Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
		for (int i = 0; i < pids.length; i++) {
			infos[i] = new Debug.MemoryInfo();
		}
		return infos;
	}
}
