/*
 * Replays a recorded drive on a Baidu map. The track list and segment summary arrive in the
 * launching Intent. getTrack checks that there are at least two tracks, then setData builds the
 * playback points on a worker thread. Handler message 1 draws the route and markers, then checks
 * the play box, which starts the repeating step message 0. Each step moves the seek bar forward,
 * and the bar's change listener moves the car marker, refreshes the hint text and stops at the
 * last point.
 */
package com.talrator.tujun2.modules.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.util.AppUtil;
import com.talrator.tujun2.util.MoveSpeed;
import com.talrator.tujun2.view.HintDialog;
import com.talrator.tujun2.view.TitleBarView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 行迹回放
 */
@ContentView(R.layout.map_play_back)
public class PlaybackMapActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.titlebar)
	private TitleBarView titleBar;

	@ViewInject(R.id.bmapView)
	private MapView mMapView;

	@ViewInject(R.id.changeMapType)
	private Button mChangeMapType;// 地图模式

	@ViewInject(R.id.playback_sb)
	private SeekBar mTrackBar;// 状态条

	@ViewInject(R.id.progress_tv)
	private TextView mProgressTv;// 当前进度

	@ViewInject(R.id.sum_tv)
	private TextView mSumTv;// 总数

	@ViewInject(R.id.track_hint)
	private TextView mTrackHint;// 数据列表

	@ViewInject(R.id.play)
	private CheckBox mPlayCb;

	@ViewInject(R.id.play_speed)
	private ImageButton mPlaySpeed;

	/**
	 * Recorded fixes from the Intent extra "Tracks", in playback order; the listener also reads
	 * mSegment's distance (metres, divided by 1000 for display) and run time.
	 */
	List<ATParams.Track> mTracks;

	ATParams.Segment mSegment;

	private BaiduMap mBaiduMap;

	int trackColor;

	private Marker mMarkerCar;
	private Marker mMarkerStart;
	private Marker mMarkerEnd;

	/**
	 * Seek bar progress p shows points[p - 1], so progress runs from MIN to MAX and MAX equals
	 * points.size() once setData finishes.
	 */
	private final int MIN = 1;
	private int MAX = 0;
	private boolean isplay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The window keeps the screen on for the whole replay, so the screen does not turn off
		// while playback runs on its own.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mTracks = (List<ATParams.Track>) intent.getSerializableExtra("Tracks");
		mSegment = (ATParams.Segment) intent.getSerializableExtra("Segment");

		mBaiduMap = mMapView.getMap();
		TujunApp.location(mBaiduMap);
		getTrack();
		initView();
		// setData hands its end to the main thread, which runs it after onCreate, so the views
		// that initView sets up are ready by then.
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	public void setData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread. It fills points, mTrackPoints and pointsLine, and ends
				// on the main thread by setting MAX and starting the draw message.
				// getTrack only calls this when there are at least two tracks.
				int length = mTracks.size();
				// For each neighbouring pair, the first fix and its interpolated points go into
				// points, and only the fix goes into pointsLine. For example, three tracks whose
				// two gaps yield 2 and 1 extra points give points 6 entries and pointsLine 3.
				for (int i = 0; i < length - 1; i++) {
					if (isFinishing()) {
						return;
					}
					ATParams.Track vTrack = mTracks.get(i);
					ATParams.Track vTrack2 = mTracks.get(i + 1);
					MoveSpeed.FYPoint start = new MoveSpeed.FYPoint(vTrack.lng, vTrack.lat);
					MoveSpeed.FYPoint end = new MoveSpeed.FYPoint(vTrack2.lng, vTrack2.lat);

					LatLng vLatLng = new LatLng(vTrack.lat, vTrack.lng);
					points.add(AppUtil.gpsToBaidu(vLatLng));
					mTrackPoints.add(vTrack);

					pointsLine.add(AppUtil.gpsToBaidu(vLatLng));

					// 在两个轨迹点之间插入中间点，使回放平滑
					MoveSpeed.FYPoint[] result = MoveSpeed.calcContinuityPoint(start, end,
							5.0f, (float) MoveSpeed.getDistance(vTrack.lat, vTrack.lng,
									vTrack2.lat, vTrack2.lng));
					for (MoveSpeed.FYPoint f : result) {
						vLatLng = new LatLng(f.y, f.x);
						points.add(AppUtil.gpsToBaidu(vLatLng));
						// Interpolated points reuse the track they start from, so mTrackPoints
						// stays index-aligned with points.
						mTrackPoints.add(vTrack);
					}
				}
				// The last fix has no following pair, so it is added here on its own to close both
				// lists.
				ATParams.Track vTrack = mTracks.get(mTracks.size() - 1);
				LatLng vLatLng = new LatLng(vTrack.lat, vTrack.lng);
				points.add(AppUtil.gpsToBaidu(vLatLng));

				mTrackPoints.add(vTrack);
				pointsLine.add(AppUtil.gpsToBaidu(vLatLng));

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// MAX is set on the main thread, together with the message that reads it.
						MAX = points.size();
						if (points.size() < 2) {
							toast(getString(R.string.check_more_than_two_point));
						} else {
							mTrackBar.setProgress(MIN);
							mHandler.sendEmptyMessageDelayed(1, 1000);
						}
					}
				});
			}

		}).start();

	}

	/**
	 * points holds the Baidu-converted positions the car steps through, interpolated ones
	 * included; pointsLine holds only the recorded fixes and is what the drawn polyline uses.
	 */
	List<LatLng> points = new ArrayList<>();
	List<LatLng> pointsLine = new ArrayList<>();
	Polyline mLineOverlay;

	public List<LatLng> getProList(int progress) {
		List<LatLng> result = new ArrayList<>();
		for (int i = 0; i < progress; i++) {
			result.add(points.get(i));
		}
		return result;
	}

	/**
	 * Milliseconds between playback steps (message 0).
	 */
	int delayed = 80;
	int plus = -2;

	List<ATParams.Track> mTrackPoints = new ArrayList<>();

	private void initView() {
		titleBarModel.setTitleText(R.string.truck_record_play_start);
		titleBarModel.setLeftText(R.string.back);
		titleBarModel.setLeftTextClickListener(this);
		trackColor = activity.getResources().getColor(R.color.track);
		mTrackBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar,
					final int progress_f, boolean arg2) {
				if (isFinishing()) {
					return;
				}
				// Progress 0 is the only value below MIN, and it is reset without touching the
				// map.
				if (progress_f < MIN) {
					seekBar.setProgress(0);
				} else {
					if (progress_f == MAX) {
						mHandler.removeMessages(0);
						mPlayCb.setChecked(false);
					}

					ATParams.Track vTrack = mTrackPoints.get(progress_f - 1);
					// The first and last steps show a speed of 0 in the hint; the track object is
					// shared by the steps of its segment, so it keeps its own speed.
					double vSpeed = vTrack.gpsSpeed;
					if (progress_f == 1 || progress_f == MAX) {
						vSpeed = 0;
					}
					mTrackHint.setText(getString(R.string.track_playback_hint,
							vTrack.gpsTime,
							AppUtil.getDirection(vTrack.direction),
							AppUtil.decimals2(mSegment.distance / 1000.0),
							AppUtil.secToTime(mSegment.runTimeSecond),
							AppUtil.decimals2((vSpeed))));
					// update moves the car to the point for this progress, and the track's
					// direction sets its rotation.
					update(points.get(progress_f - 1), vTrack.direction);
					mProgressTv.setText(progress_f + "");
					mSumTv.setText("/" + MAX);

					// Reaching MAX shows the finish dialog. Message 0 was already removed above
					// and the play box unchecked, so playback halts.
					if (progress_f == MAX) {

						HintDialog vDialog = new HintDialog(PlaybackMapActivity.this)
								.createDialog();

						vDialog.setTitle(R.string.truck_record_play_finish);
						vDialog.setMsg(getString(R.string.track_dialog_hint,
								AppUtil.decimals2(mSegment.distance / 1000.0),
								AppUtil.secToTime(mSegment.runTimeSecond)));
						vDialog.show();
					}

				}
			}
		});
		// Play stays disabled until message 1 has built and drawn the route.
		mPlayCb.setEnabled(false);
		mPlayCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				PlaybackMapActivity.this.isplay = isChecked;
				if (isChecked) {

					// Starting from either end recentres the camera on the first point at two
					// levels below the map's maximum zoom.
					if (mTrackBar.getProgress() == MIN
							|| mTrackBar.getProgress() == MAX) {
						LatLng pStartLatLng = points.get(0);
						MapStatusUpdate mCameraUpdate = MapStatusUpdateFactory
								.newLatLngZoom(pStartLatLng,
										mBaiduMap.getMaxZoomLevel() - 2f);
						mBaiduMap.animateMapStatus(mCameraUpdate);
					}

					// Pressing play after a finished replay rewinds it to the first point.
					if (mTrackBar.getProgress() == MAX) {
						mTrackBar.setProgress(MIN);
					}
					sendMessageDelayed(mHandler, 0, 500);
				} else {
					mHandler.removeMessages(0);
				}
			}
		});
	}

	@Override
	@OnClick({ R.id.tv_left, R.id.changeMapType, R.id.play_speed })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_left:
			doFinish();
			break;
		case R.id.play_speed:
			// Each press cycles the multiplier 1 → 2 → 3 → 1 and swaps the icon to match; the step
			// size in message 0 grows with it.
			switch (speed) {
			case 1:
				speed = 2;
				mPlaySpeed.setImageResource(R.drawable.zhong);
				break;
			case 2:
				speed = 3;
				mPlaySpeed.setImageResource(R.drawable.kuai);
				break;
			case 3:
				speed = 1;
				mPlaySpeed.setImageResource(R.drawable.man);
				break;
			default:
				break;
			}
			break;
		case R.id.changeMapType:
			TujunApp.instance.changeMapType(mBaiduMap, mChangeMapType);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onDestroy() {
		// Pending step messages are dropped first, so a step cannot run against a destroyed map
		// view.
		mHandler.removeMessages(0);
		super.onDestroy();
		mMapView.onDestroy();
	}



	/**
	 * 0 means not yet captured. The first step records the current zoom, and later zoom-outs are
	 * measured against it.
	 */
	float initZoom;
	int speed = 1;
	/**
	 * Created as a field of the activity, so it handles messages on the main thread, where
	 * touching the views and the map is allowed.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (isplay) {
					if (initZoom == 0) {
						initZoom = mBaiduMap.getMapStatus().zoom;
					}
					int plus_t = 1;
					if (!isFinishing()) {
						// 地图缩小得越多、速度越快，每次前进的点数越多
						int s = (int) (initZoom - mBaiduMap.getMapStatus().zoom)
								+ speed;
						int r = s > 1 ? s * s : plus_t;
						// SeekBar clamps progress at MAX, so an oversized jump lands exactly on
						// the last point and triggers the finish handling.
						mTrackBar.setProgress(mTrackBar.getProgress() + r);
						sendEmptyMessageDelayed(0, delayed);
					}
				}
				break;
			// Sent once by setData, about one second after the points are ready. It also closes
			// the progress dialog that getTrack opened.
			case 1:
				if (!isFinishing()) {

					closeProgressDialog();
					mPlayCb.setEnabled(true);
					mTrackBar.setMax(MAX);
					
					PolylineOptions ooPolyline = new PolylineOptions().width(8)
							.color(trackColor).points(pointsLine);
					// Any earlier route line is removed before the new one is drawn, so only one
					// polyline is shown.
					if(mLineOverlay!=null){
						mLineOverlay.remove();
					}
					mLineOverlay = (Polyline) mBaiduMap.addOverlay(ooPolyline);

					if(mBaiduMap.getProjection()!=null){
						setCenter(points);
					}
					
					MarkerOptions ooAStart = new MarkerOptions()
							.position(points.get(0)).icon(start);
					mMarkerStart = (Marker) mBaiduMap.addOverlay(ooAStart);
					MarkerOptions ooAEnd = new MarkerOptions()
							.position(points.get(points.size() - 1)).icon(end);
					mMarkerEnd = (Marker) mBaiduMap.addOverlay(ooAEnd);

					// Checking the box runs onCheckedChanged, which starts the playback steps.
					mPlayCb.setChecked(true);
				}
				break;
			default:
				break;
			}
		}

	};
	BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.record_location);
	BitmapDescriptor start = BitmapDescriptorFactory.fromResource(R.drawable.start_bubble);
	private Bitmap bitmap;
	BitmapDescriptor car = BitmapDescriptorFactory
			.fromResource(R.drawable.marker_car);
	BitmapDescriptor end = BitmapDescriptorFactory.fromResource(R.drawable.end_bubble);

	/**
	 * Finds the points with the extreme latitudes and longitudes, fits the camera to the box they
	 * span, then zooms out one level to leave a margin around the route.
	 */
	public void setCenter(List<LatLng> points) {

		for (int i = 0; i < points.size(); i++) {
			LatLng vMyLatLng = points.get(i);

			// The extreme fields start null only once; a later call compares against the extremes
			// left by the earlier one.
			if (latMax == null) {
				latMax = vMyLatLng;
				latMin = vMyLatLng;
				lngMax = vMyLatLng;
				lngMin = vMyLatLng;
			} else {
				if (vMyLatLng.latitude > latMax.latitude) {
					latMax = vMyLatLng;
				}

				if (vMyLatLng.latitude < latMin.latitude) {
					latMin = vMyLatLng;
				}

				if (vMyLatLng.longitude > lngMax.longitude) {
					lngMax = vMyLatLng;
				}

				if (vMyLatLng.longitude < lngMin.longitude) {
					lngMin = vMyLatLng;
				}

			}

		}
		
		LatLng northeast = new LatLng(latMin.latitude, lngMax.longitude);
		LatLng southwest = new LatLng(latMax.latitude, lngMin.longitude);

		// 使用LatLngBounds的build()方法来创建对象,将两个LatLng作为参数添加进去即可
		LatLngBounds mLatLngBounds = new LatLngBounds.Builder()
				.include(northeast).include(southwest).build();
		MapStatusUpdate mCameraUpdate = MapStatusUpdateFactory
				.newLatLngBounds(mLatLngBounds);
		mBaiduMap.setMapStatus(mCameraUpdate);
		
		
		mCameraUpdate = MapStatusUpdateFactory.zoomOut();
		mBaiduMap.setMapStatus(mCameraUpdate);

	}
	public LatLng latMax, latMin, lngMax, lngMin; // 所有点中纬度最大/纬度最小/经度最大/经度最小点

	/**
	 * The first call creates the car marker at the point without rotation. Later calls move it,
	 * rotate it by 360 minus the angle (a direction of 90 gives 270), and anchor it at its centre.
	 */
	public void update(LatLng vLatLngs, int pAngle) {

		if (mMarkerCar == null) {
			MarkerOptions ooAStart = new MarkerOptions().position(vLatLngs)
					.icon(car);
			mMarkerCar = (Marker) mBaiduMap.addOverlay(ooAStart);
		}
		else {
			mMarkerCar.setPosition(vLatLngs);// 设置移动后的Marker位置

			mMarkerCar.setRotate(360-pAngle);
			mMarkerCar.setAnchor(0.5f, 0.5f);
		}
		
		// The camera follows only when the car's screen position leaves the map view, and then
		// pans to it over 20 ms. Points still on screen do not move the map.
		if(mBaiduMap.getProjection()!=null){
			Point vPoint = mBaiduMap.getProjection().toScreenLocation(vLatLngs);

			MapStatusUpdate mCameraUpdate = MapStatusUpdateFactory
					.newLatLng(vLatLngs);
			if (isOutScreen(vPoint)) {
				mBaiduMap.animateMapStatus(mCameraUpdate, 20);
			}
		}
		
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		return super.onCreatePanelMenu(featureId, menu);
	}

	private void getTrack() {
		showProgressDialog(getString(R.string.init_data));
		// Playback needs at least two fixes. Otherwise the progress dialog is closed at once and
		// nothing is drawn.
		if(mTracks != null && mTracks.size() > 1){
			setData();
		}else{
			toast(getString(R.string.truck_record_is_null));
			closeProgressDialog();
		}
	}

	private boolean isOutScreen(Point pPoint) {

		View vView = mMapView;

		// Edges count as on screen: x equal to the view width is inside, and x = -1 is outside.
		return (pPoint.x < 0 || pPoint.y < 0 || pPoint.x > vView.getWidth() || pPoint.y > vView
				.getHeight());
	}
}
