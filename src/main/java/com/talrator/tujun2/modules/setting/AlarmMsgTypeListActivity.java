/*
 * Loads the alarm types for the user's default car from the server into a list and opens the
 * setting screen for a tapped type. initView attaches an empty adapter, opens a progress dialog
 * and then requests the list. The dialog is closed on each outcome: offline, success or HTTP
 * failure. Only a zero result code with non-null data fills the list. Tapping a row passes that
 * item's id and value to AlarmTypeSettingActivity.
 */
package com.talrator.tujun2.modules.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.NetUtil;
import com.talrator.tujun2.util.RetCode;
import com.lidroid.xutils.view.annotation.ContentView;

import java.util.List;

@ContentView(R.layout.setting_alarm_msg_type)
public class AlarmMsgTypeListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Shared by initView and the response callbacks; the null checks there guard each dismiss.
	 */
	ProgressDialog mDialog = null;
	private AlarmTypeListAdapter mAdapter = null;
	private ListView mListview = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void setTitle() {
		super.setTitle();

		titleBarModel.setVisibility(View.VISIBLE);
		titleBarModel.setLeftText(R.string.back);
		titleBarModel.setTitleText(R.string.alarm_type_set_title);
		titleBarModel.setRightText("");
		titleBarModel.setRightTextClickListener(null);
		titleBarModel.setLeftTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlarmMsgTypeListActivity.this.finish();
			}
		});
	}

	private void initView() {
		mAdapter = new AlarmTypeListAdapter(this);
		mListview = (ListView) findViewById(R.id.listview);
		mListview.setOnItemClickListener(this);
		// The list stays empty until a successful response calls setList.
		mListview.setAdapter(mAdapter);
		// The dialog is created before the request is sent, so each callback finds it set and can
		// close it.
		mDialog = ProgressDialog.show(this, null,
				getString(R.string.loading_data), true);
		getAlarmTypeList();
	}

	@Override
	public void onClick(View v) {

	}

	private void getAlarmTypeList() {
		// When offline, no request is sent and the list stays empty; nothing retries it later.
		if (NetUtil.getNetworkState(TujunApp.instance) == 0) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
			toast(R.string.network_error);
		} else {
			String userId = GlobalParams.instance.user.id;
			String imei = GlobalParams.instance.getDefCarIMEI();
			Request.getAlarmType(this, userId, imei,
					new ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.AlarmType>>>() {

						@Override
						public void onSuccess(ATParams.BaseBean<List<ATParams.AlarmType>> result) {
							if (mDialog != null) {
								mDialog.dismiss();
							}
							// A non-zero code shows the message RetCode maps it to and leaves the
							// list as it was.
							if (result.code != 0) {
								toast(RetCode.getCodeMsg(getContext(),
										result.code));
							} else if (result != null && result.data != null) {
								mAdapter.setList(result.data);
							}
						}

						@Override
						public void onFailure(int statusCode, String rsp,
								Throwable throwable) {
							if (mDialog != null) {
								mDialog.dismiss();
							}
							// A failed request only logs the status code; the user sees an empty
							// list with no message.
							LogUtil.log("statusCode", statusCode + "");
						}
					});
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// No header views are added here, so position indexes the adapter's items directly.
		ATParams.AlarmType model = mAdapter.getItem(position);
		String id = model.id;
		String value = model.value;
		Intent vIntent = new Intent(this, AlarmTypeSettingActivity.class);
		vIntent.putExtra("id", id);
		// The item's value is sent under the extra key "name", not "value".
		vIntent.putExtra("name", value);
		startActivity(vIntent);
	}
}
