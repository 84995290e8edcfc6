/*
 * Account screen: fills the name, account, phone and address from GlobalParams.instance.user and
 * saves edits when the title bar's right text is tapped. save sends the name, address and email
 * field to setUserInfo. Only on code 0 are the name and address copied back into the shared user
 * object, so other screens see the new values. The email field is not prefilled and is not kept in
 * the user object.
 */
package com.talrator.tujun2.modules.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.RetCode;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 帐号信息：显示当前用户，修改名字、地址和邮箱（标题栏右边保存）。
 */
@ContentView(R.layout.user_account_info)
public class UserInfoActivity extends BaseActivity {

	@ViewInject(R.id.text_nickname)
	EditText mEdName;

	@ViewInject(R.id.text_account)
	TextView mTvAccount;

	@ViewInject(R.id.tv_phone)
	TextView mTvPhone;

	@ViewInject(R.id.address)
	EditText mEdAddress;

	// 邮箱
	@ViewInject(R.id.edit)
	EditText mEdEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ATParams.LoginRspData user = GlobalParams.instance.user;
		mEdName.setText(user.name);
		mTvAccount.setText(user.account);
		mTvPhone.setText(user.phone);
		// The email field is left empty, since nothing from user is put into it.
		mEdAddress.setText(user.address);
	}

	@Override
	public void setTitle() {
		super.setTitle();
		titleBarModel.setTitleText(R.string.account_info);
		titleBarModel.setLeftText(R.string.back);
		titleBarModel.setRightText(R.string.save);
	}

	@OnClick({R.id.tv_left, R.id.tv_right})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			doFinish();
			break;
		case R.id.tv_right:
			save();
			break;
		}
	}

	private void save() {
		// Captured as final so the success callback stores exactly what was sent, not later edits.
		final String name = getText(mEdName);
		final String address = getText(mEdAddress);
		showProgressDialog(getString(R.string.saving_data));
		Request.setUserInfo(this, name, address, getText(mEdEmail), new ObjectHttpResponseHandler<ATParams.BaseBean>() {
			@Override
			public void onSuccess(ATParams.BaseBean bean) {
				closeProgressDialog();
				if (bean.code == 0) {
					// 侧滑菜单打开时从 user.name 取名字
					GlobalParams.instance.user.name = name;
					// Updated only after code 0; on an error the shared user keeps its previous
					// values.
					GlobalParams.instance.user.address = address;
					toast(R.string.save_successful);
				} else {
					toast(RetCode.getCodeMsg(UserInfoActivity.this, bean.code));
				}
			}

			@Override
			public void onFailure(int statusCode, String rsp, Throwable throwable) {
				closeProgressDialog();
			}
		});
	}
}
