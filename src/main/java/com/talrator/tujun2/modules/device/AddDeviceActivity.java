/*
 * Starts adding a tracking device, either by scanning a QR code or by typing the IMEI on a
 * separate screen. It also serves as the page shown right after registration. A scanned IMEI is
 * posted to mHandler: during registration it first logs in with the phone and password passed in
 * and then validates the device, and otherwise it validates directly. Successful validation opens
 * the car details screen and then the activation screen, and result code 100 passed back along
 * this chain closes this screen.
 */
package com.talrator.tujun2.modules.device;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.SharedPref;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ning.app.zxing.MipcaActivityCapture;

/**
 * 车辆添加界面、注册成功界面
 * 
 * 扫描二维码添加设备
 * 
 *
 */
@ContentView(R.layout.device_add_device)
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Request code for the scanner, matched again in onActivityResult.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;
	
	/**
	 * Message codes for mHandler: LOGIN runs doLogin and CHECK_IMEI runs doValidateDevice.
	 */
	private static final int MSG_REG_ADD_LOGIN = 1;
	private static final int MSG_REG_ADD_CHECK_IMEI = 2;
	private static final int MSG_REG_ADD_NORMAL = 4;
	
	/**
	 * Created when a scan result arrives and dismissed by the login and validation callbacks.
	 */
	ProgressDialog mDialog = null;
	
	private String mTitle;
	/**
	 * Phone number and password from registration, used for logging in only when isFirstRegist is
	 * true.
	 */
	private String mRegPh;
	private String mRegPwd;
	private String mIMEI = null;
	
	/**
	 * Decides the header image and where Back leads: when true, a fresh task on MainActivity; when
	 * false, a plain finish.
	 */
	private boolean isFirstRegist = false;
	
	@ViewInject(R.id.btn_adddevice)
	Button mBtn_next;
	
	@ViewInject(R.id.img_add)
	ImageView mImg_add;
	
	//手动添加
	@ViewInject(R.id.tv_input_imei)
	TextView mTv_imei;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	private void initData() {
		mTitle = getIntent().getStringExtra("top_title");
		mRegPh = getIntent().getStringExtra("regph");
		mRegPwd = getIntent().getStringExtra("regpwd");
		//注册
		if(mTitle != null && mTitle.equalsIgnoreCase(getResources().getString(R.string.reg_ok))){
			isFirstRegist = true;
			mImg_add.setBackgroundResource(R.drawable.register_success);
			
		}else{//添加
			isFirstRegist = false;
			mImg_add.setBackgroundResource(R.drawable.add_dev);
		}
	}

	private void initView() {
		mBtn_next.setOnClickListener(this);
		
		//增加手动添加
		mTv_imei.setOnClickListener(this);
	}

	@Override
	public void setTitle() {
		super.setTitle();
		titleBarModel.setTitleText(getIntent().getStringExtra("top_title"));
		titleBarModel.setLeftText(R.string.back);
		titleBarModel.setLeftTextClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toMainActivity();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Request code 4 is shared with the activation screen, so a 100 result from either path
		// closes this screen in case 4 below.
		case R.id.tv_input_imei://手动添加IMEI
			Intent i = new Intent(this,InputImeiActivity.class);
			i.putExtra("regpwd", mRegPwd);
			i.putExtra("regph", mRegPh);
			i.putExtra("firstregist", isFirstRegist);
			startActivityForResult(i,4);
			break;
			
		case R.id.btn_adddevice:	
			Intent scanIntent = new Intent();  
			 scanIntent.setClass(getContext(), MipcaActivityCapture.class);
	         startActivityForResult(scanIntent, SCANNING_REQUEST_CODE);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if(resultCode == RESULT_OK){  
                Bundle bundle = data.getExtras();  
                Log.d("test", bundle.getString("result"));  
                mIMEI = bundle.getString("result");  
                // The IMEI is written to shared preferences before validation, so it is kept even
                // when validation later fails.
                SharedPref.instance.setCarImei(mIMEI);
                
                /**
                 * 若是从注册过来，则直接登录，然后再添加该扫描到的车辆。
                 * 
                 * 
                 */
                Message msg = new Message();
                if(isFirstRegist){//注册
            		msg.what = MSG_REG_ADD_LOGIN;
            	}else{//添加
            		msg.what = MSG_REG_ADD_CHECK_IMEI;
            	}
                mHandler.sendMessage(msg);
                // The dialog is shown after the message is queued. handleMessage runs only after
                // this callback returns, so mDialog is already set when the login or validation
                // callbacks dismiss it.
                mDialog = ProgressDialog.show(getContext() , null, getResources().getString(R.string.dev_adding), true);
            }
			break;
			
		// A 100 result from manual entry or from activation means the device was added, and it is
		// passed on to this screen's caller.
		case 4://手动添加
			if(resultCode == 100){//添加完成，关闭添加界面
				setResult(100);
				AddDeviceActivity.this.finish();
			}
			break;
		// Only a 100 result from the car details screen moves on to activation; any other result
		// leaves this screen as it is.
		case 100://车辆信息添加完成后进入激活界面
			if(resultCode == 100){
					Intent intent = new Intent(this, ActiveDeviceActivity.class);
					intent.putExtra("firstregist", isFirstRegist);
					startActivityForResult(intent, 4);
			}
			break;
		default:
			break;
		}
	}
	
	private void doValidateDevice() {
		// Needs GlobalParams.instance.user to be set already; in the registration case doLogin
		// sets it before queuing this step.
		Request.validateDevice(getContext(), GlobalParams.instance.user.id, mIMEI, new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.CarType>>(){
			@Override
			public void onSuccess(ATParams.BaseBean<ATParams.CarType> t) {
				
				mDialog.dismiss();
				// On code 0 the returned vehicle icon is forwarded so the details screen can hide
				// the brand row for motorcycles.
				if (t.code == 0) {
					ATParams.Car car = new ATParams.Car();
					car.imei = mIMEI;
					String vehicleIcon = t.data.vehicleIcon;
					Intent intent = new Intent(getContext(), AddOrEditCarActivity.class);
					intent.putExtra("car", car);
					// Type 2 puts AddOrEditCarActivity in adding mode, where it binds the device
					// before saving its details.
					intent.putExtra("type", 2);
					intent.putExtra("vehicleIcon", vehicleIcon);
					intent.putExtra("top_title", getResources().getString(R.string.add_car));
					// Request code 100 routes the details screen's result to case 100 above.
					startActivityForResult(intent, 100);
				}else {
					toast(t.msg);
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
	 * 注册成功过程中添加
	 * @param context
	 * @param username
	 * @param pwd
	 */
	private void doLogin(Context context ,String username ,String pwd) {
		Request.login(context , username, pwd,
				new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.LoginRspData>>() {

					@Override
					public void onSuccess(ATParams.BaseBean<ATParams.LoginRspData> t) {
						// A successful login stores the user globally and queues the IMEI check,
						// so validation never starts without a user.
						if (t.code == 0 && t.data != null) {
							 GlobalParams.instance.user = t.data;
							 
							 Message msg= new Message();
							 msg.what = MSG_REG_ADD_CHECK_IMEI;
							 mHandler.sendMessage(msg);
							 
						}else{
							mDialog.dismiss();
							toast(RetCode.getCodeMsg(TujunApp.instance, t.code));
							SharedPref.instance.setAutologin(false);
							Intent i = new Intent();
							i.setClass(AddDeviceActivity.this, LoginActivity.class);
							startActivity(i);
						}
					}

					@Override
					public void onFailure(int code, String msg, Throwable error) {
						mDialog.dismiss();
				        toast(msg);
					}
				});
	}
	
	/**
	 * Created during construction on the main thread, so both requests are started from there, one
	 * message at a time.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REG_ADD_LOGIN:
					doLogin(getContext(), mRegPh, mRegPwd);
					break;
				case MSG_REG_ADD_CHECK_IMEI:
					doValidateDevice();
					break;
				default:
					break;
			}
		};
	};

	// 回退键，回退到主界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is consumed on key down and sent through toMainActivity. During registration it
		// therefore opens the main screen rather than the previous one.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				toMainActivity();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 从添加或注册页面回退时
	 */
	private void toMainActivity(){
		if (isFirstRegist) {
			Intent i = new Intent();
			i.setClass(getContext(), MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}else{
			this.finish();
		}
	}
	
}
