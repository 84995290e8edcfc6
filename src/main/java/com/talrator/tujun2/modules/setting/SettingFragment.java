/*
 * Settings page hosted in MainActivity: it inflates a list of rows and sends each row's click to a
 * settings screen or to logout. It shares MainActivity's title bar, so initialTitle resets the
 * title and clears the right-hand text and listener whenever the fragment is created or shown
 * again. Logging out keeps the stored user id and account but blanks the stored password. It also
 * turns off auto-login, marks the app as not running and opens LoginActivity in a fresh task.
 */
package com.talrator.tujun2.modules.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.modules.gesturelock.GestureActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.SharedPref;

/**
 * 设置主界面：消息提醒、安全设置、手势密码、关于、退出登录
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

	private View rootView = null;

	public SettingFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Called before super here and again in onHiddenChanged, since another fragment may have
		// changed the shared title bar while this one was hidden.
		initialTitle();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			initialTitle();
		}
		super.onHiddenChanged(hidden);
	}

	private void initialTitle() {
		// The cast assumes the host activity is MainActivity; any other host throws
		// ClassCastException.
		MainActivity mainActivity = (MainActivity) getActivity();
		mainActivity.mTitleBar.setVisibility(View.VISIBLE);
		mainActivity.mTitleBar.setTitleText(R.string.setting);
		// Clears any right-hand text and listener left by another fragment, so tapping that area
		// does nothing on this page.
		mainActivity.mTitleBar.setRightText("");
		mainActivity.mTitleBar.setRightTextClickListener(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.settings_fragment, container,
				false);
		rootView.findViewById(R.id.alarm_layout).setOnClickListener(this);
		rootView.findViewById(R.id.security_layout).setOnClickListener(this);
		rootView.findViewById(R.id.gesture_layout).setOnClickListener(this);
		rootView.findViewById(R.id.about_layout).setOnClickListener(this);
		rootView.findViewById(R.id.quit).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_layout:
			startActivity(AlarmSettingActivity.class);
			break;
		case R.id.security_layout:
			startActivity(SecuritySettingActivity.class);
			break;
		case R.id.gesture_layout:
			startActivity(GestureActivity.class);
			break;
		case R.id.about_layout:
			startActivity(AboutActivity.class);
			break;
		case R.id.quit:
			// 退出登录
			SharedPref.instance.setUserLogin(GlobalParams.instance.user.id, GlobalParams.instance.user.account, "");
			SharedPref.instance.setAutologin(false);

			TujunApp.instance.setRunning(false);
			Intent logoutIntent = new Intent(getActivity(), LoginActivity.class);
			// NEW_TASK with CLEAR_TASK drops all existing activities, so Back from the login
			// screen cannot return into the app.
			logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(logoutIntent);
			getActivity().finish();
			break;
		default:
			break;
		}
	}
}
