/*
 * First step of password recovery: it requests a verification code for the entered phone. Once the
 * phone and code are both non-empty, it hands them to ForgetPasswordConfirmActivity. The code is
 * not checked here; it travels as an intent extra and is submitted with the new password in the
 * next step. When the confirm screen returns RESULT_OK, this activity passes the same result data
 * back to its caller and finishes, so the phone number reaches the login screen.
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
 * 找回密码第一步：手机号和验证码。重置成功后把手机号带回登录界面。
 */
@ContentView(R.layout.user_forget_password)
public class ForgetPasswordActivity extends BaseActivity {

	private static final int REQUEST_CONFIRM = 1;

	@ViewInject(R.id.edit_register_phone)
	EditText mEdPhone;

	@ViewInject(R.id.edit_identifying_code)
	EditText mEdCode;

	@Override
	public void setTitle() {
		super.setTitle();
		titleBarModel.setTitleText(R.string.forget_password);
		titleBarModel.setLeftText(R.string.back);
	}

	@OnClick({R.id.tv_left, R.id.btn_get_code, R.id.btn_next})
	public void onClick(View v) {
		// Read on every click, including Back, where the value goes unused.
		String phone = getText(mEdPhone);
		switch (v.getId()) {
		case R.id.tv_left:
			doFinish();
			break;
		case R.id.btn_get_code:
			if (phone.equals("")) {
				toast(R.string.phone_null);
				return;
			}
			showProgressDialog(getString(R.string.sending_request));
			// A nonzero server code is turned into a message by RetCode; an HTTP failure only
			// closes the dialog and shows no message.
			Request.forgetValid(this, phone, new ObjectHttpResponseHandler<ATParams.BaseBean>() {
				@Override
				public void onSuccess(ATParams.BaseBean bean) {
					closeProgressDialog();
					if (bean.code == 0) {
						toast(R.string.verification_had_send);
					} else {
						toast(RetCode.getCodeMsg(ForgetPasswordActivity.this, bean.code));
					}
				}

				@Override
				public void onFailure(int statusCode, String rsp, Throwable throwable) {
					closeProgressDialog();
				}
			});
			break;
		case R.id.btn_next:
			String code = getText(mEdCode);
			if (phone.equals("")) {
				toast(R.string.phone_null);
				return;
			}
			if (code.equals("")) {
				toast(R.string.verification_code_null);
				return;
			}
			// 验证码随新密码一起由 resetPassWord 提交
			Intent intent = new Intent(this, ForgetPasswordConfirmActivity.class);
			intent.putExtra("phone", phone);
			intent.putExtra("code", code);
			// Started for a result so that the phone returned on success can be forwarded.
			startActivityForResult(intent, REQUEST_CONFIRM);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 重置成功：把手机号交给登录界面
		if (requestCode == REQUEST_CONFIRM && resultCode == RESULT_OK) {
			// Passes the confirm screen's Intent through unchanged, including its "phone" extra.
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
