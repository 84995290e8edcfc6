/*
 * Loads the alarm settings of one alarm type for the default vehicle, shows them as checkboxes and
 * posts the ticked ones back. The type id and title come from the launching Intent's "id" and
 * "name" extras. onCreate builds the adapter and fetches the list with that id, and the title
 * bar's complete button sends the adapter's comma-separated ids of ticked rows. Each network call
 * is bracketed by a ProgressDialog that is dismissed on every outcome, and a successful save
 * closes the screen.
 */
package com.talrator.tujun2.modules.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams.AlarmSettingInfo;
import com.talrator.tujun2.entitys.ATParams.BaseBean;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.NetUtil;
import com.talrator.tujun2.util.RetCode;
import com.lidroid.xutils.view.annotation.ContentView;

import java.util.List;

@ContentView(R.layout.setting_alarm_type_setting)
public class AlarmTypeSettingActivity extends BaseActivity implements OnClickListener,  OnItemClickListener{
    private AlarmTypeDetailListAdapter mAdapter = null;
    ProgressDialog mDialog = null;
    /**
     * Type id from the Intent extra "id"; assigned only in initData and sent with both the load
     * and the save request.
     */
    public String detailAlarmType ;
    public String detailAlarmName;
    private ListView mListview = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		initView();

    }

    private void initView(){
        mAdapter = new AlarmTypeDetailListAdapter(this);
        mListview =((ListView)findViewById(R.id.listview));
        mListview.setAdapter(mAdapter);
        // The request sends detailAlarmType, which only initData assigns, and initData runs only
        // from setTitle, so the id is present here only if setTitle has already run.
        getAlarmTypeDetailList();
    }

    @Override
	public void onClick(View view) {

    }

    @Override
    public void setTitle() {
        super.setTitle();
        initData();
        titleBarModel.setLeftText(R.string.back);
        titleBarModel.setTitleText(detailAlarmName);
        titleBarModel.setRightText(R.string.complete);
        titleBarModel.setLeftTextClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBarModel.setRightTextClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // With no rows loaded there is nothing to send, so the button does nothing and no
                // dialog appears.
                if(!mAdapter.isListEmpty()){
                    mDialog = ProgressDialog.show(getContext(), null, getString(R.string.saving_data),true);
                    saveSetting();
                }
            }
        });
    }

    private void initData(){
        Intent vIntent = getIntent();
        detailAlarmType = vIntent.getStringExtra("id");
        detailAlarmName = vIntent.getStringExtra("name");

    }

    private void saveSetting(){
        // A network state of 0 is treated as no connection; the dialog opened by the complete
        // button is dismissed before the toast so it does not stay on screen.
        if(NetUtil.getNetworkState(getContext()) ==0 ){
            if(mDialog !=null){
                mDialog.dismiss();
            }
            toast(R.string.network_error);
        }else{
            String userId = GlobalParams.instance.user.id;
            String imei = GlobalParams.instance.getDefCarIMEI();
            // Empty when no box is ticked; the request is still sent in that case.
            String val = mAdapter.getVal();
            Request.alertgetSetting(this,userId, imei, detailAlarmType, val, new ObjectHttpResponseHandler<BaseBean>() {

                @Override
                public void onSuccess(BaseBean bean) {
                    if(mDialog !=null){
                        mDialog.dismiss();
                    }
                    // A code of 0 marks success; any other code is turned into a message through
                    // RetCode and the screen stays open for another try.
                    if (bean.code != 0) {
                        toast(RetCode.getCodeMsg(getContext(), bean.code));
                    }else{
                        toast(R.string.save_successful);
                        AlarmTypeSettingActivity.this.finish();
                    }
                }
                @Override
                public void onFailure(int statusCode,String rsp,Throwable throwable){
                    if(mDialog !=null){
                        mDialog.dismiss();
                    }
                }
            });
        }

    }

    private void getAlarmTypeDetailList(){
        // Unlike saveSetting, this method opens its own dialog first, so the no-network branch
        // dismisses it directly.
        mDialog = ProgressDialog.show(getContext(), null, getString(R.string.loading_data),true);
        if(NetUtil.getNetworkState(getContext()) ==0 ){

                mDialog.dismiss();

            toast(R.string.network_error);
        }else{
            String userId = GlobalParams.instance.user.id;
            String imei = GlobalParams.instance.getDefCarIMEI();
            Request.getAlertSetting(getContext(),userId, imei, detailAlarmType,new ObjectHttpResponseHandler<BaseBean<List<AlarmSettingInfo>>>() {

                @Override
                public void onSuccess(BaseBean<List<AlarmSettingInfo>> bean) {
                    mDialog.dismiss();
                    if (bean.code != 0) {
                        toast(RetCode.getCodeMsg(getContext(), bean.code));
                    }else{
                        // An empty or missing data list leaves the adapter and the list's
                        // visibility as they were.
                        if ( bean != null && bean.data != null && !bean.data.isEmpty()) {
                            mAdapter.setList(bean.data);
                            mListview.setVisibility(View.VISIBLE);
                        }
                    }
                }
                @Override
                public void onFailure(int statusCode,String rsp,Throwable throwable){
                    mDialog.dismiss();
                    LogUtil.log("statusCode", statusCode+"");
                }
            });
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position,
            long id) {
        // Only logs the tapped row's id and value; ticking is handled by the checkbox listener in
        // the adapter.
        AlarmSettingInfo model = mAdapter.getItem(position);
        String settingId = model.id;
        String value =model.value;
        LogUtil.log("statusCode", "value="+value+"id="+settingId);
    }
}
