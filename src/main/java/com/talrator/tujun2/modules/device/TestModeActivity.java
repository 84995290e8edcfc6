/*
 * Guides the user through a car test mode. It asks the server to put the default car into test
 * mode, shows one page of step-by-step instructions at a time, and asks the server to leave test
 * mode when the user finishes or backs out. The test method sends 0 to enter and 1 to leave. Its
 * callback closes the screen when leaving succeeds, when entering is rejected or when the entry
 * request fails. page indexes mData and changes only through the front and next buttons, each
 * change redrawing the container through showPage.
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
import com.talrator.tujun2.entitys.ATParams.BaseBean;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.RetCode;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

@ContentView(R.layout.device_test_mode)
public class TestModeActivity extends BaseActivity {
	@ViewInject(R.id.next_btn)
	Button mNext;
	
	@ViewInject(R.id.container)
	LinearLayout mContainer;
	
	private int page = 0;
	
	/**
	 * Each inner array is one page and each string is one instruction row, shown in order.
	 */
	String[][] mData = {
			{
				"关闭所有门，进入CAN_TEST测试模式",
				"打开左前门，等1秒，关闭左前门，等1秒",
				"打开左后门，等1秒，关闭左后门，等1秒",
				"打开右后门，等1秒，关闭右后门，等1秒",
				"打开右前门，等1秒，关闭右前门，等1秒",
				"打开后备箱，等1秒，关闭后备箱，等1秒",
			},{
				"插入钥匙，等1秒",
				"打到ACC状态，等1秒",
				"打到ON状态，等1秒",
				"启动，等1秒",
				"熄火，等1秒",
			},{
				"打开左前车窗，等1秒，关闭左前车窗，等1秒",
				"打开左后车窗，等1秒，关闭左后车窗，等1秒",
				"打开右后车窗，等1秒，关闭右后车窗，等1秒",
				"打开右前车窗，等1秒，关闭右前车窗，等1秒",
			},{
				"打到小灯状态，等1秒",
				"打到大灯状态，等1秒",
				"打到Auto挡，等1秒",
				"打到OFF挡，等1秒",
			},{
				"打开左转向灯，等3秒，关闭左转向灯，等3秒",
				"打开右转向灯，等3秒，关闭右转向灯，等3秒",
				"打开警告灯，  等3秒，关闭警告灯，等3秒",
			},{
				"档位处于P挡，等1秒",
				"打到R挡，等1秒",
				"打到N挡，等1秒",
				"打到D挡，等1秒",
				"打到P挡，等1秒",
			},{
				"方向盘转角处于中间位置，等2秒",
				"慢慢转方向盘，转到最左边，停2秒",
				"慢慢转方向盘，到最右边，停2秒",
				"慢慢转方向盘，到中间，停2秒",
			},{
				"ACC/ON状态下，踩下脚刹，等1秒，松开脚刹，等1秒",
				"放下手刹，等5秒，拉起手刹，等1秒",
				"系上安全带，等1秒，解开安全带，等1秒",
			},{
				"Off状态下，按下遥控器上锁，等5秒，一定要等待，转向灯闪完，后视镜折好(如果有的话)。。",
			},{
				"Off状态下，按下遥控器解锁，等5秒",
			},{
				"Off状态下，按下内部上锁，等5秒，一定要等待，转向灯闪完，后视镜折好(如果有的话)",
			},{
				"Off状态下，按下内部解锁，等5秒",
			},{
				"Off状态下，用PKE上锁，等5秒，一定要等待，转向灯闪完，后视镜折好(如果有的话)",
			},{
				"Off状态下，用PKE解锁，等5秒",
			},{
				"Off状态下，按下遥控器上锁，等5秒，遥控开尾箱，等5秒，解锁",
			},{
				"OFF状态下， 车窗降下， 关闭所有门，按下遥控器上锁，长按遥控器上锁键，直到所有车窗升到顶部（如果有长按升窗功能的话）",
			}
	};
	
	/**
	 * One layout params object is shared by every row added in showPage, each row filling the
	 * width and wrapping its height.
	 */
	LinearLayout.LayoutParams mLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.initView();
		this.showPage();
		this.showProgressDialog(getString(R.string.in_test));
		this.test("0");
	}
	
	 public void test(final String val) {
	    	String imei = GlobalParams.instance.getDefCarIMEI();
	        // Sends the test order for the default car's IMEI with the logged-in user's id.
	        Request.sendCarOrder(this, GlobalParams.instance.user.id, imei, "test", val, new ObjectHttpResponseHandler<BaseBean<Integer>>() {
	            @Override
	            public void onSuccess(BaseBean<Integer> bean) {
	            	closeProgressDialog();
	            	// Whether the screen finishes depends on the value sent. A successful exit (1)
	            	// closes it, and a rejected entry (0) closes it because test mode was not
	            	// entered. A successful entry or a rejected exit leaves the user here.
	            	if (bean.code == 0) {
	            		if (val.equals("1"))
	            			doFinish();
	            	} else {
	            		if (val.equals("0")) {
	            			doFinish();
	            		}
	            	}
	                // The message for the result code is shown for every server reply, success
	                // included.
	                toast(RetCode.getCodeMsg(activity, bean.code));
	            }

	            @Override
	            public void onFailure(int statusCode, String rsp, Throwable throwable) {
	            	closeProgressDialog();
	            	// A request that fails without a reply closes the screen only when entering; a
	            	// failed exit keeps the user here to try again.
	            	if (val.equals("0"))
	            		doFinish();
	            }
	        });
	    }

	private void initView() {
		titleBarModel.setLeftText(R.string.back);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }
	
	@OnClick({R.id.tv_left, R.id.front_btn, R.id.next_btn})
	public void onClick(View v) {
    	switch (v.getId()) {
    		case R.id.front_btn:
    			if (page > 0) {
    				page--;
    				this.showPage();
    			}
    			break;
    		case R.id.next_btn:
    			// On the last page Next no longer moves on and instead leaves test mode, which
    			// matches the Complete label set in showPage.
    			if (page < mData.length - 1) {
    				page++;
    				this.showPage();
    			} else {
    				this.showProgressDialog(getString(R.string.out_test));
    				this.test("1");
    			}
    			break;
        	// The back label does not close the screen directly; it asks to leave test mode, and
        	// the screen closes when that succeeds.
        	case R.id.tv_left:
    			this.showProgressDialog(getString(R.string.out_test));
        		this.test("1");
        		break;
    	}
	}
	
	@Override
	public void onBackPressed() {
		this.showProgressDialog(getString(R.string.out_test));
		this.test("1");
	}
	
	private void showPage() {
		// Old rows are removed first so each page shows only its own instructions.
		mContainer.removeAllViews();
		if (page == mData.length - 1) mNext.setText(R.string.complete);
		else mNext.setText(R.string.next);
		for(String string : mData[page]) {
			// The inflated test_mode_item layout is cast to TextView, so its root view must be a
			// TextView.
			TextView textView = (TextView) getLayout(R.layout.test_mode_item);
			textView.setText(string);
			mContainer.addView(textView, mLp);
		}
	}
	
}
