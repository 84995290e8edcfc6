/*
 * Shows a vehicle's trip segments in a pull-down list, either page by page from the newest or for
 * one chosen day, and opens a tapped segment on the map screen. The vehicle key read in initView
 * is sent with each request; both request paths fill the same BaseListAdapter, which calls back
 * into getView for rows and nextPage for more data. The title bar's right button builds the year,
 * month and day wheels and slides in the picker panel. Confirming the picker builds a date string,
 * fetches that day's segments and fills the distance, time, fuel and speed summary. The picker
 * panel is hidden only when its exit animation ends, so initAnimation must run before either
 * animation is started.
 */
package com.talrator.tujun2.modules.map;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.base.BaseListAdapter;
import com.talrator.tujun2.entitys.ATParams.BaseBean;
import com.talrator.tujun2.entitys.ATParams.Car;
import com.talrator.tujun2.entitys.ATParams.Segment;
import com.talrator.tujun2.entitys.ATParams.Segments;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.DateUtils;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.view.PullDownListView;
import com.talrator.tujun2.view.TitleBarView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

@ContentView(R.layout.map_track_history)
public class TrackHistoryActivity extends BaseActivity implements OnItemClickListener, BaseListAdapter.IBaseListAdapter<Segment>, PullDownListView.OnRefreshListener {

    /**
     * Built in initView, but rows are filled through mNearestAdapter instead.
     */
    private TrackHistoryListAdapter mAdapter = null;

    private TitleBarView mTitleBar = null;

    private TextView car_no = null;
    private TextView distance = null;
    private TextView spend = null;
    private TextView oil_use = null;
    private TextView speed = null;
    private TextView none_msg = null;
    /**
     * Never set to true here, so confirming the picker always runs the by-day query.
     */
    private boolean isHour = false;

    /**
     * Read from the launching intent under the key "mCar".
     */
    private Car mCar = null;
    /**
     * Sent as the vehicle key with both requests, and shown as the label when no plate number is
     * known.
     */
    private String car_IMEI;
    /**
     * The default car's plate number, or an empty string when there is no default car or plate.
     */
    private String car_NUM;
    /**
     * Holds the segments from the latest answer: one page, or one day's trips.
     */
    private List<Segment> mSegments;
    private String currentDate;
    View data_layout;
    private String selectedTime = null;
    /**
     * The selected date as built by getSelectTime; it is sent as both the start and the end of the
     * by-day query.
     */
    private String day;
    private int pageSize = 10; // 一页显示多少条
    private int currentPage = 1; // 当前页码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCar = (Car) getIntent().getSerializableExtra("mCar");
        initView();
        initAnimation();
    }

    private void initView() {

        // Look up the plate first, then the stored key for the current user's account.
        mAdapter = new TrackHistoryListAdapter(this);
        if (GlobalParams.instance.getDefCar() != null && GlobalParams.instance.getDefCar().plateNum != null) {
            car_NUM = GlobalParams.instance.getDefCar().plateNum;
        } else {
            car_NUM = "";
        }

        car_IMEI = SharedPref.instance.getCurUserDefCar(SharedPref.instance.getUserAccount());

        mTitleBar = (TitleBarView) findViewById(R.id.titlebar);

        data_layout = findViewById(R.id.data_layout);
        car_no = (TextView) findViewById(R.id.car_no);
        distance = (TextView) findViewById(R.id.distance);
        spend = (TextView) findViewById(R.id.spend);
        oil_use = (TextView) findViewById(R.id.oil_use);
        speed = (TextView) findViewById(R.id.speed);
        none_msg = (TextView) findViewById(R.id.none_msg);

        initTitleBar();

        // The shared adapter pages by pageSize, inflates track_history_item for rows and
        // list_loading for the loading row, and calls back into this activity for getView and
        // nextPage.
        mNearestAdapter = new BaseListAdapter<Segment>(this, this, pageSize, R.layout.track_history_item,
                                                       R.layout.list_loading);
        listview.setAdapter(mNearestAdapter);
        // The column header is shown only once a by-day query returns trips.
        llTrackHistoryHeader.setVisibility(View.GONE);
        getNearestDayList();
        listview.setOnItemClickListener(this);
        listview.setOnRefreshListener(this);
    }

    /**
     * 分页获取车辆运行数据
     */
    private void getNearestDayList () {
        // Page number and size go over as strings; the callbacks close the progress dialog and end
        // the pull-to-refresh spinner whichever way the call ends.
        Request.segmentPage(this, car_IMEI, (currentPage + ""), (pageSize + ""), new ObjectHttpResponseHandler<BaseBean<Segments>>() {

            @Override
            public void onSuccess(BaseBean<Segments> segmentsBaseBean) {
                closeProgressDialog();
                listview.onRefreshComplete();
                none_msg.setVisibility(View.GONE);
                data_layout.setVisibility(View.VISIBLE);
                mSegments = segmentsBaseBean.data.segment;
                // Page 1 replaces the list and sets the car label and empty message, while any
                // later page is appended to the rows already loaded.
                if (currentPage == 1) {
                    if (car_NUM != null && car_NUM.length() > 0) {
                        car_no.setText(car_NUM);
                    } else {
                        car_no.setText(car_IMEI);
                    }
                    try {
                        // A failure while replacing the data is only printed, so the list keeps
                        // its earlier rows.
                        mNearestAdapter.setInitData(mSegments);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (mNearestAdapter.isEmpty()) {
                        none_msg.setVisibility(View.VISIBLE);
                    } else {
                        none_msg.setVisibility(View.GONE);
                    }
                } else {
                    mNearestAdapter.addData(mSegments);
                }

            }
            @Override
            public void onFailure(int statusCode, String rsp, Throwable throwable) {
                closeProgressDialog();
                listview.onRefreshComplete();
                data_layout.setVisibility(View.VISIBLE);
                // Rows already shown stay, without the no-data message.
                none_msg.setVisibility(mNearestAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private BaseListAdapter<Segment> mNearestAdapter = null;

    /**
     * 获取按天查询的数据
     */
    private void getByDayList() {

        // The same date goes in as the start and the end, so the query covers the one selected
        // day.
        Request.segmentByTime(this, car_IMEI, day, day,
                              new ObjectHttpResponseHandler<BaseBean<Segments>>() {

                                  @Override
                                  public void onSuccess(BaseBean<Segments> bean) {
                                      closeProgressDialog();
                                      // A null data block or an empty trip list is treated as no
                                      // data: the message shows and the summary block hides.
                                      if (bean.data != null && !bean.data.segment.isEmpty()) {
                                          none_msg.setVisibility(View.GONE);
                                          data_layout.setVisibility(View.VISIBLE);

                                          llTrackHistoryHeader.setVisibility(View.VISIBLE);
                                          mSegments = bean.data.segment;
                                          try {
                                              mNearestAdapter.setInitData(mSegments);
                                          } catch (Exception e) {
                                              e.printStackTrace();
                                          }
                                          // The time value is divided by 1000 before the hour,
                                          // minute and second split; updateTextView treats what it
                                          // receives as seconds.
                                          updateTextView(bean.data.distance,
                                                         bean.data.avgSpeed,
                                                         bean.data.avgFuel,
                                                         bean.data.time / 1000);
                                      } else {
                                          none_msg.setVisibility(View.VISIBLE);
                                          data_layout.setVisibility(View.GONE);
                                      }
                                  }

                                  @Override
                                  public void onFailure(int statusCode, String rsp, Throwable throwable) {
                                      closeProgressDialog();
                                      none_msg.setVisibility(View.VISIBLE);
                                      // As with no trips, the data block hides; a later answer
                                      // shows it again.
                                      data_layout.setVisibility(View.GONE);
                                  }
                              });
    }

    /**
     * Distance is divided by 1000 before formatting, while speed and fuel are formatted as given.
     */
    private void updateTextView(double dist, double aver_speed, double aver_oil, long runTime) {
        String distStr = getString(R.string.distance_text, dist / 1000);
        String speedStr = getString(R.string.aver_speed_text, aver_speed);
        String oilStr = getString(R.string.aver_oil_text, aver_oil);
        // The seconds are split into hours, minutes and seconds; for example, 3725 gives 1 h, 2
        // min and 5 s.
        int runtime = new Long(runTime).intValue();
        int hour = runtime / 3600;
        int minute = runtime % 3600 / 60;
        int second = runtime % 60;
        String runTimeStr = getString(R.string.run_time_text, hour, minute, second);

        distance.setText(distStr);
        spend.setText(runTimeStr);

        oil_use.setText(oilStr);
        speed.setText(speedStr);
    }

    private void initTitleBar() {
        mTitleBar.setRightText(R.string.time);
        mTitleBar.setLeftText(R.string.back);
        mTitleBar.setTitleText(getString(R.string.truck_car_record_list));
        mTitleBar.setLeftTextClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                TrackHistoryActivity.this.finish();
            }

        });

        // The wheels are rebuilt each time the picker opens, so they start on today's date.
        mTitleBar.setRightTextClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The wheels must be set up before the panel slides in.
                initWheelViewAdapter();
                showDialogAnimation();
            }

        });
    }

    @ViewInject(R.id.year) private WheelView yearWheel;
    @ViewInject(R.id.month) private WheelView monthWheel;
    @ViewInject(R.id.date) private WheelView dateWheel;
    @ViewInject(R.id.list) private PullDownListView listview;
    private int mCurYear, mCurMonth, mCurDay;
    private TrackWheelViewAdapter yearAdapter, monthAdapter, dateAdapter;
    @ViewInject(R.id.ll_track_history_header) private LinearLayout llTrackHistoryHeader;

    /**
     * Puts all three wheels on today's date: the year index is year minus 2010, and the month
     * index is Calendar's zero-based month, which lines up with wheel items that start at 1.
     */
    public void initWheelViewAdapter() {
        int minDate = 1;

        Calendar calendar = Calendar.getInstance();
        mCurYear = calendar.get(Calendar.YEAR);
        log("AAyear", "" + mCurYear);
        mCurMonth = calendar.get(Calendar.MONTH);
        log("AAmonth", "" + mCurMonth);
        mCurDay = calendar.get(Calendar.DAY_OF_MONTH);
        log("AAday", "" + mCurDay);

        selectedTime = DateUtils.longToDateFormat1(System.currentTimeMillis());

        // One listener is shared by all three wheels; each change rebuilds the day wheel for the
        // selected month and year.
        OnWheelChangedListener listener = new OnWheelChangedListener() {

            /**
             * 时间滚轮的监听
             */
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updateDays(yearWheel, monthWheel, dateWheel);

            }

        };

        // yearWheel
        int minYear = 2010;
        int maxYear = 2050;
        yearAdapter = new TrackWheelViewAdapter(TrackHistoryActivity.this, minYear, maxYear, 2015);
        yearAdapter.setItemResource(R.layout.wheel_year_layout);
        yearAdapter.setItemTextResource(R.id.year_text);
        yearAdapter.setTypeText("");
        yearWheel.setViewAdapter(yearAdapter);
        // Must agree with the 2010 offset used in updateDays.
        yearWheel.setCurrentItem(mCurYear - minYear);
        yearWheel.addChangingListener(listener);
        yearWheel.setCyclic(true);
        // monthWheel
        monthAdapter = new TrackWheelViewAdapter(TrackHistoryActivity.this,
                                                 minDate,
                                                 12,
                                                 5);
        monthAdapter.setItemResource(R.layout.wheel_hour_layout);
        monthAdapter.setItemTextResource(R.id.hour_text);
        monthAdapter.setTypeText("");
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(mCurMonth);
        monthWheel.addChangingListener(listener);
        monthWheel.setCyclic(true);
        // dateWheel
        updateDays(yearWheel, monthWheel, dateWheel);
        // Day items start at 1, so the index is the day of the month minus 1.
        dateWheel.setCurrentItem(mCurDay - 1);
        dateWheel.setCyclic(true);
        dateWheel.addChangingListener(listener);
        // Builds the day adapter again from this year and the wheel's month, replacing the one
        // updateDays installed.
        calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dateAdapter = new TrackWheelViewAdapter(TrackHistoryActivity.this,
                                                minDate,
                                                maxDays,
                                                calendar.get(Calendar.DATE) - 1);
        dateAdapter.setItemResource(R.layout.wheel_minute_layout);
        dateAdapter.setItemTextResource(R.id.min_text);
        dateAdapter.setTypeText("");
        dateWheel.setViewAdapter(dateAdapter);

    }

    /**
     * Updates days wheel. Sets max days according to selected month and year
     */
    private void updateDays(WheelView year, WheelView month, WheelView day) {
        // The year comes from the wheel index plus 2010 and the month from the zero-based wheel
        // index; the day count comes from the month's actual maximum.
        Calendar calendar = Calendar.getInstance();
        // From the 1st, so that today's day (say the 31st) cannot roll a shorter month into the next.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // the year wheel's first item is 2010
        calendar.set(Calendar.YEAR, year.getCurrentItem() + 2010);
        calendar.set(Calendar.MONTH, month.getCurrentItem());


        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        dateAdapter = new TrackWheelViewAdapter(TrackHistoryActivity.this,
                                                1,
                                                maxDays,
                                                calendar.get(Calendar.DATE) - 1);
        dateAdapter.setItemResource(R.layout.wheel_minute_layout);
        dateAdapter.setItemTextResource(R.id.min_text);
        dateAdapter.setTypeText("");
        day.setViewAdapter(dateAdapter);
        // Keeps the chosen day inside the new month. For example, index 30 (the 31st) moved to a
        // 28-day month gives min(28, 31) = 28, which is index 27.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
    }

    @ViewInject(R.id.ll_time_dialog) LinearLayout mTimeDialog;
    Animation animationIn, animationOut;

    /**
     * 显示选择时间的动画
     */
    public void showDialogAnimation() {
        mTimeDialog.setVisibility(View.VISIBLE);
        mTimeDialog.getChildAt(1).startAnimation(animationIn);
    }

    /**
     * Both animations are loaded once; when the exit animation ends, the listener hides the whole
     * panel.
     */
    public void initAnimation() {
        animationIn = AnimationUtils.loadAnimation(this, R.anim.in);
        animationOut = AnimationUtils.loadAnimation(this, R.anim.out);
        animationOut.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTimeDialog.setVisibility(View.GONE);
            }
        });
    }

    /**
     * While the picker panel is open, Back closes it and the activity stays; otherwise the key
     * goes to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK && mTimeDialog.getVisibility() == View.VISIBLE) {
            closeTimeDialogAnimation();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    /**
     * Tapping the panel's own background closes it just as Cancel does.
     */
    @OnClick({R.id.cancel, R.id.finish, R.id.ll_time_dialog})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_time_dialog:
                closeTimeDialogAnimation();
                break;
            case R.id.cancel:
                closeTimeDialogAnimation();
                break;
            // Reads each wheel's shown text rather than its index, so the date uses the labels the
            // user sees.
            case R.id.finish:
                String year = yearAdapter.getItemText(yearWheel.getCurrentItem()).toString();
                String date = dateAdapter.getItemText(dateWheel.getCurrentItem()).toString();
                String month = monthAdapter.getItemText(monthWheel.getCurrentItem())
                                         .toString();
                selectedTime = getSelectTime(year, month, date);
                day = selectedTime;
                if (car_NUM != null && car_NUM.length() > 0) {
                    car_no.setText(car_NUM);
                } else {
                    car_no.setText(car_IMEI);
                }
                // The progress dialog is opened before the query; both callbacks of getByDayList
                // close it.
                showProgressDialog(getString(R.string.loading_data));
                if (!isHour) {
                    getByDayList();
                }
                closeTimeDialogAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Pads month and day to two digits; for example, year, "3" and "7" give year + "-03-07".
     */
    private String getSelectTime(String year, String month, String date) {
        String paddedDate;
        if (date.length() < 2) {
            paddedDate = "0" + date;
        } else {
            paddedDate = date;
        }

        return year + "-" + (month.length() < 2 ? ("0" + month) : month) + "-" + paddedDate;
    }

    /**
     * Only starts the slide-out animation; the panel stays visible until the animation's end
     * callback hides it.
     */
    public void closeTimeDialogAnimation() {
        mTimeDialog.getChildAt(1).startAnimation(animationOut);
    }

    /**
     * Opens the map screen with the title bundle and the tapped Segment under the key "Segment".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = putTitle(getString(R.string.truck_car_record_list));
        bundle.putSerializable("Segment", (Segment) parent.getItemAtPosition(position));
        startActivity(TrackMapActivity.class, bundle);
    }

    /**
     * The list adapter's start value is used directly as the page number before the next page is
     * fetched.
     */
    @Override
    public void nextPage(int start, int size) {
        currentPage = start;
        getNearestDayList();
    }

    /**
     * Rows are drawn from mNearestAdapter's data; the holder is made once per row view and kept in
     * the view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent, Segment value) {


        Viewholder tagHolder = (Viewholder) convertView.getTag();
        Viewholder viewHolder;
        if (tagHolder == null) {
            viewHolder = new Viewholder();
            viewHolder.start_text_time = (TextView) convertView.findViewById(R.id.start_text_time);
            viewHolder.start_address = (TextView) convertView.findViewById(R.id.start_address);
            viewHolder.end_text_time = (TextView) convertView.findViewById(R.id.end_text_time);
            viewHolder.end_address = (TextView) convertView.findViewById(R.id.end_address);
            viewHolder.distance_text = (TextView) convertView.findViewById(R.id.distance_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (Viewholder) convertView.getTag();
        }

        Segment model = (Segment) mNearestAdapter.getItem(position);

        String stTime = DateUtils.strToHourAndMinStr1(model.startTime);
        viewHolder.start_text_time.setText(getString(R.string.item_start_time_text, stTime));
        viewHolder.start_address.setText(model.startAddr);

        String endTime = DateUtils.strToHourAndMinStr1(model.endTime);
        viewHolder.end_text_time.setText(getString(R.string.item_end_time_text, endTime));
        viewHolder.end_address.setText(model.endAddr);

        // The distance is divided by 1000.0 and formatted as a float.
        Float dis = (float) ((model.distance) / 1000.0);
        String result = getString(R.string.item_distance_text, dis);
        viewHolder.distance_text.setText(result);

        return convertView;
    }

    /**
     * Pull-to-refresh goes back to page 1 in both this activity and the adapter, so the answer
     * replaces the list instead of adding to it.
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        mNearestAdapter.setStartPosition(currentPage);
        getNearestDayList();
    }

    static class Viewholder {
        TextView start_text_time;
        TextView start_address;
        TextView end_text_time;
        TextView end_address;
        TextView distance_text;
    }
}
