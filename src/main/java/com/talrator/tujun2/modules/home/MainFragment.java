/*
 * Runs the home screen for one default vehicle, which is either a car or a motorcycle, depending
 * on isMotuoChe. A runnable on mCarStateHandler polls the server every five seconds for car or
 * motor state and stores the reply in mCarstate or mMotorState. checkCarState or checkMotorState
 * then redraws the door and window images, the buttons and the tips line from that state. Button
 * clicks queue messages on the same handler, which sends a car order or a motorcycle command,
 * shows a progress dialog and turns the buttons back on two seconds after the reply; some actions
 * first ask for the stored password. onActivityCreated must wire the views before isMotorType
 * runs, since setHomePageCarType changes their visibility. onResume and update start polling;
 * onPause, hiding and network loss stop it.
 */
package com.talrator.tujun2.modules.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.NetBroadcastReceiver;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.base.BaseFragment;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.entitys.ATParams.BaseBean;
import com.talrator.tujun2.entitys.ATParams.CarState;
import com.talrator.tujun2.entitys.ATParams.Command;
import com.talrator.tujun2.entitys.ATParams.MotorState;
import com.talrator.tujun2.entitys.AlarmData;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.modules.command.CommandListActivity;
import com.talrator.tujun2.modules.device.AddDeviceActivity;
import com.talrator.tujun2.modules.device.CarListActivity;
import com.talrator.tujun2.modules.map.RecordMapActivity;
import com.talrator.tujun2.modules.map.SetFenceAlertMapActivity;
import com.talrator.tujun2.modules.map.TrackHistoryActivity;
import com.talrator.tujun2.modules.setting.SetBackgroundActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.view.CustomDialog;
import com.talrator.tujun2.view.PopupMenuDialog;
import com.talrator.tujun2.view.ScrollingTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseFragment implements NetBroadcastReceiver.netEventHandler, OnClickListener, PopupMenuDialog.OnPopupMenuDialogListener {
	/**
	 * Message codes for mCarStateHandler. Each one selects one branch in handleMessage.
	 */
	private static final int MSG_CAR_TIPS = 1;
	private static final int MSG_SEND_DICTATE = 2;
	private static final int MSG_SEND_MOTO_CMD = 3;
	/**
	 * 5 * 1000 = 5000 ms between polls.
	 */
	private static final int TIMER_GET_CAR_STATE_ = 5 * 1000;// 间隔发车辆状态查询命令（单位毫秒）
	// In case button fun: deffense switch
	private static final int BT_TYPE_LOCK = 0x0000;
	private static final int BT_TYPE_UNLOCK = 0x0001;
	private static final int BT_TYPE_FINDCAR = 0x0002;
	private static final int BT_TYPE_TRUNK = 0x0003;
	/**
	 * Holds the last action chosen, one of the BT_TYPE_ codes, or -1 before any click. checkPswd
	 * reads it to decide what to send after the password matches. The sendDictate reply reads it
	 * to decide which cached field to change. Only one action is tracked, so each new click
	 * overwrites it.
	 */
	private int nOperaCode = -1;
	/**
	 * btnMotoTrunk and btnMotoFind are the motorcycle versions of the trunk and find buttons;
	 * setHomePageCarType shows one pair and hides the other.
	 */
	private Button btnLock, btnTrunk, btnUnLock, btnFind, btnMotoTrunk;
	private Button btnMotoFind;
	// Empty states until the first poll answers, so the buttons can be used before it.
	private ATParams.CarState mCarstate = new ATParams.CarState();
	private ATParams.MotorState mMotorState = new ATParams.MotorState();
	private ImageView ivLFDoor;
	private ImageView ivRFDoor;
	private ImageView ivLBDoor;
	private ImageView ivRBDoor;
	private ImageView ivTrunk;
	private ImageView ivLight;
	private ImageView ivEnegize;
	private ImageView ivLock;
	private ImageView btLogo;
	private ImageView imgMotor;
	private ScrollingTextView tvTips;
	private TextView tvStatusTips;
	private ImageView bgContainer;
	private ImageButton btFun6;
	private RelativeLayout rlMoto;
	private LinearLayout llCar;
	/**
	 * Set only when the host activity is a MainActivity, and cleared again in onDestroyView and
	 * onDestroy. handleMessage checks it for null before showing a tip.
	 */
	private MainActivity mainActivity = null;
	private ProgressDialog mDialog = null;
	/**
	 * Set true in onResume and false in onPause, onDestroyView and onDestroy.
	 */
	private boolean bShowTips = false;
	private boolean isMotuoChe = false;// 是否是摩托车
	/**
	 * Prefix of the password dialog title; each click branch sets it just before calling
	 * checkPswd.
	 */
	private String mDialogTitle;
	/**
	 * Stays false until update() first runs. While it is false the poll runnable keeps re-posting
	 * itself but sends no query.
	 */
	private boolean cangetCarState = false;
	/**
	 * This handler is bound to the looper of the thread that builds the fragment. It carries the
	 * poll runnable, queued tips and queued commands, so all of that work runs one item at a time
	 * in post order.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mCarStateHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// MSG_SEND_DICTATE reads the "type" and "val" keys and MSG_SEND_MOTO_CMD reads "code"
			// and "param". Callers of sendMSG and sendMotoMSG must pass exactly these key names,
			// or the values arrive as null.
			switch(msg.what)
			{
			case MSG_CAR_TIPS:
				if(mainActivity != null)
				{
					toast(msg.getData().getString("tips"));
				}
				break;
			case MSG_SEND_DICTATE:
				String type = msg.getData().getString("type");
				String val = msg.getData().getString("val");
				sendDictate(type, val);
				break;
			case MSG_SEND_MOTO_CMD:
				String code = msg.getData().getString("code");
				String param = msg.getData().getString("param");
				sendCmd(code, param);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Built up fresh on every state check. sBackTips keeps the previous text, so tvTips is only
	 * written when the text changes.
	 */
	String sTips = "";// 提示
	private Toast singleToast = null;
	private View view;
	// Define car image resouce id
	int[] mLFDWimgs = { R.drawable.car_left_front_open_d_w, R.drawable.car_left_front_open_d_close_w, R.drawable.car_left_front_open_w_close_d, R.drawable.car_left_front_close_d_w };
	int[] mLBDWimgs = { R.drawable.car_left_behind_open_d_w, R.drawable.car_left_behind_open_d_close_w, R.drawable.car_left_behind_open_w_close_d, R.drawable.car_left_behind_close_d_w };
	int[] mRBDWimgs = { R.drawable.car_right_behind_open_d_w, R.drawable.car_right_behind_open_d_close_w, R.drawable.car_right_behind_open_w_close_d, R.drawable.car_right_behind_close_d_w };
	int[] mRFDWimgs = { R.drawable.car_right_front_open_d_w, R.drawable.car_right_front_open_d_close_w, R.drawable.car_right_front_open_w_close_d, R.drawable.car_right_front_close_d_w };
	/**
	 * The tip arrays follow the same index order as the image arrays. Index 3 is empty, so a side
	 * whose door and window are both 0 adds no text.
	 */
	String[] sLFTips, sLBTips, sRFTips, sRBTips;
	/**
	 * Maps order type names to CarState field names. Filled in initCarStateMap.
	 */
	private Map<String, String> mapCarStateLink;
	String sBackTips;
	
	// 定时到服务器查询车辆状态
	Runnable runnable = new Runnable()
	{
		
		// Chooses the motor or car query from isMotuoChe as it stands at each tick, so a change of
		// vehicle type takes effect on the next poll.
		@Override
		public void run()
		{
			if(cangetCarState)
			{
				if(isMotuoChe)
				{
					getMotorState();
				}
				else
				{
					// To get CarState
					getCarState();
				}
			}
			// Re-posts itself on every tick, including ticks where cangetCarState is false. The
			// loop keeps running until stopTimerNow removes it.
			mCarStateHandler.postDelayed(this, TIMER_GET_CAR_STATE_);
		}
		
	};
	private DisplayImageOptions options;
	/**
	 * Fades an image in only the first time its URI is shown, using the static list in
	 * AnimateFirstDisplayListener.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	public ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageButton ib_carcontrol_add;
	private LinearLayout llNocar;// 未添加设备
	private TextView tv_out_tologin;
	private RelativeLayout rl_carcontrol_nodev;
	private RelativeLayout rl_carcontrol_havedev;
	private RelativeLayout rlCar;// 控制车功能布局
	
	/**
	 * Removing the runnable first leaves at most one copy pending. The plain post then runs the
	 * first query right away instead of after five seconds.
	 */
	private void startTimerNow()
	{
		stopTimerNow();
		mCarStateHandler.post(runnable);
	}
	
	/**
	 * Removes only pending posts of the poll runnable; command and tip messages already queued on
	 * the handler still run.
	 */
	private void stopTimerNow()
	{
		mCarStateHandler.removeCallbacks(runnable);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		if(activity instanceof MainActivity)
		{
			mainActivity = (MainActivity) activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The root view is kept so update() can add it to, or remove it from, the drag layout's
		// ignore list.
		view = inflater.inflate(R.layout.home_main_fragment, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Order matters here. The tip arrays need getString, and initView must fill the view
		// fields before isMotorType calls setHomePageCarType. onHiddenChanged(false) then sets up
		// the title bar as if the fragment had just been shown.
		initOptions();
		
		sLFTips = new String[] { getString(R.string.slftips1), getString(R.string.slftips2), getString(R.string.slftips3), "" };
		sLBTips = new String[] { getString(R.string.slbtips1), getString(R.string.slbtips2), getString(R.string.slbtips3), "" };
		sRFTips = new String[] { getString(R.string.srftips1), getString(R.string.srftips2), getString(R.string.srftips3), "" };
		sRBTips = new String[] { getString(R.string.srbtips1), getString(R.string.srbtips2), getString(R.string.srbtips3), "" };
		
		// Registered on the host activity and unregistered in onDestroy.
		registerReceiver();
		NetBroadcastReceiver.registerStateChangeListener(this);
		initView(getView());
		// The first guess at the vehicle type comes from the user's stored default type.
		// judgeCarType in onResume later replaces it with the current car's vehicleIcon.
		isMotorType(SharedPref.instance.getUserDefType());
		initCarStateMap();
		onHiddenChanged(false);
	}
	
	private void isMotorType(String pVehicleIcon)
	{
		// The match ignores case, so "MTC" also counts as a motorcycle; null or any other value
		// counts as a car.
		if(pVehicleIcon != null && pVehicleIcon.equalsIgnoreCase("mtc"))
		{
			isMotuoChe = true;
		}
		else
		{
			isMotuoChe = false;
		}
		setHomePageCarType();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		// When the fragment is shown, the title bar gets the home title, a settings icon and a
		// right-hand text that opens CarListActivity. Showing it does not restart polling;
		// update(), onResume or onNetChange do that.
		if(!hidden)
		{
			mainActivity.mTitleBar.setTitleText(getResources().getString(R.string.indexpage));// 设置标题
			// Set to Car list
			mainActivity.mTitleBar.setLeftBtnImage(R.drawable.new_main_setting);
			mainActivity.mTitleBar.setRightText(R.string.truck_title_right_btn);
			mainActivity.mTitleBar.setRightTextClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View arg0)
				{
					Intent vIntent = new Intent(mainActivity, CarListActivity.class);
					vIntent.putExtra("top_title", getString(R.string.truck_car_list_title));
					startActivity(vIntent);
				}
			});
		}
		else
		{
			stopTimerNow();
		}
		
		super.onHiddenChanged(hidden);
	}
	
	public void update()
	{
		// Enables querying and restarts the poll loop before the layout is chosen, so the first
		// state request goes out at once.
		cangetCarState = true;
		startTimerNow();
		
		judgeCarType();
		// Shows the no-device panel only after the car list has been fetched and found null or
		// empty. If isGetCarList is still false, the device panel shows even with an empty list.
		if(mainActivity.isGetCarList && (GlobalParams.instance.mAllCarList == null || GlobalParams.instance.mAllCarList.size() == 0))
		{
			// Hides the title bar and registers the root view with the drag layout's ignore list;
			// the else branch undoes both.
			mainActivity.mDragLayout.addIgnoredView(view);
			mainActivity.mTitleBar.setVisibility(View.GONE);
			rl_carcontrol_havedev.setVisibility(View.GONE);
			rl_carcontrol_nodev.setVisibility(View.VISIBLE);
			
		}
		else
		{
			mainActivity.mDragLayout.removeIgnoredView(view);
			mainActivity.mTitleBar.setVisibility(View.VISIBLE);
			rl_carcontrol_havedev.setVisibility(View.VISIBLE);
			rl_carcontrol_nodev.setVisibility(View.GONE);
		}
	}
	
	private void initView(View view)
	{
		
		// These four lookups use the BaseFragment findViewById helper; the rest go through the
		// passed view.
		rl_carcontrol_nodev = (RelativeLayout) findViewById(R.id.rl_carcontrol_nodev);
		ib_carcontrol_add = (ImageButton) findViewById(R.id.ib_carcontrol_add);
		tv_out_tologin = (TextView) findViewById(R.id.tv_out_tologin);
		rl_carcontrol_havedev = (RelativeLayout) findViewById(R.id.rl_carcontrol_havedev);
		
		ib_carcontrol_add.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent vIntent = new Intent(getActivity(), AddDeviceActivity.class);
				vIntent.putExtra("top_title", getResources().getString(R.string.add_device));
				// Request code 100. onActivityResult reloads the car list only when the result
				// code is also 100.
				startActivityForResult(vIntent, 100);
			}
		});
		
		tv_out_tologin.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// 退出登录
				SharedPref.instance.setUserLogin(GlobalParams.instance.user.id, GlobalParams.instance.user.account, "");
				SharedPref.instance.setAutologin(false);
				
				TujunApp.instance.setRunning(false);
				Intent logoutIntent = new Intent(getActivity(), LoginActivity.class);
				// NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task with
				// the old activities cleared. finish() then ends this host as well.
				logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(logoutIntent);
				getActivity().finish();
			}
			
		});
		ivLFDoor = (ImageView) view.findViewById(R.id.imgv_carcontrol_front_left);
		ivRFDoor = (ImageView) view.findViewById(R.id.imgv_carcontrol_front_right);
		ivLBDoor = (ImageView) view.findViewById(R.id.imgv_carcontrol_behind_left);
		ivRBDoor = (ImageView) view.findViewById(R.id.imgv_carcontrol_behind_right);
		ivTrunk = (ImageView) view.findViewById(R.id.imgv_carcontrol_trunk);
		ivLock = (ImageView) view.findViewById(R.id.imgv_carcontrol_unlock);
		ivLight = (ImageView) view.findViewById(R.id.imgv_carcontrol_light);
		ivEnegize = (ImageView) view.findViewById(R.id.imgv_carcontrol_enegize);
		btnLock = (Button) view.findViewById(R.id.btn_carcontrol_lock);
		btnTrunk = (Button) view.findViewById(R.id.btn_carcontrol_behind);
		
		btnUnLock = (Button) view.findViewById(R.id.btn_carcontrol_unlock);
		btnFind = (Button) view.findViewById(R.id.btn_carcontrol_behind_find);
		btnMotoTrunk = (Button) view.findViewById(R.id.btn_motocontrol_cut_oil);
		btnMotoFind = (Button) view.findViewById(R.id.btn_motocontrol_behind_find);
		btLogo = (ImageView) view.findViewById(R.id.bt_logo);
		
		imgMotor = (ImageView) view.findViewById(R.id.img_main_moto_lock);
		// 车控
		tvTips = (ScrollingTextView) view.findViewById(R.id.tv_car_status);
		tvStatusTips = (TextView) view.findViewById(R.id.tv_car_status_tips);
		
		bgContainer = (ImageView) view.findViewById(R.id.layout_bg);
		llCar = (LinearLayout) view.findViewById(R.id.ll_main_car);
		rlMoto = (RelativeLayout) view.findViewById(R.id.rl_main_moto);
		btFun6 = (ImageButton) view.findViewById(R.id.btFun6);
		((ImageButton) view.findViewById(R.id.btFun1)).setOnClickListener(this);
		((ImageButton) view.findViewById(R.id.btFun2)).setOnClickListener(this);
		((ImageButton) view.findViewById(R.id.btFun3)).setOnClickListener(this);
		((ImageButton) view.findViewById(R.id.btFun4)).setOnClickListener(this);
		((ImageButton) view.findViewById(R.id.btFun5)).setOnClickListener(this);
		((ImageButton) view.findViewById(R.id.btFun6)).setOnClickListener(this);
		// Binds the car and motorcycle control buttons and the logo; the six function buttons are
		// bound just above.
		setOnClickListeners();
		
		// First background load. sBg is null at this point, so the stored background is always
		// applied here.
		setLayoutBackground();
	}
	
	private void setOnClickListeners()
	{
		btnLock.setOnClickListener(this);
		btnTrunk.setOnClickListener(this);
		btnUnLock.setOnClickListener(this);
		btnFind.setOnClickListener(this);
		btLogo.setOnClickListener(this);
		btnMotoTrunk.setOnClickListener(this);
		btnMotoFind.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		
		// Every branch first calls isNotDefCar, which shows a tip and blocks the action when no
		// default car is set.
		switch(v.getId())
		{
		case R.id.btFun1:
			if(!isNotDefCar())
			{
				Intent vIntent = new Intent(getActivity(), RecordMapActivity.class);
				vIntent.putExtra("top_title", getString(R.string.carrecord));
				startActivity(vIntent);
			}
			break;
		case R.id.btFun2:
			if(!isNotDefCar())
			{
				Bundle vB = new Bundle();
				vB.putString("top_title", getString(R.string.fence_setting));
				Intent intent = new Intent(mainActivity, SetFenceAlertMapActivity.class);
				if(vB != null)
				{
					intent.putExtras(vB);
				}
				startActivity(intent);
			}
			break;
		case R.id.btFun3:
			if(!isNotDefCar())
			{
				// Pushes a root fragment taken from the host's fragment array at index 3; btFun4
				// uses index 4.
				mainActivity.pushRootFragment(mainActivity.mFragments[3]);
			}
			break;
		case R.id.btFun4:
			if(!isNotDefCar())
			{
				mainActivity.pushRootFragment(mainActivity.mFragments[4]);
			}
			break;
		case R.id.btFun5:
			if(!isNotDefCar())
			{
				Bundle vB = new Bundle();
				vB.putString("top_title", getString(R.string.truck_car_record_list));
				vB.putSerializable("car", GlobalParams.instance.car);
				Intent intent = new Intent(mainActivity, TrackHistoryActivity.class);
				if(vB != null)
				{
					intent.putExtras(vB);
				}
				startActivity(intent);
			}
			break;
		case R.id.btFun6:
			if(!isNotDefCar())
			{
				// btFun6 opens the command list for a motorcycle, passing the default IMEI. For a
				// car it opens the record map in tracking mode.
				if(isMotuoChe)
				{
					Intent intent = new Intent(getActivity(), CommandListActivity.class);
					intent.putExtra("car", GlobalParams.instance.getDefCarIMEI());
					startActivity(intent);
				}
				else
				{
					Intent vIntent = new Intent(getActivity(), RecordMapActivity.class);
					vIntent.putExtra("top_title", getString(R.string.carrecord));
					vIntent.putExtra("isTrack", true);
					startActivity(vIntent);
				}
			}
			break;
		case R.id.btn_carcontrol_lock:// 车控-防盗布防
			if(!isNotDefCar())
			{
				// The buttons are disabled before the order is queued. They come back at once if
				// the car check refuses, or otherwise two seconds after the reply through
				// delayEnableButton.
				enableButton(false);
				
				nOperaCode = BT_TYPE_LOCK;
				
				if(isMotuoChe)
				{
					sendMotoMSG("code", "111#", "param", "");
				}
				else
				{
					// Reads the cached mCarstate. Before the first poll every field is 0, so the
					// check passes.
					if(!allDoorAndWindowClosed())
					{
						toast(R.string.car_dor_or_window_unclose);
						enableButton(true);
					}
					else
					{
						sendMSG("type", "burglarStatus", "val", "1");
					}
				}
			}
			break;
		case R.id.btn_carcontrol_behind:// 车控-行李箱
			if(!isNotDefCar())
			{
				nOperaCode = BT_TYPE_TRUNK;
				
				// A setting of 1 routes the action through the password dialog. The buttons are
				// not disabled then until the password matches.
				if(SharedPref.instance.getSettingTRUNK() == 1)
				{
					mDialogTitle = getString(R.string.truck_open);
					checkPswd();
				}
				else
				{
					enableButton(false);
					sendMSG("type", "statusTrunk", "val", "1");
				}
			}
			break;
		case R.id.btn_motocontrol_cut_oil:// 摩托车-断油电
			if(!isNotDefCar())
			{
				// Reuses BT_TYPE_TRUNK so that checkPswd, branching on isMotuoChe, sends the relay
				// command instead of the trunk order.
				nOperaCode = BT_TYPE_TRUNK;
				
				if(SharedPref.instance.getSettingTRUNK() == 1)
				{
					// The dialog title follows the current relay state: 0 asks to cut power,
					// otherwise to restore it; before the first poll the state reads 0.
					if(mMotorState.oilEleStatus == 0)
					{
						mDialogTitle = getString(R.string.motor_power_control);
					}
					else
					{
						mDialogTitle = getString(R.string.motor_power_restore);
					}
					checkPswd();
				}
				else
				{
					enableButton(false);
					// Toggles the relay. Status 1 sends param "0", and any other status sends "1";
					// for example, status 0 sends "1". checkPswd uses the same mapping.
					if(mMotorState.oilEleStatus == 1)
					{
						sendMotoMSG("code", "RELAY,%S#", "param", "0");
					}
					else
					{
						sendMotoMSG("code", "RELAY,%S#", "param", "1");
					}
				}
			}
			break;
		case R.id.btn_carcontrol_unlock:// 车控-防盗撤防
			if(!isNotDefCar())
			{
				nOperaCode = BT_TYPE_UNLOCK;
				
				// Needs the password when the unlock setting is 1. Otherwise it sends the
				// motorcycle or car disarm command directly.
				if(SharedPref.instance.getSettingUNLOCK() == 1)
				{
					mDialogTitle = getString(R.string.defence_off);
					checkPswd();
				}
				else
				{
					if(isMotuoChe)
					{
						sendMotoMSG("code", "000#", "param", "");
					}
					else
					{
						sendMSG("type", "burglarStatus", "val", "0");
					}
				}
			}
			break;
		case R.id.btn_carcontrol_behind_find:// 车控-鸣笛寻车
			if(!isNotDefCar())
			{
				nOperaCode = BT_TYPE_FINDCAR;
				enableButton(false);
				sendMSG("type", "findcar", "val", "0");
			}
			break;
		case R.id.btn_motocontrol_behind_find:// 摩托车-鸣笛寻车
			if(!isNotDefCar())
			{
				nOperaCode = BT_TYPE_FINDCAR;
				enableButton(false);
				sendMotoMSG("code", "SPKS#", "param", "");
			}
			break;
		case R.id.bt_logo:// 背景切换
			if(!isNotDefCar())
			{
				// The popup has a single entry, so onItemClickPopupMenu does not need to look at
				// the index.
				PopupMenuDialog pd = new PopupMenuDialog(getActivity());
				List<String> menuStrings = new ArrayList<String>();
				menuStrings.add(getString(R.string.menu_change_background));
				pd.setMenuItemString(menuStrings, this);
				pd.show();
			}
			break;
		default:
			break;
		}
	}
	
	// 验证车辆是否选择，如果没有选择，则提示选择添加车辆
	public boolean isNotDefCar()
	{
		// Also returns true when GlobalParams.instance itself is null. A true result means the
		// caller must stop.
		if(GlobalParams.instance == null || GlobalParams.instance.getDefCar() == null)
		{
			// 还没选择车辆
			toast(R.string.please_select_car);
			return true;
		}
		return false;
	}
	
	@Override
	public void onItemClickPopupMenu(PopupMenuDialog dialog, int idx)
	{
		// Request code 100 again, so a result code of 100 from the background screen also reloads
		// the car list.
		startActivityForResult(new Intent(getActivity(), SetBackgroundActivity.class), 100);
	}
	
	private void sendMSG(String key, String value, String key1, String value1)
	{
		// Queues the order rather than sending it at once, so the network call starts from
		// handleMessage after the current click handler returns.
		Message msg = new Message();
		msg.what = MSG_SEND_DICTATE;
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		bundle.putString(key1, value1);
		msg.setData(bundle);
		mCarStateHandler.sendMessage(msg);
	}
	
	private void sendMotoMSG(String key1, String code, String key2, String param)
	{
		// Same as sendMSG but tagged MSG_SEND_MOTO_CMD, which routes it to sendCmd.
		Message msg = new Message();
		msg.what = MSG_SEND_MOTO_CMD;
		Bundle bundle = new Bundle();
		bundle.putString(key1, code);
		bundle.putString(key2, param);
		msg.setData(bundle);
		mCarStateHandler.sendMessage(msg);
	}
	
	// 查询未读取消息数
	private void getUnReadMessageCount()
	{
		// A null or empty IMEI means no car is selected; the method shows a tip and makes no
		// request.
		String imei = GlobalParams.instance.getDefCarIMEI();
		if(imei == null || imei.equals(""))
		{// 没有选择车辆
			Toast.makeText(TujunApp.instance, R.string.no_unread_msg, Toast.LENGTH_SHORT).show();
			return;
		}
		String userId = GlobalParams.instance.user.id;
		
		Request.getMsgUnReadCount(mainActivity, userId, "", new ObjectHttpResponseHandler<BaseBean<Integer>>()
		{
			@Override
			public void onSuccess(BaseBean<Integer> bean)
			{
				LogUtil.log("" + String.valueOf(bean.data));
				// A nonzero code is turned into a message by RetCode. Only code 0 updates the
				// unread flag.
				if(bean.code != 0)
				{
					toast(RetCode.getCodeMsg(getActivity(), bean.code));
				}
				else
				{
					// The flag is true only when the count is above 0. The host adapter is then
					// refreshed so its list can reflect the flag.
					if(bean.data > 0)
					{
						AlarmData.typeMsgCenter = true;
					}
					else
					{
						AlarmData.typeMsgCenter = false;
					}
					if(mainActivity != null)
					{
						mainActivity.mAdapter.notifyDataSetChanged();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, String rsp, Throwable throwable)
			{
				toast(rsp);
			}
		});
	}
	
	// 获取车辆状态
	private void getCarState()
	{
		// Skips the request when the car list is empty or the stored network state is 0. A failed
		// request is ignored, and the next tick tries again.
		if(GlobalParams.instance.mAllCarList.size() > 0 && TujunApp.mNetWorkState != 0)
		{
			Request.getCarState(getActivity(), GlobalParams.instance.user.id, GlobalParams.instance.getDefCarIMEI(), new ObjectHttpResponseHandler<BaseBean<CarState>>()
			{
				
				@Override
				public void onSuccess(BaseBean<CarState> bean)
				{
					// An error reply may carry no data; an empty state then takes the error.
					mCarstate = bean.data != null ? bean.data : new ATParams.CarState();
					// The reply code is copied into the state object itself.
					mCarstate.code = bean.code;
					if(bean.code == 0)
					{
						checkCarState();
					}
					else
					{
						// On an error code, all door, window, engine, burglar and trunk fields are
						// set to 0 and the error text goes into custTips. The redraw then shows
						// that zeroed state.
						resetCarState(RetCode.getCodeMsg(mainActivity, bean.code));
						checkCarState();
					}
					// The logo is reloaded from the current car's URL on every successful reply;
					// the image loader's caches are set up in initOptions.
					LoadImage(GlobalParams.instance.car.url, btLogo);
				}
				
				@Override
				public void onFailure(int statusCode, String rsp, Throwable throwable)
				{
					
				}
			});
		}
	}
	
	// 获取摩托车状态
	private void getMotorState()
	{
		
		// Same gate as getCarState. A failure is ignored here too.
		if(GlobalParams.instance.mAllCarList.size() > 0 && TujunApp.mNetWorkState != 0)
		{
			Request.getMotorState(getActivity(), GlobalParams.instance.user.id, GlobalParams.instance.getDefCarIMEI(), new ObjectHttpResponseHandler<BaseBean<MotorState>>()
			{
				
				@Override
				public void onSuccess(BaseBean<MotorState> bean)
				{
					mMotorState = bean.data != null ? bean.data : new ATParams.MotorState();
					mMotorState.code = bean.code;
					if(bean.code == 0)
					{
						checkMotorState();
					}
					else
					{
						resetCarState(RetCode.getCodeMsg(mainActivity, bean.code));
						checkMotorState();
					}
					// Motorcycles always show the built-in default logo instead of a loaded one.
					btLogo.setImageResource(R.drawable.default_logo);
				}
				
				@Override
				public void onFailure(int statusCode, String rsp, Throwable throwable)
				{
					
				}
			});
		}
	}
	
	private void showTips(String tips)
	{
		// Sends the tip as a message, so the toast is shown later by handleMessage, and only while
		// mainActivity is set.
		Message msg = new Message();
		msg.what = MSG_CAR_TIPS;
		Bundle be = new Bundle();
		be.putString("tips", tips);
		msg.setData(be);
		mCarStateHandler.sendMessage(msg);
	}
	
	private void resetCarState(String msg)
	{
		// Only the state that matches the current vehicle type is cleared. An all-zero motor state
		// then reads as relay 0 and disarmed.
		if(mCarstate != null && !isMotuoChe)
		{
			mCarstate.burglar = 0;
			mCarstate.engine = 0;
			mCarstate.findcar = "";
			mCarstate.leftfd = 0;
			mCarstate.leftfw = 0;
			mCarstate.leftrd = 0;
			mCarstate.leftrw = 0;
			mCarstate.rightfd = 0;
			mCarstate.rightfw = 0;
			mCarstate.rightrd = 0;
			mCarstate.rightrw = 0;
			mCarstate.trunk = 0;
			mCarstate.custTips = msg;
		}
		if(mMotorState != null && isMotuoChe)
		{
			mMotorState.accStatus = 0;
			mMotorState.oilEleStatus = 0;
			mMotorState.fortifyStatus = 0;
		}
		
	}
	
	// 判断车辆状态、更新显示的提示语
	private void checkCarState()
	{
		if(mCarstate != null)
		{
			// Saves the old text, then rebuilds it in a fixed order: engine, lock and trunk first,
			// then the doors from left front, left rear, right front to right rear.
			sBackTips = sTips;
			sTips = "";
			checkOther();
			checkDoorAndWindow(mCarstate.leftfd, mCarstate.leftfw, mLFDWimgs, sLFTips, ivLFDoor);
			checkDoorAndWindow(mCarstate.leftrd, mCarstate.leftrw, mLBDWimgs, sLBTips, ivLBDoor);
			checkDoorAndWindow(mCarstate.rightfd, mCarstate.rightfw, mRFDWimgs, sRFTips, ivRFDoor);
			checkDoorAndWindow(mCarstate.rightrd, mCarstate.rightrw, mRBDWimgs, sRBTips, ivRBDoor);
			// A trunk value of 1 swaps the trunk button to its other background.
			if(mCarstate.trunk == 1)
			{
				btnTrunk.setBackgroundResource(R.drawable.main_btn_car_off_selector);
			}
			else
			{
				btnTrunk.setBackgroundResource(R.drawable.main_btn_car_on_selector);
			}
			// When the car is offline, the text built so far is replaced by the single "not new"
			// message. An offline car with open doors therefore shows only that message.
			if(mCarstate.onlineStatus == 1)
			{
				tvStatusTips.setText(getString(R.string.status_online));
			}
			else
			{
				tvStatusTips.setText(getString(R.string.status_offline));
				sTips = getString(R.string.statue_motor_not_new);
			}
			// Writes tvTips only when the text differs from the previous check.
			if(!sBackTips.equals(sTips))
			{
				(tvTips).setText(sTips);
			}
			
		}
	}
	
	private void checkMotorState()
	{
		if(mMotorState != null)
		{
			// Adds text about the relay and the armed state only for a motorcycle. As in
			// checkCarState, being offline replaces the whole text.
			sBackTips = sTips;
			sTips = "";
			if(isMotuoChe)
			{
				// 断油电提示
				if(mMotorState.oilEleStatus == 0)
				{
					sTips += getString(R.string.motor_power_on);
					btnMotoTrunk.setBackgroundResource(R.drawable.main_btn_moto_on_selector);
				}
				else
				{
					sTips += getString(R.string.motor_power_cut);
					btnMotoTrunk.setBackgroundResource(R.drawable.main_btn_moto_cut_selector);
				}
				// 防盗布防状态
				if(mMotorState.fortifyStatus == 1)
				{
					sTips += getString(R.string.car_is_alert);
					imgMotor.setVisibility(View.VISIBLE);
				}
				else
				{
					sTips += getString(R.string.car_is_outof_alert);
					imgMotor.setVisibility(View.GONE);
				}
			}
			if(mMotorState.onlineStatus == 1)
			{
				tvStatusTips.setText(getString(R.string.status_online));
			}
			else
			{
				tvStatusTips.setText(getString(R.string.status_offline));
				sTips = getString(R.string.statue_motor_not_new);
			}
			if(!sBackTips.equals(sTips))
			{
				(tvTips).setText(sTips);
			}
		}
	}
	
	private void checkOther()
	{
		// Adds text only for a nonzero engine value, a burglar value of 0 and a nonzero trunk
		// value. The other cases only change the icon.
		if(mCarstate.engine == 0)
		{
			ivEnegize.setBackgroundResource(R.drawable.enegize);
		}
		else
		{
			sTips += getString(R.string.engine_power_off);
			ivEnegize.setBackgroundResource(R.drawable.unenegize);
		}
		if(mCarstate.burglar == 0)
		{
			sTips += getString(R.string.car_is_outof_alert);
			ivLock.setBackgroundResource(R.drawable.unlocked);
		}
		else
		{
			ivLock.setBackgroundResource(R.drawable.locked);
		}
		if(mCarstate.trunk == 0)
		{
			ivTrunk.setBackgroundResource(R.drawable.car_behind_trunk);
		}
		else
		{
			sTips += getString(R.string.trunk_not_closed);
			ivTrunk.setBackgroundResource(R.drawable.car_behind_trunk_open);
		}
	}
	
	private void checkDoorAndWindow(int door, int window, int[] doorWindow, String[] tips, ImageView iv)
	{
		// Only the values 0 and 1 are matched. Any other door or window value leaves the image
		// unchanged and adds no text.
		if(door == 1 && window == 1)
		{
			iv.setBackgroundResource(doorWindow[0]);
			sTips += tips[0];
		}
		else if(door == 1 && window == 0)
		{
			iv.setBackgroundResource(doorWindow[1]);
			sTips += tips[1];
		}
		else if(door == 0 && window == 1)
		{
			iv.setBackgroundResource(doorWindow[2]);
			sTips += tips[2];
		}
		else if(door == 0 && window == 0)
		{
			iv.setBackgroundResource(doorWindow[3]);
			sTips += tips[3];
		}
	}
	
	// 是否所有门窗已关闭, 在防盗布防时先检查是否所有门窗已关闭，否则提示用户关闭门窗再重新点击防盗布防
	private boolean allDoorAndWindowClosed()
	{
		// Checks the four doors and four windows only; the trunk is not part of this test.
		if(mCarstate.leftfd == 0 && mCarstate.leftrd == 0 && mCarstate.leftfw == 0 && mCarstate.leftrw == 0 && mCarstate.rightfd == 0 && mCarstate.rightrd == 0 && mCarstate.rightfw == 0
				&& mCarstate.rightrw == 0)
		{
			return true;
		}
		return false;
	}
	
	private void enableButton(boolean bEnable)
	{
		// Includes the hidden buttons of both vehicle types, so a type switch never leaves a
		// disabled button.
		btnLock.setEnabled(bEnable);
		btnTrunk.setEnabled(bEnable);
		btnUnLock.setEnabled(bEnable);
		btnFind.setEnabled(bEnable);
		btnMotoTrunk.setEnabled(bEnable);
		btnMotoFind.setEnabled(bEnable);
	}
	
	private void delayEnableButton()
	{
		// Uses a new handler on the calling thread's looper. This post is not removed by
		// stopTimerNow, so it still fires after the two-second delay.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				enableButton(true);
			}
		}, 2000);
	}
	
	private void sendCmd(String code, String param)
	{
		// An empty default IMEI sends the user to add a device instead of sending anything. No
		// progress dialog is shown on that path.
		if(GlobalParams.instance.getDefCarIMEI().equals(""))
		{
			enableButton(true);
			Intent vIntent = new Intent(getActivity(), AddDeviceActivity.class);
			vIntent.putExtra("top_title", getResources().getString(R.string.add_device));
			startActivityForResult(vIntent, 100);
		}
		else
		{
			showProgressDialog(getString(R.string.operation_sending));
			String imei = GlobalParams.instance.getDefCarIMEI();
			Request.sendCmd(getActivity(), imei, GlobalParams.instance.user.id, code, param, new ObjectHttpResponseHandler<BaseBean<Command>>()
			{
				
				@Override
				public void onSuccess(BaseBean<Command> bean)
				{
					closeProgressDialog();
					if(bean.code == 0)
					{
						// On success the reply's cmd text is shown and the motor state is fetched
						// again at once, instead of waiting up to five seconds.
						toast(bean.data.cmd);
						getMotorState();
						delayEnableButton();
					}
					else
					{
						toast(bean.msg);
						delayEnableButton();
					}
				}
				
				@Override
				public void onFailure(int statusCode, String rsp, Throwable throwable)
				{
					closeProgressDialog();
					toast(R.string.send_msg_over_error);
					delayEnableButton();
				}
			});
		}
	}
	
	private void sendDictate(String type, String val)
	{
		// The dialog is shown before the IMEI check, so both branches have to close it.
		showProgressDialog(getString(R.string.operation_sending));
		if(GlobalParams.instance.getDefCarIMEI().equals(""))
		{
			// No order is sent on the add-device path, so the dialog closes again.
			closeProgressDialog();
			enableButton(true);
			Intent vIntent = new Intent(getActivity(), AddDeviceActivity.class);
			vIntent.putExtra("top_title", getResources().getString(R.string.add_device));
			startActivityForResult(vIntent, 100);
		}
		else
		{
			String imei = GlobalParams.instance.getDefCarIMEI();
			Request.sendCarOrder(getActivity(), GlobalParams.instance.user.id, imei, type, val, new ObjectHttpResponseHandler<BaseBean<Integer>>()
			{
				
				@Override
				public void onSuccess(BaseBean<Integer> bean)
				{
					closeProgressDialog();
					if(bean.code == 0)
					{
						// The reply value chooses which message to show. Only 255 changes the
						// cached state; every other value, including unknown ones, only shows a
						// toast.
						switch(bean.data)
						{
						case 225:
							toast(R.string.time_out);
							break;
						case 226:
							toast(R.string.time_out);
							break;
						case 238:
							toast(R.string.device_interrup);
							break;
						case 240:
							toast(R.string.data_error);
							break;
						case 243:
							toast(R.string.not_surpported);
							break;
						case 252:
							toast(R.string.device_busy);
							break;
						case 255:
							toast(R.string.send_msg_over);
							// Updates the cache by the last action without waiting for a poll.
							// Lock sets burglar to 1, unlock sets it to 0 and trunk sets trunk to
							// 1, while find car changes nothing. checkCarState then redraws from
							// that.
							switch(nOperaCode)
							{
							case BT_TYPE_LOCK:
								mCarstate.burglar = 1;
								break;
							case BT_TYPE_UNLOCK:
								mCarstate.burglar = 0;
								break;
							case BT_TYPE_TRUNK:
								mCarstate.trunk = 1;
								break;
							default:
								break;
							}
							
							checkCarState();
							break;
						default:
							toast(R.string.error_unkwon);
							break;
						}
					}
					else
					{
						toast(RetCode.getCodeMsg(getActivity(), bean.code));
					}
					// Runs after every reply with code 0 or any other code, so the buttons always
					// come back two seconds later.
					delayEnableButton();
				}
				
				@Override
				public void onFailure(int statusCode, String rsp, Throwable throwable)
				{
					closeProgressDialog();
					// A failure only closes the dialog and re-enables the buttons, with no
					// message.
					delayEnableButton();
				}
			});
		}
	}
	
	/**
	 * 弹出密码框
	 */
	private void checkPswd()
	{
		// customBuilder is captured by both listeners, which look up the password field through
		// its layout.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(mainActivity);
		customBuilder.setTitle(mDialogTitle + getString(R.string.input_password_please)) // 弹出框标题
				.isEditTextPassword(true).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						EditText et = (EditText) customBuilder.layout.findViewById(R.id.message);
						hideSoftInput(et);
						dialog.dismiss();
					}
					
				}) // 取消按钮
				.setPositiveButton(getResources().getString(R.string.determine), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						EditText et = (EditText) customBuilder.layout.findViewById(R.id.message);
						hideSoftInput(et);
						// Compares the typed text with the stored user password. A mismatch shows
						// an error and closes the dialog without sending anything.
						if(!SharedPref.instance.getUserPwd().equals(et.getText().toString()))
						{
							toast(R.string.error_pswd);
							dialog.dismiss();
						}
						else
						{
							// Only UNLOCK and TRUNK are handled; any other stored action just
							// closes the dialog.
							switch(nOperaCode)
							{
							case BT_TYPE_UNLOCK:
								if(isMotuoChe)
								{
									sendMotoMSG("code", "000#", "param", "");
								}
								else
								{
									sendMSG("type", "burglarStatus", "val", "0");
								}
								break;
							case BT_TYPE_TRUNK:
								enableButton(false);
								if(isMotuoChe)
								{
									// Relay status 0 sends "1" and any other status sends "0", the
									// same mapping as the direct click path.
									if(mMotorState.oilEleStatus == 0)
									{
										sendMotoMSG("code", "RELAY,%S#", "param", "1");
									}
									else
									{
										sendMotoMSG("code", "RELAY,%S#", "param", "0");
									}
								}
								else
								{
									sendMSG("type", "statusTrunk", "val", "1");
								}
								break;
							default:
								break;
							}
							dialog.dismiss();
						}
					}
				});
		customBuilder.create().show();
	}
	
	private void hideSoftInput(EditText et)
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the input manager reports itself active, using the edit
		// field's window token.
		if(imm.isActive())
		{
			imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
		}
		
	}
	
	private void initCarStateMap()
	{
		// Keys are order type names such as those passed to sendMSG; values are CarState field
		// names.
		mapCarStateLink = new HashMap<String, String>();
		mapCarStateLink.put("statusLeftFrontDoors", "leftfd");
		mapCarStateLink.put("statusRightFrontDoors", "rightfd");
		mapCarStateLink.put("statusLeftRearDoors", "leftrd");
		mapCarStateLink.put("statusRightRearDoors", "rightrd");
		mapCarStateLink.put("engineStatus", "engine");
		mapCarStateLink.put("burglarStatus", "burglar");
		mapCarStateLink.put("statusTrunk", "trunk");
		mapCarStateLink.put("findcar", "findcar");
		mapCarStateLink.put("statusLeftFrontWindows", "leftfw");
		mapCarStateLink.put("statusRightFrontWindows", "rightfw");
		mapCarStateLink.put("statusLeftRearWindows", "leftrw");
		mapCarStateLink.put("statusRightRearWindows", "rightrw");
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			
			// Reacts only to the alarm action whose "type" extra is "obd" and whose IMEI matches
			// the default car. It redraws from the cached state and does not query the server.
			if(intent.getAction().equals("com.talrator.tujun2.modules.jpush.ALARM_ACTION"))
			{
				if(intent.getExtras().getString("type").equals("obd"))
				{
					// 是否断油电、开关门窗、启动、熄火，刷新车辆状态
					String imei = intent.getExtras().getString("imei");
					// An empty or missing IMEI ends the handling early.
					if(TextUtils.isEmpty(imei))
					{
						return;
					}
					if(imei.equals(GlobalParams.instance.getDefCarIMEI()))
					{
						checkCarState();
					}
				}
			}
		}
	};
	
	private void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talrator.tujun2.modules.jpush.ALARM_ACTION");
		getActivity().registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void onPause()
	{
		// Stops polling while paused; onResume starts it again through update().
		bShowTips = false;
		stopTimerNow();
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The vehicle type is fixed before update() runs, so the layout and the first poll both
		// match the current car. sTips is cleared so the first check always writes tvTips.
		judgeCarType();
		sTips = "";
		bShowTips = true;
		// Reapplies the background only if the stored value changed since the last call.
		setLayoutBackground();
		update();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 100 to reload the car list. A cancelled result from any request sets
		// the host's isActive flag.
		if(requestCode == 100 && resultCode == 100)
		{
			mainActivity.getCarList();
		}
		
		if(resultCode == Activity.RESULT_CANCELED)
		{
			mainActivity.isActive = true;
		}
		
	}
	
	private void judgeCarType()
	{
		// Does nothing when no current car is set, which keeps the previous type.
		if(GlobalParams.instance.car != null)
		{
			isMotorType(GlobalParams.instance.car.vehicleIcon);
		}
	}
	
	// 设置主页面车控和摩托车
	private void setHomePageCarType()
	{
		if(isMotuoChe)
		{
			// 隐藏汽车相关功能
			btnTrunk.setVisibility(View.GONE);
			btnFind.setVisibility(View.GONE);
			// 显示摩托车相关功能
			btnMotoTrunk.setVisibility(View.VISIBLE);
			btnMotoFind.setVisibility(View.VISIBLE);
			rlMoto.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the car layout's space, while the motorcycle layout uses GONE in the
			// other branch.
			llCar.setVisibility(View.INVISIBLE);
			btFun6.setBackgroundResource(R.drawable.main_img_send_command);// 指令
		}
		else
		{
			// 显示车相关功能
			btnTrunk.setVisibility(View.VISIBLE);
			btnFind.setVisibility(View.VISIBLE);
			// 隐藏摩托车相关功能
			btnMotoTrunk.setVisibility(View.GONE);
			btnMotoFind.setVisibility(View.GONE);
			rlMoto.setVisibility(View.GONE);
			llCar.setVisibility(View.VISIBLE);
			btFun6.setBackgroundResource(R.drawable.zhui_zong);// 追踪统计
		}
	}
	
	@Override
	public void onNetChange(boolean enable)
	{
		// Restarting still respects cangetCarState, since the runnable checks it on every tick.
		if(enable)
		{
			startTimerNow();
		}
		else
		{
			stopTimerNow();
		}
	}
	
	@Override
	public void onDestroyView()
	{
		stopTimerNow();
		bShowTips = false;
		// Clearing mainActivity makes handleMessage skip any tips that are still queued.
		this.mainActivity = null;
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		bShowTips = false;
		this.mainActivity = null;
		NetBroadcastReceiver.unregisterStateChangeListener(this);
		if(mReceiver != null)
		{
			// mReceiver is set to null after unregistering, so a second call skips it.
			getActivity().unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	private void initOptions()
	{
		// The default logo stands in while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo) // resource or drawable
				.showImageForEmptyUri(R.drawable.default_logo) // resource or drawable
				.showImageOnFail(R.drawable.default_logo) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();
		// Uses mainActivity as the context, which onAttach has already set by the time
		// onActivityCreated calls this.
		imageLoader.init(ImageLoaderConfiguration.createDefault(mainActivity));
	}
	
	private void LoadImage(String url, ImageView view)
	{
		// The image goes through the shared options and the fade-in listener.
		imageLoader.displayImage(url, view, options, animateFirstListener);
	}
	
	/**
	 * Last background value applied; setLayoutBackground compares against it to skip repeated
	 * work.
	 */
	private String sBg;
	
	private void setLayoutBackground()
	{
		String path = SharedPref.instance.getBackground();
		
		if(sBg != null && sBg.equals(path))
			return;
		
		sBg = path;
		
		// The values "0" to "4" select a built-in image, and anything else is treated as a file
		// path. For example, "2" gives mainbg2, while a stored path is decoded from disk.
		if(!sBg.equals("0") && !sBg.equals("1") && !sBg.equals("2") && !sBg.equals("3") && !sBg.equals("4"))
		{
			setLayoutBackgroundForfile(sBg);
		}
		else
		{
			int n = Integer.valueOf(sBg);
			switch(n)
			{
			case 0:
				setLayoutBackgroundForRes(R.drawable.mainbg0);
				break;
			case 1:
				setLayoutBackgroundForRes(R.drawable.mainbg1);
				break;
			case 2:
				setLayoutBackgroundForRes(R.drawable.mainbg2);
				break;
			case 3:
				setLayoutBackgroundForRes(R.drawable.mainbg3);
				break;
			case 4:
				setLayoutBackgroundForRes(R.drawable.mainbg4);
				break;
			}
		}
	}
	
	private void setLayoutBackgroundForRes(int res_id)
	{
		bgContainer.setImageResource(res_id);
	}
	
	private void setLayoutBackgroundForfile(String path)
	{
		BitmapFactory.Options op = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel. An inSampleSize of 4 cuts each side to a quarter, so a
		// 2000x1600 file decodes to 500x400, which is one sixteenth of the pixels.
		op.inPreferredConfig = Bitmap.Config.RGB_565;
		op.inPurgeable = true;
		op.inSampleSize = 4;

		Bitmap bitmap = BitmapFactory.decodeFile(path, op);// 创建位图
		// decodeFile returns null when the file can't be decoded, and passing null clears the
		// image.
		bgContainer.setImageBitmap(bitmap); // 显示图片
	}
	
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{
		
		/**
		 * The list is static and synchronized, so a URI fades in only once across all instances
		 * and loader threads.
		 */
		final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if(loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				// A URI seen before is shown without animation. The first display fades in over
				// 500 ms and then records the URI.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if(firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500); // 设置图片渐显的时间
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
}
