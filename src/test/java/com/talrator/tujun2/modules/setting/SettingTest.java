/*
 * Robolectric tests that drive the settings hub, reached from row 6 of the main drawer, and the
 * screens it opens by clicking real views, then check which activity was started, which toast
 * appeared and what landed in SharedPref, GlobalParams and the "tracker_app_info" preferences.
 * openSettings and openFromSettings chain the main screen to the hub and then to a sub-screen,
 * while text, checked and str read views and string resources. Most saves are checked twice: once
 * in local state and again by launching the screen anew and waiting for its server-loaded fields,
 * so a save that only changed the UI would fail. The tests use the account with user id "1001";
 * one test switches GlobalParams' user id to "1999" to provoke a refused save and then switches it
 * back.
 */
package com.talrator.tujun2.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talrator.tujun2.AppTestCase;
import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.modules.gesturelock.GestureActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.modules.user.UserInfoActivity;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.SharePreferencesUtil;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.view.CustomDialog;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings hub and the screens it opens, the alarm types, and the account info screen. */
public class SettingTest extends AppTestCase {

	/**
	 * Casts to TextView, so it also reads EditText and CheckBox labels, both TextView subclasses;
	 * an id of some other view type throws ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the current checked state of a CheckBox on the given screen; used both before and
	 * after clicks and after relaunches.
	 */
	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	/**
	 * Resolves through the application context, so it works before any screen is open and matches
	 * what the app itself shows.
	 */
	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Opens the settings page through the drawer's last row. */
	private MainActivity openSettings() throws Exception {
		MainActivity main = openMain();
		ListView menu = (ListView) main.findViewById(R.id.lv_menu_list);
		// Position and id are both 6, the index of main.mFragments[6], which the first test
		// asserts becomes visible after this click.
		menu.performItemClick(null, 6, 6);
		// Lets 300 ms pass so the fragment switch has happened before callers look up the hub's
		// rows on main.
		idleFor(300);
		return main;
	}

	/**
	 * Clicks a hub row on main and hands the started activity back as cls via follow, so callers
	 * get a typed screen without a cast.
	 */
	private <T extends Activity> T openFromSettings(MainActivity main, int rowId, Class<T> cls) {
		main.findViewById(rowId).performClick();
		return follow(main, cls);
	}

	@Test
	public void settingsPageOpensItsScreensAndLogsOutWithoutACar() throws Exception {
		// A one-element array so the anonymous handler can count successes; captured locals must
		// be effectively final.
		final int[] deleted = {0};
		for (String imei : new String[] {CAR_IMEI, MOTO_IMEI}) {
			// Deletes each of the two test vehicles from user "1001" so the account ends up with
			// no car.
			Request.deleteCar(RuntimeEnvironment.getApplication(), "1001", imei, new ObjectHttpResponseHandler<ATParams.BaseBean>() {
				@Override
				public void onSuccess(ATParams.BaseBean bean) {
					deleted[0]++;
				}

				@Override
				public void onFailure(int statusCode, String errorMsg, Throwable throwable) {
				}
			});
		}
		// Proceeds only once both deletes succeeded; onFailure does nothing, so a failed delete
		// leaves the count below 2 and the wait never succeeds.
		waitFor(() -> deleted[0] == 2);
		MainActivity main = openMain();
		// With no car left the default IMEI is the empty string, the "without a car" state in
		// which the rest of the test runs.
		assertEquals("", GlobalParams.instance.getDefCarIMEI());
		ListView menu = (ListView) main.findViewById(R.id.lv_menu_list);
		menu.performItemClick(null, 6, 6);
		idleFor(300);
		assertEquals(str(R.string.setting), text(main, R.id.tv_titlebar_title));
		assertTrue(main.mFragments[6].isVisible());

		// Each hub row is clicked in turn and the intent it started is matched against the
		// expected screen class before the next row is tried.
		main.findViewById(R.id.alarm_layout).performClick();
		nextStarted(main, AlarmSettingActivity.class);
		main.findViewById(R.id.security_layout).performClick();
		nextStarted(main, SecuritySettingActivity.class);
		main.findViewById(R.id.gesture_layout).performClick();
		nextStarted(main, GestureActivity.class);
		main.findViewById(R.id.about_layout).performClick();
		nextStarted(main, AboutActivity.class);

		// Quit must clear the task, turn auto-login off and blank the stored password while
		// keeping the account, so the login screen can prefill only the account; main then
		// finishes.
		main.findViewById(R.id.quit).performClick();
		Intent login = nextStarted(main, LoginActivity.class);
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(SharedPref.instance.isAutologin());
		assertEquals("", SharedPref.instance.getUserPwd());
		assertEquals(ACCOUNT, SharedPref.instance.getUserAccount());
		assertTrue(main.isFinishing());
	}

	@Test
	public void securitySwitchesAreSavedForTheHomeScreen() throws Exception {
		MainActivity main = openSettings();
		SecuritySettingActivity sec = openFromSettings(main, R.id.security_layout, SecuritySettingActivity.class);
		// Trunk protection starts off; one click saves at once, with no separate save button, as
		// the success toast shows.
		assertFalse(checked(sec, R.id.truck_cb));
		sec.findViewById(R.id.truck_cb).performClick();
		waitForToast(str(R.string.save_successful));
		// Only the trunk flag becomes 1; the unlock flag stays 0 because only truck_cb was
		// clicked.
		assertEquals(1, SharedPref.instance.getSettingTRUNK());
		assertEquals(0, SharedPref.instance.getSettingUNLOCK());

		// A fresh screen shows the stored state, so the switch was persisted rather than only
		// toggled in the view.
		sec = launch(SecuritySettingActivity.class);
		assertTrue(checked(sec, R.id.truck_cb));
		assertFalse(checked(sec, R.id.defence_cb));

		// the home screen now asks for the password before opening the trunk
		main.findViewById(R.id.btn_carcontrol_behind).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void savesTheServerRefusesChangeNothing() throws Exception {
		openMain();
		SecuritySettingActivity sec = launch(SecuritySettingActivity.class);
		final AlarmSettingActivity set = launch(AlarmSettingActivity.class);
		// Waits for the server-loaded start time before changing the user id, so the initial load
		// still uses the valid account.
		waitFor(() -> text(set, R.id.start_time).equals("08:00"));
		GlobalParams.instance.user.id = "1999"; // an account the server no longer knows
		// The text for code 2001, "Account does not exist", which the refused saves below must
		// show.
		String refused = RetCode.getCodeMsg(set, 2001);

		sec.findViewById(R.id.defence_cb).performClick();
		waitForToast(refused);
		// A refused save puts the box back to unchecked and leaves the stored unlock flag at 0.
		assertFalse(checked(sec, R.id.defence_cb));
		assertEquals(0, SharedPref.instance.getSettingUNLOCK());

		// Clears the toast seen above so the wait below cannot be satisfied by that earlier,
		// identical refusal text.
		ShadowToast.reset();
		set.findViewById(R.id.msg_viber).performClick();
		set.findViewById(R.id.tv_right).performClick();
		waitForToast(refused);
		// The vibration choice is not written locally when the server refuses the save.
		assertFalse(SharePreferencesUtil.getInstance(set, "tracker_app_info").getBoolean("isViber", false));

		// Restores the valid id so the relaunch loads from the server, which must still report
		// vibration off.
		GlobalParams.instance.user.id = "1001";
		final AlarmSettingActivity again = launch(AlarmSettingActivity.class);
		waitFor(() -> text(again, R.id.start_time).equals("08:00"));
		assertFalse(checked(again, R.id.msg_viber));
	}

	@Test
	public void alarmSettingsShowTheServerConfigureAndSaveTheChanges() throws Exception {
		MainActivity main = openSettings();
		final AlarmSettingActivity set = openFromSettings(main, R.id.alarm_layout, AlarmSettingActivity.class);
		// Server values arrive as "08:00" to "22:00" with sound on, vibration off and the time
		// limit unchecked.
		waitFor(() -> text(set, R.id.start_time).equals("08:00"));
		assertEquals("22:00", text(set, R.id.end_time));
		assertTrue(checked(set, R.id.receive_new_msg));
		assertTrue(checked(set, R.id.msg_sound));
		assertFalse(checked(set, R.id.msg_viber));
		assertFalse(checked(set, R.id.setting_msg_time));
		assertEquals(View.VISIBLE, set.findViewById(R.id.start).getVisibility());

		// messages off stops the push and hides the sub-settings; on resumes it
		set.findViewById(R.id.receive_new_msg).performClick();
		// Unchecking the box stops push through JPushInterface; the second click resumes it.
		assertTrue(JPushInterface.isPushStopped(set));
		assertEquals(View.GONE, set.findViewById(R.id.sub_settting_layout).getVisibility());
		set.findViewById(R.id.receive_new_msg).performClick();
		assertFalse(JPushInterface.isPushStopped(set));

		set.findViewById(R.id.msg_viber).performClick();
		set.findViewById(R.id.start).performClick();
		// The start row opens a time picker as a popup; the latest popup window is that picker.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) popup.getContentView().findViewById(R.id.hour)).setCurrentItem(7);
		((WheelView) popup.getContentView().findViewById(R.id.mins)).setCurrentItem(30);
		popup.getContentView().findViewById(R.id.right_text).performClick();
		// Wheel items map straight to values: hour item 7 and minute item 30 give "07 : 30", with
		// spaces, in the local display.
		assertEquals("07 : 30", text(set, R.id.start_time));
		set.findViewById(R.id.end).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((WheelView) popup.getContentView().findViewById(R.id.hour)).setCurrentItem(21);
		((WheelView) popup.getContentView().findViewById(R.id.mins)).setCurrentItem(0);
		popup.getContentView().findViewById(R.id.right_text).performClick();

		set.findViewById(R.id.tv_right).performClick();
		// Saving shows the text of code 0 and writes isViber, startHour 7, startMin 30 and endHour
		// 21 to "tracker_app_info".
		waitForToast(RetCode.getCodeMsg(set, 0));
		SharePreferencesUtil pref = SharePreferencesUtil.getInstance(set, "tracker_app_info");
		assertTrue(pref.getBoolean("isViber", false));
		assertEquals(7, pref.getInt("startHour", 0));
		assertEquals(30, pref.getInt("startMin", 0));
		assertEquals(21, pref.getInt("endHour", 0));

		final AlarmSettingActivity again = launch(AlarmSettingActivity.class);
		// After reloading from the server the time shows as "07:30", without spaces, so the save
		// reached the server.
		waitFor(() -> text(again, R.id.start_time).equals("07:30"));
		assertEquals("21:00", text(again, R.id.end_time));
		assertTrue(checked(again, R.id.msg_viber));
	}

	@Test
	public void alarmTypesListAndTheirSubSettingsAreSaved() throws Exception {
		openMain();
		AlarmSettingActivity set = launch(AlarmSettingActivity.class);
		set.findViewById(R.id.setting_msg_type).performClick();
		final AlarmMsgTypeListActivity types = follow(set, AlarmMsgTypeListActivity.class);
		final ListView list = (ListView) types.findViewById(R.id.listview);
		// The server supplies four alarm types; the list is filled asynchronously, hence the wait
		// on the adapter count.
		waitFor(() -> list.getAdapter().getCount() == 4);
		// Row views come straight from the adapter with no recycled view, so assertions don't
		// depend on the ListView having laid out its children.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("OBD alarms", ((TextView) row.findViewById(R.id.msg_alarm_name)).getText().toString());
		list.performItemClick(row, 0, 0);
		// The intent is kept and reused to open the sub-screen twice, before and after the save.
		Intent open = nextStarted(types, AlarmTypeSettingActivity.class);

		final AlarmTypeSettingActivity sub = launch(AlarmTypeSettingActivity.class, open);
		assertEquals("OBD alarms", text(sub, R.id.tv_titlebar_title));
		final ListView items = (ListView) sub.findViewById(R.id.listview);
		// The selected type has three sub-alarms; box 0 starts on and box 2 off.
		waitFor(() -> items.getAdapter().getCount() == 3);
		assertEquals(View.VISIBLE, items.getVisibility());
		CheckBox[] boxes = new CheckBox[3];
		for (int i = 0; i < 3; i++) {
			boxes[i] = (CheckBox) items.getAdapter().getView(i, null, items).findViewById(R.id.on_off);
		}
		assertEquals("Door opened while armed", boxes[0].getText().toString());
		assertTrue(boxes[0].isChecked());
		assertFalse(boxes[2].isChecked());
		// Box 0 goes on to off and box 2 off to on; box 1 is untouched, so after reload the states
		// read off, on, on.
		boxes[0].performClick();
		boxes[2].performClick();
		sub.findViewById(R.id.tv_right).performClick();
		waitForToast(str(R.string.save_successful));
		// A successful save also closes the sub-screen.
		assertTrue(sub.isFinishing());

		final AlarmTypeSettingActivity again = launch(AlarmTypeSettingActivity.class, open);
		final ListView items2 = (ListView) again.findViewById(R.id.listview);
		waitFor(() -> items2.getAdapter().getCount() == 3);
		assertFalse(((CheckBox) items2.getAdapter().getView(0, null, items2).findViewById(R.id.on_off)).isChecked());
		assertTrue(((CheckBox) items2.getAdapter().getView(1, null, items2).findViewById(R.id.on_off)).isChecked());
		assertTrue(((CheckBox) items2.getAdapter().getView(2, null, items2).findViewById(R.id.on_off)).isChecked());
	}

	@Test
	public void aboutShowsTheVersionAndChecksForUpdates() throws Exception {
		MainActivity main = openSettings();
		AboutActivity about = openFromSettings(main, R.id.about_layout, AboutActivity.class);
		// The about screen shows the app name and its version.
		assertEquals("Tujun 1.2.9", text(about, R.id.tv_now_version));
		about.findViewById(R.id.rel_second).performClick();
		// The update row checks with the server, which answers that this is the latest version.
		waitForToast(str(R.string.latest_version));
	}

	@Test
	public void userInfoEditsTheAccountAndTheDrawerShowsTheNewName() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.head_image).performClick();
		UserInfoActivity info = follow(main, UserInfoActivity.class);
		// These fields start with the server's data for the test account.
		assertEquals("Li Ming", text(info, R.id.text_nickname));
		assertEquals(ACCOUNT, text(info, R.id.text_account));
		assertEquals("13800138000", text(info, R.id.tv_phone));
		assertEquals("88 Shennan Road, Futian, Shenzhen", text(info, R.id.address));

		((EditText) info.findViewById(R.id.text_nickname)).setText("Wang Fang");
		((EditText) info.findViewById(R.id.address)).setText("1 Binhai Road");
		((EditText) info.findViewById(R.id.edit)).setText("wf@example.com");
		// The save button updates the logged-in user held in GlobalParams once the server accepts
		// it.
		info.findViewById(R.id.tv_right).performClick();
		waitForToast(str(R.string.save_successful));
		assertEquals("Wang Fang", GlobalParams.instance.user.name);

		// The left title-bar button opens the drawer, whose name label must reflect the edited
		// nickname.
		main.findViewById(R.id.imgbtn_left).performClick();
		idleFor(300);
		assertEquals("Wang Fang", text(main, R.id.tv_name));
	}
}
