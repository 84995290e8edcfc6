/*
 * Shows and toggles the geofence alarm for the default car's IMEI. onAttach takes the title bar
 * from the host MainActivity. onActivityCreated then calls initView and getData, which loads the
 * current status into the checkbox. Each user toggle calls setFenceAlert, and the box is flipped
 * back if the server returns a nonzero code or the request fails. Around every programmatic
 * setChecked the checked listener is removed and then restored, so that setting the box from code
 * never sends a request. A separate button opens a map screen to set up the fence, but only once a
 * car is selected.
 */
package com.talrator.tujun2.modules.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.view.TitleBarView;

public class FenceAlerFragment extends BaseFragment implements View.OnClickListener{
    CheckBox mBox;
    private TitleBarView mTitleBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainActivity; any other activity throws
        // ClassCastException here.
        this.mTitleBar = ((MainActivity) activity).mTitleBar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_fence_alert, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        getData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The title bar belongs to the activity and is shared, so its right-side controls are
        // reset each time this fragment is shown again.
        if (!hidden) {
            mTitleBar.setRightText(null);
            mTitleBar.setRightBtnImage(-1);
        }
    }

    /**
     * This depends on mTitleBar from onAttach and on the inflated view, which is why it runs from
     * onActivityCreated.
     */
    private void initView() {
        mTitleBar.setRightText(null); //隐藏提醒设置的保存按钮
        findViewById(R.id.set_fence_alert).setOnClickListener(this);
        this.mBox = (CheckBox) findViewById(R.id.set_open_fend);
        mBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }


    private void getData(){
        showProgressDialog(getString(R.string.on_loading));
        String imei = GlobalParams.instance.getDefCarIMEI();
        Request.getGeozoneAlarmStatus(activity,imei, new ObjectHttpResponseHandler<ATParams.BaseBean<Integer>>() {
            @Override
            public void onSuccess(ATParams.BaseBean<Integer> bean) {
                closeProgressDialog();
                if(bean.code == 0){
                    mBox.setOnCheckedChangeListener(null);
                    // 1 checks the box and 0 clears it; any other value leaves it as it was.
                    if(bean.data == 1){
                        mBox.setChecked(true);
                    } else if(bean.data == 0){
                        mBox.setChecked(false);
                    }
                    mBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
                } else {
                    toast(RetCode.getCodeMsg(getActivity(),bean.code));
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                closeProgressDialog();
                toast(getString(R.string.send_failure_and_error_code));
            }
        });
    }

    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checked maps to 1 and unchecked to 0, e.g. ticking the box sends enable = 1.
            setFenceAlert(isChecked ? 1 : 0);
        }
    };

    /**
     * enable is the state the user just chose. On rejection or failure the box is reset to its
     * opposite (enable 1 → unchecked). No progress dialog is shown for this request.
     */
    public void setFenceAlert(final int enable){
        String imei = GlobalParams.instance.getDefCarIMEI();
        Request.enabledGeozone(activity, imei, enable, new ObjectHttpResponseHandler<ATParams.BaseBean>() {
            @Override
            public void onSuccess(ATParams.BaseBean bean) {
                if(bean.code == 0){
                    toast(getString(R.string.operation_successful));
                } else {
                    toast(bean.msg);
                    mBox.setOnCheckedChangeListener(null);
                    // The listener is detached first so that reverting does not send a second
                    // request back to the old state.
                    mBox.setChecked(enable == 1 ? false : true);
                    mBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
                }
            }

            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                toast(getString(R.string.operation_failure));
                mBox.setOnCheckedChangeListener(null);
                // The same revert as for a server rejection, applied when the request itself
                // fails.
                mBox.setChecked(enable == 1 ? false : true);
                mBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.set_fence_alert:
                // A car must be selected before opening the map screen; otherwise the user gets a
                // prompt and nothing starts.
                if (GlobalParams.instance.car == null) {
                    toast(getString(R.string.please_select_car));
                    return;
                }
                startActivity(SetFenceAlertMapActivity.class,putTitle(getString(R.string.fence_setting)));
                break;
        }
    }
}
