// Stand-in for the Umeng update SDK (com.umeng.update.UpdateConfig): debug switch of the SDK, with
// no effect in this stand-in.
package com.umeng.update;

public class UpdateConfig {

	private UpdateConfig() {
	}

	public static void setDebug(boolean debug) {
	}
}
