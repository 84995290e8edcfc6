/*
 * Records a new gesture pattern in two drawings that must match. Patterns of fewer than four cells
 * are rejected. The first valid drawing is stored Base64-encoded and shown on the indicator. A
 * matching second drawing is saved, the wrong-attempt counts are reset, and the lock is marked
 * open. Then, depending on the launch action, the screen either opens MainActivity or returns 102
 * to its caller. Actions 24 and 21 remove the back link and swallow the back key.
 */
package com.talrator.tujun2.modules.gesturelock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.view.TitleBarView;

import java.util.List;

public class SetPatternActivity extends BasePatternActivity implements
		PatternView.OnPatternListener {

	/**
	 * Sent to the base class handler 600 ms after the first drawing; handleMessage here only
	 * delegates, so the base class decides what it does.
	 */
	private static final int MSG_CLEAR_DELAY = 1001;
	private static final int DELAY_TIME = 600;
	/**
	 * Both hold the NO_WRAP Base64 encoding of a pattern string; equal encodings mean the two
	 * drawings gave the same string.
	 */
	private String firstStr;
	private String secStr;
	private int minPatternSize;
	/**
	 * True while the next valid drawing is the first of the pair.
	 */
	private boolean firstStep = true;
	private boolean changePwd = false;
	protected boolean isReset = false;
	private int mAction = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initTitle and showInputHint, because both pick their text from it.
		this.isReset = SharedPref.instance.getChangePwdDraw();
		// Defaults to 0 when absent, as when GestureActivity's checkbox launches this screen, so
		// the back link is shown.
		mAction = getIntent().getIntExtra("action", 0);

		initTitle();
		minPatternSize = getMinPatternSize();

		showInputHint();
	}

	private void showInputHint() {
		messageText.setTextColor(Color.BLACK);
		if (isReset) {
			messageText.setText(getString(R.string.pl_change_new));
		} else {
			messageText.setText(getString(R.string.pl_gesture_set));
		}
	}

	private void initTitle() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
		if (isReset) {
			mTitleBar.setTitleText(R.string.pl_change_pwd);
		} else {
			mTitleBar.setTitleText(R.string.pl_gesture_head_set);
		}
		// For actions 24 and 21 neither the title bar nor the back key (see onKeyDown) leaves the
		// screen.
		if (mAction == 24 || mAction == 21) {
			mTitleBar.setLeftText("");
			mTitleBar.setLeftTextClickListener(null);
		} else {
			mTitleBar.setLeftText(R.string.back);
			mTitleBar.setLeftTextClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (patternView != null) {
						patternView.clearPattern();
					}
					// GestureActivity maps 103 to off, so backing out unticks its checkbox.
					setResult(103);
					finish();
				}
			});
		}

	}

	protected void initView() {
		super.initView();
		indicator.setVisibility(View.VISIBLE);
		messageText.setTextColor(Color.BLACK);
		changepwd_tv.setVisibility(View.GONE);
		resetpwd_tv.setVisibility(View.GONE);
		// Registers this activity for draw events from the pattern view.
		patternView.setOnPatternListener(this);
	}

	public boolean handleMessage(Message msg) {
		return super.handleMessage(msg);
	}

	@Override
	public void onPatternStart() {
		// Cancels a pending clear so it cannot wipe a drawing in progress, and resets the Wrong
		// mode left by a mismatch.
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
		// Rejects a short pattern without touching firstStep. A three-cell drawing on the second
		// step, for example, keeps firstStr and waits for another try.
		if (pattern.size() < 4) {
			messageText.setTextColor(Color.RED);
			messageText.setText(getString(R.string.pl_4least));
			messageText.startAnimation(shakeAnimation);
			patternView.clearPattern();
		} else {
			String patStr = PatternUtils.patternToNoString(pattern);
			// 开始绘制密码
			drawGesturePassword(patStr, pattern);

		}

	}

	private void drawGesturePassword(String patStr, List<PatternView.Cell> pattern) {
		if (firstStep) {
			// The indicator keeps the first path visible as a guide for the repeat.
			indicator.setPath(patStr);
			firstStep = false;
			firstStr = Base64.encodeToString(
					PatternUtils.patternToNoString(pattern).getBytes(),
					Base64.NO_WRAP);
			handler.sendEmptyMessageDelayed(MSG_CLEAR_DELAY, DELAY_TIME);
			patternView.clearPattern();
			messageText.setText(getString(R.string.pl_change_new2));
			messageText.setTextColor(Color.BLACK);
		} else {
			secStr = Base64.encodeToString(
					PatternUtils.patternToNoString(pattern).getBytes(),
					Base64.NO_WRAP);
			// On a mismatch firstStep stays false, so every later attempt is still checked against
			// the same first drawing.
			if (firstStr.equals(secStr)) {
				patternView.setDisplayMode(PatternView.DisplayMode.Correct);
				firstStep = true;
				// Marks a pattern as existing, so the next opening of this screen uses the change
				// wording.
				SharedPref.instance.setChangePwdDraw(true);
				SharedPref.instance.setGesturePassword(secStr);
				// Zeroes the wrong-attempt count both in memory and in preferences.
				GlobalParams.instance.mWrongTime = 0;
				SharedPref.instance.setGesturePwdWrongTime(0);
				SharedPref.instance.setGesturePwdOpen(1);
				Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
				// Action 24 opens the main screen and sets no result; otherwise 102 tells
				// GestureActivity to mark the lock on.
				if (mAction == 24) {
					startActivity(new Intent(this, MainActivity.class));
				} else {
					setResult(102);
				}
				finish();

			} else {
				messageText.setTextColor(Color.RED);
				messageText.setText(getString(R.string.pl_different));
				messageText.startAnimation(shakeAnimation);
				patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
				postClearPatternRunnable();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @Description 最小的图案密码大小
	 */
	protected int getMinPatternSize() {
		// The fixed value 4 matches the literal cell count checked in onPatternDetected.
		return 4;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key for actions 24 and 21 keeps the user here until a pattern is set.
		if (keyCode == KeyEvent.KEYCODE_BACK && (mAction == 24 || mAction == 21)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
