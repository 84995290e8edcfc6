/*
 * Takes a device IMEI typed by the user, checks it with the server and leads on to adding the car
 * and activating the device. Tapping Next stores the IMEI, shows a progress dialog and posts a
 * message to mHandler. On a first registration it logs in with the phone and password from the
 * intent and then validates; otherwise it validates at once. A valid IMEI opens
 * AddOrEditCarActivity. Its result 100 opens ActiveDeviceActivity, and when that returns this
 * screen sets result 100 and finishes.
 */
package com.talrator.tujun2.modules.device;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams.BaseBean;
import com.talrator.tujun2.entitys.ATParams.Car;
import com.talrator.tujun2.entitys.ATParams.CarType;
import com.talrator.tujun2.entitys.ATParams.LoginRspData;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.SharedPref;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.device_register_input_imei)
public class InputImeiActivity extends BaseActivity implements OnClickListener {
    ProgressDialog mDialog = null;

    /**
     * Message codes for mHandler; MSG_REG_ADD_NORMAL is also the request code for
     * ActiveDeviceActivity.
     */
    private static final int MSG_REG_ADD_LOGIN = 1;
    private static final int MSG_REG_ADD_CHECK_IMEI = 2;
    private static final int MSG_REG_ADD_NORMAL = 4;

    @ViewInject(R.id.btn_next)
    Button mBtn_next;
    @ViewInject(R.id.edit_input_imei)
    EditText mEd_imei;

    private String mRegPwd;
    private String mRegPh;
    private boolean isFirstRegist;

    private String mIMEI = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The phone and password are used only by doLogin, which runs only when firstregist is
        // true.
        mRegPwd = getIntent().getStringExtra("regpwd");
		mRegPh = getIntent().getStringExtra("regph");
		isFirstRegist = getIntent().getBooleanExtra("firstregist", false);

        // The phone input type brings up a numeric keypad for typing the IMEI.
        mEd_imei.setInputType(InputType.TYPE_CLASS_PHONE);
        mBtn_next.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == 100) {

            Intent intent = new Intent(InputImeiActivity.this,
                    ActiveDeviceActivity.class);
            intent.putExtra("firstregist", isFirstRegist);
            startActivityForResult(intent, MSG_REG_ADD_NORMAL);
        } else if (requestCode == MSG_REG_ADD_NORMAL ||  resultCode == 111) {
            setResult(100);
            finish();
        }
    }

    @Override
    public void setTitle() {
        super.setTitle();
        titleBarModel.setTitleText(R.string.input_imei);
        titleBarModel.setLeftText(R.string.back);
        // The back label closes this screen without setting a result.
        titleBarModel.setLeftTextClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_left:
                        InputImeiActivity.this.finish();
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                // Only an exactly empty field is rejected; spaces are kept as part of the IMEI.
                if (mEd_imei.getText().toString().equals("")) {
                    toast(R.string.imei_is_not_null);
                    return;
                }
                mIMEI = mEd_imei.getText().toString();
                SharedPref.instance.setCarImei(mIMEI);
				// The work is posted rather than called directly, so it runs after this click
				// handler returns. By then mDialog below has been assigned, and the callbacks can
				// dismiss it.
				Message m = new Message();
				if (isFirstRegist)
        			m.what = MSG_REG_ADD_LOGIN;
                else
                	m.what = MSG_REG_ADD_CHECK_IMEI;
				mHandler.sendMessage(m);
                mDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading_device), true);
                break;
            default:
                break;
        }
    }

    private void doValidateDevice() {
        Request.validateDevice(getContext(), GlobalParams.instance.user.id, mIMEI, new ObjectHttpResponseHandler<BaseBean<CarType>>() {

            @Override
            public void onSuccess(BaseBean<CarType> bean) {
                // The dialog shown in onClick is dismissed on every outcome here, whether this
                // call came straight from onClick or after doLogin.
                mDialog.dismiss();
                if (bean.code == 0) {
                    // Only the IMEI is filled in on the new Car; the icon from the server is
                    // passed as a separate extra.
                    Car car = new Car();
                    car.imei = mIMEI;
                    String vehicleIcon = bean.data.vehicleIcon;
                    Intent intent = new Intent(getContext(), AddOrEditCarActivity.class);
                    intent.putExtra("car", car);
                    intent.putExtra("top_title", getString(R.string.add_car));
                    intent.putExtra("type", 2);
                    intent.putExtra("vehicleIcon", vehicleIcon);
                    startActivityForResult(intent, 100);
                } else {
                    toast(bean.msg);
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                mDialog.dismiss();
                toast(rsp);
            }
        });
    }

    private void doLogin() {
        Request.login(getContext(), mRegPh, mRegPwd, new ObjectHttpResponseHandler<BaseBean<LoginRspData>>() {
            @Override
            public void onSuccess(BaseBean<LoginRspData> bean) {
                if (bean.code == 0) {
                    // The logged-in user is stored globally before validating, because
                    // doValidateDevice reads the user id from GlobalParams.
                    GlobalParams.instance.user = bean.data;
                    Message m = new Message();
                    m.what = MSG_REG_ADD_CHECK_IMEI;
                    mHandler.sendMessage(m);
                } else {
                    // The dialog stays open after a successful login because validation follows;
                    // it is dismissed here only when the flow stops.
                    mDialog.dismiss();
                    toast(RetCode.getCodeMsg(getContext(), bean.code));
                }
            }
            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                mDialog.dismiss();
                toast(rsp);
            }
        });
    }

    /**
     * Runs doLogin or doValidateDevice on the main thread from the posted message; other message
     * codes are ignored.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
				case MSG_REG_ADD_LOGIN:
					doLogin();
					break;
                case MSG_REG_ADD_CHECK_IMEI:
                    doValidateDevice();
                    break;
            }
        }
    };
}
