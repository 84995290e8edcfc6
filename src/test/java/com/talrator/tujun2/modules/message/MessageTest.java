/*
 * Robolectric tests for the main screen's alarm list and message centre, and for handling push
 * messages delivered as broadcasts. Rows are read by asking the unwrapped adapter for fresh views,
 * so they need not be laid out or on screen, and the menu's red dots are read the same way. Static
 * flags on AlarmMsgListFragment and AlarmData are set before an action and polled after it,
 * because the app's code sets and clears them; each test resets the flags it depends on.
 * Notification behaviour is changed by writing to the preferences store the app reads.
 */
package com.talrator.tujun2.modules.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talrator.tujun2.AppTestCase;
import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.entitys.AlarmData;
import com.talrator.tujun2.util.RetCode;
import com.talrator.tujun2.util.SharePreferencesUtil;
import com.talrator.tujun2.view.PullDownListView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Alarm list, message centre and push receipt. */
public class MessageTest extends AppTestCase {

	/**
	 * A fence push that names a device, so the notification text can be built from it; several
	 * tests reuse it.
	 */
	private static final String FENCE_PUSH = "{\"type\":\"geozone\",\"pushTime\":\"2026-12-02 10:00:00\","
			+ "\"imei\":\"" + CAR_IMEI + "\",\"statusName\":\"Left the fence\",\"devName\":\"Family car\"}";

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Opens the left-menu row and returns the list of the fragment it shows. */
	private static ListView openRow(final MainActivity main, final int row) throws Exception {
		((ListView) main.findViewById(R.id.lv_menu_list)).performItemClick(null, row, row);
		// Fragments are indexed by menu row, so the same index reaches the shown fragment and its
		// list.
		waitFor(() -> main.mFragments[row].isVisible());
		return (ListView) main.mFragments[row].getView().findViewById(R.id.alarm_listview);
	}

	private static ListAdapter rows(ListView list) {
		// The pull-down list adds a header, so its adapter is a header wrapper; unwrapping it
		// makes position 0 the first data row.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(ListView list, int position) {
		// Passing no recycled view builds a new row, independent of scroll and layout.
		return rows(list).getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int icon(ListView list, int position) {
		ImageView img = (ImageView) row(list, position).findViewById(R.id.sos_info_item_left_img);
		// The shadow reports the resource the drawable was created from, which is compared with
		// the expected icon id.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Builds a fresh menu row to read whether its new-notify dot is visible.
	 */
	private static boolean redDot(MainActivity main, int row) {
		ListView menu = (ListView) main.findViewById(R.id.lv_menu_list);
		return menu.getAdapter().getView(row, null, menu).findViewById(R.id.imgv_menu_new_notify)
				.getVisibility() == View.VISIBLE;
	}

	/**
	 * The message text is always the same, and only the extras JSON varies; passing null puts no
	 * usable payload. The broadcast carries the app's package as its category, and 100 ms of idle
	 * lets the receiver run.
	 */
	private static void push(String extra) {
		app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app().getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "Door opened").putExtra(JPushInterface.EXTRA_EXTRA, extra));
		idleFor(100);
	}

	private static List<Notification> notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	private static SharePreferencesUtil settings() {
		// The named preferences store where the app's alarm settings are kept.
		return SharePreferencesUtil.getInstance(app(), "tracker_app_info");
	}

	/** Receives only from startHour:00 to endHour:endMin, as the alarm settings store it. */
	private static void receiveHours(int startHour, int endHour, int endMin) {
		// Turning off all-day receiving makes the hour window apply; the start minute is always 0.
		settings().put("isReceiveMsgAllDay", false);
		settings().put("startHour", startHour);
		settings().put("startMin", 0);
		settings().put("endHour", endHour);
		settings().put("endtMin", endMin);
	}

	/**
	 * Covers the alarm list: the red dot clears when the list opens, the rows and icons are
	 * correct, three refresh paths work, and a refused refresh stops loading.
	 */
	@Test
	public void alarmListShowsAlarmsAndRefreshes() throws Exception {
		MainActivity main = openMain();
		// Setting the unread flag shows the red dot; opening the list loads it and clears the
		// flag.
		AlarmMsgListFragment.isUnreadAlarm = true;
		assertTrue(redDot(main, 3));
		final PullDownListView list = (PullDownListView) openRow(main, 3);
		waitFor(() -> !AlarmMsgListFragment.isUnreadAlarm);
		assertEquals("Alarm messages", text(main.mTitleBar, R.id.tv_titlebar_title));
		assertFalse(redDot(main, 3));
		// All six alarms of the user's devices, newest first, each with its type's icon.
		assertEquals(6, rows(list).getCount());
		assertEquals("Family car: Door opened while armed at 2026-12-01 20:14:05", text(row(list, 0), R.id.msg_content));
		assertEquals("2026-12-01 20:14:05", text(row(list, 0), R.id.sos_time));
		assertEquals(R.drawable.alarm_obd_icon, icon(list, 0));
		assertEquals(R.drawable.alarm_weilan_icon, icon(list, 1));
		assertEquals("Blue scooter: Vibration at 2026-12-01 13:40:00", text(row(list, 2), R.id.msg_content));
		assertEquals(R.drawable.alarm_obd_icon, icon(list, 2));
		assertEquals(R.drawable.alarm_other_icon, icon(list, 3));

		// Refresh by pulling the list down, by the title button and by an alarm broadcast.
		AlarmMsgListFragment.isUnreadAlarm = true;
		pullDown(list);
		waitFor(() -> !AlarmMsgListFragment.isUnreadAlarm && !list.isLoading());
		assertEquals(6, rows(list).getCount());

		AlarmMsgListFragment.isUnreadAlarm = true;
		main.mTitleBar.findViewById(R.id.imgbtn_right).performClick();
		waitFor(() -> !AlarmMsgListFragment.isUnreadAlarm);

		AlarmMsgListFragment.isUnreadAlarm = true;
		app().sendBroadcast(new Intent(AlarmMsgListFragment.ALARM_ACTION).putExtra("type", "obd"));
		waitFor(() -> !AlarmMsgListFragment.isUnreadAlarm);

		// A pull-down the server refuses: its message, and the list stops loading.
		GlobalParams.instance.user.id = "9999";
		pullDown(list);
		waitForToast(RetCode.getCodeMsg(app(), 2001));
		assertFalse(list.isLoading());
	}

	@Test
	public void messageCentreShowsItemsAndClearsTheRedDot() throws Exception {
		// The flag is cleared before start so that waiting for it proves the main screen sets it
		// from the server; opening row 4 then clears it and the dot.
		AlarmData.typeMsgCenter = false;
		MainActivity main = openMain();
		waitFor(() -> AlarmData.typeMsgCenter);
		assertTrue(redDot(main, 4));
		ListView list = openRow(main, 4);
		waitFor(() -> rows(list).getCount() > 0);
		assertEquals("Message center", text(main.mTitleBar, R.id.tv_titlebar_title));
		assertEquals(5, rows(list).getCount());
		assertEquals("Blue scooter: Device back online at 2026-12-01 11:58:30", text(row(list, 0), R.id.msg_content));
		assertEquals(R.drawable.msg_center, icon(list, 0));
		assertFalse(AlarmData.typeMsgCenter);
		assertFalse(redDot(main, 4));

		GlobalParams.instance.user.id = "9999";
		pullDown((PullDownListView) list);
		waitForToast(RetCode.getCodeMsg(app(), 2001));
		assertFalse(((PullDownListView) list).isLoading());
	}

	@Test
	public void pushSetsTheFlagsNotifiesAndOpensTheAlarmList() throws Exception {
		AlarmMsgListFragment.isUnreadAlarm = false;
		AlarmData.typeFence = false;
		MainActivity main = openMain();
		// One without its extras is only logged.
		push(null);
		assertFalse(AlarmMsgListFragment.isUnreadAlarm);
		push(FENCE_PUSH);
		assertTrue(AlarmData.typeFence);
		assertTrue(AlarmMsgListFragment.isUnreadAlarm);
		assertTrue(redDot(main, 3));
		// The test's own broadcast is recorded too, so the last one sent is the app's rebroadcast
		// of the alarm.
		List<Intent> sent = shadowOf((Application) app()).getBroadcastIntents();
		Intent alarm = sent.get(sent.size() - 1);
		assertEquals(AlarmMsgListFragment.ALARM_ACTION, alarm.getAction());
		assertEquals("geozone", alarm.getStringExtra("type"));
		assertEquals(CAR_IMEI, alarm.getStringExtra("imei"));
		Notification n = notifications().get(0);
		// Under the default settings the notification plays the default sound and has no vibration
		// pattern.
		assertEquals("Family car: Left the fence at 2026-12-02 10:00:00", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(Notification.DEFAULT_SOUND, n.defaults);
		assertNull(n.vibrate);

		// An obd push keeps the pushed text.
		push("{\"type\":\"obd\",\"pushTime\":\"2026-12-02 10:01:00\",\"imei\":\"" + CAR_IMEI
				+ "\",\"statusName\":\"Door open\"}");
		assertTrue(AlarmData.typeObd);
		assertEquals("Door opened", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

		// Tapping it opens the main screen on the alarm list, which loads and clears the flag.
		final MainActivity tapped = launch(MainActivity.class, shadowOf(notifications().get(0).contentIntent).getSavedIntent());
		waitFor(() -> !AlarmMsgListFragment.isUnreadAlarm);
		assertTrue(tapped.getVisibleFragment() instanceof AlarmMsgListFragment);
		assertEquals(6, rows((ListView) tapped.mFragments[3].getView().findViewById(R.id.alarm_listview)).getCount());
	}

	@Test
	public void pushFollowsTheReceivingHoursSoundAndVibrateSettings() throws Exception {
		openMain();
		// The window from this hour to the next hour at :59 contains now; the % 24 wraps, so at
		// hour 23 the end is hour 0.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		settings().put("isSound", false);
		settings().put("isViber", true);
		receiveHours(hour, (hour + 1) % 24, 59);
		push(FENCE_PUSH);
		Notification n = notifications().get(0);
		// With sound off and vibration on, no defaults are set and a vibration pattern is present.
		assertEquals(0, n.defaults);
		assertTrue(n.vibrate.length > 0);

		// Outside the receiving hours: flags and broadcast, but no notification.
		((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		AlarmMsgListFragment.isUnreadAlarm = false;
		AlarmData.typeFence = false;
		// A window starting two hours later excludes now; at hour 10 it is 12:00 to 13:00. The
		// type flag is still set, but no notification is shown and the unread flag stays false.
		receiveHours((hour + 2) % 24, (hour + 3) % 24, 0);
		push(FENCE_PUSH);
		assertTrue(AlarmData.typeFence);
		assertTrue(notifications().isEmpty());
		assertFalse(AlarmMsgListFragment.isUnreadAlarm);

		// Now within a window across midnight that began yesterday.
		receiveHours((hour + 2) % 24, (hour + 1) % 24, 59);
		push(FENCE_PUSH);
		assertTrue(AlarmMsgListFragment.isUnreadAlarm);
	}

	@Test
	public void pushWithReceivingOffIsNotNotified() throws Exception {
		openMain();
		AlarmMsgListFragment.isUnreadAlarm = false;
		// With receiving switched off, a push shows no notification and leaves the unread flag
		// false.
		settings().put("isReceiveMsg", false);
		push(FENCE_PUSH);
		assertTrue(notifications().isEmpty());
		assertFalse(AlarmMsgListFragment.isUnreadAlarm);
	}
}
