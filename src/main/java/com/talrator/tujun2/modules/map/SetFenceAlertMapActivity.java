/*
 * Lets the user set a circular fence around the selected car on a Baidu map and save it to the
 * server. The fence centre is currentPt, which follows the map centre while the map is dragged.
 * Its radius in metres is the SeekBar progress plus MIN, so 200 to 5000, and FenceView draws it at
 * the centre's screen point with a pixel radius taken from the map projection. On start, when a
 * car is selected, it requests both the car's last position and any saved fence; a saved fence
 * recentres the map and sets the bar. A bar change redraws the fence and rezooms the map, while
 * each map frame only redraws it.
 */
package com.talrator.tujun2.modules.map;

import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Text;
import com.baidu.mapapi.model.LatLng;
import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.modules.device.CarDetailsActivity;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.view.FenceView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 设置围栏
 */
@ContentView(R.layout.map_set_fence_alert)
public class SetFenceAlertMapActivity extends BaseActivity implements View.OnClickListener, BaiduMap.OnMapDrawFrameCallback, BaiduMap.OnMapLoadedCallback {

    /**
     * Radius bounds in metres; the SeekBar stores radius minus MIN, so its range 0 to 4800 maps to
     * 200 to 5000.
     */
    private final int MIN = 200, MAX = 5000;

    @ViewInject(R.id.changeMapType)
    Button mChangeMapType;
    private MapView mMapView;
    @ViewInject(R.id.fence_view)
    private FenceView mFenceView;
    private BaiduMap mBaiduMap;
    private View mPlusBtn, mMinusBtn;
    /**
     * currentLocationPt is the car position from the first location load and anchors the marker;
     * currentPt is the fence centre that gets saved, moved by drags, saved fences and later
     * location loads.
     */
    private LatLng currentLocationPt, currentPt;
    private SeekBar mFenceSizeBar;
    /**
     * Non-null once initOverlay has run, which getLocation uses to tell the first load from later
     * ones.
     */
    private Marker mMarkerStart;
    /**
     * Toggled by the change button: false means the next press recentres on the car, true means it
     * restores the saved fence.
     */
    boolean isChange;
    View mChange;
    /**
     * Fence returned by the server; set to null after a successful save so the next restore
     * fetches it again.
     */
    ATParams.Geom mGeom;
    Circle mCircleOverlay;
    Text mTextOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        if (GlobalParams.instance.car == null) {
            toast(getString(R.string.please_select_car));
        } else {
            getLocation();
            getGeoZoneInfo();
        }
    }

    private void initView() {
        titleBarModel.setLeftText(R.string.back);
        titleBarModel.setRightText(R.string.complete);
        titleBarModel.setLeftTextClickListener(this);
        titleBarModel.setRightTextClickListener(this);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mPlusBtn = findViewById(R.id.plus);
        mMinusBtn = findViewById(R.id.minus);
        mPlusBtn.setOnClickListener(this);
        mMinusBtn.setOnClickListener(this);
        mFenceSizeBar = (SeekBar) findViewById(R.id.fend_sb);
        mFenceSizeBar.setMax(MAX - MIN);
        mBaiduMap = mMapView.getMap();
        mFenceSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The projection is null until the map is ready and currentPt is null until a
                // position is known; in either case nothing is drawn.
                if (mBaiduMap.getProjection() == null || currentPt == null) return;
                // progress + MIN gives metres; updateFence returns the pixel radius, or 0 when
                // nothing changed, and zoom ignores 0.
                float radius = updateFence(currentPt, progress + MIN);
                zoom(radius);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Starts at 201 m; currentPt is still null here, so the listener returns without drawing.
        mFenceSizeBar.setProgress(1);

        TujunApp.location(mBaiduMap);

        mBaiduMap.setOnMapDrawFrameCallback(this);
        mBaiduMap.setOnMapLoadedCallback(this);
        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Only drag moves update the centre: the fence stays at the screen centre, so its
                // geographic centre becomes the map target under it.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (mBaiduMap.getProjection() == null) return;
                    currentPt = mBaiduMap.getMapStatus().target;
                }
            }
        });
    }

    /**
     * 缩放地图，使围栏半径保持在屏幕宽度的1/8到1/4之间
     */
    private void zoom(float radius) {
        // A radius of 0 means updateFence had nothing to redraw. Example: with screenWidth 1080
        // the accepted band is 135 to 270 px by integer division; 400 px zooms out one level and
        // re-measures, 100 px zooms in, recursing until the radius falls inside the band.
        if (radius != 0) {
            if (radius > TujunApp.screenWidth / 4) {
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
                // Re-measures the metre radius kept in mFenceView with the current projection and
                // recurses on that value.
                float zoomRadius = mBaiduMap.getProjection().metersToEquatorPixels(mFenceView.radiusText);
                zoom(zoomRadius);
            } else if (radius < TujunApp.screenWidth / 8) { //围栏半径太小，缩放
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
                float zoomRadius = mBaiduMap.getProjection().metersToEquatorPixels(mFenceView.radiusText);
                zoom(zoomRadius);
            }
        }
    }

    /**
     * 设置围栏
     */
    public void setWeilan() {
        // Nothing happens when the fence has no points.
        if (mGeom.point != null && mGeom.point.size() > 0) {
            // clear removes every overlay, including the car marker, so the marker is re-added at
            // the first-load car position when that is known.
            mBaiduMap.clear();
            if (currentLocationPt != null) {
                initOverlay(currentLocationPt);
            }
            // Only the first point is used, as the circle's centre.
            ATParams.GeomPoint point = mGeom.point.get(0);
            currentPt = new LatLng(point.lat, point.lng);
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentPt);
            mBaiduMap.setMapStatus(u);

            // 200 (equal to MIN) is the fallback when the radius string is not a number; a value
            // like "350.7" is truncated to 350.
            int radius = 200;
            try {
                radius = (int) Double.parseDouble(mGeom.radius);
                // Moving the bar fires onProgressChanged, which redraws and rezooms around the new
                // centre.
                setFenceRadius(radius);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                setFenceRadius(radius);
            }
        }
    }

    /**
     * 获取地理围栏信息
     */
    private void getGeoZoneInfo() {
        showProgressDialog(getString(R.string.on_loading));
        Request.getGeoZoneInfo(this, GlobalParams.instance.user.id, GlobalParams.instance.car.imei,
                new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.GEOBean>>() {

                    @Override
                    public void onSuccess(ATParams.BaseBean<ATParams.GEOBean> responseBody) {
                        closeProgressDialog();
                        if (responseBody.code == 0) {
                            if (responseBody.data != null && responseBody.data.geom != null) {
                                mGeom = responseBody.data.geom;
                                setWeilan();
                            }
                        } else {
                            // On an error code the centre is dropped, so the getLocation call
                            // below recentres on the car.
                            currentPt = null;
                            toast(RetCode.getCodeMsg(activity, responseBody.code));
                        }
                        // Also runs for code 0 without a fence, when no position has yet arrived
                        // from the getLocation started in onCreate.
                        if (currentPt == null) {
                            getLocation();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg, Throwable t) {
                        closeProgressDialog();
                    }

                });
    }

    /**
     * 获取最后一次位置
     */
    private void getLocation() {
        // The dialog is shown only on later loads; the first call from onCreate runs while
        // getGeoZoneInfo's dialog is already up.
        if (mMarkerStart != null)
            showProgressDialog(getString(R.string.obtaining_location));
        Request.getLocation(this, GlobalParams.instance.user.id, GlobalParams.instance.car.imei,
                new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.Car>>() {

                    @Override
                    public void onSuccess(ATParams.BaseBean<ATParams.Car> responseBody) {
                        closeProgressDialog();
                        if (responseBody.code != 0) {
                            toast(RetCode.getCodeMsg(activity, responseBody.code));
                        } else {
                            mBaiduMap.clear();
                            LatLng vCarPt = new LatLng(responseBody.data.lat, responseBody.data.lng);
                            // On the first load the car position is kept as the marker position,
                            // and becomes the centre only when no saved fence has set one already;
                            // later calls reuse that first position for the marker, while the map
                            // is centred on the new point and the radius is reset to MIN.
                            if (mMarkerStart != null || currentPt == null) {
                                currentPt = vCarPt;
                            }
                            if (mMarkerStart == null) {
                                currentLocationPt = new LatLng(vCarPt.latitude, vCarPt.longitude);
                                initOverlay(currentLocationPt);
                            } else {
                                initOverlay(currentLocationPt);
                                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentPt);
                                mBaiduMap.setMapStatus(u);
                                // Resets the radius to 200 m, which redraws the fence and rezooms
                                // through the bar listener.
                                setFenceRadius(MIN);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg, Throwable t) {
                        closeProgressDialog();
                    }

                });
    }

    /**
     * 提交围栏信息
     */
    private void saveGeoZone() {
        // Checks run in order: a centre must exist, then the radius must lie between MIN and MAX.
        if (currentPt == null) {
            toast(getString(R.string.none_latlng));
        } else if (getFenceRadius() < MIN) {
            toast(getString(R.string.check_fence_large_range, MIN));
        } else if (getFenceRadius() > MAX) {
            toast(getString(R.string.check_fence_small_range, MAX));
        } else {
            showProgressDialog("");
            // The radius is sent as whole metres and the centre as "(lat,lng)"; for example 300 m
            // at 31.2, 121.5 sends "300" and "(31.2,121.5)".
            Request.saveGeoZone(this, GlobalParams.instance.user.id, GlobalParams.instance.car.imei,
                    "baidu", getFenceRadius() + "", "(" + currentPt.latitude + "," + currentPt.longitude + ")", "geozone",
                    new ObjectHttpResponseHandler<ATParams.BaseBean>() {

                        @Override
                        public void onSuccess(ATParams.BaseBean responseBody) {
                            closeProgressDialog();
                            if (responseBody.code == 0) {
                                // Resets the mode so the next change press recentres on the car,
                                // and forces a fresh fetch when the saved fence is later restored.
                                mGeom = null;
                                isChange = false;
                                if (mChange != null) {
                                    mChange.setBackgroundResource(R.drawable.location_car);
                                }
                                toast(getString(R.string.save_successful));
                            } else {
                                toast(RetCode.getCodeMsg(activity, responseBody.code));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String error_msg, Throwable t) {
                            closeProgressDialog();
                        }

                    });
        }

    }

    /**
     * Plus, minus and the title bar buttons are registered in initView; close, change and
     * changeMapType go through the annotation.
     */
    @Override
    @OnClick({R.id.close, R.id.change, R.id.changeMapType})
    public void onClick(View v) {
        switch (v.getId()) {
            // 车辆信息界面
            case R.id.window_ll:
                startActivity(CarDetailsActivity.class, putTitle(getString(R.string.truck_car_detail)));
                break;

            case R.id.close:
                mBaiduMap.hideInfoWindow();
                break;

            case R.id.tv_left:
                doFinish();
                break;
            case R.id.tv_right:
                saveGeoZone();
                break;
            case R.id.changeMapType:
                TujunApp.instance.changeMapType(mBaiduMap, mChangeMapType);
                break;

            case R.id.minus:
                // Steps of 10 m, clamped to the bounds; for example 205 − 10 = 195 becomes 200.
                int size = getFenceRadius() - 10;
                if (size < MIN) {
                    size = MIN;
                }
                setFenceRadius(size);
                break;
            case R.id.plus:
                int size2 = getFenceRadius() + 10;
                if (size2 > MAX) {
                    size2 = MAX;
                }
                setFenceRadius(size2);
                break;
            //设置围栏
            case R.id.change:
                mChange = v;
                // Nudges the radius by 1 m so the bar listener fires and the fence redraws; at MAX
                // the SeekBar clamps the progress and nothing changes.
                setFenceRadius(getFenceRadius() + 1);
                // One press recentres on the car's latest position and resets the radius to MIN;
                // the next restores the saved fence from mGeom, fetching it again when a save has
                // cleared it.
                if (!isChange) {
                    getLocation();
                    mChange.setBackgroundResource(R.drawable.location_weilan);
                } else {
                    if (mGeom == null) {
                        getGeoZoneInfo();
                    } else {
                        setWeilan();
                    }
                    mChange.setBackgroundResource(R.drawable.location_car);
                }
                isChange = !isChange;
                break;
        }
    }

    BitmapDescriptor bd = BitmapDescriptorFactory
            .fromResource(R.drawable.record_location);
    List<LatLng> points = new ArrayList<LatLng>();

    /**
     * Adds a draggable car marker above other overlays and keeps it in mMarkerStart, which marks
     * that the first location load is done.
     */
    public void initOverlay(LatLng latLng) {
        // add marker overlay
        OverlayOptions ooA = new MarkerOptions().position(latLng).icon(bd)
                .zIndex(9).draggable(true);
        mMarkerStart = (Marker) mBaiduMap.addOverlay(ooA);
    }

    @Override
    public void onPause() {
        // MapView must receive the activity's lifecycle calls to pause and resume its rendering.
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
        mMapView = null;
        super.onDestroy();
    }

    /**
     * 更新围栏视图，返回新的像素半径；无需更新时返回0
     */
    private float updateFence(final LatLng pLatLng, int radius) {
        int x, y;
        float radiusIn = 0;
        // Early exit when the view is positioned, the metre radius is unchanged and the pixel
        // radius still matches the current scale; returning 0 tells callers not to zoom.
        if (mFenceView.cx > 0 && mFenceView.radiusText == radius && mFenceView.radius == mBaiduMap.getProjection().metersToEquatorPixels(radius))
            return radiusIn;
        Point pt = mBaiduMap.getMapStatus().targetScreen;
        x = pt.x;
        y = pt.y;
        // The on-screen centre is fixed once, from the map's target screen point at the first
        // draw; later calls only change the radius.
        if (mFenceView.cx == 0 && mFenceView.cy == 0) {
            mFenceView.cx = x;
            mFenceView.cy = y;
            mFenceView.setXY();
        }
        mFenceView.radiusText = radius;
        // Converts metres to pixels at the current zoom; postInvalidate then queues a redraw of
        // the fence view.
        mFenceView.radius = mBaiduMap.getProjection().metersToEquatorPixels(radius);
        mFenceView.postInvalidate();
        radiusIn = mFenceView.radius;
        return radiusIn;
    }

    /**
     * The SeekBar clamps progress into 0 to MAX − MIN, so 5010 becomes 5000 m and 150 becomes 200
     * m.
     */
    private void setFenceRadius(int r) {
        mFenceSizeBar.setProgress(r - MIN);
    }

    private int getFenceRadius() {
        return mFenceSizeBar.getProgress() + MIN;
    }

    @Override
    public void onMapDrawFrame(GL10 gl10, MapStatus mapStatus) {
        if (mBaiduMap.getProjection() == null || currentPt == null) return;
        updateFence(currentPt, getFenceRadius());
    }

    @Override
    public void onMapLoaded() {
        // Once the map has loaded, draws the fence and zooms until it fits the screen band.
        if (mBaiduMap.getProjection() == null || currentPt == null) return;
        zoom(updateFence(currentPt, getFenceRadius()));
    }
}
