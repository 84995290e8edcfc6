/*
 * Holds app-wide session state: the logged-in user, the car list and the chosen car, reached
 * through the static instance that each constructor call replaces. setDefCar stores the chosen
 * IMEI, saves it under the current account, then rescans mAllCarList for a matching imei, so the
 * list must be loaded first or car becomes null.
 */
package com.talrator.tujun2;

import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.util.SharedPref;

import java.util.ArrayList;
import java.util.List;

public class GlobalParams {

	public static GlobalParams instance;
	public ATParams.LoginRspData user;
	public ATParams.CarState carState; 	// 汽车最新状态
	public ATParams.Car car;
	public List<ATParams.Car> mAllCarList = new ArrayList<ATParams.Car>();

	private String mDefIMEI = "";	// 用户选择(设备列表界面点击)的车辆的imei

	public int mWrongTime;

	public GlobalParams() {
		instance = this;
	}

	public void setDefCar(String imei) {
		mDefIMEI = imei;
		SharedPref.instance.setCurUserDefCar(SharedPref.instance.getUserAccount(), imei);
		car = getDefCar();
	}

	public String getDefCarIMEI() {
		return mDefIMEI;
	}

	public ATParams.Car getDefCar() {
		for (int i = 0; i < mAllCarList.size(); i++) {
			if (mAllCarList.get(i).imei.equals(mDefIMEI)) {
				return mAllCarList.get(i);
			}
		}
		return null;
	}
}
