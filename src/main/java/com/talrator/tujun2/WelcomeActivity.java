/*
 * Splash screen that waits 2000 ms using a Handler made on the main thread, then opens the guide
 * on first launch or the login screen otherwise. It finishes itself so back does not return to it.
 */
package com.talrator.tujun2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.SharedPref;
import com.lidroid.xutils.view.annotation.ContentView;

@ContentView(R.layout.other_welcome)
public class WelcomeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Back during the wait has finished the splash: then nothing opens.
				if (isFinishing()) {
					return;
				}
				// The first-launch flag is read when the delay ends, not when the screen is
				// created.
				if ( SharedPref.instance.isFirstLogin() ) { // 第一次启动,界面引导
					Intent vIntent = new Intent(WelcomeActivity.this, GuideActivity.class);
					startActivity(vIntent);
				} else {
					Intent vIntent = new Intent(WelcomeActivity.this, LoginActivity.class);
					startActivity(vIntent);
				}
				WelcomeActivity.this.finish();
			}
		}, 2000);
	}

}
