/*
 * Routes like the splash screen without waiting: it opens the guide on first launch, otherwise
 * login, then finishes at once.
 */
package com.talrator.tujun2;

import android.content.Intent;
import android.os.Bundle;

import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.SharedPref;

public class WelcomeActivity2 extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ( SharedPref.instance.isFirstLogin() ) { // 第一次启动,界面引导
			Intent vIntent = new Intent(this, GuideActivity.class);
			startActivity(vIntent);
		} else {
			Intent vIntent = new Intent(this, LoginActivity.class);
			startActivity(vIntent);
		}
		this.finish();
	}

}
