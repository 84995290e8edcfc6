/*
 * Shows whether the gesture lock is on and lets the user turn it on, turn it off, or change the
 * pattern. A checkbox mirrors the stored open flag. Ticking it opens SetPatternActivity for
 * request 111, and unticking it opens ConfirmPatternActivity with action 21 for the same request.
 * onActivityResult turns the returned code into a flag, saves it and re-syncs the box. Whenever
 * the code calls setChecked itself, the listener is detached first and reattached 100 ms later, so
 * the change does not launch a pattern screen.
 */
package com.talrator.tujun2.modules.gesturelock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.view.TitleBarView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.activity_gesture)
public class GestureActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {
	@ViewInject(R.id.gesture_cb)
	private CheckBox mCtrl;
	@ViewInject(R.id.change_gesture_layout)
	private FrameLayout mChangePwd;
	@ViewInject(R.id.visiable_fl)
	private FrameLayout mShowDraw;
	/**
	 * Open flag (0 or 1) taken from the child screen's result code and written back to
	 * preferences.
	 */
	private int mSwitch;
	private int mAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTitle();

		// Runs before the listener is attached, so setting the box here cannot start a pattern
		// screen.
		changedState();
		mCtrl.setOnCheckedChangeListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		initData();
	}

	private void initData() {
		// onStart also runs after onCreate and on every return to this screen. The stored flag may
		// have changed, so the listener is dropped before the box is re-synced.
		mCtrl.setOnCheckedChangeListener(null);
		changedState();
	}

	private void initTitle() {
		TitleBarView mTitleBar = (TitleBarView) findViewById(R.id.titlebar);
		mTitleBar.setLeftText(R.string.back);
		mTitleBar.setTitleText(R.string.gesture);
		mTitleBar.setLeftTextClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GestureActivity.this.finish();
			}
		});
	}

	private void changedState() {
		// Only a stored value of 1 counts as open; any other value unticks the box and hides the
		// change-pattern row.
		if (SharedPref.instance.getGesturePwdOpen() == 1) {
			mCtrl.setChecked(true);
			setCanVisibility(true);
		} else {
			mCtrl.setChecked(false);
			setCanVisibility(false);
		}
		// The listener comes back only after 100 ms, past the check-change events from setChecked
		// above.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mCtrl.setOnCheckedChangeListener(GestureActivity.this);
			}
		}, 100);
	}

	private void setCanVisibility(boolean visible) {
		if (visible) {
			mChangePwd.setVisibility(View.VISIBLE);
		} else {
			mChangePwd.setVisibility(View.GONE);
		}
	}

	@OnClick(value = { R.id.change_gesture_layout })
	public void onClick(View v) {
		Intent vIntent = null;
		switch (v.getId()) {

		case R.id.change_gesture_layout:
			vIntent = new Intent(GestureActivity.this,
					ConfirmPatternActivity.class);
			// Started without a result request, so the box is refreshed only through onStart when
			// the user comes back.
			vIntent.putExtra("action", 23);
			startActivity(vIntent);
			break;

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == mCtrl) {
			if (isChecked) {
				// Clears the change flag so SetPatternActivity reads isReset as false and shows
				// the first-setup wording.
				SharedPref.instance.setChangePwdDraw(false);
				toSetPatternActivity();
			} else {
				toConfirmPatternActivity();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes 102 and 111 give 1; 101, 103 and anything else give 0. For example, a
		// matched new pattern returns 102 (on), and the setup screen's back link returns 103 (off,
		// so the box unticks).
		if (requestCode == 111) {
			switch (resultCode) {
			case 101:
				mSwitch = 0;
				break;
			case 102:
				mSwitch = 1;
				break;
			case 103:
				mSwitch = 0;
				break;
			case 111:
				mSwitch = 1;
				break;
			default:
				mSwitch = 0;
			}
			mCtrl.setOnCheckedChangeListener(null);
			SharedPref.instance.setGesturePwdOpen(mSwitch);
			changedState();
			// changedState has already queued a reattach, so two delayed posts set the same
			// listener.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					mCtrl.setOnCheckedChangeListener(GestureActivity.this);
				}
			}, 100);
		}

	}

	/**
	 * 到设置手势密码页面
	 */
	private void toSetPatternActivity() {
		Intent vIntent = new Intent(this, SetPatternActivity.class);
		startActivityForResult(vIntent, 111);
	}

	/**
	 * 到 确认手势密码页面
	 */
	private void toConfirmPatternActivity() {
		Intent vIntent = new Intent(this, ConfirmPatternActivity.class);
		vIntent.putExtra("action", 21);
		startActivityForResult(vIntent, 111);
	}
}
