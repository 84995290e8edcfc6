/*
 * Screen for a user's push-alarm settings: receive messages on or off, sound, vibration, and
 * either all day or a start/end time window. On create it loads the stored preferences into the
 * boolean and hour/minute fields, draws them with saveCheckboxState, then fetches the server
 * configuration into mCfg and redraws from it. Checkbox toggles write "1" or "0" into mCfg, and
 * the time picker updates the hour/minute fields. The title bar's right button stores the times
 * locally and sends mCfg through editConfigure. Only a successful save writes the flags to
 * preferences; a rejected or failed save redraws from the old flags.
 */
package com.talrator.tujun2.modules.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.NetUtil;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.SharePreferencesUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * <p>
 * description：设置界面
 * </p>
 */
@ContentView(R.layout.setting_alarm_setting)
public class AlarmSettingActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Set in onCreate and used to create the dialogs and wheel adapters, so it is null until then.
	 */
	Context mContext;
	@ViewInject(R.id.ll_alarm)
	private LinearLayout mLLAlarm;// 底部伸出菜单

	/**
	 * Left text closes the screen without saving; right text starts the save.
	 */
	@Override
	public void setTitle() {
		super.setTitle();
		titleBarModel.setLeftText(R.string.back);
		titleBarModel.setTitleText(R.string.setting);
		titleBarModel.setRightText(R.string.complete);
		titleBarModel.setLeftTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleBarModel.setRightTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The times reach preferences before the request is sent, so they stay stored even
				// if the request fails. The "endtMin" key must stay the same as the one read in
				// getPreferenceParams.
				preferenceUtil.put("startHour", startHourNo);
				preferenceUtil.put("endHour", endHourNo);
				preferenceUtil.put("startMin", startMinuteNo);
				preferenceUtil.put("endtMin", endMinuteNo);
				// Replaces any earlier dialog; every branch of editConfigure except a rejected
				// response dismisses this one.
				mDialog = ProgressDialog.show(mContext, null, getString(R.string.sending_request));
				editConfigure();
			}
		});
	}
	
	private void showProgress(){
		if(mDialog==null){
			mDialog=ProgressDialog.show(mContext, null, getString(R.string.sending_request));
		}else{
			mDialog.show(mContext, null, getString(R.string.sending_request));
		}
	}
	/**
	 * The null check makes this do nothing when no dialog has been created yet.
	 */
	private void dismissProgress(){
		if(mDialog !=null){
			mDialog.dismiss();
		}
	}
	/**
	 * Shared by the load and save requests; each is started right after a dialog is assigned here.
	 */
	ProgressDialog mDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Local preferences are drawn first, so the screen shows something before the server
		// answers and overwrites them.
		initView();
		mDialog = ProgressDialog.show(mContext, null,getString(R.string.operation_loading), false);
		getConfigure();
	}

	/**
	 * Preference values are applied before the listeners are registered, so this first setChecked
	 * in getPreferenceParams does not run onCheckedChanged or touch mCfg.
	 */
	private void initView() {
		preferenceUtil = SharePreferencesUtil.getInstance(this,
				"tracker_app_info");
		getPreferenceParams();
		// Times use the setting_time_text format, with hour first and then minute.
		startTime.setText(getString(R.string.setting_time_text, startHourNo,
				startMinuteNo));
		endTime.setText(getString(R.string.setting_time_text, endHourNo,
				endMinuteNo));
		mReceiveNewMsgCb.setOnCheckedChangeListener(this);
		mSoundCb.setOnCheckedChangeListener(this);
		mViberCb.setOnCheckedChangeListener(this);
		mRemindTimeCb.setOnCheckedChangeListener(this);
		mSettingMsgTypeFl.setOnClickListener(this);
		startLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);
	}

	@ViewInject(R.id.receive_new_msg)
	private CheckBox mReceiveNewMsgCb;
	@ViewInject(R.id.setting_msg_time)
	private CheckBox mRemindTimeCb;
	@ViewInject(R.id.start)
	private FrameLayout startLayout;
	@ViewInject(R.id.end)
	private FrameLayout endLayout;
	@ViewInject(R.id.start_time)
	private TextView startTime;
	@ViewInject(R.id.end_time)
	private TextView endTime;
	@ViewInject(R.id.setting_msg_type)
	private FrameLayout mSettingMsgTypeFl;
	@ViewInject(R.id.msg_sound)
	private CheckBox mSoundCb;
	@ViewInject(R.id.msg_viber)
	private CheckBox mViberCb;
	@ViewInject(R.id.msg_sound_text)
	private TextView soundText;
	@ViewInject(R.id.msg_viber_text)
	private TextView viberText;
	@ViewInject(R.id.msg_type_text)
	private TextView typeText;
	@ViewInject(R.id.msg_time_text)
	private TextView timeText;
	/**
	 * The configuration sent by editConfigure: filled field by field from the server response,
	 * then changed by the checkbox toggles.
	 */
	ATParams.Configure mCfg=new ATParams.Configure();
	@ViewInject(R.id.sub_settting_layout)
	private View sub_settting_layout;
	private SharePreferencesUtil preferenceUtil;
	/**
	 * Flags for the four checkboxes. They are drawn by saveCheckboxState and, apart from
	 * isReceiveNewMsg, change only after a server load or a successful save.
	 */
	private boolean isReceiveNewMsg;
	private boolean isSound;
	private boolean isViber;
	private boolean isRemindAllDay;
	/**
	 * Hours run 0 to 23 and minutes 0 to 59, as set by the picker wheels.
	 */
	private int startHourNo;
	private int endHourNo;
	private int startMinuteNo;
	private int endMinuteNo;

	/**
	 * Defaults when nothing is stored: receive on, sound on, vibration off, all day on, window
	 * 00:00 to 23:59.
	 */
	private void getPreferenceParams() {
		isReceiveNewMsg = preferenceUtil.getBoolean("isReceiveMsg", true);
		isSound = preferenceUtil.getBoolean("isSound", true);
		isViber = preferenceUtil.getBoolean("isViber", false);
		isRemindAllDay = preferenceUtil.getBoolean("isReceiveMsgAllDay", true);
		startHourNo = preferenceUtil.getInt("startHour", 0);
		endHourNo = preferenceUtil.getInt("endHour", 23);
		startMinuteNo = preferenceUtil.getInt("startMin", 0);
		endMinuteNo = preferenceUtil.getInt("endtMin", 59);
		mReceiveNewMsgCb.setChecked(isReceiveNewMsg);
		saveCheckboxState();
	}

	/**
	 * Maps each checkbox to its "1"/"0" field in mCfg. Only the receive box also updates its flag
	 * and redraws at once, because it enables or disables the other boxes. Sound, vibration and
	 * all-day flags wait for a save to succeed.
	 */
	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
		if (mReceiveNewMsgCb == checkbox) {
			isReceiveNewMsg = isChecked;
			if(isChecked){
				mCfg.message="1";
			}else{
				mCfg.message="0";
			}
			saveCheckboxState();
		} else if (mSoundCb == checkbox) {
			if(isChecked){
				mCfg.sound="1";
			}else{
				mCfg.sound="0";
			}

		} else if (mViberCb == checkbox) {
			if(isChecked){
				mCfg.shock="1";
			}else{
				mCfg.shock="0";
			}

		} else if (mRemindTimeCb == checkbox) {
			if(isChecked){
				mCfg.dayall="1";
			}else{
				mCfg.dayall="0";
			}
			// Checking all day hides the start and end rows; unchecking shows them so a window can
			// be picked.
			if (isChecked) {
				startLayout.setVisibility(View.GONE);
				endLayout.setVisibility(View.GONE);
			} else {
				startLayout.setVisibility(View.VISIBLE);
				endLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Does not write preferences. It draws the flags into the views and stops or resumes JPush
	 * push delivery. Its setChecked calls run onCheckedChanged whenever a box's state really
	 * changes, which puts mCfg back in line with the flags. A failed save uses this to undo the
	 * unsaved toggles.
	 */
	private void saveCheckboxState() {
		mReceiveNewMsgCb.setChecked(isReceiveNewMsg);
		// With receiving off, the sub-settings are hidden and greyed and the boxes cannot be
		// clicked, but they still show their saved state.
		if (!isReceiveNewMsg) {
			sub_settting_layout.setVisibility(View.GONE);
			JPushInterface.stopPush(getApplicationContext());
			soundText.setTextColor(Color.parseColor("#bebdbd"));
			viberText.setTextColor(Color.parseColor("#bebdbd"));
			typeText.setTextColor(Color.parseColor("#bebdbd"));
			timeText.setTextColor(Color.parseColor("#bebdbd"));
			mSettingMsgTypeFl.setEnabled(false);
			// Checked boxes get the disabled-on drawable in place of the normal selector.
			if (isSound) {
				Drawable d = getResources().getDrawable(
						R.drawable.setting_disable_on);
				mSoundCb.setCompoundDrawablesWithIntrinsicBounds(null, null, d,
						null);
			}
			mSoundCb.setClickable(false);
			mSoundCb.setChecked(isSound);

			if (isViber) {
				Drawable d = getResources().getDrawable(
						R.drawable.setting_disable_on);
				mViberCb.setCompoundDrawablesWithIntrinsicBounds(null, null,
						d, null);
			}
			mViberCb.setClickable(false);
			mViberCb.setChecked(isViber);
			if (isRemindAllDay) {
				Drawable d = getResources().getDrawable(
						R.drawable.setting_disable_on);
				mRemindTimeCb.setCompoundDrawablesWithIntrinsicBounds(null,
						null, d, null);
			}
			mRemindTimeCb.setClickable(false);
			mRemindTimeCb.setChecked(isRemindAllDay);
			startLayout.setVisibility(View.GONE);
			endLayout.setVisibility(View.GONE);
		} else {
			// With receiving on, each box gets its clickable selector drawable back.
			sub_settting_layout.setVisibility(View.VISIBLE);
			mSettingMsgTypeFl.setVisibility(View.VISIBLE);
			JPushInterface.resumePush(getApplicationContext());
			soundText.setTextColor(Color.parseColor("#676767"));
			viberText.setTextColor(Color.parseColor("#676767"));
			typeText.setTextColor(Color.parseColor("#676767"));
			timeText.setTextColor(Color.parseColor("#676767"));
			mSettingMsgTypeFl.setEnabled(true);
			mSoundCb.setClickable(true);
			mSoundCb.setChecked(isSound);
			Drawable d = getResources().getDrawable(
					R.drawable.alarm_setting_checkbox_selector);
			mSoundCb.setCompoundDrawablesWithIntrinsicBounds(null, null, d,
					null);
			mViberCb.setClickable(true);
			mViberCb.setChecked(isViber);
			Drawable d1 = getResources().getDrawable(
					R.drawable.alarm_setting_checkbox_selector);
			mViberCb.setCompoundDrawablesWithIntrinsicBounds(null, null, d1,
					null);
			mRemindTimeCb.setClickable(true);
			mRemindTimeCb.setChecked(isRemindAllDay);
			Drawable d2 = getResources().getDrawable(
					R.drawable.alarm_setting_checkbox_selector);
			mRemindTimeCb.setCompoundDrawablesWithIntrinsicBounds(null, null,
					d2, null);
			// The time rows show only when receiving is on and all day is off.
			if (!isRemindAllDay) {
				startLayout.setVisibility(View.VISIBLE);
				endLayout.setVisibility(View.VISIBLE);
			} else {
				startLayout.setVisibility(View.GONE);
				endLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens a full-screen popup with two cyclic wheels, hours 0–23 shown as "%02d" and minutes
	 * 0–59. Confirming copies the wheel positions into the start or end fields and label. Nothing
	 * is sent until the title bar's complete button is pressed.
	 */
	@SuppressWarnings("deprecation")
	private void showPicker(final boolean isStart) {
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		int height = this.getWindowManager().getDefaultDisplay().getHeight();
		final PopupWindow popu = new PopupWindow(width, height);
		// Both adapters start at 0, so a wheel's item index equals its value. Item 7 on the hour
		// wheel is 7 o'clock.
		NumericWheelAdapter hourAdapter = new NumericWheelAdapter(mContext, 0,
				23, "%02d");
		NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(mContext, 0,
				59);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.timepicker_popu, null);
		TextView leftText = (TextView) view.findViewById(R.id.left_text);
		TextView titleText = (TextView) view.findViewById(R.id.title_text);
		TextView rightText = (TextView) view.findViewById(R.id.right_text);
		if (isStart) {
			titleText.setText(R.string.start_time_label);
		} else {
			titleText.setText(R.string.end_time_label);
		}
		final WheelView hours = (WheelView) view.findViewById(R.id.hour);
		hours.setCyclic(true);
		hourAdapter.setItemResource(R.layout.wheel_hour_layout);
		hourAdapter.setItemTextResource(R.id.hour_text);
		hours.setViewAdapter(hourAdapter);
		final WheelView mins = (WheelView) view.findViewById(R.id.mins);
		minuteAdapter.setItemResource(R.layout.wheel_minute_layout);
		minuteAdapter.setItemTextResource(R.id.min_text);
		mins.setCyclic(true);
		mins.setViewAdapter(minuteAdapter);

		// 设置当前时间
		Calendar c = Calendar.getInstance();
		int curHours = c.get(Calendar.HOUR_OF_DAY);
		int curMinutes = c.get(Calendar.MINUTE);

		// The wheels open at the current clock time, not at the stored window. At 14:05 they show
		// items 14 and 5.
		hours.setCurrentItem(curHours);
		mins.setCurrentItem(curMinutes);

		// add listeners 添加滚轮上去和下来监听
		addChangingListener(mins, "min");
		addChangingListener(hours, "hour");

		OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (!timeScrolled) {
					timeChanged = true;
				}
			}
		};
		hours.addChangingListener(wheelListener);
		mins.addChangingListener(wheelListener);

		// Tapping an item scrolls the wheel to it with animation instead of jumping.
		OnWheelClickedListener click = new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		hours.addClickingListener(click);
		mins.addClickingListener(click);

		OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel) {
				timeScrolled = false;
				timeChanged = true;
			}
		};

		hours.addScrollingListener(scrollListener);
		mins.addScrollingListener(scrollListener);

		// Cancel leaves the stored values unchanged.
		leftText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popu.dismiss();
			}
		});
		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isStart) {
					// getCurrentItem is the hour or minute itself because of the 0-based adapters.
					startHourNo = hours.getCurrentItem();
					startMinuteNo = mins.getCurrentItem();
					startTime.setText(getString(R.string.setting_time_text,
							startHourNo, startMinuteNo));
				} else {
					endHourNo = hours.getCurrentItem();
					endMinuteNo = mins.getCurrentItem();
					endTime.setText(getString(R.string.setting_time_text,
							endHourNo, endMinuteNo));
				}
				popu.dismiss();
			}
		});

		popu.setContentView(view);
		popu.setBackgroundDrawable(new BitmapDrawable());
		popu.setOutsideTouchable(false);

		// Anchored to the bottom menu layout, with x offset width / 2 and y offset height - 269 in
		// pixels.
		popu.showAtLocation(mLLAlarm, Gravity.CENTER_HORIZONTAL, width / 2,
				height - 269);
	}

	private boolean timeChanged = false;
	private boolean timeScrolled = false;

	/**
	 * Adds an empty changing listener to the wheel
	 * 
	 * @param wheel
	 *            the wheel
	 * @param label
	 *            the wheel label
	 */
	private void addChangingListener(final WheelView wheel, final String label) {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		});
	}

	/**
	 * The message-type row opens its own list screen; the start and end rows open the picker in
	 * the matching mode.
	 */
	@Override
	public void onClick(View view) {
		if (mSettingMsgTypeFl == view) {
			Intent intent = new Intent(this, AlarmMsgTypeListActivity.class);
			startActivity(intent);
		} else if (startLayout == view)
			showPicker(true);
		else if (endLayout == view)
			showPicker(false);
	}
	/**
	 * Id of the server configuration record, taken from the load response. It stays empty if no
	 * data arrived and is sent back by editConfigure.
	 */
	private String cfgId="";
	/**
	 * 获取配置信息
	 */
	private void getConfigure(){
		// A network state of 0 is handled as no connection: the loading dialog closes and nothing
		// is requested.
		if (NetUtil.getNetworkState(TujunApp.instance) == 0 ) {
			if(mDialog !=null){
				mDialog.dismiss();
			}
			toast(R.string.network_error);
		} else {
			// Requests the configuration for the logged-in user; the response handler runs later.
			String uid=GlobalParams.instance.user.id;
			Request.getConfigure(TujunApp.instance, uid,
					new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Configure>>() {

						@Override
						public void onSuccess(ATParams.BaseBean<ATParams.Configure> bean) {
							if(mDialog!=null){
								mDialog.dismiss();
							}
							// Code 0 with data copies every field into the existing mCfg, so later
							// toggles and saves start from the server values.
							if (bean.code == 0) {
								if (bean.data != null) {
									ATParams.Configure cfg=bean.data;
									mCfg.createat=cfg.createat;
									mCfg.dayall=cfg.dayall;
									mCfg.enableFlag=cfg.enableFlag;
									mCfg.endTime=cfg.endTime;
									mCfg.id=cfg.id;
									mCfg.message=cfg.message;
									mCfg.shock=cfg.shock;
									mCfg.sound=cfg.sound;
									mCfg.startTime=cfg.startTime;
									mCfg.userAccount=cfg.userAccount;
									mCfg.userId=cfg.userId;
									cfgId=cfg.id;
									// The server's time strings are shown as they are. The hour
									// and minute fields are not parsed from them, so a later save
									// sends the values from preferences or the picker.
									startTime.setText(cfg.startTime);
									endTime.setText(cfg.endTime);
									// A value of "1" is on; any other string is off. For example,
									// sound "0" gives isSound false.
									if(cfg.message.equals("1")){
										isReceiveNewMsg=true;
									}else{
										isReceiveNewMsg=false;
									}
									
									if(cfg.sound.equals("1")){
										isSound=true;
									}else{
										isSound=false;
									}
									
									if(cfg.shock.equals("1")){
										isViber=true;
									}else{
										isViber=false;
									}
									
									if(cfg.dayall.equals("1")){
										isRemindAllDay=true;
									}else{
										isRemindAllDay=false;
									}
									// Redraws from the server flags. These flags are not written
									// to preferences here.
									saveCheckboxState();
								}
							} else {
								toast(RetCode.getCodeMsg(getContext(),
										bean.code));
							}
						}

						@Override
						public void onFailure(int statusCode, String rsp,
								Throwable throwable) {
							if(mDialog!=null){
								mDialog.dismiss();
							}
							
							// On failure the dialog closes and the status is only logged, so the
							// screen keeps showing the local preferences.
							LogUtil.log("statusCode", "" + statusCode);
						}
					});
		}

	}
	/**
	 * 修改配置信息
	 */
	private void editConfigure(){
		if (NetUtil.getNetworkState(TujunApp.instance) == 0 ) {
			// mDialog was created by the complete handler right before this call.
			mDialog.dismiss();
			toast(R.string.network_error);
		} else {
			// Times are rebuilt from the hour/minute fields with the same format as the labels.
			// Spaces are removed below before sending.
			mCfg.startTime=getString(R.string.setting_time_text, startHourNo,
					startMinuteNo);
			mCfg.endTime=getString(R.string.setting_time_text, endHourNo,
					endMinuteNo);
			String userId=GlobalParams.instance.user.id;
			Request.editConfigure(TujunApp.instance, userId,cfgId, mCfg.message,
					mCfg.shock, mCfg.sound
					, mCfg.startTime.replaceAll(" ", ""),
					mCfg.endTime.replaceAll(" ", ""), mCfg.dayall,
					new ObjectHttpResponseHandler<ATParams.BaseBean<Integer>>() {

						@Override
						public void onSuccess(ATParams.BaseBean<Integer> bean) {
							mDialog.dismiss();
							if (bean.code == 0) {
								int data=bean.data;
								// Data 1 marks the save as applied. Only then are the new flags
								// taken from mCfg and persisted.
								if(data==1){
									toast(RetCode.getCodeMsg(getContext(),
											bean.code));
									startTime.setText(mCfg.startTime);
									endTime.setText(mCfg.endTime);
									// Same "1" check as in the load handler, applied to the values
									// the user just sent.
									if(mCfg.message.equals("1")){
										isReceiveNewMsg=true;
									}else{
										isReceiveNewMsg=false;
									}
									preferenceUtil.put("isReceiveMsg", isReceiveNewMsg);
									
									if(mCfg.sound.equals("1")){
										isSound=true;
									}else{
										isSound=false;
									}
									preferenceUtil.put("isSound", isSound);
									if(mCfg.shock.equals("1")){
										isViber=true;
									}else{
										isViber=false;
									}
									preferenceUtil.put("isViber", isViber);
									
									if(mCfg.dayall.equals("1")){
										isRemindAllDay=true;
									}else{
										isRemindAllDay=false;
									}
									preferenceUtil.put("isReceiveMsgAllDay", isRemindAllDay);
									saveCheckboxState();
								}else{
									toast(RetCode.getCodeMsg(getContext(),
											bean.code));
									// On other data the old flags are redrawn, so the boxes and
									// mCfg go back to the last saved state.
									saveCheckboxState();
								}
									
							} else {
								// On a non-zero code only a message is shown; the boxes keep the
								// unsaved toggles.
								toast(RetCode.getCodeMsg(getContext(),
										bean.code));
								
							}
						}

						@Override
						public void onFailure(int statusCode, String rsp,
								Throwable throwable) {
							mDialog.dismiss();
							LogUtil.log("statusCode", "" + statusCode);
							// On a transport failure the old flags are redrawn, undoing the
							// toggles.
							saveCheckboxState();
						}
					});
		}
	}
}
