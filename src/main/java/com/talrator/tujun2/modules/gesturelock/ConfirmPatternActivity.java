/*
 * Checks a drawn pattern against the stored one and acts on the action extra read in onCreate. The
 * drawn cells become a digit string, which is Base64-encoded and compared with SharedPref's saved
 * value. A match resets the wrong-try count and finishes with whatever result or next screen the
 * action needs. A miss raises the count, which is kept in both GlobalParams and SharedPref so it
 * survives a restart. Forgetting the pattern, or five misses, turns the lock off, clears
 * auto-login and restarts at the login screen.
 */
package com.talrator.tujun2.modules.gesturelock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.view.TitleBarView;

import java.util.List;

/**
 * Checks the stored pattern. Action 21: turn the lock off (result 101, cancel 111); 22 and 24:
 * unlock the app (Back moves the app to the background); 23: change the pattern. Too many wrong
 * tries turn the lock off and go to the login screen.
 */
public class ConfirmPatternActivity extends BasePatternActivity implements
		PatternView.OnPatternListener {

	private static final int MAX_WRONG_TIME = 5;
	/**
	 * Still 0 while the base onCreate runs, because that calls initView before the extra is read;
	 * initView must not depend on it.
	 */
	private int mAction = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAction = getIntent().getIntExtra("action", 0);
		// Starts from the saved count, so misses add up across visits to this screen.
		GlobalParams.instance.mWrongTime = SharedPref.instance.getGesturePwdWrongTime();

		initTitle();
		messageText.setTextColor(Color.BLACK);
		if (mAction == 23) {
			messageText.setText(getString(R.string.pl_change_old));
		} else {
			messageText.setText(getString(R.string.pl_draw_pattern_to_unlock));
		}
	}

	private void initTitle() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
		if (mAction == 23) {
			mTitleBar.setTitleText(R.string.pl_change_pwd);
		} else {
			mTitleBar.setTitleText(R.string.gesture);
		}
		if (mAction == 21 || mAction == 23) {
			mTitleBar.setLeftText(R.string.back);
			mTitleBar.setLeftTextClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancel();
				}
			});
		} else {
			// Unlock actions show no back link, so only the Back key can leave, and it goes
			// through cancel.
			mTitleBar.setLeftText("");
			mTitleBar.setLeftTextClickListener(null);
		}
	}

	protected void initView() {
		super.initView();
		indicator.setVisibility(View.GONE);
		changepwd_tv.setVisibility(View.GONE);
		resetpwd_tv.setVisibility(View.VISIBLE);
		resetpwd_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				forgetPassword();
			}
		});
		patternView.setOnPatternListener(this);
	}

	/**
	 * Leaving without a check: result 111 keeps the lock on for action 21; the unlock actions
	 * send the app to the background instead of opening it.
	 */
	private void cancel() {
		if (mAction == 21) {
			setResult(111);
			finish();
		} else if (mAction == 23) {
			finish();
		} else {
			moveTaskToBack(true);
		}
	}

	/**
	 * 忘记手势密码: 关闭手势锁, 取消自动登录, 重新登录
	 */
	private void forgetPassword() {
		SharedPref.instance.setGesturePwdOpen(0);
		SharedPref.instance.setAutologin(false);
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK together with CLEAR_TASK drops every screen in the task, so the login screen is
		// alone in the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onPatternStart() {
		// A new try cancels any pending clear, so the clear does not wipe the pattern being drawn.
		removeClearPatternRunnable();
		patternView.setDisplayMode(PatternView.DisplayMode.Correct);
	}

	@Override
	public void onPatternCleared() {
		removeClearPatternRunnable();
	}

	@Override
	public void onPatternCellAdded(List<PatternView.Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<PatternView.Cell> pattern) {
		// For example, cells (0,0), (0,1), (0,2), (1,1) give "1235", and the Base64 of those bytes
		// is what gets compared.
		String baseStr = Base64.encodeToString(
				PatternUtils.patternToNoString(pattern).getBytes(), Base64.NO_WRAP);
		if (baseStr.equals(SharedPref.instance.getGesturePassword())) {
			patternView.setDisplayMode(PatternView.DisplayMode.Correct);
			GlobalParams.instance.mWrongTime = 0;
			SharedPref.instance.setGesturePwdWrongTime(0);
			if (mAction == 21) {
				setResult(101);
			} else if (mAction == 23) {
				SharedPref.instance.setChangePwdDraw(true);
				startActivity(new Intent(this, SetPatternActivity.class));
			}
			// Actions 22 and 24 set no result and only finish.
			finish();
		} else {
			GlobalParams.instance.mWrongTime++;
			SharedPref.instance.setGesturePwdWrongTime(GlobalParams.instance.mWrongTime);
			// With MAX_WRONG_TIME at 5, the third miss shows 2 tries left, and the fifth miss goes
			// to login instead of asking for a redraw.
			if (GlobalParams.instance.mWrongTime >= MAX_WRONG_TIME) {
				Toast.makeText(getApplicationContext(), R.string.pl_wrong_pattern,
						Toast.LENGTH_LONG).show();
				forgetPassword();
				return;
			}
			messageText.setTextColor(Color.RED);
			messageText.setText(getString(R.string.input_pwd_redraw_pattern,
					MAX_WRONG_TIME - GlobalParams.instance.mWrongTime));
			messageText.startAnimation(shakeAnimation);
			patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
			// The wrong pattern stays red for 2 seconds unless a new try starts first.
			postClearPatternRunnable();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
