/*
 * Covers the device screens: the car list with its status filters, pull refresh and action sheet,
 * and adding a device by scan or typed IMEI. It also covers the car-info form with its brand,
 * series and model pickers, car details, and test mode. Each screen is launched explicitly from
 * the intent its parent started, and results pass back up the chain with giveBack, just as the
 * system would return them. Two IMEIs start out unbound to the account so the add flows can bind
 * them, while the bound ones give the refusal paths.
 */
package com.talrator.tujun2.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrator.tujun2.AppTestCase;
import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.entitys.ATParams.Car;
import com.talrator.tujun2.modules.command.CommandListActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.view.PullDownListView;
import com.ning.app.zxing.MipcaActivityCapture;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The car list, adding a device by scan or IMEI, car info, brand and model, details, test mode. */
public class DeviceTest extends AppTestCase {

	/**
	 * IMEIs not yet bound to the account, used for the add paths.
	 */
	private static final String FREE_CAR = "868120145233603";
	private static final String FREE_MOTO = "868120145233604";

	/**
	 * Formats the resource with arguments, as the filter labels are built from their counts.
	 */
	private static String str(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the car list from the main title bar and waits until its list is shown.
	 */
	private CarListActivity openCarList() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.tv_right).performClick();
		final CarListActivity list = follow(main, CarListActivity.class);
		waitFor(() -> list.findViewById(R.id.list).getVisibility() == View.VISIBLE);
		return list;
	}

	/** The list row showing this plate or name, or null. */
	private static View row(Activity a, String plate) {
		// Searches only the laid-out children, so a row filtered away or off screen gives null. It
		// matches R.id.No when the row has one and R.id.name otherwise, so the same helper serves
		// the car, brand and series lists.
		ListView lv = (ListView) a.findViewById(R.id.list);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View c = lv.getChildAt(i);
			TextView no = (TextView) (c.findViewById(R.id.No) != null ? c.findViewById(R.id.No) : c.findViewById(R.id.name));
			if (no != null && no.getText().toString().equals(plate)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	private static void tap(Activity a, String plate) {
		ListView lv = (ListView) a.findViewById(R.id.list);
		View row = row(a, plate);
		// The position comes from the found row. The id passed is 0, so only the position
		// distinguishes rows.
		lv.performItemClick(row, lv.getPositionForView(row), 0);
	}

	/** Hands the finished child's result back to its parent, as the system does. */
	private static void giveBack(Activity parent, Intent started, Activity child) {
		// Passes on the child's result code and intent only after checking the child has finished,
		// so the parent receives what it would get from the system.
		assertTrue(child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void carListShowsCarsByStatusAndPullRefreshes() throws Exception {
		final CarListActivity list = openCarList();
		// Both cars are online, giving all 2, online 2 and offline 0.
		assertEquals(str(R.string.all, 2), text(list, R.id.all));
		assertEquals(str(R.string.online, 2), text(list, R.id.online));
		assertEquals(str(R.string.offline, 0), text(list, R.id.offline));
		// Only the default car, B12345, shows the sign mark.
		assertEquals(View.VISIBLE, row(list, "B12345").findViewById(R.id.sign).getVisibility());
		assertEquals(View.INVISIBLE, row(list, "B6M789").findViewById(R.id.sign).getVisibility());
		assertEquals(str(R.string.status_online), ((TextView) row(list, "B6M789").findViewById(R.id.state)).getText());

		// The offline filter hides the online B12345, and the all filter brings the rows back.
		list.findViewById(R.id.offline).performClick();
		idleFor(100);
		assertNull(row(list, "B12345"));
		list.findViewById(R.id.all).performClick();
		idleFor(100);
		assertNotNull(row(list, "B6M789"));

		// Pull the list down past its header, then let go.
		final PullDownListView lv = (PullDownListView) list.findViewById(R.id.list);
		TextView tips = (TextView) lv.findViewById(R.id.head_tipsTextView);
		// DOWN at y 300, then a MOVE every 10 px up to 900, which is 60 moves. This pulls far
		// enough past the header for the label to change to the release text; UP then starts
		// loading.
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		for (int y = 310; y <= 900; y += 10) {
			lv.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		assertEquals(str(R.string.pull_to_refresh_release_label), tips.getText());
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 910, MotionEvent.ACTION_UP, 10, 900, 0));
		assertTrue(lv.isLoading());
		assertEquals(str(R.string.pull_to_refresh_refreshing_label), tips.getText());
		assertEquals(View.VISIBLE, lv.findViewById(R.id.head_progressBar).getVisibility());
		waitFor(() -> !lv.isLoading());
		// A negative top padding on the header, child 0, means it has slid back out of view after
		// the refresh.
		assertTrue(lv.getChildAt(0).getPaddingTop() < 0);
		assertTrue(((TextView) lv.findViewById(R.id.head_lastUpdatedTextView)).getText().length() > 0);
		assertNotNull(row(list, "B12345"));
	}

	@Test
	public void actionSheetOffersCommandsEditTestModeAndSetsDefault() throws Exception {
		CarListActivity list = openCarList();
		View sheet = list.findViewById(R.id.dialog);

		// With keys the filter row is passed over: centre picks the first car.
		ListView lv = (ListView) list.findViewById(R.id.list);
		lv.requestFocus();
		for (int key : new int[] { KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER }) {
			lv.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		lv.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(View.VISIBLE, sheet.getVisibility());
		idleFor(1000);

		tap(list, "B12345");
		assertEquals(View.VISIBLE, sheet.getVisibility());
		// A plain tap hides the command and test-mode entries. Edit opens the info form in mode 1
		// with the whole car as an extra.
		assertEquals(View.GONE, list.findViewById(R.id.command).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.test_mode).getVisibility());
		list.findViewById(R.id.edit).performClick();
		Intent edit = nextStarted(list, AddOrEditCarActivity.class);
		assertEquals(1, edit.getIntExtra("type", 0));
		assertEquals("B12345", ((Car) edit.getSerializableExtra("car")).plateNum);

		row(list, "B6M789").performLongClick();
		// A long press shows the test-mode entry.
		assertEquals(View.VISIBLE, list.findViewById(R.id.test_mode).getVisibility());
		list.findViewById(R.id.command).performClick();
		assertEquals(MOTO_IMEI, nextStarted(list, CommandListActivity.class).getStringExtra("car"));

		tap(list, "B6M789");
		// A plain tap after a long press hides test mode again.
		assertEquals(View.GONE, list.findViewById(R.id.test_mode).getVisibility());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(1000);
		// Back closes the sheet without finishing the list.
		assertEquals(View.GONE, sheet.getVisibility());
		assertFalse(list.isFinishing());

		tap(list, "B6M789");
		// Switching makes the motorcycle the default in GlobalParams and SharedPref, stores its
		// type as "mtc", and closes the list.
		list.findViewById(R.id.switchover).performClick();
		assertEquals(MOTO_IMEI, GlobalParams.instance.getDefCarIMEI());
		assertEquals(MOTO_IMEI, GlobalParams.instance.car.imei);
		assertEquals(MOTO_IMEI, SharedPref.instance.getCurUserDefCar(ACCOUNT));
		assertEquals("mtc", SharedPref.instance.getUserDefType());
		assertTrue(list.isFinishing());
	}

	@Test
	public void deleteAsksFirstThenReloadsWithoutTheCar() throws Exception {
		final CarListActivity list = openCarList();
		tap(list, "B12345");
		list.findViewById(R.id.del).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(str(R.string.sure_for_car_delete_content), ((TextView) ask.findViewById(R.id.msg)).getText());
		// Cancelling the confirm dialog keeps the car.
		ask.findViewById(R.id.cancel).performClick();
		assertFalse(ask.isShowing());
		assertNotNull(row(list, "B12345"));

		list.findViewById(R.id.del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitForToast(str(R.string.delete_successful));
		waitFor(() -> str(R.string.all, 1).equals(text(list, R.id.all)));
		// The deleted car was the default, so GlobalParams.car becomes null as well.
		assertNull(GlobalParams.instance.car);
		assertNull(row(list, "B12345"));
	}

	@Test
	public void scanAddsACarThroughInfoAndActivation() throws Exception {
		CarListActivity list = openCarList();
		list.findViewById(R.id.tv_right).performClick();
		Intent toAdd = nextStarted(list, AddDeviceActivity.class);
		AddDeviceActivity add = launch(AddDeviceActivity.class, toAdd);
		assertEquals(str(R.string.add_device), text(add, R.id.tv_titlebar_title));

		add.findViewById(R.id.btn_adddevice).performClick();
		Intent scan = nextStarted(add, MipcaActivityCapture.class);
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", CAR_IMEI));
		// CAR_IMEI is already bound, so the check fails with code 2004 and nothing is started.
		waitForToast(RetCode.getCodeMsg(add, 2004));
		assertNull(shadowOf(add).peekNextStartedActivity());
		add.findViewById(R.id.btn_adddevice).performClick();
		scan = nextStarted(add, MipcaActivityCapture.class);
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", FREE_CAR));
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		Intent toInfo = nextStarted(add, AddOrEditCarActivity.class);
		// A scan of the free car opens the info form in add mode 2 with vehicle icon "01".
		assertEquals(2, toInfo.getIntExtra("type", 0));
		assertEquals("01", toInfo.getStringExtra("vehicleIcon"));

		AddOrEditCarActivity info = launch(AddOrEditCarActivity.class, toInfo);
		assertEquals(FREE_CAR, text(info, R.id.imei));
		// The brand row is shown for this car; for the motorcycle added later it is gone.
		assertEquals(View.VISIBLE, info.findViewById(R.id.brand_ll).getVisibility());
		// Result 100 from the info step moves on to activation.
		shadowOf(add).receiveResult(toInfo, 100, null);
		Intent toActive = nextStarted(add, ActiveDeviceActivity.class);
		ActiveDeviceActivity active = launch(ActiveDeviceActivity.class, toActive);
		active.findViewById(R.id.btn_finish).performClick();
		giveBack(add, toActive, active);
		// Finishing activation returns 100 to the add screen, and handing that to the list starts
		// a reload.
		assertEquals(100, shadowOf(add).getResultCode());
		giveBack(list, toAdd, add);
		assertTrue(((PullDownListView) list.findViewById(R.id.list)).isLoading());
	}

	@Test
	public void registrationLogsInBeforeCheckingTheScannedDevice() throws Exception {
		// With no user loaded, the add screen must log in with the regph and regpwd extras before
		// checking the scan; user id 1001 shows that it did.
		GlobalParams.instance.user = null;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class)
				.putExtra("top_title", str(R.string.reg_ok)).putExtra("regph", ACCOUNT).putExtra("regpwd", PASSWORD);
		AddDeviceActivity add = launch(AddDeviceActivity.class, i);
		assertEquals(str(R.string.reg_ok), text(add, R.id.tv_titlebar_title));
		add.findViewById(R.id.btn_adddevice).performClick();
		shadowOf(add).receiveResult(nextStarted(add, MipcaActivityCapture.class), Activity.RESULT_OK,
				new Intent().putExtra("result", FREE_CAR));
		waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
		assertEquals("1001", GlobalParams.instance.user.id);
		Intent toInfo = nextStarted(add, AddOrEditCarActivity.class);
		shadowOf(add).receiveResult(toInfo, 100, null);
		Intent toActive = nextStarted(add, ActiveDeviceActivity.class);
		// The firstregist flag sends the end of activation to MainActivity with
		// FLAG_ACTIVITY_CLEAR_TASK rather than back to a list.
		assertTrue(toActive.getBooleanExtra("firstregist", false));

		// Registration ends in the main screen, from the activation screen or by going back.
		ActiveDeviceActivity active = launch(ActiveDeviceActivity.class, toActive);
		active.findViewById(R.id.btn_finish).performClick();
		assertTrue((nextStarted(active, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		add.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue((nextStarted(add, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

		// A wrong registration password sends the user to the login screen instead.
		GlobalParams.instance.user = null;
		// putExtra changes i itself, so this launch reuses the registration intent with a wrong
		// password.
		final AddDeviceActivity again = launch(AddDeviceActivity.class, i.putExtra("regpwd", "000000"));
		again.findViewById(R.id.btn_adddevice).performClick();
		shadowOf(again).receiveResult(nextStarted(again, MipcaActivityCapture.class), Activity.RESULT_OK,
				new Intent().putExtra("result", FREE_CAR));
		waitForToast(RetCode.getCodeMsg(again, 2002));
		nextStarted(again, LoginActivity.class);
		assertFalse(SharedPref.instance.isAutologin());
		assertNull(GlobalParams.instance.user);
	}

	@Test
	public void typedImeiIsCheckedThenTheMotorcycleIsAddedAndListedOffline() throws Exception {
		CarListActivity list = openCarList();
		list.findViewById(R.id.tv_right).performClick();
		Intent toAdd = nextStarted(list, AddDeviceActivity.class);
		AddDeviceActivity add = launch(AddDeviceActivity.class, toAdd);
		add.findViewById(R.id.tv_input_imei).performClick();
		Intent toInput = nextStarted(add, InputImeiActivity.class);
		final InputImeiActivity input = launch(InputImeiActivity.class, toInput);

		input.findViewById(R.id.btn_next).performClick();
		waitForToast(str(R.string.imei_is_not_null));
		type(input, R.id.edit_input_imei, "868120145239999");
		input.findViewById(R.id.btn_next).performClick();
		// An IMEI the server does not know gives code 2005 and starts nothing.
		waitForToast(RetCode.getCodeMsg(input, 2005));
		assertNull(shadowOf(input).peekNextStartedActivity());

		type(input, R.id.edit_input_imei, FREE_MOTO);
		input.findViewById(R.id.btn_next).performClick();
		waitFor(() -> shadowOf(input).peekNextStartedActivity() != null);
		Intent toInfo = nextStarted(input, AddOrEditCarActivity.class);
		final AddOrEditCarActivity info = launch(AddOrEditCarActivity.class, toInfo);
		assertEquals(View.GONE, info.findViewById(R.id.brand_ll).getVisibility());
		type(info, R.id.name, "Red scooter");
		type(info, R.id.No, "B7X001");
		// Bound, but the details fail to save: the retry saves them as an edit.
		server.fail("setCarEdit", true);
		info.findViewById(R.id.done_btn).performClick();
		waitForToast(str(R.string.send_failure_and_error_code));
		server.fail("setCarEdit", false);
		info.findViewById(R.id.done_btn).performClick();
		waitForToast(str(R.string.edit_successful));
		// Results travel back from the innermost screen outward: info, activation, input, add,
		// list.
		giveBack(input, toInfo, info);
		Intent toActive = nextStarted(input, ActiveDeviceActivity.class);
		ActiveDeviceActivity active = launch(ActiveDeviceActivity.class, toActive);
		active.findViewById(R.id.btn_finish).performClick();
		giveBack(input, toActive, active);
		giveBack(add, toInput, input);
		giveBack(list, toAdd, add);

		// The new motorcycle is offline, so the offline count becomes 1 after the reload.
		waitFor(() -> str(R.string.offline, 1).equals(text(list, R.id.offline)));
		list.findViewById(R.id.offline).performClick();
		idleFor(100);
		assertEquals(str(R.string.status_offline), ((TextView) row(list, "B7X001").findViewById(R.id.state)).getText());
	}

	@Test
	public void carInfoRefusesBadFieldsAndSavesAnEdit() throws Exception {
		final CarListActivity list = openCarList();
		tap(list, "B12345");
		list.findViewById(R.id.edit).performClick();
		Intent toEdit = nextStarted(list, AddOrEditCarActivity.class);
		final AddOrEditCarActivity edit = launch(AddOrEditCarActivity.class, toEdit);
		assertEquals("Family car", text(edit, R.id.name));

		// A single space counts as empty.
		type(edit, R.id.name, " ");
		edit.findViewById(R.id.done_btn).performClick();
		waitForToast(str(R.string.input_is_null));
		type(edit, R.id.name, "Family car");
		// A fifteen-character plate is refused and the fourteen-character one below is accepted.
		type(edit, R.id.No, "B1234567890ABCD");
		edit.findViewById(R.id.done_btn).performClick();
		waitForToast(str(R.string.input_number_is_error));
		assertFalse(edit.isFinishing());

		type(edit, R.id.No, "B1234567890ABC");
		edit.findViewById(R.id.done_btn).performClick();
		waitForToast(str(R.string.edit_successful));
		giveBack(list, toEdit, edit);
		waitFor(() -> row(list, "B1234567890ABC") != null);
		// The plate edit replaces the old row rather than adding one.
		assertNull(row(list, "B12345"));
	}

	@Test
	public void brandSeriesAndModelAreChosenAndSentBack() throws Exception {
		openMain();
		// The extras mirror what the scan step passes: add mode 2, icon "01" and a Car holding
		// only the IMEI.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddOrEditCarActivity.class).putExtra("type", 2)
				.putExtra("vehicleIcon", "01").putExtra("car", carFor(FREE_CAR));
		final AddOrEditCarActivity info = launch(AddOrEditCarActivity.class, i);
		type(info, R.id.name, "New car");
		type(info, R.id.No, "B8K002");
		info.findViewById(R.id.done_btn).performClick();
		// Saving without a brand is refused for this car.
		waitForToast(str(R.string.input_is_null));

		info.findViewById(R.id.brand_ll).performClick();
		Intent toBrand = nextStarted(info, BrandActivity.class);
		final BrandActivity brand = launch(BrandActivity.class, toBrand);
		waitFor(() -> row(brand, "Audi") != null);
		assertEquals("A", ((TextView) row(brand, "Audi").findViewById(R.id.catalog)).getText());
		tap(brand, "Audi");
		Intent toSeries = nextStarted(brand, CarSeriesActivity.class);
		final CarSeriesActivity series = launch(CarSeriesActivity.class, toSeries);
		waitFor(() -> row(series, "Q5L") != null);
		tap(series, "A4L");
		// The second level reuses CarSeriesActivity, started from the series screen, to list
		// models.
		Intent toModel = nextStarted(series, CarSeriesActivity.class);
		final CarSeriesActivity model = launch(CarSeriesActivity.class, toModel);
		waitFor(() -> row(model, "2025 45 TFSI quattro") != null);
		tap(model, "2025 40 TFSI");
		Intent toVerify = nextStarted(model, BrandVerifyActivity.class);
		final BrandVerifyActivity verify = launch(BrandVerifyActivity.class, toVerify);
		assertEquals("Audi", text(verify, R.id.brand));
		assertEquals("A4L", text(verify, R.id.chexi));
		assertEquals("2025 40 TFSI", text(verify, R.id.model));

		verify.findViewById(R.id.send_btn).performClick();
		waitFor(verify::isFinishing);
		// Results are returned through all four levels in reverse order, so the info form gets the
		// combined choice.
		giveBack(model, toVerify, verify);
		giveBack(series, toModel, model);
		giveBack(brand, toSeries, series);
		giveBack(info, toBrand, brand);
		assertEquals("Audi A4L 2025 40 TFSI", text(info, R.id.brand));
		// The brand id joins three ids with commas.
		assertEquals("1,11,111", info.mBrandId);

		info.findViewById(R.id.done_btn).performClick();
		waitForToast(str(R.string.save_successful));
		// A successful save finishes the form with result 100.
		assertEquals(100, shadowOf(info).getResultCode());
	}

	private static Car carFor(String imei) {
		Car c = new Car();
		c.imei = imei;
		return c;
	}

	@Test
	public void carDetailsShowThePassedCarAndRefreshFromTheServer() throws Exception {
		openMain();
		Car car = GlobalParams.instance.car;
		// The plate is changed on the shared GlobalParams.car before it is passed. The screen
		// therefore first shows the object it was given, and the refresh below restores B12345
		// from the server.
		car.plateNum = "OLD1";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CarDetailsActivity.class).putExtra("car", car);
		final CarDetailsActivity details = launch(CarDetailsActivity.class, i);
		assertEquals(CAR_IMEI, text(details, R.id.imei));
		assertEquals("Family car", text(details, R.id.name));
		assertEquals("OLD1", text(details, R.id.No));
		assertEquals(str(R.string.status_online), text(details, R.id.state));
		assertEquals(str(R.string.status_power_off), text(details, R.id.acc));
		assertEquals("Mall, Luohu, Shenzhen", text(details, R.id.address));

		assertEquals(str(R.string.pull_to_refresh_tap_label), text(details, R.id.submit));
		details.findViewById(R.id.submit).performClick();
		waitFor(() -> "B12345".equals(text(details, R.id.No)));
	}

	@Test
	public void testModeIsEnteredPagedAndLeft() throws Exception {
		CarListActivity list = openCarList();
		row(list, "B12345").performLongClick();
		list.findViewById(R.id.test_mode).performClick();
		// Entering test mode also makes that car the default.
		assertEquals(CAR_IMEI, GlobalParams.instance.getDefCarIMEI());
		final TestModeActivity test = follow(list, TestModeActivity.class);
		waitForToast(str(R.string.ret_code_0));
		assertFalse(test.isFinishing());
		LinearLayout rows = (LinearLayout) test.findViewById(R.id.container);
		// Each page shows six rows; going back from the first page stays there.
		assertEquals(6, rows.getChildCount());
		test.findViewById(R.id.front_btn).performClick();
		assertEquals(6, rows.getChildCount());
		// Fifteen next presses reach the last page, which has one row and a complete label.
		for (int p = 1; p < 16; p++) {
			test.findViewById(R.id.next_btn).performClick();
		}
		assertEquals(1, rows.getChildCount());
		assertEquals(str(R.string.complete), text(test, R.id.next_btn));
		test.findViewById(R.id.front_btn).performClick();
		assertEquals(str(R.string.next), text(test, R.id.next_btn));
		// Back on the last page, the second press completes the test and finishes the activity.
		test.findViewById(R.id.next_btn).performClick();
		test.findViewById(R.id.next_btn).performClick();
		waitFor(test::isFinishing);
	}
}
