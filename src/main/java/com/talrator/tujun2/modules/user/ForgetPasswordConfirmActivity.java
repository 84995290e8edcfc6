/*
 * Second step of password recovery: checks that the new password has at least six characters and
 * was typed the same twice. It then calls resetPassWord with the phone and code received as
 * extras. On server code 0 it returns RESULT_OK with the phone in a "phone" extra and finishes. On
 * an error code it shows the RetCode message and stays open.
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
import com.talrator.tujun2.util.RetCode;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 找回密码第二步：输入两次新密码并重置。
 */
@ContentView(R.layout.user_forget_passwrod_confirm)
public class ForgetPasswordConfirmActivity extends BaseActivity {

	@ViewInject(R.id.edit_register_password)
	EditText mEdPwd;

	@ViewInject(R.id.edit_password)
	EditText mEdPwdAgain;

	@Override
	public void setTitle() {
		super.setTitle();
		titleBarModel.setTitleText(R.string.forget_password);
		titleBarModel.setLeftText(R.string.back);
	}

	@OnClick({R.id.tv_left, R.id.btn_finish})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			doFinish();
			break;
		case R.id.btn_finish:
			final String phone = getIntent().getStringExtra("phone");
			String code = getIntent().getStringExtra("code");
			String pwd = getText(mEdPwd);
			// Length is counted in chars, so "12345" fails and "123456" passes; the match check
			// runs only after this one.
			if (pwd.length() < 6) {
				toast(R.string.input_password_morethan_six);
				return;
			}
			if (!pwd.equals(getText(mEdPwdAgain))) {
				toast(R.string.input_must_same);
				return;
			}
			showProgressDialog(getString(R.string.sending_request));
			Request.resetPassWord(this, phone, pwd, code, new ObjectHttpResponseHandler<ATParams.BaseBean>() {
				@Override
				public void onSuccess(ATParams.BaseBean bean) {
					closeProgressDialog();
					if (bean.code == 0) {
						toast(R.string.pwd_revision_OK);
						Intent data = new Intent();
						// phone is final so the callback can capture it for the result Intent.
						data.putExtra("phone", phone);
						setResult(RESULT_OK, data);
						finish();
					} else {
						toast(RetCode.getCodeMsg(ForgetPasswordConfirmActivity.this, bean.code));
					}
				}

				@Override
				public void onFailure(int statusCode, String rsp, Throwable throwable) {
					// The dialog closes without a message, and the screen stays open for another
					// try.
					closeProgressDialog();
				}
			});
			break;
		}
	}
}
