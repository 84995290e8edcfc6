/*
 * Fragment counterpart of the activity base class: it keeps the host activity from onAttach, reads
 * the application in onCreate and logs each lifecycle callback under the subclass's name. A
 * top_title argument is pushed to the host's titlebar view when the activity is created and again
 * whenever the fragment is shown, so fragments that share one title bar each restore their own
 * title. The other methods repeat the activity helpers for toasts, launching, forwarding,
 * inflating, Handler messages and the progress dialog, all through the stored host activity.
 */
package com.talrator.tujun2.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.ToastUtil;
import com.talrator.tujun2.view.BaseProgressDialog;
import com.talrator.tujun2.view.TitleBarView;

public class BaseFragment extends Fragment {

	protected boolean showLoadBar = false;

	protected TujunApp app;

	protected Activity activity;

	public TitleBarView titleBarModel;

	private BaseProgressDialog pd;

	public BaseFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		classLog("onCreate");
		super.onCreate(savedInstanceState);
		// Relies on onAttach, which Fragment calls before onCreate, having already stored
		// activity.
		app = (TujunApp) activity.getApplication();
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored before super, so classLog and all later callbacks and helpers see the host.
		this.activity = activity;
		classLog("onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		classLog("onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		setTitle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		classLog("onCreateView");
		// Fragment's default returns null, so subclasses that need a view override this.
		// findViewById and getView depend on that view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		classLog("onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		classLog("onDetach");
		super.onDetach();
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
	}

	@Override
	public void onPause() {
		classLog("onPause");
		super.onPause();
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
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		classLog("onHiddenChanged : " + hidden);
		// The title is reapplied only when the fragment becomes visible. Hiding leaves the bar for
		// whichever fragment is shown next to set.
		if (!hidden) {
			setTitle();
		}
	}

	private void setTitle() {
		Bundle vB = getArguments();
		if (vB != null) {
			String vTitle = vB.getString("top_title");
			if (vTitle != null) {
				// The bar is looked up in the host activity, not in this fragment's view, and only
				// when a title argument exists, so titleBarModel may stay null.
				titleBarModel = (TitleBarView) activity.findViewById(R.id.titlebar);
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

	public void startActivity(Class<?> classObj) {
		startActivity(classObj, null, -1);
	}

	public void startActivity(Class<?> classObj, Bundle params) {
		startActivity(classObj, params, -1);
	}

	public void startActivity(Class<?> classObj, int requestCode) {
		startActivity(classObj, null, requestCode);
	}

	public void startActivity(Class<?> classObj, Bundle params, int requestCode) {
		Intent intent = new Intent(activity, classObj);
		if (params != null)
			intent.putExtras(params);
		// Called on a fragment, startActivityForResult routes the result to this fragment's
		// onActivityResult. A negative code launches without asking for a result.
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
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (params != null)
			intent.putExtras(params);
		startActivity(intent);
		// Finishes the host activity, not only this fragment.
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
		return this.getLayout().inflate(layoutId, null);
	}

	public View getLayout(int layoutId, int itemId) {
		return this.getLayout(layoutId).findViewById(itemId);
	}

	public void doFinish() {
		activity.finish();
	}

	public void sendMessage(Handler handler, int what) {
		this.sendMessage(handler, what, null);
	}

	public void sendMessage(Handler handler, int what, Object data) {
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Fragment has no key callback, so this is an ordinary method. It reports the key as not
		// handled unless a subclass overrides it.
		return false;
	}

	public View findViewById(int id) {

		// getView is null before onCreateView returns a view and after onDestroyView, so this
		// works only in between.
		return getView().findViewById(id);
	}

	/** 显示加载的对话框 */
	public void showProgressDialog(String msg) {
		// Here the old dialog is closed before the message is chosen. msg must be non-null, and an
		// empty one falls back to sending_request.
		closeProgressDialog();
		String vMsg = getString(R.string.sending_request);
		if (msg.equals("")) {
			vMsg = getString(R.string.sending_request);
		} else {
			vMsg = msg;
		}
		pd = new BaseProgressDialog();
		pd.show(activity, "", vMsg);
	}

	/** 关闭加载的对话框 */
	public void closeProgressDialog() {
		if (pd != null) {
			pd.dismiss();
		}
	}

}
