/*
 * Sets up process-wide state when the app starts: the static instance, the SharedPref singleton,
 * the network state, the screen width, a DbUtils database, the image loader, the Baidu map SDK and
 * JPush. The static fields are filled only in onCreate. The map type lives on the instance, so
 * every map screen that calls location or changeMapType sees the same choice.
 */
package com.talrator.tujun2;

import android.app.Application;
import android.util.DisplayMetrics;
import android.widget.Button;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talrator.tujun2.util.NetUtil;
import com.talrator.tujun2.util.SharedPref;

import cn.jpush.android.api.JPushInterface;

public class TujunApp extends Application {

	public static TujunApp instance;
	/** 0 = 无网络 */
	public static int mNetWorkState;
	/** 指令记录数据库 */
	public static DbUtils db;
	/** 屏幕宽度 px */
	public static int screenWidth;

	/** 地图类型，四个地图界面共用 */
	private int mMapType = BaiduMap.MAP_TYPE_NORMAL;

	/** 主界面是否在运行 */
	private boolean mRunning;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else because the static location method reads mMapType through it;
		// location only works after this onCreate has run.
		instance = this;
		new GlobalParams();
		SharedPref.instance = new SharedPref(this);
		mNetWorkState = NetUtil.getNetworkState(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		db = DbUtils.create(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		SDKInitializer.initialize(this);
		JPushInterface.init(this);
	}

	public void setRunning(boolean running) {
		mRunning = running;
	}

	/**
	 * 地图初始状态：默认缩放级别和当前地图类型
	 */
	public static void location(BaiduMap map) {
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(15f));
		map.setMapType(instance.mMapType);
	}

	/**
	 * 普通地图和卫星地图之间切换，按钮背景跟着换
	 */
	public void changeMapType(BaiduMap map, Button btn) {
		// Toggles between the two types, and the button gets the drawable that matches the new
		// type.
		if (mMapType == BaiduMap.MAP_TYPE_NORMAL) {
			mMapType = BaiduMap.MAP_TYPE_SATELLITE;
			btn.setBackgroundResource(R.drawable.maptype_satellite_to_nomorl);
		} else {
			mMapType = BaiduMap.MAP_TYPE_NORMAL;
			btn.setBackgroundResource(R.drawable.maptype_nomorl_to_satellite);
		}
		map.setMapType(mMapType);
	}
}
