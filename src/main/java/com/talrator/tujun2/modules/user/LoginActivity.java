/*
 * Login screen: prefills the account and password from SharedPref, checks that both are non-empty
 * and sends them with Request.login. On code 0 with data, the response becomes
 * GlobalParams.instance.user and the id, account and password are saved. Auto-login is turned on
 * and MainActivity replaces this screen. The screen also opens registration and, for a result,
 * password recovery; a successful recovery puts the returned phone in the account field and clears
 * the password.
 */
package com.talrator.tujun2.modules.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.SharedPref;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 登录界面：帐号密码登录，入口到注册和找回密码。
 */
@ContentView(R.layout.user_login)
public class LoginActivity extends BaseActivity {

	// 找回密码的请求码，结果带回手机号
	private static final int REQUEST_FORGET = 1;

	@ViewInject(R.id.edit_count)
	EditText mEdAccount;

	@ViewInject(R.id.edit_password)
	EditText mEdPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After logout the stored password is empty, so only the account is filled in.
		mEdAccount.setText(SharedPref.instance.getUserAccount());
		mEdPwd.setText(SharedPref.instance.getUserPwd());
	}

	@Override
	public void setTitle() {
		super.setTitle();
		titleBarModel.setTitleText(R.string.login);
	}

	@OnClick({R.id.btn_login, R.id.tv_register, R.id.forget_password_tv})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String account = getText(mEdAccount);
			String pwd = getText(mEdPwd);
			if (account.equals("")) {
				toast(R.string.account_null);
				return;
			}
			if (pwd.equals("")) {
				toast(R.string.pswd_null);
				return;
			}
			login(account, pwd);
			break;
		case R.id.tv_register:
			startActivity(RegisterActivity.class);
			break;
		case R.id.forget_password_tv:
			// Passes REQUEST_FORGET so that onActivityResult can recognise the recovery result.
			startActivity(ForgetPasswordActivity.class, REQUEST_FORGET);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 密码重置成功：填入手机号，密码重新输入
		if (requestCode == REQUEST_FORGET && resultCode == RESULT_OK && data != null) {
			// data was null-checked above, before "phone" is read here.
			mEdAccount.setText(data.getStringExtra("phone"));
			mEdPwd.setText("");
		}
	}

	private void login(final String account, final String pwd) {
		showProgressDialog(getString(R.string.logining));
		Request.login(this, account, pwd,
				new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.LoginRspData>>() {
					@Override
					public void onSuccess(ATParams.BaseBean<ATParams.LoginRspData> bean) {
						closeProgressDialog();
						// Needs both a zero code and non-null data; a zero code with null data
						// falls through to the error toast.
						if (bean.code == 0 && bean.data != null) {
							// Set before MainActivity starts, because screens such as the settings
							// and account pages read the user from GlobalParams.
							GlobalParams.instance.user = bean.data;
							SharedPref.instance.setUserLogin(bean.data.id, account, pwd);
							SharedPref.instance.setAutologin(true);
							Intent intent = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(intent);
							// finish removes the login screen so Back from MainActivity does not
							// return here.
							finish();
						} else {
							toast(RetCode.getCodeMsg(LoginActivity.this, bean.code));
						}
					}

					@Override
					public void onFailure(int statusCode, String rsp, Throwable throwable) {
						closeProgressDialog();
					}
				});
	}
}
