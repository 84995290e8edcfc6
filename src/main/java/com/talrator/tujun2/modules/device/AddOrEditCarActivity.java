/*
 * Edits a car's plate, name and brand. When opened with type 2, it instead finishes adding a
 * scanned device by binding it to the user and then saving the same details. The car and the
 * vehicle icon arrive as extras, and the brand is picked on BrandActivity and returned through
 * onActivityResult. submit checks the form, decides which fields to send and picks the request,
 * and a saved result is reported back as result code 100.
 */
package com.talrator.tujun2.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.CheckForm;
import com.talrator.tujun2.util.RetCode;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

@ContentView(R.layout.device_add_or_edit_car)
public class AddOrEditCarActivity extends BaseActivity {

	@ViewInject(R.id.name)
	TextView mName;
	@ViewInject(R.id.No)
	TextView mNo;//车牌号
	@ViewInject(R.id.imei)
	TextView mImei;//imei
	@ViewInject(R.id.brand)
	TextView mBrand;//品牌
	@ViewInject(R.id.done_btn)
	Button mDoneBtn;//完成
	
	@ViewInject(R.id.brand_ll)
	LinearLayout mBrandLl; //车辆品牌布局
	/**
	 * Set only from BrandActivity's result; if no brand is picked here, mBrandId stays null and is
	 * sent as null.
	 */
	String mBrandId,mBrandName;
	
	//摩托车添加的时候需要
	String mCarVehicleIcon;
	
	int type = 1; // 1:编辑 2:添加
	ATParams.Car mCar;
	
	String vName,vNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a type extra the screen opens in edit mode.
		type = getIntent().getIntExtra("type", 1);
		// If the car extra is absent the fields start empty, but submit and the brand click both
		// read mCar, so they need it.
		mCar = (ATParams.Car) getIntent().getSerializableExtra("car");
		mCarVehicleIcon = getIntent().getStringExtra("vehicleIcon");
		initView();
	}
	
	private void initView() {
		if (type == 2) {
			mDoneBtn.setText(R.string.next);
		}
		if (mCar != null) {
			mBrand.setText(mCar.carModels);
			mImei.setText(mCar.imei);
			mName.setText(mCar.deviceName);
			mNo.setText(mCar.plateNum);
		}
		
		//判断若是摩托车
		if (isMotor(mCarVehicleIcon)) {
			mBrandLl.setVisibility(View.GONE);
		}else {
			mBrandLl.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void setTitle() {
		super.setTitle();
		titleBarModel.setLeftText(R.string.back);
		titleBarModel.setTitleText(getIntent().getStringExtra("top_title"));
		
		titleBarModel.setLeftTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddOrEditCarActivity.this.finish();
			}
		});
	}
	
	/**
	 * Matches "mtc" ignoring case; a null icon counts as not a motorcycle.
	 */
	private boolean isMotor(String vehicleIcon){
		if (vehicleIcon != null && vehicleIcon.equalsIgnoreCase("mtc")) {
			return true;
		}
		return false;
	}

	@OnClick({R.id.brand_ll,R.id.done_btn,R.id.tv_left})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			doFinish();
			break;
		case R.id.brand_ll:
			Bundle bundle = putTitle(this.getString(R.string.truck_car_type_title));
			// The IMEI is sent to BrandActivity along with the title; 100 is the request code that
			// onActivityResult checks.
			bundle.putString("imei", mCar.imei);
			startActivity(BrandActivity.class,bundle,100);
			break;
		case R.id.done_btn:// 完成
			submit();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 100 carries a brand: its name fills the field and its id is kept for the
		// next request.
		if (requestCode == 100 && resultCode == 100) {
			mBrandName = data.getStringExtra("name");
			mBrandId = data.getStringExtra("id");
			mBrand.setText(mBrandName);
		}
	}
	
	private void submit(){
		if (CheckForm.getInstance().isEmptys(mNo,mImei,mName) ) {
			return;
		}
		//若是车辆时需要选择品牌
		if (!isMotor(mCarVehicleIcon) && CheckForm.getInstance().isEmptys(mBrand) ) {
			return;
		}
		
		// Plates longer than 14 characters are rejected before any request is sent.
		if (getText(mNo).length() > 14) {
			toast(R.string.input_number_is_error);//输入的车牌过长
			return;
		}
		// For a car that already has both a plate and a name, unchanged values are sent as null.
		// For example, a plate still equal to mCar.plateNum gives vNo null, while an edited name
		// is sent. Otherwise both are sent as typed.
		if (mCar.plateNum != null && mCar.deviceName != null){
			vNo = mCar.plateNum.equals(getText(mNo)) ? null : getText(mNo);
			vName = mCar.deviceName.equals(getText(mName)) ? null : getText(mName);
		}else{
			vNo = getText(mNo);
			vName = getText(mName);
		}
	
		// The dialog is closed in every success and failure callback below.
		showProgressDialog("");
		if(type == 2){
			doAddDeviceToUser();
		}else  if (type == 1) {
			editCarInfo();
			
		}
	}
	
	/***
	 *  编辑车辆
	 */
	private void editCarInfo(){
		// Sends the brand id, the changed fields and the IMEI shown on screen; on code 0 it
		// returns result 100 and closes.
		Request.editCarInfo(this, GlobalParams.instance.user.id, mBrandId, vNo, getText(mImei), vName, new ObjectHttpResponseHandler<ATParams.BaseBean>(){
			@Override
			public void onSuccess(ATParams.BaseBean t) {
				closeProgressDialog();
				if(t.code != 0){
					// Code -1000 has its own message, and other non-zero codes are mapped through
					// RetCode.
					if(t.code == -1000)
						toast(R.string.edit_cant_change);
					else
						toast(RetCode.getCodeMsg(activity, t.code));
				}else{
					toast(getString(R.string.edit_successful));
					setResult(100);
					doFinish();
				}
			}
			@Override
			public void onFailure(int statusCode, String rsp, Throwable throwable) {
				// A network failure only closes the dialog, leaving the form filled in for another
				// try.
				closeProgressDialog();
			}
		});
	}
	
	/**
	 * 为用户添加设备
	 */
	private void doAddDeviceToUser() {
		// Adding is done in two steps. First the device is bound to the user; only if that returns
		// code 0 are the plate, name and brand saved through editCarInfo. The device is bound from
		// then on, so a retry after a failed save only edits.
		Request.addDeviceToUser(this, GlobalParams.instance.user.id, "", "", mCar.imei, new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.CarType>>(){
		
			@Override
			public void onSuccess(ATParams.BaseBean<ATParams.CarType> t) {
				if(t.code == 0){//设置设备为用户所有设备
					type = 1;
					Request.editCarInfo(activity, GlobalParams.instance.user.id, mBrandId, vNo, getText(mImei), vName, new ObjectHttpResponseHandler<ATParams.BaseBean>(){
						@Override
						public void onSuccess(ATParams.BaseBean t) {
							closeProgressDialog();
							if(t.code != 0){
								toast(RetCode.getCodeMsg(activity, t.code));
							}else{
								toast(getString(R.string.save_successful));
								// Result 100 tells AddDeviceActivity to move on to the activation
								// screen.
								setResult(100);
								doFinish();
							}
						}
						@Override
						public void onFailure(int statusCode, String rsp, Throwable throwable) {
							closeProgressDialog();
						}
					});
				}else{
					closeProgressDialog();
					//返回2003时显示2004对应的提示
					if(t.code == 2003) {
						toast(RetCode.getCodeMsg(activity, 2004));//设备已被添加
					}else {
						toast(RetCode.getCodeMsg(activity, t.code));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String rsp, Throwable throwable) {
				// A network failure here leaves type at 2, so the next submit tries the bind
				// again.
				toast("添加设备失败!");
				closeProgressDialog();
			}
		});
		
	}
	
	/**
	 * Generic helper that parses a fixed JSON sample into its subclass's type argument and passes
	 * the result to onSuccess.
	 */
	abstract class responseHandler<Bean> {
		public abstract void onSuccess(Bean data);

		public void start() {
			String json = "{\"msg\":\"aa\",\"code\":0,\"data\":[{\"state\":1,\"No\":\"粤B123546\",\"brand\":\"宝马X系 2015款 316Li手动型\",\"imei\":\"156489532456748\",\"name\":\"Tracker-11231\"},{\"state\":0,\"No\":\"粤B52562\",\"brand\":\"宝马X系 2015款 316Li手动型\",\"imei\":\"156489532456748\",\"name\":\"Tracker-11231\"}]}";
			// Works only through a subclass that fixes Bean, such as an anonymous new
			// responseHandler<X>(){...}; a raw subclass has no ParameterizedType and the cast
			// throws.
			Type superType = getClass().getGenericSuperclass();
			Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
			onSuccess(new Gson().fromJson(json, args[0]));
		}
	}

}
