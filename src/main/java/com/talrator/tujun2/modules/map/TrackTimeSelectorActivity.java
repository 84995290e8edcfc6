/*
 * Lets the user choose which day's track history to open, either from a preset list (today,
 * yesterday, the day before) or from a custom month/day wheel picker. initView seeds selectedTime
 * and the label with the current time. Tapping the custom container opens the wheels through
 * initAdapter. Confirming the picker rewrites selectedTime from the wheel texts, while cancelling
 * leaves it as it was. The title bar's right button sends selectedTime and isHourSelected to
 * TrackHistoryActivity, so whichever path ran last decides the day that is sent.
 */
package com.talrator.tujun2.modules.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.util.DateUtils;
import com.talrator.tujun2.view.TitleBarView;
import com.lidroid.xutils.view.annotation.ContentView;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

/**
 * The xUtils ContentView annotation names the layout whose views initView looks up by id.
 */
@ContentView(R.layout.map_track_time_selector)
public class TrackTimeSelectorActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TitleBarView mTitleBar = null;
	private TrackSelectDateAdapter mAdapter = null;
	private ListView listView = null;
	private View date_picker = null;
	private WheelView monthWheel;
	private WheelView dateWheel;
	private TrackWheelViewAdapter monthAdapter;
	private TrackWheelViewAdapter dateAdapter;
	/**
	 * Holds the zero-based Calendar.MONTH value (0 is January), which is used directly as the
	 * month wheel index even though that wheel shows values from 1.
	 */
	private int mCurMonth;
	/**
	 * Holds the one-based day of month, so its wheel index is mCurDay-1.
	 */
	private int mCurDay;

	private String currentDate;
	
	private FrameLayout            define_container;
	ImageView         define_container_img;                
	TextView          define_label;
	TextView          cancel;
	TextView          finish;
	/**
	 * The day sent as the "day" extra. It is set in initView, by a preset row click, or by
	 * confirming the wheels.
	 */
	private String selectedTime = null;
	/**
	 * Sent as the "isHour" extra and reset to false on every list row click.
	 */
	private boolean isHourSelected = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void buildData(){
	}

	/**
	 * Seeds selectedTime with the current time, so confirming without any choice opens today's
	 * track.
	 */
	private void initView(){
		mAdapter = new TrackSelectDateAdapter(this);
		define_container = (FrameLayout)findViewById(R.id.define_container);
		define_container_img =  (ImageView)findViewById(R.id.define_container_img);
		mTitleBar = (TitleBarView)findViewById(R.id.titlebar);
		date_picker = findViewById(R.id.date_picker);
		define_label = (TextView)findViewById(R.id.define_label);
		cancel = (TextView)findViewById(R.id.cancel);
		finish = (TextView)findViewById(R.id.finish);
		long nowMills = System.currentTimeMillis();
		currentDate = DateUtils.longToDateFormat2(nowMills);
		selectedTime = DateUtils.longToDateFormat1(nowMills);
		define_label.setText(currentDate);
		listView = (ListView)findViewById(R.id.optionlist);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);	
		define_container.setOnClickListener(this);
		cancel.setOnClickListener(this);
		finish.setOnClickListener(this);
		initTitleBar();
	}

	/**
	 * Runs on every opening of the custom picker and rebuilds both wheels from today's month and
	 * day.
	 */
	private void initAdapter(){
		monthWheel = (WheelView)findViewById(R.id.month);
		dateWheel = (WheelView)findViewById(R.id.date);
		Calendar now = Calendar.getInstance();
		mCurMonth = now.get(Calendar.MONTH);
		mCurDay = now.get(Calendar.DATE);
		selectedTime = DateUtils.longToDateFormat1(System.currentTimeMillis());
		OnWheelChangedListener changedListener = 
				new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(monthWheel, dateWheel);
			}
		};
		monthAdapter = new TrackWheelViewAdapter(this,1,12,5);
		monthAdapter.setItemResource(R.layout.wheel_hour_layout);
		monthAdapter.setItemTextResource(R.id.hour_text);
		monthAdapter.setTypeText(getString(R.string.month));
		monthWheel.setViewAdapter(monthAdapter);
		// The current month is set before the change listener is attached, so this call does not
		// trigger updateDays.
		monthWheel.setCurrentItem(mCurMonth);
		monthWheel.addChangingListener(changedListener);
		monthWheel.setCyclic(true);
		// The first updateDays installs a date adapter sized to the month. The day index is then
		// set, and the second call clamps it to that month's length.
		updateDays(monthWheel, dateWheel);
		dateWheel.setCurrentItem(mCurDay-1);		
		updateDays(monthWheel, dateWheel);
		dateWheel.setCyclic(true);
		dateWheel.addChangingListener(changedListener);
		monthWheel.setViewAdapter(monthAdapter);
		// start from the first day so changing the month never rolls into the next one
		now.set(Calendar.DAY_OF_MONTH, 1);
		// For example, month index 1 (February) gives 28 or 29 days depending on the current year.
		now.set(Calendar.MONTH, monthWheel.getCurrentItem());
		int maxDays = now.getActualMaximum(Calendar.DAY_OF_MONTH);
		// This adapter replaces the one updateDays installed, with the same 1..maxDays range.
		dateAdapter = new TrackWheelViewAdapter(this,1, maxDays,(mCurDay-1));
		dateAdapter.setItemResource(R.layout.wheel_minute_layout);
		dateAdapter.setItemTextResource(R.id.min_text);
		dateAdapter.setTypeText(getString(R.string.date));
		dateWheel.setViewAdapter(dateAdapter);
	}
	/**
	 * Called whenever either wheel changes. It resizes the day wheel to the chosen month of the
	 * current year and keeps the day index clamped. For example, a day of 31 (index 30) switched
	 * to April gives maxDays 30, curDay min(30, 31) = 30, and index 29.
	 */
	private void updateDays(WheelView monthWheel, WheelView dateWheel) {
		Calendar calendar = Calendar.getInstance();
		// Today's date is used only as the adapter's stored current value, not as the wheel
		// position.
		int today = calendar.get(Calendar.DATE);
		// start from the first day so changing the month never rolls into the next one
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		dateAdapter = new TrackWheelViewAdapter(this,1, maxDays,(today-1));
		dateAdapter.setItemResource(R.layout.wheel_minute_layout);
		dateAdapter.setItemTextResource(R.id.min_text);
		//设置date文本后面的单位
		dateAdapter.setTypeText(getString(R.string.date));
		dateWheel.setViewAdapter(dateAdapter);
		int curDay = Math.min(maxDays, dateWheel.getCurrentItem() + 1);
		dateWheel.setCurrentItem(curDay-1, true);
	}

	private void initTitleBar(){
		mTitleBar.setLeftText(R.string.cancel);
		mTitleBar.setRightText(R.string.determine);
		mTitleBar.setTitleText(R.string.please_select_time);
		mTitleBar.setLeftTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Starts TrackHistoryActivity without finishing this one, so going back returns here with
		// the selection kept.
		mTitleBar.setRightTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TrackTimeSelectorActivity.this,TrackHistoryActivity.class);
				intent.putExtra("day", selectedTime);
				intent.putExtra("isHour", isHourSelected);
				startActivity(intent);
			}
		});
	}
	@Override
	public void onClick(View v) {

		// Opens the picker and clears the list selection. The container is disabled so a second
		// tap cannot rebuild the wheels while they are open.
		if(define_container == v){// define select
			define_label.setVisibility(View.GONE);
			date_picker.setVisibility(View.VISIBLE);
			define_container_img.setVisibility(View.GONE);
			finish.setVisibility(View.VISIBLE);
			cancel.setVisibility(View.VISIBLE);
			mAdapter.cancelList();
			initAdapter();
			define_container.setEnabled(false);
		}else if(finish == v){
			define_container.setEnabled(true);
			date_picker.setVisibility(View.GONE);	
			finish.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			// getItemText returns the number followed by the unit text, and the helpers below
			// strip that suffix.
			String date = dateAdapter.getItemText(dateWheel.getCurrentItem()).toString();
			String month = monthAdapter.getItemText(monthWheel.getCurrentItem()).toString();
			String textLabel = getShowText(month, date);
			selectedTime = getSelectTime(month,date);
			define_label.setText(textLabel);
			define_label.setVisibility(View.VISIBLE);	
			define_container_img.setVisibility(View.VISIBLE);
		}else if(cancel == v){
			define_container.setEnabled(true);
			date_picker.setVisibility(View.GONE);	
			finish.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			define_label.setVisibility(View.VISIBLE);				
		}
		
	}
	/**
	 * Drops the last character of each text as the unit and uses a two-digit year. For example,
	 * month "3"+unit and date "7"+unit give "YY/3/7".
	 */
	private String getShowText(String month,String date){
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String mm = month.substring(0, month.length()-1);
		String dd = date.substring(0, date.length()-1);
		return year%100+"/"+mm+"/"+dd;
	}
	/**
	 * Strips the one-character unit, zero-pads month and day, and uses the full year. For example,
	 * "3" and "7" become year-"03"-"07".
	 */
	private String getSelectTime(String month,String date){
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String mm = month.substring(0, month.length()-1);
		String dd = date.substring(0, date.length()-1);
		if(dd.length() < 2){
			dd = "0" + dd;
		}
		if(mm.length() < 2){
			mm = "0" + mm;
		}
		return year+"-"+mm+"-"+dd;
	}
	/**
	 * Rows 0 to 2 pick today, yesterday or the day before. Any other row updates only the list
	 * status and keeps the previous selectedTime.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mAdapter.setItemStatus(position);
		date_picker.setVisibility(View.GONE);
		define_container_img.setVisibility(View.GONE);
		finish.setVisibility(View.GONE);
		cancel.setVisibility(View.GONE);
		define_label.setVisibility(View.VISIBLE);
		long todayMills = System.currentTimeMillis();
		isHourSelected = false;
		if(position == 0){// today
			selectedTime = DateUtils.longToDateFormat1(todayMills);
		}else if(position == 1){// yesterday
			// 86400000 ms is 24 hours, which moves back one day.
			long yestMills = todayMills - 86400000;
			selectedTime = DateUtils.longToDateFormat1(yestMills);
		}else if(position == 2){// the day before yestoday
			// 172800000 ms is 48 hours, which moves back two days.
			long beforeYestMills = todayMills - 172800000;
			selectedTime = DateUtils.longToDateFormat1(beforeYestMills);
		}
	
	}
}
