/*
 * Thin wrapper over one named private SharedPreferences file for int and boolean values. Reads
 * pass defaults straight through, and each write is committed at once.
 */
package com.talrator.tujun2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装，写入立即 commit
 */
public class SharePreferencesUtil {

	private SharedPreferences mPref;

	private SharePreferencesUtil(Context context, String name) {
		mPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Every call creates a new wrapper. Wrappers given the same name read and write the same
	 * stored file.
	 */
	public static SharePreferencesUtil getInstance(Context context, String name) {
		return new SharePreferencesUtil(context, name);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPref.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return mPref.getInt(key, defValue);
	}

	public void put(String key, int value) {
		// Each put opens its own editor and commits synchronously, so two puts are two separate
		// disk writes. The boolean result of commit is ignored.
		mPref.edit().putInt(key, value).commit();
	}

	public void put(String key, boolean value) {
		mPref.edit().putBoolean(key, value).commit();
	}
}
