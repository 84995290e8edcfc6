/*
 * Stores the app's settings in a single private preferences file, with one getter/setter pair per
 * key. The settings cover the remembered login, the default car per account, the gesture password,
 * the confirmation settings and the background. Every setter commits immediately. Getters supply a
 * default when a key was never written: true for first login, false for the other booleans, 0 for
 * the ints, and an empty string for the strings except background.
 */
package com.talrator.tujun2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置（登录信息、默认车辆、手势密码、安全设置、背景）
 */
public class SharedPref {

	/**
	 * Public static and not assigned in this class. Code that uses SharedPref.instance depends on
	 * it being set elsewhere first.
	 */
	public static SharedPref instance;

	private static final String PREF_NAME = "tujun_pref";

	private static final String KEY_FIRST_LOGIN = "firstLogin";
	private static final String KEY_AUTO_LOGIN = "autoLogin";
	private static final String KEY_USER_ID = "userId";
	private static final String KEY_USER_ACCOUNT = "userAccount";
	private static final String KEY_USER_PWD = "userPwd";
	/**
	 * The account is appended to this prefix, so each account keeps its own default car. For
	 * example, account 13800138000 is stored under defCar_13800138000.
	 */
	private static final String KEY_DEF_CAR = "defCar_";	// + 账号
	private static final String KEY_USER_DEF_TYPE = "userDefType";
	private static final String KEY_CAR_IMEI = "carImei";
	private static final String KEY_GESTURE_OPEN = "gesturePwdOpen";
	private static final String KEY_GESTURE_PWD = "gesturePassword";
	private static final String KEY_GESTURE_WRONG = "gesturePwdWrongTime";
	private static final String KEY_CHANGE_PWD_DRAW = "changePwdDraw";
	private static final String KEY_SETTING_TRUNK = "settingTrunk";
	private static final String KEY_SETTING_UNLOCK = "settingUnlock";
	private static final String KEY_BACKGROUND = "background";

	/**
	 * Every accessor reads and writes this one file, named by PREF_NAME.
	 */
	private SharedPreferences mPref;

	public SharedPref(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public boolean isFirstLogin() {
		// The default is true, so a fresh install counts as a first login until
		// setFirstLogin(false) is stored.
		return mPref.getBoolean(KEY_FIRST_LOGIN, true);
	}

	public void setFirstLogin(boolean first) {
		mPref.edit().putBoolean(KEY_FIRST_LOGIN, first).commit();
	}

	public boolean isAutologin() {
		return mPref.getBoolean(KEY_AUTO_LOGIN, false);
	}

	public void setAutologin(boolean auto) {
		mPref.edit().putBoolean(KEY_AUTO_LOGIN, auto).commit();
	}

	public void setUserLogin(String userId, String account, String pwd) {
		// The id, account and password go into one editor, so a single commit writes all three
		// together.
		mPref.edit().putString(KEY_USER_ID, userId).putString(KEY_USER_ACCOUNT, account)
				.putString(KEY_USER_PWD, pwd).commit();
	}

	public String getUserAccount() {
		return mPref.getString(KEY_USER_ACCOUNT, "");
	}

	public String getUserPwd() {
		return mPref.getString(KEY_USER_PWD, "");
	}

	public String getUserUserID() {
		return mPref.getString(KEY_USER_ID, "");
	}

	/**
	 * 账号的默认车辆 imei，没有时返回 ""
	 */
	public String getCurUserDefCar(String account) {
		// The key is built with the same prefix as setCurCarDef. An account that has never saved a
		// car gets the empty string.
		return mPref.getString(KEY_DEF_CAR + account, "");
	}

	public void setCurUserDefCar(String account, String imei) {
		mPref.edit().putString(KEY_DEF_CAR + account, imei).commit();
	}

	public String getUserDefType() {
		return mPref.getString(KEY_USER_DEF_TYPE, "");
	}

	public void setUserDefType(String type) {
		mPref.edit().putString(KEY_USER_DEF_TYPE, type).commit();
	}

	public void setCarImei(String imei) {
		mPref.edit().putString(KEY_CAR_IMEI, imei).commit();
	}

	/** 1 = 手势密码开启 */
	public int getGesturePwdOpen() {
		// 0 is returned when nothing is stored, so the gesture password reads as off until 1 is
		// written.
		return mPref.getInt(KEY_GESTURE_OPEN, 0);
	}

	public void setGesturePwdOpen(int open) {
		mPref.edit().putInt(KEY_GESTURE_OPEN, open).commit();
	}

	public String getGesturePassword() {
		return mPref.getString(KEY_GESTURE_PWD, "");
	}

	public void setGesturePassword(String pwd) {
		mPref.edit().putString(KEY_GESTURE_PWD, pwd).commit();
	}

	public int getGesturePwdWrongTime() {
		// A counter of failed gesture attempts. The caller stores each new count, and nothing here
		// increments or resets it.
		return mPref.getInt(KEY_GESTURE_WRONG, 0);
	}

	public void setGesturePwdWrongTime(int time) {
		mPref.edit().putInt(KEY_GESTURE_WRONG, time).commit();
	}

	public boolean getChangePwdDraw() {
		return mPref.getBoolean(KEY_CHANGE_PWD_DRAW, false);
	}

	public void setChangePwdDraw(boolean change) {
		mPref.edit().putBoolean(KEY_CHANGE_PWD_DRAW, change).commit();
	}

	/** 1 = 开尾箱/断油电前输入密码 */
	public int getSettingTRUNK() {
		// Read as 0, meaning no password prompt, until another value is stored.
		return mPref.getInt(KEY_SETTING_TRUNK, 0);
	}

	public void setSettingTRUNK(int value) {
		mPref.edit().putInt(KEY_SETTING_TRUNK, value).commit();
	}

	/** 1 = 撤防前输入密码 */
	public int getSettingUNLOCK() {
		return mPref.getInt(KEY_SETTING_UNLOCK, 0);
	}

	public void setSettingUNLOCK(int value) {
		mPref.edit().putInt(KEY_SETTING_UNLOCK, value).commit();
	}

	/** "0".."4" 为内置背景，其它为图片路径 */
	public String getBackground() {
		// Falls back to "0", the first built-in background, when none has been chosen.
		return mPref.getString(KEY_BACKGROUND, "0");
	}

	public void setBackground(String background) {
		mPref.edit().putString(KEY_BACKGROUND, background).commit();
	}
}
