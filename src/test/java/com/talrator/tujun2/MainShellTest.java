/*
 * Drives MainActivity under Robolectric against the account and its two devices, CAR_IMEI and
 * MOTO_IMEI, from AppTestCase. It covers auto-login and the choice of default car, the drawer menu
 * routing to fragments and activities, back-key handling, the unread red dot on menu row 4,
 * connectivity broadcasts, and log-out once the account has no devices. Small static helpers read
 * the title bar, build or click drawer rows through the menu adapter, and simulate back presses
 * and horizontal drags. Most helpers idle the main looper after acting, so posted work runs before
 * assertions. State passes between steps through the GlobalParams and SharedPref singletons and
 * static flags such as AlarmData.typeMsgCenter, which the tests set before launching.
 */
package com.talrator.tujun2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.entitys.AlarmData;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.modules.command.CommandRecordFragment;
import com.talrator.tujun2.modules.device.AddDeviceActivity;
import com.talrator.tujun2.modules.device.CarListActivity;
import com.talrator.tujun2.modules.home.MainFragment;
import com.talrator.tujun2.modules.map.FenceAlerFragment;
import com.talrator.tujun2.modules.map.RecordMapActivity;
import com.talrator.tujun2.modules.message.AlarmMsgListFragment;
import com.talrator.tujun2.modules.message.MsgCenterFragment;
import com.talrator.tujun2.modules.setting.SettingFragment;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.modules.user.UserInfoActivity;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.view.DragLayout;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The main shell: auto-login and bootstrap, the drawer and its menu, the red dot, network changes, log out. */
public class MainShellTest extends AppTestCase {

	/**
	 * Expected texts come from the application's resources rather than literals, so assertions
	 * match whatever strings the build ships.
	 */
	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String title(MainActivity main) {
		return ((TextView) main.findViewById(R.id.tv_titlebar_title)).getText().toString();
	}

	/**
	 * Builds a fresh row view from the adapter with no convertView instead of reading an on-screen
	 * child. It therefore works whether or not the drawer has laid the row out, and redDot sees
	 * the indicator state the adapter renders now.
	 */
	private static View row(MainActivity main, int row) {
		ListView menu = (ListView) main.findViewById(R.id.lv_menu_list);
		return menu.getAdapter().getView(row, null, menu);
	}

	/**
	 * Position and id are both the row index, matching the arguments a real tap would give the
	 * item listener. Idling the looper afterwards lets a posted fragment switch finish before the
	 * caller checks the visible fragment or title.
	 */
	private static void tapRow(MainActivity main, int row) {
		ListView menu = (ListView) main.findViewById(R.id.lv_menu_list);
		menu.performItemClick(row(main, row), row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean redDot(MainActivity main, int row) {
		return row(main, row).findViewById(R.id.imgv_menu_new_notify).getVisibility() == View.VISIBLE;
	}

	/**
	 * Calls onKeyDown directly and returns whether the activity consumed the key. The 400 ms idle
	 * lets the drawer animation and any work posted by the back handler run before the caller
	 * inspects state.
	 */
	private static boolean back(MainActivity main) {
		boolean handled = main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleFor(400);
		return handled;
	}

	/**
	 * Sends DOWN, ten evenly spaced MOVEs and UP, all at y 300, so the layout sees a gradual
	 * horizontal swipe. For example, drag(dl, 300, 20) moves x by -28 per step: 272, 244 and so on
	 * down to 20. Multiplying before dividing makes the tenth move land exactly on toX. The final
	 * idle lets the layout settle into Open or Close.
	 */
	private static void drag(DragLayout dl, int fromX, int toX) {
		long t = SystemClock.uptimeMillis();
		dl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		for (int i = 1; i <= 10; i++) {
			dl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 300, 0));
		}
		dl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 300, 0));
		idleFor(400);
	}

	/** Unbinds both seeded devices through the app's own request, so the account has none. */
	private void removeBothCars() throws Exception {
		// A one-element array, because the anonymous handlers can only capture effectively final
		// locals. Each reply with code 0 adds 1, while a non-zero code or a failure adds 100. A
		// total of exactly 2 therefore means both unbinds succeeded. Any failure lifts the total
		// past 2 at once, which ends the wait early and makes the equality check fail.
		final int[] done = { 0 };
		for (String imei : new String[] { CAR_IMEI, MOTO_IMEI }) {
			Request.deleteCar(RuntimeEnvironment.getApplication(), "1001", imei,
					new ObjectHttpResponseHandler<ATParams.BaseBean>() {
						@Override
						public void onSuccess(ATParams.BaseBean bean) {
							done[0] += bean.code == 0 ? 1 : 100;
						}

						@Override
						public void onFailure(int statusCode, String rsp, Throwable throwable) {
							done[0] += 100;
						}
					});
		}
		waitFor(() -> done[0] >= 2);
		assertEquals(2, done[0]);
	}

	@Test
	public void autoLoginLoadsTheCarsAndKeepsTheStoredDefaultCar() throws Exception {
		// The stored default is a car that is still in the list, so startup must keep it rather
		// than fall back to the first car.
		SharedPref.instance.setCurUserDefCar(ACCOUNT, MOTO_IMEI);
		MainActivity main = openMain();
		assertEquals(2, GlobalParams.instance.mAllCarList.size());
		assertEquals(MOTO_IMEI, GlobalParams.instance.getDefCarIMEI());
		assertEquals(MOTO_IMEI, GlobalParams.instance.car.imei);
		// Set equality ignores order, so this checks only that the push tags are exactly the two
		// IMEIs.
		assertEquals(new LinkedHashSet<String>(Arrays.asList(CAR_IMEI, MOTO_IMEI)), JPushInterface.getTags());
		assertEquals("Li Ming", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(main.getVisibleFragment() instanceof MainFragment);
		assertEquals(str(R.string.indexpage), title(main));
	}

	@Test
	public void autoLoginFallsBackToTheLoginScreenOrToTheFirstCar() throws Exception {
		// Auto-login off: straight to the login screen.
		MainActivity off = launch(MainActivity.class);
		// With no stored login and auto-login off, the activity hands over to LoginActivity and
		// finishes itself.
		nextStarted(off, LoginActivity.class);
		assertTrue(off.isFinishing());

		// A stored password the server refuses: the error, then the login screen, auto-login off.
		SharedPref.instance.setUserLogin("1001", ACCOUNT, "badpwd");
		SharedPref.instance.setAutologin(true);
		MainActivity refused = launch(MainActivity.class);
		waitFor(() -> refused.isFinishing());
		nextStarted(refused, LoginActivity.class);
		assertFalse(SharedPref.instance.isAutologin());
		// The refused password surfaces as RetCode's message for code 2002, the same code
		// DeviceTest expects for a wrong registration password.
		assertEquals(RetCode.getCodeMsg(refused, 2002), ShadowToast.getTextOfLatestToast());

		// An empty stored password: no log-in is tried, and the drawer still opens.
		SharedPref.instance.setUserLogin("1001", ACCOUNT, "");
		SharedPref.instance.setAutologin(true);
		DragLayout drawer = (DragLayout) launch(MainActivity.class).findViewById(R.id.dl);
		drawer.open(false);
		assertEquals(DragLayout.Status.Open, drawer.getStatus());

		// A stored default car that is no longer in the list gives way to the first car.
		SharedPref.instance.setCurUserDefCar(ACCOUNT, "868120145233603");
		openMain();
		assertEquals(CAR_IMEI, GlobalParams.instance.getDefCarIMEI());
		// The fallback is also written back to SharedPref, so the stored default no longer names
		// the missing device.
		assertEquals(CAR_IMEI, SharedPref.instance.getCurUserDefCar(ACCOUNT));
	}

	@Test
	public void menuOpensEachRootScreenWithItsTitle() throws Exception {
		MainActivity main = openMain();
		// screens and titles are indexed by menu row. Row 1 holds null and 0 because it starts
		// RecordMapActivity instead of showing a fragment.
		Class<?>[] screens = { MainFragment.class, null, FenceAlerFragment.class, AlarmMsgListFragment.class,
				MsgCenterFragment.class, CommandRecordFragment.class, SettingFragment.class };
		int[] titles = { R.string.indexpage, 0, R.string.fence_alarm, R.string.alarm_msg_title,
				R.string.msg_center_title, R.string.prompt_list, R.string.setting };
		// Visits every fragment row, then returns to rows 0 and 2. This checks that switching back
		// to a fragment already created shows it again with its own title.
		for (int row : new int[] { 2, 3, 4, 5, 6, 0, 2 }) {
			tapRow(main, row);
			assertEquals(screens[row], main.getVisibleFragment().getClass());
			assertEquals(str(titles[row]), title(main));
		}
		tapRow(main, 1);
		// Row 1 passes the car-record title to RecordMapActivity in the "top_title" extra.
		assertEquals(str(R.string.carrecord), nextStarted(main, RecordMapActivity.class).getStringExtra("top_title"));

		// A notification tap (type 1) starts on the alarm list.
		MainActivity fromPush = launch(MainActivity.class,
				new Intent(main, MainActivity.class).putExtra("type", 1));
		// Waits for the car list to finish loading before checking which root screen the "type"
		// extra selected.
		waitFor(() -> fromPush.isGetCarList);
		assertTrue(fromPush.getVisibleFragment() instanceof AlarmMsgListFragment);
		assertEquals(str(R.string.alarm_msg_title), title(fromPush));
	}

	@Test
	public void drawerOpensByButtonAndDragAndBackLeadsOut() throws Exception {
		MainActivity main = openMain();
		DragLayout dl = (DragLayout) main.findViewById(R.id.dl);
		// Child 0 of the DragLayout is the menu panel. Its visibility follows the drawer, going
		// INVISIBLE once the drawer closes.
		View menu = dl.getChildAt(0);
		main.findViewById(R.id.imgbtn_left).performClick();
		idleFor(400);
		assertEquals(DragLayout.Status.Open, dl.getStatus());
		assertEquals(View.VISIBLE, menu.getVisibility());
		drag(dl, 300, 20);
		assertEquals(DragLayout.Status.Close, dl.getStatus());
		assertEquals(View.INVISIBLE, menu.getVisibility());
		// Starting at x 10, near the left edge, the rightward drag opens the drawer again.
		drag(dl, 10, 250);
		assertEquals(DragLayout.Status.Open, dl.getStatus());

		// Back closes the drawer, then leaves a root screen for the main page, then asks twice.
		assertTrue(back(main));
		assertEquals(DragLayout.Status.Close, dl.getStatus());
		tapRow(main, 3);
		assertTrue(back(main));
		assertTrue(main.getVisibleFragment() instanceof MainFragment);
		assertEquals(str(R.string.indexpage), title(main));
		// On the main page, the first back only shows exit_tips and leaves the activity running;
		// the second back finishes it.
		assertTrue(back(main));
		assertEquals(str(R.string.exit_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());

		// Title bar: the car list; the drawer's head image opens the account and closes the drawer.
		MainActivity again = launch(MainActivity.class);
		// tv_right in the title bar opens the car list.
		again.findViewById(R.id.tv_right).performClick();
		nextStarted(again, CarListActivity.class);
		DragLayout dl2 = (DragLayout) again.findViewById(R.id.dl);
		dl2.open(false);
		again.findViewById(R.id.head_image).performClick();
		idleFor(400);
		nextStarted(again, UserInfoActivity.class);
		// Tapping the head image both starts UserInfoActivity and closes the open drawer.
		assertEquals(DragLayout.Status.Close, dl2.getStatus());
	}

	@Test
	public void unreadMessagesShowTheRedDotOnTheMessageCentre() throws Exception {
		// Both are static fields that outlive a single test, so they are set explicitly before
		// launching. The test later sets typeMsgCenter to true before relaunching and then expects
		// no dot.
		AlarmData.typeMsgCenter = false;
		AlarmMsgListFragment.isUnreadAlarm = false;
		MainActivity main = openMain();
		waitFor(() -> redDot(main, 4));
		// Row 3, the alarm list, stays clear, so the dot is tracked per menu row.
		assertFalse(redDot(main, 3));

		// Opening the message centre reads them all; the next count is 0 and the dot goes.
		tapRow(main, 4);
		waitFor(() -> !redDot(main, 4));
		AlarmData.typeMsgCenter = true;
		MainActivity next = launch(MainActivity.class);
		waitFor(() -> !redDot(next, 4));
	}

	@Test
	public void networkChangeReachesTheMainPage() throws Exception {
		MainActivity main = openMain();
		TextView online = (TextView) main.findViewById(R.id.tv_car_status_tips);
		// A non-empty status tip shows that the first status poll has finished, which gives a
		// baseline before the disarm.
		waitFor(() -> online.getText().length() > 0);
		final TextView tips = (TextView) main.findViewById(R.id.tv_car_status);
		assertFalse(tips.getText().toString().contains(str(R.string.car_is_outof_alert)));

		// The network goes away; meanwhile the car is disarmed elsewhere.
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the app record
		// state 0. The real NetworkInfo is restored afterwards, so the next broadcast reads as a
		// reconnection.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, TujunApp.mNetWorkState);
		shadowOf(cm).setActiveNetworkInfo(network);
		// 0 means no reply yet. A failure stores -1, so the wait still ends and the assertion
		// reports the failure. A success stores the returned data.
		final int[] reply = { 0 };
		Request.sendCarOrder(app, "1001", CAR_IMEI, "burglarStatus", "0",
				new ObjectHttpResponseHandler<ATParams.BaseBean<Integer>>() {
					@Override
					public void onSuccess(ATParams.BaseBean<Integer> bean) {
						reply[0] = bean.data;
					}

					@Override
					public void onFailure(int statusCode, String rsp, Throwable throwable) {
						reply[0] = -1;
					}
				});
		waitFor(() -> reply[0] != 0);
		assertEquals(255, reply[0]);

		// Its return reaches MainFragment at once: it polls again without waiting for the timer.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Only the reconnection broadcast has happened since the disarm, so the out-of-alert tip
		// shows that MainFragment polled again on it.
		waitFor(() -> tips.getText().toString().contains(str(R.string.car_is_outof_alert)));
		assertTrue(TujunApp.mNetWorkState != 0);
	}

	@Test
	public void withoutDevicesTheMenuAsksToAddOneAndLogOutReturnsToLogin() throws Exception {
		removeBothCars();
		// A notification tap brings the user to the alarm list, where the drawer can be opened.
		rememberLogin();
		Intent fromPush = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", 1);
		MainActivity main = launch(MainActivity.class, fromPush);
		// Waiting for isGetCarList ensures the empty car list has been applied before checking the
		// empty default IMEI.
		waitFor(() -> main.isGetCarList);
		assertEquals("", GlobalParams.instance.getDefCarIMEI());
		waitForToast(str(R.string.no_unread_msg));

		ShadowActivity.IntentForResult add = null;
		// With no devices, rows 1 to 5 each start AddDeviceActivity for result with request code
		// 100 instead of their own screen, and the alarm list stays visible. The drawer is
		// reopened with imgbtn_left before every tap.
		for (int row = 1; row <= 5; row++) {
			main.findViewById(R.id.imgbtn_left).performClick();
			tapRow(main, row);
			add = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(AddDeviceActivity.class.getName(), add.intent.getComponent().getClassName());
			assertEquals(100, add.requestCode);
			assertTrue(main.getVisibleFragment() instanceof AlarmMsgListFragment);
		}
		// A device added from there (result 100) reloads the car list.
		main.isGetCarList = false;
		shadowOf(main).receiveResult(add.intent, 100, null);
		waitFor(() -> main.isGetCarList);

		// The main page shows only "add a device" and "log out".
		tapRow(main, 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_carcontrol_nodev).getVisibility());
		assertEquals(View.GONE, main.mTitleBar.getVisibility());
		DragLayout dl = (DragLayout) main.findViewById(R.id.dl);
		// Without devices, a rightward drag no longer opens the drawer; it stays Close.
		drag(dl, 10, 250);
		assertEquals(DragLayout.Status.Close, dl.getStatus());
		TextView logout = (TextView) main.findViewById(R.id.tv_out_tologin);
		assertTrue(logout.isShown());
		logout.performClick();
		Intent login = nextStarted(main, LoginActivity.class);
		// FLAG_ACTIVITY_CLEAR_TASK makes the login screen replace the whole task.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(main.isFinishing());
		// Log-out clears auto-login and the password but keeps the account, so the login screen
		// can still show it.
		assertFalse(SharedPref.instance.isAutologin());
		assertEquals("", SharedPref.instance.getUserPwd());
		assertEquals(ACCOUNT, SharedPref.instance.getUserAccount());
	}
}
