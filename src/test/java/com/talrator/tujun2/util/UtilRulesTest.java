/*
 * Tests that call the util classes directly, as screens and requests do, checking result-code
 * texts, date and time-zone formatting, the blank-field check and the per-account default car.
 */
package com.talrator.tujun2.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.EditText;

import com.talrator.tujun2.AppTestCase;
import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.R;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the util classes carry, called as the screens and requests call them. */
public class UtilRulesTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void codeTexts() {
		// Known codes map to their texts; an unknown code falls back to the unknown-error text
		// followed by the number.
		assertEquals("Success", RetCode.getCodeMsg(app, 0));
		assertEquals("Wrong password", RetCode.getCodeMsg(app, 2002));
		assertEquals("Account does not exist", RetCode.getCodeMsg(app, 2001));
		// no text for this code (getCarList "no cars"): the unknown-error text with the code
		assertEquals(app.getString(R.string.error_unkwon) + 12003, RetCode.getCodeMsg(app, 12003));
	}

	@Test
	public void dateFormatsAndTimeZoneValue() {
		// The default zone is changed below and restored in finally so other tests see the
		// original.
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
			// GregorianCalendar months count from 0, so 2 is March, giving "2024-03-05".
			long ms = new GregorianCalendar(2024, 2, 5, 23, 30, 7).getTimeInMillis();
			assertEquals("2024-03-05", DateUtils.longToDateFormat1(ms));
			assertEquals("24/03/05", DateUtils.longToDateFormat2(ms));
			assertEquals("2024-03-05 23:30:07", DateUtils.longToDateFormat3(ms));
			assertEquals("08:07", DateUtils.strToHourAndMinStr1("2024-03-05 08:07:09"));
			// Null and a string without a date part both give "", not an exception.
			assertEquals("", DateUtils.strToHourAndMinStr1(null));
			assertEquals("", DateUtils.strToHourAndMinStr1("08:07"));
			// what login sends as timeZones
			assertEquals("GMT+08:00", TimeZoneUtil.getCurrentTimeZone());
			// "GMT+08:00" parses to an hour offset of 8.
			assertEquals(8, TimeZoneUtil.hourOffset(TimeZoneUtil.getCurrentTimeZone()));
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			assertEquals(-5, TimeZoneUtil.hourOffset(TimeZoneUtil.getCurrentTimeZone()));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	private EditText edit(String text) {
		EditText e = new EditText(app);
		e.setText(text);
		return e;
	}

	@Test
	public void checkFormRefusesAnEmptyOrBlankField() {
		// All three filled: no toast. A whitespace-only field counts as empty and shows
		// input_is_null.
		assertFalse(CheckForm.getInstance().isEmptys(edit("A123"), edit("868120145233603"), edit("Car")));
		assertEquals(null, ShadowToast.getLatestToast());
		assertTrue(CheckForm.getInstance().isEmptys(edit("A123"), edit("  "), edit("Car")));
		assertEquals(app.getString(R.string.input_is_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void defaultCarIsKeptPerAccount() {
		// The default car is stored under the logged-in account: after switching to account 1002
		// it reads empty, and setting one there leaves the first account's car as it was.
		SharedPref.instance.setUserLogin("1001", ACCOUNT, PASSWORD);
		GlobalParams.instance.setDefCar(CAR_IMEI);
		assertEquals(CAR_IMEI, SharedPref.instance.getCurUserDefCar(ACCOUNT));

		SharedPref.instance.setUserLogin("1002", "13900139000", "secret1");
		assertEquals("", SharedPref.instance.getCurUserDefCar("13900139000"));
		GlobalParams.instance.setDefCar(MOTO_IMEI);
		assertEquals(MOTO_IMEI, SharedPref.instance.getCurUserDefCar("13900139000"));
		assertEquals(CAR_IMEI, SharedPref.instance.getCurUserDefCar(ACCOUNT));
	}
}
