/*
 * Shows two checkboxes for the security settings, seeds them from SharedPref values where 1 means
 * checked, and saves every toggle to the server. onCreate sets the stored states before attaching
 * the listener, so those first setChecked calls send nothing. It then calls getConfigure, whose
 * callback fills cfgId, the id that each later save sends. onCheckedChanged posts both boxes as
 * "1"/"0" and writes SharedPref only after the server answers code 0. With no network, an error
 * code or a request failure, rollBack flips the toggled box back.
 */
package com.talrator.tujun2.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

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
import com.talrator.tujun2.util.SharedPref;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 安全设置：开后备箱/断油电前、撤防前是否需要输入密码（1 = 需要）
 */
@ContentView(R.layout.setting_security_setting)
public class SecuritySettingActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.truck_cb)
	private CheckBox mTrunkCb;
	@ViewInject(R.id.defence_cb)
	private CheckBox mUnlockCb;
	/**
	 * Configuration id set by getConfigure's success callback; it keeps its initial value until a
	 * response with data arrives.
	 */
	private String cfgId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a stored 1 checks the box; any other value leaves it unchecked.
		mTrunkCb.setChecked(SharedPref.instance.getSettingTRUNK() == 1);
		mUnlockCb.setChecked(SharedPref.instance.getSettingUNLOCK() == 1);
		// Listeners are attached after the initial setChecked calls so that loading the stored
		// state does not trigger a save.
		mTrunkCb.setOnCheckedChangeListener(this);
		mUnlockCb.setOnCheckedChangeListener(this);
		getConfigure();
	}

	@Override
	public void setTitle() {
		super.setTitle();
		titleBarModel.setLeftText(R.string.back);
		titleBarModel.setTitleText(R.string.security_setting_opt);
		titleBarModel.setLeftTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 获取配置信息（只需要配置id）
	 */
	private void getConfigure() {
		if (NetUtil.getNetworkState(TujunApp.instance) == 0) {
			toast(R.string.network_error);
		} else {
			String uid = GlobalParams.instance.user.id;
			Request.getConfigure(TujunApp.instance, uid,
					new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Configure>>() {

						@Override
						public void onSuccess(ATParams.BaseBean<ATParams.Configure> bean) {
							// A code of 0 with null data leaves cfgId unchanged; nonzero codes are
							// shown through RetCode.
							if (bean.code == 0) {
								if (bean.data != null) {
									cfgId = bean.data.id;
								}
							} else {
								toast(RetCode.getCodeMsg(getContext(), bean.code));
							}
						}

						@Override
						public void onFailure(int statusCode, String rsp,
								Throwable throwable) {
							LogUtil.log("statusCode", "" + statusCode);
						}
					});
		}
	}

	@Override
	public void onCheckedChanged(final CompoundButton checkbox, final boolean isChecked) {
		if (NetUtil.getNetworkState(TujunApp.instance) == 0) {
			toast(R.string.network_error);
			rollBack(checkbox, isChecked);
			return;
		}
		// Both boxes are sent together, so one toggle also resends the other box's current state;
		// for example, trunk checked and unlock unchecked gives "1" and "0".
		final int trunk = mTrunkCb.isChecked() ? 1 : 0;
		final int fortified = mUnlockCb.isChecked() ? 1 : 0;
		showProgressDialog("");
		String userId = GlobalParams.instance.user.id;
		Request.editSecurityConfigure(TujunApp.instance, userId, cfgId, "" + trunk, "" + fortified,
				new ObjectHttpResponseHandler<ATParams.BaseBean<Integer>>() {

					@Override
					public void onSuccess(ATParams.BaseBean<Integer> bean) {
						closeProgressDialog();
						if (bean.code == 0) {
							// Local prefs change only after the server accepts, which keeps them
							// in step with the server.
							SharedPref.instance.setSettingTRUNK(trunk);
							SharedPref.instance.setSettingUNLOCK(fortified);
							toast(R.string.save_successful);
						} else {
							toast(RetCode.getCodeMsg(getContext(), bean.code));
							rollBack(checkbox, isChecked);
						}
					}

					@Override
					public void onFailure(int statusCode, String rsp,
							Throwable throwable) {
						closeProgressDialog();
						LogUtil.log("statusCode", "" + statusCode);
						rollBack(checkbox, isChecked);
					}
				});
	}

	/**
	 * 保存失败时把开关恢复原状（不再触发保存）
	 */
	private void rollBack(CompoundButton checkbox, boolean isChecked) {
		// Detaching the listener first stops setChecked from calling onCheckedChanged and sending
		// another save; the listener is restored afterwards.
		checkbox.setOnCheckedChangeListener(null);
		// isChecked is the new state that failed to save, so its negation is the state before the
		// tap.
		checkbox.setChecked(!isChecked);
		checkbox.setOnCheckedChangeListener(this);
	}
}
