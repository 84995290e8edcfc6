/*
 * Gives the pattern screens a shared layout and a timer that wipes a drawn pattern 2 seconds
 * later. onCreate sets the content view, creates the handler and the shake animation, then calls
 * initView, which subclasses extend after the base fields are found. ConfirmPatternActivity calls
 * postClearPatternRunnable after a wrong try and removeClearPatternRunnable when a new try starts.
 */
package com.talrator.tujun2.modules.gesturelock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.talrator.tujun2.R;

/**
 * Base of the pattern screens: the layout with title bar, indicator, message, pattern view and the
 * two links, plus the delayed clearing of the pattern.
 */
public class BasePatternActivity extends Activity implements Handler.Callback {

	private static final int MSG_CLEAR_PATTERN = 1001;
	// 画错后多久清除图案
	private static final int CLEAR_PATTERN_DELAY = 2000;

	protected TextView messageText;
	protected PatternView patternView;
	protected LockIndicator indicator;
	protected TextView changepwd_tv;
	protected TextView resetpwd_tv;
	protected Animation shakeAnimation;
	protected Handler handler;

	private final Runnable clearPatternRunnable = new Runnable() {
		public void run() {
			patternView.clearPattern();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pl_base_pattern_activity);
		// Created before initView so that subclass setup can use it. Built in onCreate, it runs on
		// the main thread's looper and sends its messages to handleMessage.
		handler = new Handler(this);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		initView();
	}

	protected void initView() {
		messageText = (TextView) findViewById(R.id.pl_message_text);
		patternView = (PatternView) findViewById(R.id.pl_pattern);
		indicator = (LockIndicator) findViewById(R.id.indicator);
		changepwd_tv = (TextView) findViewById(R.id.changepwd_tv);
		resetpwd_tv = (TextView) findViewById(R.id.resetpwd_tv);
	}

	public boolean handleMessage(Message msg) {
		if (msg.what == MSG_CLEAR_PATTERN) {
			patternView.clearPattern();
			return true;
		}
		return false;
	}

	void postClearPatternRunnable() {
		// Removing first keeps at most one clear pending and restarts the 2-second wait.
		handler.removeCallbacks(clearPatternRunnable);
		handler.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY);
	}

	void removeClearPatternRunnable() {
		handler.removeCallbacks(clearPatternRunnable);
	}
}
