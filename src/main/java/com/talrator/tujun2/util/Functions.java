/*
 * Static wrapper that forwards to Activity.findViewById.
 */
package com.talrator.tujun2.util;

import android.app.Activity;
import android.view.View;

public class Functions {

	public static View findViewById(Activity activity, int id) {
		return activity.findViewById(id);
	}
}
