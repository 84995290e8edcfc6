/*
 * Shows the app name with the installed version name and lets the user start a manual update check
 * through the Umeng update agent. onCreate fills the version text and then makes the rel_second
 * row clickable. A click starts a check only when the network state is non-zero; a progress dialog
 * stays up until the agent calls back.
 */
package com.talrator.tujun2.modules.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

@ContentView(R.layout.setting_about)
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.rel_second)
	View mRl_second;
	@ViewInject(R.id.tv_now_version)
	TextView mTv_version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAppVersion();
		mRl_second.setOnClickListener(this);
	}

	private void getAppVersion() {

		PackageManager manager = getPackageManager();

		try {
			// Flags 0 ask for the basic package info, which is enough to read versionName.
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// The label is the app name, one space, then the version name.
			mTv_version.setText(getString(R.string.app_name) + " "
					+ info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the text view keeps whatever its layout gave it.
			e.printStackTrace();
		}

	}

	@Override
	public void setTitle() {
		super.setTitle();
		titleBarModel.setLeftText(R.string.back);
		titleBarModel.setTitleText(R.string.about);
		titleBarModel.setLeftTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_second:
			// A state of 0 counts as offline: the user gets a toast, and no dialog or check is
			// started.
			if (TujunApp.mNetWorkState == 0) {
				toast(R.string.network_error);
			} else {
				showProgressDialog(AboutActivity.this
						.getString(R.string.version_update));
				UmengUpdateAgent.setUpdateCheckConfig(false);
				UpdateConfig.setDebug(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateResponse) {
						closeProgressDialog();
						// The listener is set on the agent as a whole, so it is cleared on the
						// first result to keep later checks from running this callback.
						UmengUpdateAgent.setUpdateListener(null);
						switch (updateStatus) {
						case 1: // has no update
							toast(R.string.latest_version);
							break;

						// Any status other than 1 only closes the dialog, with no message from
						// this screen.
						default:
							break;
						}
					}
				});
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				// This starts the check now; its result comes back through the listener set above.
				UmengUpdateAgent.forceUpdate(this);
			}
			break;
		default:
			break;
		}
	}
}
