/*
 * Hosts the main screen after login: a drag-out side menu, a title bar, and a container whose root
 * fragments are switched with hide and show. onCreate builds the views and registers the alarm
 * receiver. It then either logs in again with stored credentials or, for an existing session,
 * reloads the car list. A loaded car list picks the default car, refreshes the fragment chosen by
 * the launch "type" extra, sets one push tag per car IMEI and fetches the unread count. Back first
 * closes the menu, then returns to home, then needs a second press within one second to exit.
 */
package com.talrator.tujun2;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.entitys.AlarmData;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.modules.command.CommandRecordFragment;
import com.talrator.tujun2.modules.device.AddDeviceActivity;
import com.talrator.tujun2.modules.device.CarListActivity;
import com.talrator.tujun2.modules.home.LeftMenuAdapter;
import com.talrator.tujun2.modules.home.MainFragment;
import com.talrator.tujun2.modules.map.FenceAlerFragment;
import com.talrator.tujun2.modules.map.RecordMapActivity;
import com.talrator.tujun2.modules.message.AlarmMsgListFragment;
import com.talrator.tujun2.modules.message.MsgCenterFragment;
import com.talrator.tujun2.modules.setting.SettingFragment;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.modules.user.UserInfoActivity;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.util.ToastUtil;
import com.talrator.tujun2.view.DragLayout;
import com.talrator.tujun2.view.TitleBarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * ViewUtils.inject in onCreate reads this annotation to set the layout; every findViewById in
 * initView relies on it.
 */
@ContentView(R.layout.other_maina_ctivity)
public class MainActivity extends BaseActivity implements TagAliasCallback,
		View.OnClickListener {

	public DragLayout mDragLayout;
	public LeftMenuAdapter mAdapter;
	private TextView tvName;
	private ListView menuListView;

	// 标题栏左右按钮
	public TitleBarView mTitleBar;
	private MyReceiver receiver = null;

	/**
	 * Every root fragment added to the container so far; pushRootFragment checks it to choose
	 * between show and add, so each fragment is added at most once.
	 */
	private List<BaseFragment> mRootFragments = new ArrayList<BaseFragment>();
	/**
	 * The root fragment now shown; it is hidden on the next switch, and pushing it again does
	 * nothing.
	 */
	private BaseFragment mLastRootFragment;
	
	/**
	 * Set true on any successful car-list response, whatever its code.
	 */
	public boolean isGetCarList;
	
	// 用于处理点击推送消息后进入跳转指定界面
	private int type;
	
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 means the first press
	 * always passes the one-second check.
	 */
	private long mPressBackTime = 0;

	MainFragment mMain = new MainFragment();
	FenceAlerFragment mFenceAler = new FenceAlerFragment();
	AlarmMsgListFragment mAlarmMsgList = new AlarmMsgListFragment();
	MsgCenterFragment mMsgCenter = new MsgCenterFragment();
	CommandRecordFragment mCommandList = new CommandRecordFragment();
	SettingFragment mSetting = new SettingFragment();

	/**
	 * Indexed by side-menu row, since the row click calls pushRootFragment(mFragments[position]);
	 * the order must match the adapter. Slot 1 is null because row 1 opens RecordMapActivity
	 * instead.
	 */
	public BaseFragment[] mFragments = new BaseFragment[] { mMain,
			null, mFenceAler, mAlarmMsgList, mMsgCenter,
			mCommandList, mSetting };

	/**
	 * Replaced by a new Bundle holding dev=true on every successful car-list load.
	 */
	public Bundle bundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Injection runs before super.onCreate; the views that initView looks up depend on the
		// layout it sets.
		ViewUtils.inject(this);		// xutil 框架
		super.onCreate(savedInstanceState);
		checkVersion();
		initView();
		initDragLayout();
		registerReceiver();

		// autoLogin may start LoginActivity and finish this activity; showFragment still runs
		// after it.
		autoLogin();
		
		showFragment();
	}

	private void autoLogin() {
		/*
		 * 如果登陆成功 user 不是 null，否者是 null， 如果可以自动登陆，进行自动登陆，
		 */
		if (GlobalParams.instance.user == null) {
			// With auto-login on but an empty stored account or password, no request is sent and
			// no car list is loaded.
			if (SharedPref.instance.isAutologin()) {
				
				// 打开 gesture password
				openGesturePwd();
				
				String _user = SharedPref.instance.getUserAccount();
				String _pwd = SharedPref.instance.getUserPwd();
				if (_user != null && !_user.equals("") && _pwd != null
						&& !_pwd.equals("")) {
					login(_user, _pwd);
				}
			} else {
				toLoginActivity();
			}
		} else {
			// 如果是 登陆过的，用户
			// 解锁
			int action = getIntent().getIntExtra("action", 0);
			// Only an intent action extra of 24 reopens the gesture lock; the default of 0 does
			// not.
			if (action == 24) {
				openGesturePwd();
			}
			// 更新可操作设备车列表
			getCarList();
		}
	}
	
	private void showFragment() {
		// Type 0, which is also the value when the extra is absent, shows home. Type 1 shows the
		// alarm list (slot 3). Any other value leaves the container empty until a menu row is
		// picked.
		type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 0:
			pushRootFragment(mFragments[0]);
			break;

		case 1:
			pushRootFragment(mFragments[3]);
			break;

		default:
			break;
		}
	}

	private void checkVersion() {
		// 检查版本
		if (SharedPref.instance.isAutologin()) { // 检查软件更新
			// The update check runs only when auto-login is on.
			UmengUpdateAgent.setUpdateCheckConfig(false);
			UpdateConfig.setDebug(false);
			//take effect when using 'update(Context context)' to update;
			UmengUpdateAgent.update(this);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
		} 

		// Marks the app as running; onDestroy sets it back to false.
		TujunApp.instance.setRunning(true);
	}

	private void initView() {
		receiver = new MyReceiver();

		mAdapter = new LeftMenuAdapter(this);

		mTitleBar = (TitleBarView) this.findViewById(R.id.titlebar);
		// The fence fragment is the only one given a title argument here.
		mFenceAler.setArguments(putTitle(getString(R.string.fence_alarm)));

		initMenuListView();

		mTitleBar.setTitleText(getResources().getString(R.string.indexpage)); // 主界面
		
		mTitleBar.setLeftBtnImage(R.drawable.new_main_setting);
		mTitleBar.setRightText(R.string.truck_title_right_btn);

		mTitleBar.setLeftBtnClickListener(this);
		mTitleBar.setRightTextClickListener(this);

		ImageView headImageView = (ImageView) findViewById(R.id.head_image);
		headImageView.setOnClickListener(this);

		tvName = (TextView) findViewById(R.id.tv_name);
		// 用户名
		if (GlobalParams.instance.user != null
				&& GlobalParams.instance.user.name != null) {
			tvName.setText(GlobalParams.instance.user.name);
		}
	}

	private void initMenuListView() {
		menuListView = (ListView) findViewById(R.id.lv_menu_list);
		// 设置适配器
		menuListView.setAdapter(mAdapter);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// hasImei returns false and opens the add-device screen when no car is chosen and
				// the row is neither the first nor the last.
				if (hasImei(position, mAdapter.getCount())) {

					switch (position) {
					// menu : record
					case 1:
						if (GlobalParams.instance.car == null) {
							toast(getString(R.string.please_select_car));
						} else {
							Intent vIntent = new Intent(getApplicationContext(), RecordMapActivity.class);
							vIntent.putExtra("top_title", getString(R.string.carrecord));
							startActivity(vIntent);
						}
						break;
					default:
						// Any other row indexes mFragments directly, so the adapter must not have
						// more rows than the array has slots.
						pushRootFragment(mFragments[position]);
						mDragLayout.close(true);
						break;
					}

				}
			}
		});
	}

	private void initDragLayout() {
		mDragLayout = (DragLayout) findViewById(R.id.dl);
		mDragLayout.setDragListener(new DragLayout.DragListener() {
			@Override
			public void onOpen() {

				// No user is set before login completes; the name is left as it is then.
				if (GlobalParams.instance.user != null && !tvName.getText().toString()
						.equalsIgnoreCase(
								GlobalParams.instance.user.name)
						&& GlobalParams.instance.user.name != null) {
					tvName.setText(GlobalParams.instance.user.name);
				}
			}

			@Override
			public void onClose() {
			}

			@Override
			public void onDrag(float percent) {
			}
		});
	}

	public DragLayout getDragLayout() {
		return this.mDragLayout;
	}

	private void login(final String user, final String pwd) {
		showProgressDialog(getString(R.string.logining));
		Request.login(this, user, pwd,
				new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.LoginRspData>>() {
					@Override
					public void onSuccess(
							ATParams.BaseBean<ATParams.LoginRspData> bean) {
						closeProgressDialog();
						// Success needs code 0 and a data body; anything else shows the code's
						// message and goes to LoginActivity, which turns auto-login off.
						if (bean.code == 0 && bean.data != null) {
							GlobalParams.instance.user = bean.data;
							// Credentials are stored only after a good login, so later starts can
							// log in with them automatically.
							SharedPref.instance.setAutologin(true);
							SharedPref.instance
									.setUserLogin(GlobalParams.instance.user.id,
											user, pwd);
							
							// getCarList reads user.id, so it must run after user is set.
							getCarList();
							
							TextView tvName = (TextView) findViewById(R.id.tv_name);
							// 装入用户名
							if (GlobalParams.instance.user != null
									&& GlobalParams.instance.user.name != null) {
								tvName.setText(GlobalParams.instance.user.name);
							}
						} else {
							toast(RetCode.getCodeMsg(TujunApp.instance, bean.code));
							toLoginActivity();
						}
					}

					@Override
					public void onFailure(int statusCode, String rsp,
							Throwable throwable) {
						// A network failure also sends the user back to the login screen.
						closeProgressDialog();
						toLoginActivity();
					}
				});
	}

	private void toLoginActivity() {
		// Turning auto-login off first means a later MainActivity start goes straight to login
		// instead of retrying stored credentials.
		SharedPref.instance.setAutologin(false);
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so back from login does not return
		// here.
		finish();
	}

	public void getCarList() {
		showProgressDialog(getString(R.string.init_data));
		// Needs GlobalParams.instance.user to be set; it is called from autoLogin, from login's
		// success and from onActivityResult.
		Request.getCarList(this, GlobalParams.instance.user.id,
				new ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Car>>>() {
					@Override
					public void onSuccess(
							ATParams.BaseBean<List<ATParams.Car>> bean) {
						closeProgressDialog();
						isGetCarList = true;
						if (bean.code == 0) {
							// The list reference is replaced by the response data.
							GlobalParams.instance.mAllCarList = bean.data;
							LogUtil.log("lun", "size=: "+GlobalParams.instance.mAllCarList.size());
							
							bundle = new Bundle();
							bundle.putBoolean("dev", true);

							// Order matters: checkDefCar sets the chosen car before
							// loadingFragment refreshes the views, and the IMEI it picks decides
							// whether getUnReadMessageCount sends a request.
							checkDefCar();
							loadingFragment();
							setJPushParams();
							getUnReadMessageCount();
						} else {
							toast(RetCode.getCodeMsg(getContext(), bean.code));
						}
					}

					@Override
					public void onFailure(int statusCode, String rsp,
							Throwable throwable) {
						closeProgressDialog();
						toast(rsp);
					}

				});
	}

	private void checkDefCar() {

		// 检测用户的 car 的 imei 是不是空的
		if(GlobalParams.instance.mAllCarList.size()==0) {
			GlobalParams.instance.setDefCar("");
		} else {
			// setDefCar also writes the value back to storage; the loop below only checks that it
			// is in the list.
			GlobalParams.instance.setDefCar(SharedPref.instance.getCurUserDefCar(SharedPref.instance.getUserAccount()));

			if (!GlobalParams.instance.getDefCarIMEI().equals("")) {
				boolean haveDefCar = false;
				for (int i = 0; i < GlobalParams.instance.mAllCarList.size(); i++) {
					if (GlobalParams.instance.mAllCarList.get(i).imei
							.equals(GlobalParams.instance.getDefCarIMEI())) { // 存在该车在车辆列表中
						GlobalParams.instance.setDefCar(GlobalParams.instance.mAllCarList.get(i).imei);
						haveDefCar = true;
						break;
					}
				}

				// 默认车不在车辆列表中，取列表中第一辆车
				if (!haveDefCar) {
					GlobalParams.instance.setDefCar(GlobalParams.instance.mAllCarList.get(0).imei);
				}

			} else {
				GlobalParams.instance.setDefCar(GlobalParams.instance.mAllCarList.get(0).imei);
			}
		}
	}

	private void loadingFragment() {
		// Refreshes whichever root fragment showFragment picked from the same type.
		if (type == 0) {
			((MainFragment) mFragments[0]).update();
		} else if (type == 1) {
			// The static flag is set before onHiddenChanged(false) is called directly, so that
			// call already sees it.
			AlarmMsgListFragment.isUnreadAlarm = true;
			mFragments[3].onHiddenChanged(false);
		}
	}

	/**
	 * 设置JPush
	 */
	private void setJPushParams() {
		// 设置唯标签：IMEI为用户的每部车的IMEI
		Set<String> tagSet = new LinkedHashSet<String>();
		// Each car IMEI becomes one push tag; LinkedHashSet drops duplicate IMEIs and keeps the
		// list order. Push is resumed before the tags are set. With no cars, the existing tags are
		// left unchanged.
		if ( GlobalParams.instance.mAllCarList!=null && !GlobalParams.instance.mAllCarList.isEmpty() ) {
			int size = GlobalParams.instance.mAllCarList.size();
			String imei;
			for (int i = 0; i < size; i++) {
				imei = GlobalParams.instance.mAllCarList.get(i).imei;
				tagSet.add(imei);
			}
			JPushInterface.resumePush(TujunApp.instance);
			JPushInterface.setTags(getApplicationContext(), tagSet, this);
		} else
        {
            LogUtil.log( "car list is null" );
        }
	}
	
	/*
	 * 得到未读取的消息
	 */
	private void getUnReadMessageCount() {
		String imei = GlobalParams.instance.getDefCarIMEI();
		// The count is requested only once a chosen car exists; otherwise a toast is shown and the
		// menu flag keeps its old value.
		if (imei == null || imei.equals("")) { 
			toast(R.string.no_unread_msg);
			return;
		}
	
		String uId = GlobalParams.instance.user.id;
		
		Request.getMsgUnReadCount(
				this,
				uId,
				"",
				new ObjectHttpResponseHandler<ATParams.BaseBean<Integer>>() {
					@Override
					public void onSuccess(ATParams.BaseBean<Integer> bean) {
						LogUtil.log(bean.data + "");

						if (bean.code == 0) {
							// Any positive count sets the static flag, and the side-menu list is
							// then redrawn.
							if (bean.data > 0) {
								AlarmData.typeMsgCenter = true;
							} else {
								AlarmData.typeMsgCenter = false;
							}
							mAdapter.notifyDataSetChanged();
						} else {
							toast(getString(R.string.request_failure) +
									RetCode.getCodeMsg(getContext(), bean.code));
						}
					}

					@Override
					public void onFailure(int statusCode, String rsp,
							Throwable throwable) {
						toast(rsp);
					}
				});
	}

	/**
	 * 功能：切换Root 级别的Fragment
	 * @param targetFragment
	 */
	public synchronized void pushRootFragment(BaseFragment targetFragment) {
		// Null targets, such as slot 1 of mFragments, and the fragment already shown are ignored,
		// so repeated taps start no transaction.
		if (targetFragment == null || mLastRootFragment == targetFragment)
			return;
		FragmentManager vFm = getSupportFragmentManager();
		FragmentTransaction vFt = vFm.beginTransaction();
			// Every back-stack entry is popped at once, before the hide and show are committed, so
			// only root fragments remain.
			while (vFm.getBackStackEntryCount() != 0) {
				vFm.popBackStackImmediate();
			}
			if (mLastRootFragment != null) {
				vFt.hide(mLastRootFragment);
			}
			// Each fragment is added once, tagged with its class name, and is only hidden and
			// shown after that, so it keeps its state between switches.
			if (mRootFragments.contains(targetFragment)) {
				vFt.show(targetFragment);
			} else {
				vFt.add(R.id.fragmentRoot, targetFragment,
						targetFragment.getClass().getName());
				mRootFragments.add(targetFragment);
			}
			mLastRootFragment = targetFragment;
			// commit is scheduled rather than run at once, but mLastRootFragment is already
			// updated, so a second call for the same target is ignored.
			vFt.commit();
	}

	/**
	 * 是否有imei
	 * @param pos
	 * @param size
	 * @return
	 */
	private boolean hasImei(int pos, int size) {
		// Rows strictly between the first and the last need a chosen car. Example: with 7 rows and
		// an empty IMEI, row 3 opens the add-device screen and returns false, while rows 0 and 6
		// return true.
		if (pos > 0 && pos < size-1 &&"".equals( GlobalParams.instance.getDefCarIMEI())) {
			Intent vIntent = new Intent(this, AddDeviceActivity.class);
			vIntent.putExtra("top_title", getResources().getString(R.string.add_device));
			// Request code 100 matches the check in onActivityResult.
			startActivityForResult(vIntent, 100);
			return false;
		}
		return true;
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		// This must be the same action string that MyReceiver compares against.
		filter.addAction("com.talrator.tujun2.modules.jpush.ALARM_ACTION");
		
		receiver = new MyReceiver();
		
		registerReceiver(receiver, filter);
	}
	
	/**
	 * 解除注册广播
	 */
	private void unregisterReceiver() {
		// receiver is set in registerReceiver during onCreate, so onDestroy unregisters that same
		// instance.
		if (receiver != null)
			unregisterReceiver(receiver);
	}
	
	/**
	 * 清楚通知
	 */
	private void clearNotify() {
		NotificationManager nm = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));
		// Cancels all notifications this app has shown once the main screen is destroyed.
		nm.cancelAll();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_image: // 跳转到用户信息界面
			mDragLayout.close(true);
			Intent intent = new Intent(this, UserInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.imgbtn_left: // 打开侧滑菜单
			// The menu rows are redrawn before the menu opens.
			mAdapter.notifyDataSetChanged();
			mDragLayout.open(true);
			break;
		case R.id.tv_right: // 选择车辆
		{
			Intent vIntent = new Intent(this, CarListActivity.class);
			vIntent.putExtra("top_title", getString(R.string.truck_car_list_title));
			startActivity(vIntent);
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A device added from a menu row (request and result 100) reloads the car list, as
		// MainFragment does for its own add button.
		if (requestCode == 100 && resultCode == 100) {
			getCarList();
		}
	}

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {
		
	}

	/**
	 * 获取当前可见的Fragment
	 * @return
	 */
	public Fragment getVisibleFragment() {
		// Returns the first added root fragment that is visible, or null before any has been
		// added.
		for (Fragment fragment : mRootFragments) {
			if (fragment != null && fragment.isVisible())
				return fragment;
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				if (getDragLayout().getStatus() == DragLayout.Status.Open) {
					getDragLayout().close(true);
					return true;
				} else {

					long currentTime = System.currentTimeMillis();
					// A press 1000 ms or more after the last hint either returns home or shows the
					// hint; a press sooner than that exits. Example: hint at 5000, a press at 5600
					// gives 600 < 1000 and exits, while a press at 6200 shows the hint again.
					if ((currentTime - mPressBackTime) >= 1000 ) {
						// 检测用户当前是否位于非主页
						if (!(getVisibleFragment() instanceof MainFragment)) {
							pushRootFragment(mFragments[0]);
							return true;
						}

						ToastUtil.showToast(this, R.string.exit_tips);
						mPressBackTime = currentTime;
						return true;
					} else {
						// After finish, control falls through to break and super.onKeyDown.
						finish();
					}
				}

				break;

			}
		}
	
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// Undoes what onCreate set up: the running flag, the receiver registration and any shown
		// notifications.
		TujunApp.instance.setRunning(false);
		unregisterReceiver();
		clearNotify();

		super.onDestroy();
	}

	/*
	 * alarm receiver
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.talrator.tujun2.modules.jpush.ALARM_ACTION")) {

				// This local String from the broadcast is separate from the int type field.
				String type = intent.getStringExtra("type");
				// Only these three alarm types redraw the side menu; other types are ignored.
				if (type.equals("obd")
						|| type.equals("geozone")
						|| type.equals("other")) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
