/*
 * Turns a server return code into text by reading, through reflection, the R.string field named
 * ret_code_ followed by the code.
 */
package com.talrator.tujun2.util;

import android.content.Context;

import com.talrator.tujun2.R;

/**
 * 服务器返回码 -> 提示文字（R.string.ret_code_N）
 */
public class RetCode {

	public static String getCodeMsg(Context context, int code) {
		try {
			int resId = R.string.class.getField("ret_code_" + code).getInt(null);
			return context.getString(resId);
		} catch (Exception e) {
			// Any failure, such as no resource for that code, falls back to the unknown-error text
			// with the number appended.
			return context.getString(R.string.error_unkwon) + code;
		}
	}
}
