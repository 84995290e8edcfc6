/*
 * Shows one car's live position on a Baidu map, polls its location on a timer, and can trace its
 * path. A Handler loop calls getLocation every 30 seconds, or every 5 seconds while tracing. Each
 * reply updates the shared car object. Only when the position has moved does it recenter the map,
 * redraw the marker and extend the track. While tracing, the map is not cleared, so a polyline
 * over the collected points and an end marker can grow; switching tracing off clears both. Missing
 * addresses are filled by reverse geocoding, whose result can open the info window; pausing stops
 * the loop only when not tracing.
 */
package com.talrator.tujun2.modules.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.modules.device.CarDetailsActivity;
import com.talrator.tujun2.util.AppUtil;
import com.talrator.tujun2.util.RetCode;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线记录地图显示
 */
@ContentView(R.layout.map_record_activity)
public class RecordMapActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Marker mMarkerStart;
    private Marker mMarkerEnd;
    TextView mTraceBtn;
    /**
     * Tracing mode: it keeps the map uncleared, shortens the polling delay and keeps the refresh
     * loop running through onPause.
     */
    boolean isTrace;
    int trackColor;

    BitmapDescriptor record_online = BitmapDescriptorFactory.fromResource(R.drawable.record_location);
    BitmapDescriptor record_offline = BitmapDescriptorFactory.fromResource(R.drawable.track_offline);
    BitmapDescriptor start = BitmapDescriptorFactory.fromResource(R.drawable.start_bubble);
    BitmapDescriptor end = BitmapDescriptorFactory.fromResource(R.drawable.marker_car);
    List<LatLng> points = new ArrayList<>();
    /**
     * Holds the same object as the global car at construction, so the field updates in getLocation
     * show through GlobalParams as long as that field still refers to this object.
     */
    ATParams.Car mCar = GlobalParams.instance.car;
    /**
     * Polling interval in milliseconds: 30000 when idle, 5000 while tracing.
     */
    int delayed = 30000;
    GeoCoder mSearch = null;
    // 定时刷新位置
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Rescheduling only happens here, so setting isPause or finishing ends the chain after
            // the current tick.
            if (!isPause && !isFinishing()) {
                getLocation();
                mBaiduMap.hideInfoWindow();
                sendEmptyMessageDelayed(0, delayed);
            }
        }
    };
    @ViewInject(R.id.hint)
    TextView mHintTv;
    @ViewInject(R.id.changeMapType)
    Button mChangeMapType;
    /**
     * Pixel height of the location icon, used to lift the info window above the marker.
     */
    int mMarkerHeight;
    InfoWindow mWindow;
    private LatLng currentPt;
    /**
     * isFirst is true only while handling the first fix, so the reverse-geocode callback can open
     * the info window just once.
     */
    boolean isPause, isFirst;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Tracing can start from the launching intent; the first successful fix then places the
        // start marker and switches to the 5-second cadence.
        isTrace = getIntent().getBooleanExtra("isTrack", false);
        super.onCreate(savedInstanceState);
        initView();
        // Without a car there is nothing to locate, so the screen closes and no tick runs.
        if (GlobalParams.instance.car == null) {
            toast(getString(R.string.please_select_car));
            finish();
        }
    }

    private void initView() {
        trackColor = activity.getResources().getColor(R.color.track);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mTraceBtn = (TextView) findViewById(R.id.trace_btn);
        mTraceBtn.setOnClickListener(this);
        mBaiduMap = mMapView.getMap();
        Bitmap mapIcon = BitmapFactory.decodeResource(getResources(), R.drawable.record_location);
        mMarkerHeight = mapIcon.getHeight();
        TujunApp.location(mBaiduMap);
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        // Tapping any marker opens the car info window at that marker's position; tapping empty
        // map hides it.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker arg0) {
                showWindowInfo(arg0.getPosition());
                return false;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                return false;
            }
            @Override
            public void onMapClick(LatLng arg0) {
                mBaiduMap.hideInfoWindow();
            }
        });
    }


    @Override
    public void setTitle() {
        super.setTitle();
        titleBarModel.setLeftText(R.string.back);
        titleBarModel.setLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getLocation() {
        // The progress dialog appears only until the first fix; later polls run silently.
        if (currentPt == null)
            showProgressDialog(getString(R.string.obtaining_location));
        Request.getLocation(this, GlobalParams.instance.user.id, GlobalParams.instance.car.imei, new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Car>>() {
            @Override
            public void onSuccess(ATParams.BaseBean<ATParams.Car> bean) {
                if (isFinishing()) return;
                closeProgressDialog();
                // A non-zero server code is shown as its mapped message, and the car fields stay
                // unchanged.
                if (bean.code != 0) {
                    toast(RetCode.getCodeMsg(activity, bean.code));
                } else {
                    mCar.acc = bean.data.acc;
                    mCar.time = bean.data.time;
                    // An empty or missing address keeps the previous one, and reverse geocoding
                    // below fills it in instead.
                    if (bean.data.addres != null && bean.data.addres.length() > 0) {
                        mCar.addres = bean.data.addres;
                    }
                    mCar.status = bean.data.status;
                    mCar.gpsSpeed = bean.data.gpsSpeed;
                    mCar.direction = AppUtil.getDirection(Integer.parseInt(bean.data.direction));
                    LatLng cLatLng = AppUtil.gpsToBaidu(new LatLng(bean.data.lat, bean.data.lng));
                    mCar.lat = cLatLng.latitude;
                    mCar.lng = cLatLng.longitude;
                    //设置car，点击跳转到详情时用
                    if (currentPt == null || currentPt.latitude != cLatLng.latitude || currentPt.longitude != cLatLng.longitude) {
                        isFirst = currentPt == null;
                        currentPt = cLatLng;
                        MapStatusUpdate fpm;
                        if (isFirst) {
                            // The first fix zooms to two levels below the map's maximum; later
                            // moves only pan and keep the user's zoom.
                            fpm = MapStatusUpdateFactory.newLatLngZoom(currentPt, mBaiduMap.getMaxZoomLevel() - 2);
                        } else {
                            fpm = MapStatusUpdateFactory.newLatLng(currentPt);
                        }
                        mBaiduMap.animateMapStatus(fpm);
                        // Redraws the plain location marker when not tracing; while tracing,
                        // initOverlay returns at once and the existing track stays.
                        initOverlay(currentPt);
                        if (isTrace) {
                            if (mMarkerStart == null) {
                                OverlayOptions oS = new MarkerOptions().position(currentPt).icon(start)
                                        .zIndex(9).draggable(true);
                                mMarkerStart = (Marker) mBaiduMap.addOverlay(oS);
                            } else {
                                mMarkerStart.setIcon(start);
                            }
                            mTraceBtn.setText(R.string.cancel_trace);
                            delayed = 5000;
                            mHintTv.setVisibility(View.VISIBLE);
                            // Drops the pending 30-second tick and queues a new one, so the loop
                            // moves to the 5-second cadence.
                            mHandler.removeMessages(0);
                            RecordMapActivity.this.sendMessage(mHandler, 0);
                        }
                        updateTrack(currentPt);
                        if (bean.data.addres == null || (bean.data.addres != null && bean.data.addres.length() == 0)) {
                            // Runs only when the server gave no address; the answer arrives in
                            // onGetReverseGeoCodeResult.
                            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(currentPt));
                        }
                    }
                }

            }
            @Override
            public void onFailure(int statusCode, String responseString,
                                  Throwable throwable) {
                closeProgressDialog();
            }
        });
    }


    private void showWindowInfo(LatLng cLatLng) {
        View view = getLayout(R.layout.car_record_window);
        // The negative offset of the icon height places the window above the marker instead of
        // over it.
        mWindow = new InfoWindow(view, cLatLng, -mMarkerHeight);
        view.findViewById(R.id.close).setOnClickListener(RecordMapActivity.this);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView info = (TextView) view.findViewById(R.id.info);
        ATParams.Car car = mCar;
        if (car != null) {
            name.setText((car.plateNum == null || car.plateNum.length() == 0) ? car.imei : car.plateNum);
            String addres = car.addres;
            // Addresses longer than 12 characters are split for layout: a 20-character address
            // becomes its first 12 characters, a newline with 12 spaces, then the last 8.
            if (addres != null && car.addres.length() > 12) {
                addres = car.addres.substring(0, 12) + "\n            " + car.addres.substring(12, car.addres.length());
            }
            info.setText(activity.getString(R.string.car_info,
                    car.status == 0 ? getString(R.string.status_offline) : getString(R.string.status_online),
                    car.acc == 0 ? getString(R.string.status_power_off) : getString(R.string.status_power_on),
                    car.time,
                    addres
            ));

            mBaiduMap.showInfoWindow(mWindow);
            view.setOnClickListener(this);
        }
    }

    @Override
    @OnClick({R.id.window_ll, R.id.imgbtn_right, R.id.close, R.id.changeMapType, R.id.track_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.window_ll:
            case R.id.imgbtn_right:
                Bundle data = putTitle(getString(R.string.truck_car_detail));
                data.putSerializable("car", mCar);
                startActivity(CarDetailsActivity.class, data);
                break;
            case R.id.close:
                mBaiduMap.hideInfoWindow();
                break;
            case R.id.changeMapType:
                TujunApp.instance.changeMapType(mBaiduMap, mChangeMapType);
                break;
            case R.id.track_btn:
                Bundle data1 = putTitle(getString(R.string.truck_car_record_list));
                data1.putSerializable("car", mCar);
                startActivity(TrackHistoryActivity.class, data1);
                break;
            case R.id.trace_btn:
                // Tracing can't start before a first fix, since the start marker and track need a
                // position.
                if (currentPt == null) {
                    toast(getString(R.string.none_car_position));
                    return;
                }
                // Turning on keeps points, which outside tracing holds only the latest position,
                // so the track starts where the car is now.
                if (!isTrace) {
                    isTrace = true;
                    mMarkerStart.setIcon(start);
                    mTraceBtn.setText(R.string.cancel_trace);
                    delayed = 5000;
                    mHintTv.setVisibility(View.VISIBLE);
                } else {
                    if (mCar.status == 0)
                        mMarkerStart.setIcon(record_offline);
                    else
                        mMarkerStart.setIcon(record_online);
                    mTraceBtn.setText(R.string.trace);
                    // isTrace must be false before initOverlay, or it would return early and the
                    // polyline and end marker would stay on the map.
                    isTrace = false;
                    initOverlay(currentPt);
                    delayed = 30000;
                    points.clear();
                    mHintTv.setVisibility(View.GONE);
                }
                // Restarts the loop at once so the new interval applies without waiting out the
                // old one.
                mHandler.removeMessages(0);
                sendMessage(mHandler, 0);
                break;
            default:
                break;
        }
    }


    public void initOverlay(LatLng llA) {
        // While tracing, clearing the map would erase the polyline, so the marker is left as it
        // is.
        if (isTrace) return;
        mBaiduMap.clear();
        BitmapDescriptor mark = mCar.status == 0 ? record_offline : record_online;
        OverlayOptions oA = new MarkerOptions().position(llA).icon(mark)
                .zIndex(9).draggable(true);
        // Removing the old marker first keeps only one start marker on the map.
        if (mMarkerStart != null) mMarkerStart.remove();
        mMarkerStart = (Marker) mBaiduMap.addOverlay(oA);
    }


    @Override
    public void onPause() {
        // While tracing, the loop keeps polling in the background so the path keeps growing.
        if (!isTrace) {
            isPause = true;
            mHandler.removeMessages(0);
        }
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        isPause = false;
        // Each resume restarts the refresh loop with an immediate tick; a tick still pending from
        // tracing is dropped first, so a single chain runs.
        mHandler.removeMessages(0);
        sendMessage(mHandler, 0);
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mSearch.destroy();
        // Stops the handler from rescheduling, in case a tick is being handled while the activity
        // is torn down.
        isPause = true;
        mHandler.removeMessages(0);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    public void updateTrack(LatLng pLatLng) {
        // Outside tracing the list holds only the newest point; while tracing it holds every
        // distinct position since tracing began.
        if (!isTrace)
            points.clear();
        points.add(pLatLng);
        mHintTv.setText(getString(R.string.track_hint, mCar.time, mCar.direction, pLatLng.longitude, pLatLng.latitude, mCar.gpsSpeed));
        // A line needs at least two points, so the first traced fix only updates the hint text.
        if (points.size() >= 2 && isTrace) {
            // Draws a polyline through every collected point each time: with three points, a line
            // through all three is added and the end marker moves to the third.
            OverlayOptions mOverlayOptions = new PolylineOptions().width(8).color(trackColor).points(points);
            mBaiduMap.addOverlay(mOverlayOptions);
            if (mMarkerEnd != null) mMarkerEnd.remove();
            OverlayOptions oE = new MarkerOptions().position(pLatLng).icon(end)
                    .zIndex(9).draggable(true);
            mMarkerEnd = (Marker) mBaiduMap.addOverlay(oE);
            MapStatusUpdate fpm = MapStatusUpdateFactory.newLatLng(pLatLng);
            mBaiduMap.animateMapStatus(fpm);
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult arg0) {
        closeProgressDialog();
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
        closeProgressDialog();
        // On a failed or missing result the car keeps its old address and no window opens.
        if (arg0 != null && arg0.error == SearchResult.ERRORNO.NO_ERROR) {
            mCar.addres = arg0.getAddress();
            if (isFirst)
                showWindowInfo(currentPt);
        }
    }
}
