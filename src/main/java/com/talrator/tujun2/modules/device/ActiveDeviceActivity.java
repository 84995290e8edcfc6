/*
 * Screen shown once a device has been added. Its single finish button chooses the next step from
 * the "firstregist" extra: it either hands a result back to the adding screens or opens the main
 * screen.
 */
package com.talrator.tujun2.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 设备激活
 * 
 */
@ContentView(R.layout.device_acitvie_device)
public class ActiveDeviceActivity extends BaseActivity {


	
	@ViewInject(R.id.btn_finish)
	Button finishButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent();
				// When the extra is missing it defaults to false. The screen then returns result
				// code 100 and closes, and AddDeviceActivity treats 100 as a finished add and
				// closes in turn.
				if(!getIntent().getBooleanExtra("firstregist", false)){//非注册流程，返回上一界面
					
					setResult(100);
					doFinish();
				}else{//注册流程，进入主界面
					
					i.setClass(ActiveDeviceActivity.this, MainActivity.class);
					// Clearing the task while starting a new one removes the registration and
					// adding screens from the back stack, so Back on the main screen cannot return
					// here.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				}
				
			}
		});
		
	}

	@Override
	public void setTitle() {
		super.setTitle();
		titleBarModel.setTitleText(R.string.device_active);
	}

}
