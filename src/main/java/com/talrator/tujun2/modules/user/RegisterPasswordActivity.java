/*
 * Second step of registration: checks that the password has at least six characters and matches
 * its repeat. It then calls setPassword for the phone received from RegisterActivity. On success
 * it opens AddDeviceActivity with a title string, the phone and the password as extras, and
 * finishes. On an error code it shows the RetCode message and stays open.
 */
package com.talrator.tujun2.modules.user;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.modules.device.AddDeviceActivity;
import com.talrator.tujun2.util.RetCode;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册第二步：设置密码，成功后进入添加设备（注册成功）界面。
 */
@ContentView(R.layout.user_register_passwrod)
public class RegisterPasswordActivity extends BaseActivity {

	@ViewInject(R.id.edit_register_password)
	EditText mEdPwd;

	@ViewInject(R.id.edit_password)
	EditText mEdPwdAgain;

	@Override
	public void setTitle() {
		super.setTitle();
		titleBarModel.setTitleText(R.string.set_password);
		titleBarModel.setLeftText(R.string.back);
	}

	@OnClick({R.id.tv_left, R.id.btn_next})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			doFinish();
			break;
		case R.id.btn_next:
			final String phone = getIntent().getStringExtra("phone");
			final String pwd = getText(mEdPwd);
			// For example, "abc12" is rejected here before the repeat is compared.
			if (pwd.length() < 6) {
				toast(R.string.input_password_morethan_six);
				return;
			}
			if (!pwd.equals(getText(mEdPwdAgain))) {
				toast(R.string.input_must_same);
				return;
			}
			showProgressDialog(getString(R.string.registing));
			Request.setPassword(this, phone, pwd, new ObjectHttpResponseHandler<ATParams.BaseBean>() {
				@Override
				public void onSuccess(ATParams.BaseBean bean) {
					closeProgressDialog();
					if (bean.code == 0) {
						Intent intent = new Intent(RegisterPasswordActivity.this, AddDeviceActivity.class);
						// The reg_ok text becomes the next screen's "top_title" extra, and the
						// phone and password go under "regph" and "regpwd".
						intent.putExtra("top_title", getString(R.string.reg_ok));
						intent.putExtra("regph", phone);
						intent.putExtra("regpwd", pwd);
						startActivity(intent);
						// finish removes this step; RegisterActivity stays beneath it.
						finish();
					} else {
						toast(RetCode.getCodeMsg(RegisterPasswordActivity.this, bean.code));
					}
				}

				@Override
				public void onFailure(int statusCode, String rsp, Throwable throwable) {
					closeProgressDialog();
				}
			});
			break;
		}
	}
}
