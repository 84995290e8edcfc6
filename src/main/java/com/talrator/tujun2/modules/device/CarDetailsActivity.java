/*
 * Shows one vehicle's details. The car passed in the launching intent fills the text fields when
 * the screen is created. The submit button fetches the device detail from the server and
 * overwrites the IMEI and plate fields with the reply. The back text in the title bar finishes the
 * screen.
 */
package com.talrator.tujun2.modules.device;

import android.os.Bundle;
import android.view.View;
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

@ContentView(R.layout.device_car_details)
public class CarDetailsActivity extends BaseActivity {
    ATParams.Car mCar;
    @ViewInject(R.id.imei)
    TextView mImei;
    @ViewInject(R.id.name)
    TextView mName;
    @ViewInject(R.id.No)
    TextView mNo;
    @ViewInject(R.id.state)
    TextView mState;
    @ViewInject(R.id.acc)
    TextView mACC;
    @ViewInject(R.id.time)
    TextView mTime;
    @ViewInject(R.id.address)
    TextView mAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the "car" extra. If it is absent, the fields keep their layout text, but the
        // title bar is still set.
        mCar = (ATParams.Car) getIntent().getSerializableExtra("car");
        initView();

    }

    private void getData() {
        showProgressDialog(getString(R.string.operation_loading));
        // Queries with the user id and the IMEI of the car held in GlobalParams, not with mCar.
        // The progress dialog is closed on both the success and the failure path.
        Request.getDeviceDetail(this, GlobalParams.instance.user.id, GlobalParams.instance.car.imei, new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.CarInfo>>() {
            @Override
            public void onSuccess(ATParams.BaseBean<ATParams.CarInfo> baseBean) {
                closeProgressDialog();
                // RetCode turns a nonzero code into a message. Only code 0 with non-null data
                // updates the views.
                if (baseBean.code != 0) {
                    toast(RetCode.getCodeMsg(activity, baseBean.code));
                } else {
                    ATParams.CarInfo carInfo = baseBean.data;
                    if (carInfo != null){
                        mImei.setText(carInfo.imei);
                        mNo.setText(carInfo.plateNum);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                closeProgressDialog();
            }
        });
    }

    private void initView() {
        if (mCar != null) {
            mImei.setText(mCar.imei);
            mName.setText(mCar.deviceName);
            mNo.setText(mCar.plateNum);
            // Status 0 shows offline and any other value shows online. Likewise, acc 0 shows power
            // off and any other value shows power on.
            mState.setText(mCar.status == 0 ? getString(R.string.status_offline) : getString(R.string.status_online));
            mACC.setText(mCar.acc == 0 ? getString(R.string.status_power_off) : getString(R.string.status_power_on));
            mTime.setText(mCar.time);
            mAddress.setText(mCar.addres);
        }
        titleBarModel.setLeftText(R.string.back);
    }

    @OnClick({R.id.tv_left, R.id.submit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                doFinish();
                break;
            case R.id.submit:
                getData();
                break;
        }
    }
}
