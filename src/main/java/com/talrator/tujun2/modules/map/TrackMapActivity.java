/*
 * Shows one recorded driving segment on a Baidu map. The segment's statistics, passed in the
 * intent, fill the text views; then its GPS points are fetched by time range, converted to Baidu
 * coordinates and drawn as a polyline with start and end markers. onCreate runs initView before
 * getTrack, and only when a car is selected and a Segment extra is present, so mBaiduMap and
 * trackColor are set before any response is drawn. The points list is shared by the network
 * callback, updateTrack, setCenter and onMapLoaded, and whichever comes last, map load or data,
 * fits the view to the track. The right title button hands the fetched tracks and segment to the
 * playback screen.
 */
package com.talrator.tujun2.modules.map;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.AppUtil;
import com.talrator.tujun2.util.RetCode;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.map_track_map)
public class TrackMapActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapLoadedCallback {

	@ViewInject(R.id.bmapView)
	private MapView mMapView;
	@ViewInject(R.id.changeMapType)
	private Button mChangeMapType;

	// 加速
	@ViewInject(R.id.accelerate_tv)
	private TextView mAccelerateTv;
	// 减速
	@ViewInject(R.id.slow_tv)
	private TextView mSlowTv;
	// 超速
	@ViewInject(R.id.speed_tv)
	private TextView mSpeedTv;
	// 熄火
	@ViewInject(R.id.fire_tv)
	private TextView mFireTv;
	// 油耗
	@ViewInject(R.id.oil_tv)
	private TextView mOilTv;
	// 里程
	@ViewInject(R.id.mileage_tv)
	private TextView mMileageTv;
	// 平均油耗
	@ViewInject(R.id.average_fuel_tv)
	private TextView mAverageFuelTv;
	// 平均速度
	@ViewInject(R.id.average_speed_tv)
	private TextView mAverageSpeedTv;
	// 耗时
	@ViewInject(R.id.time_consuming_tv)
	private TextView mTimeConsumingTv;

	/**
	 * Kept so that a redraw can remove the previous start and end markers before adding new ones,
	 * instead of stacking them.
	 */
	private Marker mMarkerStart;
	private Marker mMarkerEnd;

	private BaiduMap mBaiduMap;
	/**
	 * First and last converted points, set by updateTrack; onMapLoaded treats a non-null
	 * pStartLatLng as a sign that a track has already been drawn.
	 */
	LatLng pStartLatLng;
	LatLng pEndLatLng;
	int trackColor;

	/**
	 * Icon descriptors are created once per activity and reused for every marker added.
	 */
	BitmapDescriptor start = BitmapDescriptorFactory.fromResource(R.drawable.start_bubble); // 起点图标
	BitmapDescriptor end = BitmapDescriptorFactory.fromResource(R.drawable.end_bubble); // 终点图标

	/**
	 * Track in Baidu coordinates, appended in response order by getTrack; drawing reads index 0 as
	 * the start and the last index as the end.
	 */
	List<LatLng> points = new ArrayList<LatLng>();

	List<ATParams.Track> mTracks;

	ATParams.Segment mSegment;

	ATParams.Car mCar = GlobalParams.instance.car;

	SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a selected car only a toast is shown, and the map, views and track stay
		// uninitialised; a missing Segment extra likewise leaves the screen blank.
		if(GlobalParams.instance.car == null){
			toast(getString(R.string.please_select_car));
		}else{
			mSegment = (ATParams.Segment) getIntent().getSerializableExtra("Segment");
			if (mSegment != null) {
				initView();
				getTrack();
			}
		}

	}

	private void initView() {
		// trackColor must be read here, before updateTrack builds the polyline with it.
		trackColor = activity.getResources().getColor(R.color.track);
		titleBarModel.setLeftText(R.string.back);
		titleBarModel.setRightText(R.string.playback);
		titleBarModel.setLeftTextClickListener(this);
		titleBarModel.setRightTextClickListener(this);
		mBaiduMap = mMapView.getMap();
		TujunApp.location(mBaiduMap);
		// Registered so that setCenter can run again once the map has laid out, in case the track
		// arrived first.
		mBaiduMap.setOnMapLoadedCallback(this);
		mAccelerateTv.setText(mSegment.rapida + "");
		mSlowTv.setText(mSegment.rapidd + "");
		mSpeedTv.setText(mSegment.speeding + "");
		mFireTv.setText(mSegment.stopacc + "");
		mOilTv.setText(getString(R.string.track_oil, mSegment.fuel));
		// The distance is divided by 1000 before formatting, so 12345 becomes 12.345, which is
		// then passed to decimals2.
		mMileageTv.setText(getString(R.string.track_mileage, AppUtil.decimals2(mSegment.distance / 1000.00)));
		mAverageFuelTv.setText(getString(R.string.track_average_fuel, mSegment.avgFuel));
		mAverageSpeedTv.setText(getString(R.string.track_average_speed, AppUtil.decimals2(mSegment.avgSpeed)));
		mTimeConsumingTv.setText(getString(R.string.track_time_consuming, AppUtil.secToTime(mSegment.runTimeSecond)));
	}

	private void getTrack() {
		// Fetches the points between the segment's start and end times for the default car's IMEI.
		String vImei = GlobalParams.instance.getDefCarIMEI();
		Request.trackByTime(this, vImei, mSegment.startTime, mSegment.endTime, new ObjectHttpResponseHandler<ATParams.BaseBean<List<ATParams.Track>>>() {
			@Override
			public void onSuccess(ATParams.BaseBean<List<ATParams.Track>> bean) {
				// A code of 0 with a null or empty list is also reported, through the message
				// RetCode gives for code 0.
				if (bean.code == 0) {
					if (bean.data != null && bean.data.size() > 0) {
						mTracks = bean.data;
						for (ATParams.Track vTrack : mTracks) {
							LatLng vLatLng = new LatLng(vTrack.lat, vTrack.lng);
							// Each raw point is converted before it is stored, keeping the
							// response order, so the map draws in Baidu coordinates.
							points.add(AppUtil.gpsToBaidu(vLatLng));
						}
						// Only reached with at least one point, which updateTrack's get(0)
						// requires.
						updateTrack();
					} else {
						toast(RetCode.getCodeMsg(activity, bean.code));
					}
				} else {
					toast(RetCode.getCodeMsg(activity, bean.code));
				}
			}

			@Override
			public void onFailure(int statusCode, String rsp, Throwable throwable) {

			}
		});
	}

	@OnClick({ R.id.tv_left, R.id.tv_right, R.id.changeMapType })
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.tv_left:
				doFinish();
				break;

			case R.id.tv_right:
				// mTracks stays null until a non-empty response arrives, so playback is refused
				// before then.
				if (mTracks != null && mTracks.size() > 0 && mSegment != null) {
					Bundle vB = putTitle(getString(R.string.truck_record_play_start));
					// The cast succeeds only if the list type returned in the response implements
					// Serializable.
					vB.putSerializable("Tracks", (Serializable) mTracks);
					vB.putSerializable("Segment", mSegment);
					startActivity(PlaybackMapActivity.class,vB);
				} else {
					toast(getString(R.string.truck_record_is_null));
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
		// The Baidu MapView has to receive the activity's pause, resume and destroy calls, which
		// these overrides forward.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mMapView.onDestroy();
		// Dropped after destroy so that the destroyed view is not reached through this field.
		mMapView = null;
		super.onDestroy();
	}

	// 绘制车辆轨迹
	public void updateTrack() {
		// Precondition: points is non-empty, otherwise get(0) throws.
		pStartLatLng = points.get(0);

		if (mMarkerStart != null) {
			mMarkerStart.remove();
		}

		OverlayOptions ooAStart = new MarkerOptions().position(pStartLatLng).icon(start).zIndex(9).draggable(true);
		mMarkerStart = (Marker) mBaiduMap.addOverlay(ooAStart);

		// A single point gets only the start marker, and the map animates to it; two or more get
		// the polyline, the end marker and a fit to bounds.
		if (points.size() > 1) {
			pEndLatLng = points.get((points.size() - 1));
			OverlayOptions ooPolyline = new PolylineOptions().width(8).color(trackColor).points(points);
			mBaiduMap.addOverlay(ooPolyline);
			if (mMarkerEnd != null) {
				mMarkerEnd.remove();
			}
			OverlayOptions ooA = new MarkerOptions().position(pEndLatLng).icon(end).zIndex(9).draggable(true);
			mMarkerEnd = (Marker) mBaiduMap.addOverlay(ooA);
			// Before the map has a projection the fit is skipped; onMapLoaded repeats it once the
			// map is ready.
			if (mBaiduMap.getProjection() != null) {
				setCenter(points);
			}
		} else {
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(pStartLatLng);
			mBaiduMap.animateMapStatus(u);
		}

	}

	/**
	 * The extremes are fields and are never reset, so a later setCenter call can only widen the
	 * box found by earlier calls.
	 */
	public LatLng latMax, latMin, lngMax, lngMin;

	/**
	 * Scans every point for the smallest and largest latitude and longitude, keeping the LatLng
	 * that holds each extreme, then moves the camera to the box around them.
	 */
	public void setCenter(List<LatLng> points) {
		for (int i = 0; i < points.size(); i++) {
			LatLng vMyLatLng = points.get(i);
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
		// The corners pair min latitude with max longitude and max latitude with min longitude;
		// the builder takes the box around both, so latitudes 10 to 12 and longitudes 20 to 25
		// give corners (10,25) and (12,20), covering the whole range.
		LatLng northeast = new LatLng(latMin.latitude, lngMax.longitude);
		LatLng southwest = new LatLng(latMax.latitude, lngMin.longitude);
		LatLngBounds mLatLngBounds = new LatLngBounds.Builder().include(northeast).include(southwest).build();
		MapStatusUpdate mCameraUpdate = MapStatusUpdateFactory.newLatLngBounds(mLatLngBounds);
		mBaiduMap.setMapStatus(mCameraUpdate);
		// A second update then zooms out one level past the tight bounds.
		mCameraUpdate = MapStatusUpdateFactory.zoomOut();
		mBaiduMap.setMapStatus(mCameraUpdate);
	}

	@Override
	public void onMapLoaded() {
		// Covers data that arrived before the map loaded, when updateTrack found no projection and
		// skipped the fit.
		if (pStartLatLng != null)
			if (points != null && points.size() > 1) {
				setCenter(points);
			}
	}

	double[] ppppp = new double[] { 113.89256, 22.574007, 113.892427, 22.574278, 113.891982, 22.574051, 113.891982, 22.57394, 113.892391, 22.573571, 113.892756, 22.573196,
			113.893004, 22.572927, 113.893413, 22.572522, 113.893956, 22.572018, 113.894507, 22.571469, 113.895138, 22.570851, 113.89568, 22.570291, 113.896133, 22.56976,
			113.896124, 22.569502, 113.896036, 22.569396, 113.895556, 22.568942, 113.894791, 22.568296, 113.894036, 22.567804, 113.89304, 22.567629, 113.892142, 22.567087,
			113.891742, 22.5663, 113.891227, 22.565291, 113.890382, 22.564513, 113.890133, 22.564304, 113.890089, 22.564269, 113.889644, 22.563904, 113.889058, 22.563391,
			113.888489, 22.562978, 113.887947, 22.56254, 113.887396, 22.562036, 113.88728, 22.561911, 113.887236, 22.561878, 113.886916, 22.561567, 113.886844, 22.561376,
			113.886871, 22.561218, 113.887511, 22.560596, 113.888427, 22.559747, 113.889502, 22.558722, 113.890658, 22.55762, 113.891911, 22.556409, 113.8932, 22.555162,
			113.89432, 22.554096, 113.895298, 22.553144, 113.895298, 22.553144, 113.896347, 22.552142, 113.89744, 22.551082, 113.89864, 22.549942, 113.899911, 22.548736,
			113.901004, 22.547662, 113.901867, 22.546644, 113.902729, 22.545533, 113.903787, 22.544791, 113.904951, 22.544438, 113.905431, 22.54432, 113.905573, 22.544198,
			113.905636, 22.544033, 113.905636, 22.543744, 113.905476, 22.543482, 113.90528, 22.5434, 113.905067, 22.543438, 113.904924, 22.543587, 113.904871, 22.543789,
			113.9048, 22.544938, 113.904729, 22.546231, 113.904889, 22.547511, 113.905316, 22.548744, 113.906178, 22.549907, 113.907324, 22.550796, 113.908604, 22.551444,
			113.909947, 22.552102, 113.911342, 22.552787, 113.912489, 22.553369, 113.912978, 22.553651, 113.913307, 22.553867, 113.913769, 22.554178, 113.914053, 22.554349,
			113.914524, 22.554629, 113.915227, 22.554971, 113.916027, 22.555251, 113.916809, 22.555453, 113.917422, 22.555578, 113.917964, 22.555631, 113.918382, 22.555649,
			113.919022, 22.555644, 113.919778, 22.555584, 113.920302, 22.555536, 113.92096, 22.5555, 113.921813, 22.55544, 113.922196, 22.555427, 113.922791, 22.555393,
			113.923422, 22.555309, 113.924231, 22.555251, 113.925022, 22.555167, 113.925556, 22.555136, 113.926853, 22.555062, 113.927209, 22.555044, 113.927458, 22.555036,
			113.927769, 22.555022, 113.928196, 22.555009, 113.928613, 22.554942, 113.92912, 22.554949, 113.92984, 22.554956, 113.930098, 22.55496, 113.9304, 22.554971,
			113.930711, 22.554987, 113.931004, 22.554993, 113.931342, 22.554996, 113.931911, 22.555016, 113.932578, 22.555027, 113.933431, 22.554938, 113.934267, 22.55494,
			113.934444, 22.554889, 113.93448, 22.55478, 113.934462, 22.554129, 113.934471, 22.553473, 113.93448, 22.553124, 113.934507, 22.552767, 113.934596, 22.552676,
			113.93472, 22.552636, 113.935609, 22.552633, 113.936347, 22.552642, 113.936604, 22.55264, 113.937022, 22.552667, 113.937458, 22.552676, 113.937769, 22.552673,
			113.938231, 22.552716, 113.938809, 22.552736, 113.939022, 22.55272, 113.939449, 22.552711, 113.939884, 22.552669, 113.939973, 22.552671, 113.940364, 22.552676,
			113.940382, 22.552647, 113.940418, 22.5525, 113.940444, 22.551751, 113.940409, 22.551484, 113.94032, 22.551429, 113.939822, 22.551384, 113.939573, 22.551378 };

}
