/*
 * Lazily created shared instance whose isEmptys checks text views in order and stops at the first
 * blank one.
 */
package com.talrator.tujun2.util;

import android.widget.TextView;

import com.talrator.tujun2.R;

/**
 * 表单检查
 */
public class CheckForm {

	private static CheckForm instance;

	public static CheckForm getInstance() {
		if (instance == null) {
			instance = new CheckForm();
		}
		return instance;
	}

	/**
	 * 有一个为空就提示用户并返回 true
	 */
	public boolean isEmptys(TextView... views) {
		for (TextView v : views) {
			// Whitespace-only text counts as empty; the first such view gets a toast and focus,
			// and later views are not checked.
			if (v.getText().toString().trim().length() == 0) {
				ToastUtil.showToast(v.getContext(), R.string.input_is_null);
				v.requestFocus();
				return true;
			}
		}
		return false;
	}
}
