/*
 * Shows the logged-in user's alarm messages as a paged pull-down list, fetched ten at a time
 * through Request.getAlarmMsgList. Loading page 1 replaces the adapter data, and later pages
 * requested by the adapter's nextPage callback are appended. currentPage advances only after a
 * successful response. A refresh resets the list to page 1 and can come from pulling down, the
 * title bar button, reshowing the fragment while isUnreadAlarm is set, or an ALARM_ACTION
 * broadcast while visible. The title bar belongs to the host MainActivity and is reconfigured each
 * time the fragment is shown.
 */
package com.talrator.tujun2.modules.message;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.view.PullDownListView;
import com.talrator.tujun2.view.TitleBarView;

public class AlarmMsgListFragment extends BaseFragment implements
		BaseListAdapter.IBaseListAdapter<ATParams.AlarmInfo>,PullDownListView.OnRefreshListener{
	private View rootView = null;
	private PullDownListView mAlarmListview = null;
	private BaseListAdapter<ATParams.AlarmInfo> mAdapter = null;
	TitleBarView mTitleBar;
	private MyReceiver receiver = null;
	private int pageSize = 10;
	/**
	 * The next page to request. It is reset to 1 on refresh and advanced only after a successful
	 * load.
	 */
	private int currentPage = 1;
	private TextView tv_none_msg;
	public boolean isMainActivity;
	public static final String ALARM_ACTION = "com.talrator.tujun2.modules.jpush.ALARM_ACTION";
	/**
	 * A static flag shared across instances, cleared when page 1 loads. If it is set when the
	 * fragment is shown, the list refreshes.
	 */
	public static boolean isUnreadAlarm = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws if the host is not MainActivity. The title bar is shared with the host
		// and with other fragments.
		mTitleBar = ((MainActivity) activity).mTitleBar;
		isMainActivity = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getView() returns the rootView from onCreateView. initView starts the first load before
		// the receiver is registered.
		initView(getView());
		registerReceiver();
		initialTitle();
		super.onActivityCreated(savedInstanceState);
	}

	private void initialTitle() {
		mTitleBar.setVisibility(View.VISIBLE);
		mTitleBar.setTitleText(getString(R.string.alarm_msg_title));
		mTitleBar.setRightBtnImage(R.drawable.refresh);
		if (!isMainActivity) {
			mTitleBar.setLeftText(R.string.back);
		}
		mTitleBar.setLeftTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mTitleBar.setRightBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefresh();
			}
		});

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// The title is reapplied because the shared bar may have been changed while this fragment
		// was hidden.
		if (!hidden) {
			initialTitle();
			if (isUnreadAlarm) {
				onRefresh();
			}
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.message_both_msg_list, container, false);
		return rootView;
	}

	private void initView(View rootView) {
		mAlarmListview = (PullDownListView) rootView
				.findViewById(R.id.alarm_listview);
		tv_none_msg = (TextView) rootView.findViewById(R.id.tv_none_msg);

		// This fragment serves as the adapter's callback for row views (getView) and for loading
		// more (nextPage).
		mAdapter = new BaseListAdapter<ATParams.AlarmInfo>(
				getActivity(), this, 10,
				R.layout.alarm_msg_list_item, R.layout.list_loading);
		mAlarmListview.setAdapter(mAdapter);
		mAlarmListview.setOnRefreshListener(this);
		getMsgList();
	}

	private void getMsgList() {
		// With no user, nothing is requested and no dialog is shown.
		if (GlobalParams.instance.user != null) {
			if (currentPage == 1) {
				// The dialog appears only for page 1. Appended pages rely on the list's own
				// loading row.
				showProgressDialog(getString(R.string.loading_data));
			}
			// The requested page is captured so the response is handled for that page even if
			// currentPage changes meanwhile.
			final int page = currentPage;
			Request.getAlarmMsgList(getActivity(), "",
					GlobalParams.instance.user.id, "", currentPage + "",
					pageSize + "",
					new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.AlarmMsg<ATParams.AlarmInfo>>>() {

						@Override
						public void onSuccess(
								ATParams.BaseBean<ATParams.AlarmMsg<ATParams.AlarmInfo>> bean) {
							closeProgressDialog();
							// The pull-down spinner or loading row is completed on either path; a
							// non-zero code means the server rejected the request.
							mAlarmListview.onRefreshComplete();
							if (bean.code != 0) {
								toast(RetCode.getCodeMsg(getActivity(), bean.code));
							} else {
								// A null result returns without advancing the page or updating the
								// empty view.
								if (bean == null || bean.data == null
										|| bean.data.result == null) {
									return;
								}
								tv_none_msg.setVisibility(View.GONE);
								// Page 1 replaces all data and clears the unread flag, and the
								// empty-state text shows when nothing came back.
								if (page == 1) {
									isUnreadAlarm = false;
									try {
										mAdapter.setInitData(bean.data.result);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (mAdapter.isEmpty()) {
										tv_none_msg.setVisibility(View.VISIBLE);

									} else {
										tv_none_msg.setVisibility(View.GONE);
									}
								} else {
									mAdapter.addData(bean.data.result);
								}
								// For example, a successful page 1 sets currentPage to 2, so the
								// next nextPage call requests page 2.
								currentPage = page + 1;
							}
						}

						@Override
						public void onFailure(int statusCode, String rsp,
								Throwable throwable) {
							// On failure the page is not advanced, so the next load retries the
							// same page.
							closeProgressDialog();
							if (mAlarmListview != null
									&& mAlarmListview.isLoading()) {
								mAlarmListview.onRefreshComplete();
							}

							if (mAdapter.isEmpty()) {
								tv_none_msg.setVisibility(View.VISIBLE);
							} else {
								tv_none_msg.setVisibility(View.GONE);
							}
						}
					});
		}
	}

	@Override
	public void onRefresh() {
		// Scrolls to the top, resets paging to page 1, and reloads.
		if (mAdapter.getCount() > 0) {
			mAlarmListview.setSelection(0);
		}
		currentPage = 1;
		mAdapter.setStartPosition(1);
		getMsgList();
	}

	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ALARM_ACTION);
		receiver = new MyReceiver();
		getActivity().registerReceiver(receiver, intentFilter);
	}

	private void unregisterReceiver() {
		// Unregisters only if registerReceiver ran.
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}

	@Override
	public void nextPage(int start, int size) {
		getMsgList();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			ATParams.AlarmInfo alarmInfo) {
		// convertView must be non-null because getTag is called on it. The holder caches child
		// lookups per row view.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.sos_info_item_left_img);
			holder.msgContent = (TextView) convertView
					.findViewById(R.id.msg_content);
			holder.sosTime = (TextView) convertView.findViewById(R.id.sos_time);
			convertView.setTag(holder);
		}
		ATParams.AlarmInfo model = (ATParams.AlarmInfo) mAdapter.getItem(position);
		String type = model.alarmType;
		// obd and other map to the obd icon, geozone to the weilan icon, and overSpeed to the
		// other icon. Any other type keeps whatever image the recycled view already had.
		if ("obd".equals(type)) {
			holder.img.setImageResource(R.drawable.alarm_obd_icon);
		} else if ("geozone".equals(type)) {
			holder.img.setImageResource(R.drawable.alarm_weilan_icon);
		} else if ("overSpeed".equals(type)) {
			holder.img.setImageResource(R.drawable.alarm_other_icon);
		}
		if ("other".equals(type)) {
			holder.img.setImageResource(R.drawable.alarm_obd_icon);
		}
		holder.sosTime.setText(model.pushTime);
		// The device name is used when non-empty, otherwise the imei. The formatted text is
		// written back into model.content on every bind, and devName must be non-null.
		model.content = getString(
				R.string.alarm_content,
				model.devName.length() > 0 ? model.devName : model.imei,
				model.statusName, model.pushTime);
		holder.msgContent.setText(model.content);
		return convertView;
	}

	static class ViewHolder {
		TextView msgContent;
		TextView sosTime;
		ImageView img;
	}

	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ALARM_ACTION)) {
				// A hidden fragment ignores the broadcast.
				if (isVisible()) {
					onRefresh();
				}
			}
		}

	}
}
