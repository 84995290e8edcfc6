// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateListener): the answer to an
// update check; updateStatus 0 = update available, 1 = no update.
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateResponse);
}
