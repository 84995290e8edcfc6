/*
 * Base screen for the app's activities: onCreate injects annotated views, keeps the application
 * and this activity, builds an ImageHelper, applies a title passed in the launching intent and
 * logs the process's memory use. onStop and onResume share the isActive flag, so that after the
 * app has gone to the background the next resume of this activity asks for the gesture pattern.
 * The remaining methods are helpers that subclasses call for toasts, launching and forwarding to
 * other activities, inflating layouts, posting Handler messages, logging and showing one progress
 * dialog at a time.
 */
package com.talrator.tujun2.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.modules.gesturelock.ConfirmPatternActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.ImageHelper;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.util.ToastUtil;
import com.talrator.tujun2.view.BaseProgressDialog;
import com.talrator.tujun2.view.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseActivity extends FragmentActivity {

	protected boolean showLoadBar = false;

	protected TujunApp app;

	protected Activity activity;

	public TitleBarView titleBarModel;

	/**
	 * Starts true. onStop clears it when the app is no longer in the foreground, and onResume uses
	 * the false value to run the gesture check once before setting it back.
	 */
	public boolean isActive = true;

	protected ImageHelper mImageHelper;

	private BaseProgressDialog pd;

	public BaseActivity() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		classLog("onCreate");
		super.onCreate(savedInstanceState);
		// Injection runs right after super, so injected fields are already filled when a
		// subclass's onCreate continues after calling super.
		ViewUtils.inject(this);
		activity = this;
		app = (TujunApp) getApplication();
		mImageHelper = new ImageHelper(this);
		setTitle();
		getRunningAppProcessInfo();
	}

	public ImageHelper getImageLoaderHelper() {
		return mImageHelper;
	}



	@Override
	public void onDestroy() {
		classLog("onDestroy");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		classLog("onResume");
		super.onResume();
		MobclickAgent.onResume(this);
		// Only a resume that follows an onStop which found the app in the background opens the
		// pattern screen. Moving between the app's own screens leaves isActive true.
		if (!isActive) {
			log("ApponResume");
			isActive = true;
			openGesturePwd();
		}

	}

	public void openGesturePwd() {
		// Requires the stored gesture setting to equal 1 and skips the login screen. The pattern
		// activity gets extra action 22, and its result comes back with request code 222.
		if (SharedPref.instance.getGesturePwdOpen() == 1 && !(this instanceof LoginActivity)) {
			Intent intent = new Intent();
			intent.setClass(this, ConfirmPatternActivity.class);
			intent.putExtra("action", 22);
			startActivityForResult(intent, 222);
		}
	}

	@Override
	public void onPause() {
		classLog("onPause");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStart() {
		classLog("onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		classLog("onStop");
		super.onStop();
		// If the process list is unavailable, isAppOnForeground returns false, so that case also
		// marks the activity inactive.
		if (!isAppOnForeground()) {
			isActive = false;
			log("AppOnForeground");
		}
	}

	public void setTitle() {
		// If the current layout has no view with id titlebar, titleBarModel stays null and any
		// passed title is ignored. The title comes from the top_title extra that putTitle builds.
		titleBarModel = (TitleBarView) findViewById(R.id.titlebar);
		Bundle vB = getIntent().getExtras();
		if (vB != null) {
			String vTitle = vB.getString("top_title");
			if (vTitle != null) {
				if (titleBarModel != null) {
					titleBarModel.setTitleText(vTitle);
				}
			}

		}
	}

	public void toast(String msg) {
		ToastUtil.showToast(activity, msg);
	}

	public void toast(int res) {
		ToastUtil.showToast(activity, res);
	}

	public void toastLong(String msg) {
		Toast vToast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
		vToast.setGravity(Gravity.CENTER, 0, 0);
		vToast.show();
	}

	public void startActivity(Class<?> classObj) {
		startActivity(classObj, null, -1);
	}

	public void startActivity(Class<?> classObj, Bundle params) {
		startActivity(classObj, params, -1);
	}

	public void startActivity(Class<?> classObj, int requestCode) {
		startActivity(classObj, null, requestCode);
	}

	/**
	 * A negative requestCode means no result is expected. startActivity(X) passes -1 and launches
	 * plainly, while startActivity(X, 5) uses startActivityForResult with code 5. Params, when
	 * given, become the intent's extras.
	 */
	public void startActivity(Class<?> classObj, Bundle params, int requestCode) {
		Intent intent = new Intent(this, classObj);
		if (params != null)
			intent.putExtras(params);
		if (requestCode >= 0)
			startActivityForResult(intent, requestCode);
		else
			startActivity(intent);
	}

	public void forward(Class<?> classObj) {
		forwardActivity(classObj, null);
	}

	public void forwardActivity(Class<?> classObj, Bundle params) {
		Intent intent = new Intent();
		intent.setClass(activity, classObj);
		// CLEAR_TOP removes activities above an existing instance of the target in the task. This
		// activity is then finished, so it is not kept on the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (params != null)
			intent.putExtras(params);
		startActivity(intent);
		doFinish();
	}

	public Bundle putTitle(String pTitle) {
		Bundle vB = new Bundle();
		vB.putString("top_title", pTitle);
		return vB;
	}

	public Context getContext() {
		return activity;
	}

	public LayoutInflater getLayout() {
		return (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getLayout(int layoutId) {
		// Inflates with no parent, so each call returns a new, unattached view tree.
		return this.getLayout().inflate(layoutId, null);
	}

	public View getLayout(int layoutId, int itemId) {
		// Each call inflates a whole new layout only to return one child from it, or null if
		// itemId is not in that layout.
		return this.getLayout(layoutId).findViewById(itemId);
	}

	public void doFinish() {
		activity.finish();
	}

	public void sendMessage(Handler handler, int what) {
		this.sendMessage(handler, what, null);
	}

	public void sendMessage(Handler handler, int what, Object data) {
		// A new Message is filled and sent at once. data may be null, as the two-argument overload
		// passes.
		Message m = new Message();
		m.what = what;
		m.obj = data;
		handler.sendMessage(m);
	}

	public void sendMessageDelayed(Handler handler, int what, long delayMillis) {
		this.sendMessageDelayed(handler, what, null, delayMillis);
	}

	public void sendMessageDelayed(Handler handler, int what, Object data, long delayMillis) {
		Message m = new Message();
		m.what = what;
		m.obj = data;
		handler.sendMessageDelayed(m, delayMillis);
	}

	public void log(String pMsg) {
		LogUtil.log(pMsg);
	}

	public void log(String pTag, String pMsg) {
		LogUtil.log(pTag, pMsg);
	}

	public void classLog(String pMsg) {
		LogUtil.log(this.getClass().getSimpleName(), pMsg);
	}

	public String getText(TextView vTv) {
		return vTv.getText().toString();
	}

	/** 显示加载的对话框 */
	public void showProgressDialog(String msg) {
		// msg must not be null, because equals is called on it. An empty string falls back to the
		// sending_request text.
		String vMsg = getString(R.string.sending_request);
		if (msg.equals("")) {
			vMsg = getString(R.string.sending_request);
		} else {
			vMsg = msg;
		}
		// A dialog still showing is closed first, as pd is replaced.
		closeProgressDialog();
		pd = new BaseProgressDialog();
		pd.show(activity, "", vMsg);
	}

	/** 关闭加载的对话框 */
	public void closeProgressDialog() {
		// Does nothing when no dialog has been shown yet.
		if (pd != null) {
			pd.dismiss();
		}
	}

	/**
	 * 记录本应用进程使用的内存大小
	 */
	private void getRunningAppProcessInfo() {
		// Looks for the process whose name equals the package name, queries memory info for just
		// that pid and logs dalvikPrivateDirty, which Android reports in kilobytes. Because
		// onCreate calls it, each new screen logs this line.
		ActivityManager mActivityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppProcessesList = mActivityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessesList) {
			String processName = runningAppProcessInfo.processName;

			// get the pid for the application
			if (processName.equals(this.getPackageName())) {
				int pid = runningAppProcessInfo.pid;

				int uid = runningAppProcessInfo.uid;

				// get all related memory info
				int[] pids = new int[1];
				pids[0] = pid;
				Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(pids);
				int memorySize = memoryInfo[0].dalvikPrivateDirty;

				log("memory", "processName=" + processName + ",pid=" + pid + ",uid=" + uid + ",memorySize="
						+ memorySize + "kb");
			}
		}
	}

	/**
	 * 判断当前应用程序处于前台还是后台
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}

		// Returns true only when a process named after the package reports IMPORTANCE_FOREGROUND.
		// A null process list or no match gives false.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;

	}

}
