/*
 * Shows the paged alarm message list inside MainActivity, with pull-to-refresh and loading of
 * further pages. onCreateView reads the default IMEI and the user id, builds the list and its
 * BaseListAdapter, and requests page one. nextPage from the adapter and onRefresh from the list
 * both go through getMsgList, which advances the shared currentPage counter. Each row rebuilds its
 * text from the alarm fields. ALARM_ACTION is the action under which JPushReceiver broadcasts
 * alarms.
 */
package com.talrator.tujun2.modules.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.base.BaseListAdapter.IBaseListAdapter;
import com.talrator.tujun2.entitys.ATParams.BaseBean;
import com.talrator.tujun2.entitys.ATParams.MsgInfo;
import com.talrator.tujun2.entitys.ATParams.MsgRes;
import com.talrator.tujun2.entitys.AlarmData;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.view.PullDownListView;
import com.talrator.tujun2.view.PullDownListView.OnRefreshListener;

public class MsgCenterFragment extends BaseFragment implements IBaseListAdapter<MsgRes> ,OnRefreshListener{

	public final static String ALARM_ACTION = "com.talrator.tujun2.modules.jpush.ALARM_ACTION";
	private View rootView = null;
	private TextView tv_none_msg;

	MainActivity mainActivity = null;

	private PullDownListView mAlarmListview = null;
	private BaseListAdapter mAdapter = null;

	private String imei = "";
	private String userId;

	private int pageSize = 10;
	/**
	 * The one-based page to request next. It advances after each successful response that carries
	 * a result list, and onRefresh resets it to 1.
	 */
	private int currentPage = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host is kept only when it is a MainActivity; initialTitle and the adapter both rely
		// on it.
		if (activity instanceof MainActivity) {
			mainActivity = (MainActivity) activity;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The title bar belongs to the activity, so it is set here and set again in
		// onHiddenChanged whenever the fragment is shown.
		initialTitle();
		super.onActivityCreated(savedInstanceState);
	}

	private void initialTitle() {
		mainActivity.mTitleBar.setVisibility(View.VISIBLE);
		mainActivity.mTitleBar.setTitleText(R.string.msg_center_title);
		// Clears any right-hand text and click listener left on the shared title bar.
		mainActivity.mTitleBar.setRightText("");
		mainActivity.mTitleBar.setRightTextClickListener(null);
	}

	private void getArgsParams() {
		getArguments();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			initialTitle();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.message_both_msg_list, container,
				false);

		imei = GlobalParams.instance.getDefCarIMEI();
		userId = SharedPref.instance.getUserUserID();
		getArgsParams();
		initView();
		return rootView;
	}

	private void initView() {
		mAlarmListview =  (PullDownListView) rootView
				.findViewById(R.id.alarm_listview);
		tv_none_msg = (TextView) rootView.findViewById(R.id.tv_none_msg);
		mAdapter = new BaseListAdapter<MsgRes>(mainActivity, this, 10,
				R.layout.alarm_msg_list_item, R.layout.list_loading);
		mAlarmListview.setAdapter(mAdapter);
		mAlarmListview.setOnRefreshListener(this);
		
		// The first load starts as soon as the view is built.
		getMsgList();
	}



	private void getMsgList() {
		// Without a logged-in user nothing is requested, and a pull already in progress is not
		// completed.
		if(GlobalParams.instance.user==null){
			return;
		}
		// When offline only the refresh is completed; networkstate has already shown the toast.
		if (!networkstate()) {
			mAlarmListview.onRefreshComplete();
			return;
		}
		// Only the first page shows a blocking progress dialog; later pages load without it.
		if(currentPage==1){
			showProgressDialog(getString(R.string.loading_data));
		}
		// The page number and page size are sent as strings.
		Request.getMessageInfo(mainActivity, GlobalParams.instance.user.id, "", currentPage+"", pageSize+"", new ObjectHttpResponseHandler<BaseBean<MsgInfo<MsgRes>>>() {
			@Override
			public void onSuccess(BaseBean<MsgInfo<MsgRes>> bean) {
				closeProgressDialog();
				mAlarmListview.onRefreshComplete();
				// A non-zero code shows the matching message and leaves both the list and the page
				// counter unchanged.
				if (bean.code != 0) {
					toast(RetCode.getCodeMsg(TujunApp.instance, bean.code));
				} else {
					// A successful fetch clears the message-center alarm flag.
					AlarmData.typeMsgCenter = false;
					if(bean!=null&&bean.data!=null){
						if(bean.data.result!=null){
							tv_none_msg.setVisibility(View.GONE);
							// Page one replaces the list and decides whether the empty-state text
							// shows; later pages append. Example: with pageSize 10, after two
							// successful loads currentPage is 3.
							if(currentPage==1){
								try {
									mAdapter.setInitData(bean.data.result);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if(mAdapter.isEmpty()){
									tv_none_msg.setVisibility(View.VISIBLE);
								} else {
									tv_none_msg.setVisibility(View.GONE);
								}
							}else{
								mAdapter.addData(bean.data.result);
							}
							// The counter advances only when a result list came back, so a null
							// result requests the same page again next time.
							currentPage++;
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String rsp, Throwable throwable) {
				closeProgressDialog();
				// The refresh is completed only if the list is still loading.
				if(mAlarmListview!=null&&mAlarmListview.isLoading()){
					mAlarmListview.onRefreshComplete();
				}
				// The empty-state text follows whatever data the adapter already holds.
				if(mAdapter.isEmpty()){
					tv_none_msg.setVisibility(View.VISIBLE);
				} else {
					tv_none_msg.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private boolean networkstate() {
		// 0 means no network connection
		if (TujunApp.mNetWorkState == 0) {
			toast(R.string.network_error);
			return false;
		}

		return true;
	}


	@Override
	public void onRefresh() {
		currentPage = 1;
		// The adapter's start position is reset together with the page counter, so the next
		// response replaces the data.
		mAdapter.setStartPosition(1);
		getMsgList();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	@Override
	public void nextPage(int start, int size) {
		getMsgList();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, MsgRes value) {
		// A reused row view carries its ViewHolder as its tag, so the view lookups happen once per
		// view.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.sos_info_item_left_img);
			holder.msgContent = (TextView) convertView
					.findViewById(R.id.msg_content);
			holder.sosTime = (TextView)convertView.findViewById(R.id.sos_time);
			convertView.setTag(holder);
		}

		holder.img.setImageResource(R.drawable.msg_center);
		// The item is read from the adapter by position.
		MsgRes model = (MsgRes)mAdapter.getItem(position);
		holder.sosTime.setText(model.time);
		// Builds the same text JPushReceiver builds for non-OBD alarms, using devName or, when it
		// is empty, imei. The result is also stored back into the model.
		model.content = getString(R.string.alarm_content,
					(model.devName.length() > 0) ? model.devName : model.imei, model.statusName,
					model.time);
		holder.msgContent.setText(model.content);
		return convertView;
	}
	
	static class ViewHolder {
		ImageView img;
		TextView msgContent;
		TextView sosTime;
	}
}
