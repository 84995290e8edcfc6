/*
 * Drives MainActivity's home page against the test server reached at server.port().
 * server.setDeviceField changes a device's reported fields, and the test then waits for the page
 * to show the matching text or toast. The server's own record is read back through post and
 * carState, which send form requests over HTTP and parse the JSON reply. The background tests also
 * go through SetBackgroundActivity and JMAblumActivity, with MediaStore rows and image files made
 * by picture. Shortcuts, pushes and the no-device panel are checked through started intents,
 * visible fragments and view states.
 */
package com.talrator.tujun2.modules.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrator.tujun2.AppTestCase;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.modules.command.CommandListActivity;
import com.talrator.tujun2.modules.device.AddDeviceActivity;
import com.talrator.tujun2.modules.device.CarListActivity;
import com.talrator.tujun2.modules.map.RecordMapActivity;
import com.talrator.tujun2.modules.map.SetFenceAlertMapActivity;
import com.talrator.tujun2.modules.map.TrackHistoryActivity;
import com.talrator.tujun2.modules.message.AlarmMsgListFragment;
import com.talrator.tujun2.modules.message.MsgCenterFragment;
import com.talrator.tujun2.modules.setting.JMAblumActivity;
import com.talrator.tujun2.modules.setting.SetBackgroundActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.SharedPref;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home page (MainFragment): the car's state from the server, the orders, the password prompt. */
public class HomeTest extends AppTestCase {

	@Test
	public void pollShowsTheServerStateAndArmingWaitsForClosedDoors() throws Exception {
		// burglar is set to 0 before the page opens, so the first state shown is disarmed.
		server.setDeviceField(CAR_IMEI, "state.burglar", 0);
		MainActivity main = openMain();
		waitForText(main, R.id.tv_car_status_tips, "Online");
		waitForText(main, R.id.tv_car_status, "Disarmed. ");

		server.setDeviceField(CAR_IMEI, "state.leftfd", 1);
		idleFor(5000);
		waitForText(main, R.id.tv_car_status, "Disarmed. Left front door open. ");
		// With a door open, arming shows a toast, the button stays enabled, and the server's
		// burglar value stays 0.
		click(main, R.id.btn_carcontrol_lock);
		waitForToast("Close all doors and windows before arming");
		assertTrue(main.findViewById(R.id.btn_carcontrol_lock).isEnabled());
		assertEquals(0, carState().get("burglar").getAsInt());

		server.setDeviceField(CAR_IMEI, "state.leftfd", 0);
		idleFor(5000);
		waitForText(main, R.id.tv_car_status, "Disarmed. ");
		click(main, R.id.btn_carcontrol_lock);
		waitForToast("Command executed");
		// Once armed, the status line becomes empty, and the lock picture's background comes from
		// R.drawable.locked.
		waitForText(main, R.id.tv_car_status, "");
		assertEquals(1, carState().get("burglar").getAsInt());
		View lock = main.findViewById(R.id.imgv_carcontrol_unlock);
		assertEquals(R.drawable.locked, shadowOf(lock.getBackground()).getCreatedFromResId());

		// An error reply (the car was removed elsewhere) clears the drawn state.
		post("method=deleteCar&userId=1001&imei=" + CAR_IMEI);
		idleFor(5000);
		waitForText(main, R.id.tv_car_status_tips, "Offline");
		assertEquals(R.drawable.unlocked, shadowOf(lock.getBackground()).getCreatedFromResId());
	}

	@Test
	public void passwordPromptGuardsDisarmAndTrunk() throws Exception {
		// Both settings are turned on before the page opens, so disarm and trunk each ask for the
		// password.
		SharedPref.instance.setSettingUNLOCK(1);
		SharedPref.instance.setSettingTRUNK(1);
		MainActivity main = openMain();
		waitForText(main, R.id.tv_car_status_tips, "Online");

		click(main, R.id.btn_carcontrol_unlock);
		answerPrompt("Disarm, please enter your password", "654321");
		waitForToast("Wrong password");
		idleFor(1000);
		// The wrong password leaves the server's burglar value at 1.
		assertEquals(1, carState().get("burglar").getAsInt());

		click(main, R.id.btn_carcontrol_unlock);
		answerPrompt("Disarm, please enter your password", PASSWORD);
		waitForText(main, R.id.tv_car_status, "Disarmed. ");
		assertEquals(0, carState().get("burglar").getAsInt());

		idleFor(2000);
		click(main, R.id.btn_carcontrol_behind);
		answerPrompt("Open trunk, please enter your password", PASSWORD);
		waitForText(main, R.id.tv_car_status, "Disarmed. Trunk open. ");
		assertEquals(1, carState().get("trunk").getAsInt());
	}

	@Test
	public void carOrdersAndTheirReplies() throws Exception {
		MainActivity main = openMain();
		waitForText(main, R.id.tv_car_status_tips, "Online");
		click(main, R.id.btn_carcontrol_unlock);
		waitForText(main, R.id.tv_car_status, "Disarmed. ");
		assertEquals(0, carState().get("burglar").getAsInt());

		idleFor(2000);
		click(main, R.id.btn_carcontrol_behind);
		waitForText(main, R.id.tv_car_status, "Disarmed. Trunk open. ");
		assertEquals(1, carState().get("trunk").getAsInt());

		idleFor(2000);
		// Drops the toasts recorded so far, so that only a toast shown after this click can be
		// found.
		ShadowToast.reset();
		click(main, R.id.btn_carcontrol_behind_find);
		waitForToast("Command executed");

		// An offline tracker: the order gets the device's "interrupted" code, the poll shows it offline.
		server.setDeviceField(CAR_IMEI, "status", 0);
		idleFor(2000);
		click(main, R.id.btn_carcontrol_behind_find);
		waitForToast("Device connection interrupted");
		idleFor(5000);
		waitForText(main, R.id.tv_car_status_tips, "Offline");
		assertEquals("Device offline, state may be out of date", text(main, R.id.tv_car_status));
	}

	@Test
	public void motorcycleStateAndCommands() throws Exception {
		// The default car and its type are switched before the page opens, so the page shows the
		// motorcycle panel and hides the trunk button.
		SharedPref.instance.setCurUserDefCar(ACCOUNT, MOTO_IMEI);
		SharedPref.instance.setUserDefType("mtc");
		MainActivity main = openMain();
		waitForText(main, R.id.tv_car_status, "Oil and power on. Disarmed. ");
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main_moto).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.btn_carcontrol_behind).getVisibility());

		click(main, R.id.btn_carcontrol_lock);
		// Each motorcycle order is checked first by the toast text it shows, then by the status
		// line.
		waitForToast("111#");
		waitForText(main, R.id.tv_car_status, "Oil and power on. Armed. ");
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_main_moto_lock).getVisibility());

		idleFor(2000);
		click(main, R.id.btn_motocontrol_cut_oil);
		waitForToast("RELAY,1#");
		waitForText(main, R.id.tv_car_status, "Oil and power cut. Armed. ");

		idleFor(2000);
		click(main, R.id.btn_carcontrol_unlock);
		waitForToast("000#");
		waitForText(main, R.id.tv_car_status, "Oil and power cut. Disarmed. ");
		// The heartbeat on the server confirms fortifyStatus 0 after disarming.
		assertEquals(0, post("method=getHeartbeat&userId=1001&imei=" + MOTO_IMEI).getAsJsonObject("data").get("fortifyStatus").getAsInt());

		idleFor(2000);
		click(main, R.id.btn_motocontrol_cut_oil);
		waitForToast("RELAY,0#");
		waitForText(main, R.id.tv_car_status, "Oil and power on. Disarmed. ");

		idleFor(2000);
		click(main, R.id.btn_motocontrol_behind_find);
		waitForToast("SPKS#");

		server.setDeviceField(MOTO_IMEI, "status", 0);
		idleFor(2000);
		click(main, R.id.btn_motocontrol_behind_find);
		waitForToast("Device connection interrupted");

		// For a motorcycle, btFun6 opens CommandListActivity with the imei in the "car" extra. For
		// a car, the same button opens RecordMapActivity with isTrack set.
		click(main, R.id.btFun6);
		assertEquals(MOTO_IMEI, nextStarted(main, CommandListActivity.class).getStringExtra("car"));

		// An error reply without data (the scooter was removed elsewhere) shows it offline.
		server.setDeviceField(MOTO_IMEI, "status", 1);
		idleFor(5000);
		waitForText(main, R.id.tv_car_status_tips, "Online");
		post("method=deleteCar&userId=1001&imei=" + MOTO_IMEI);
		idleFor(5000);
		waitForText(main, R.id.tv_car_status_tips, "Offline");
	}

	@Test
	public void ordersGoOutBeforeTheFirstStateAnswer() throws Exception {
		// No network seen yet, so no state poll has answered; the buttons still send their orders.
		server.setDeviceField(CAR_IMEI, "state.burglar", 0);
		TujunApp.mNetWorkState = 0;
		MainActivity main = openMain();
		// The click comes before any Online text is waited for, unlike the other tests.
		click(main, R.id.btn_carcontrol_lock);
		waitForToast("Command executed");
		assertEquals(1, carState().get("burglar").getAsInt());

		SharedPref.instance.setCurUserDefCar(ACCOUNT, MOTO_IMEI);
		SharedPref.instance.setUserDefType("mtc");
		// A second page is opened after the default switches to the motorcycle.
		MainActivity moto = openMain();
		click(moto, R.id.btn_motocontrol_cut_oil);
		waitForToast("RELAY,1#");
	}

	@Test
	public void shortcutsAndCarList() throws Exception {
		MainActivity main = openMain();
		click(main, R.id.btFun1);
		nextStarted(main, RecordMapActivity.class);
		click(main, R.id.btFun2);
		nextStarted(main, SetFenceAlertMapActivity.class);
		click(main, R.id.btFun5);
		nextStarted(main, TrackHistoryActivity.class);
		click(main, R.id.btFun6);
		assertTrue(nextStarted(main, RecordMapActivity.class).getBooleanExtra("isTrack", false));
		click(main, R.id.tv_right);
		nextStarted(main, CarListActivity.class);

		click(main, R.id.btFun3);
		// Idling the main looper runs the posted fragment transaction before the visible fragment
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getVisibleFragment() instanceof AlarmMsgListFragment);
		// Back returns from the alarm list before btFun4 is clicked.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		click(main, R.id.btFun4);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getVisibleFragment() instanceof MsgCenterFragment);
	}

	@Test
	public void noDevicePanelAddsOrLogsOut() throws Exception {
		// With both devices deleted the account has no device, so the page shows the no-device
		// panel and hides the title bar.
		post("method=deleteCar&userId=1001&imei=" + CAR_IMEI);
		post("method=deleteCar&userId=1001&imei=" + MOTO_IMEI);
		MainActivity main = openMain();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_carcontrol_nodev).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_carcontrol_havedev).getVisibility());
		assertEquals(View.GONE, main.mTitleBar.getVisibility());

		click(main, R.id.ib_carcontrol_add);
		nextStarted(main, AddDeviceActivity.class);
		click(main, R.id.tv_out_tologin);
		nextStarted(main, LoginActivity.class);
		// Logging out from the panel clears the stored password and finishes the page.
		assertEquals("", SharedPref.instance.getUserPwd());
		assertTrue(main.isFinishing());
	}

	@Test
	public void obdPushRedrawsTheDefaultCar() throws Exception {
		MainActivity main = openMain();
		waitForText(main, R.id.tv_car_status_tips, "Online");
		ImageView door = (ImageView) main.findViewById(R.id.imgv_carcontrol_front_left);
		// The picture is made stale by hand: only a redraw from the page's state puts it right.
		door.setBackgroundResource(R.drawable.car_left_front_open_d_w);
		// A push for the motorcycle imei leaves the stale picture as it is; only the default car's
		// imei redraws the door as closed.
		push(MOTO_IMEI);
		assertEquals(R.drawable.car_left_front_open_d_w, shadowOf(door.getBackground()).getCreatedFromResId());
		push(CAR_IMEI);
		assertEquals(R.drawable.car_left_front_close_d_w, shadowOf(door.getBackground()).getCreatedFromResId());
	}

	@Test
	public void backgroundFromDefaultsOrAlbum() throws Exception {
		rememberLogin();
		// Built through its own controller, unlike openMain, so the page can be paused and resumed
		// after the background changes.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.isGetCarList;
			}
		});
		click(main, R.id.bt_logo);
		Dialog menu = ShadowDialog.getLatestDialog();
		clickText(menu.getWindow().getDecorView(), "Change background");
		Intent toBg = nextStarted(main, SetBackgroundActivity.class);
		SetBackgroundActivity bg = launch(SetBackgroundActivity.class, toBg);
		GridView defaults = (GridView) bg.findViewById(R.id.gridview);
		assertEquals(5, defaults.getAdapter().getCount());
		// There are 5 defaults; clicking position 3 stores "3" and finishes the screen. After the
		// pause and resume the page shows mainbg3.
		defaults.performItemClick(defaults.getAdapter().getView(3, null, defaults), 3, 3);
		assertEquals("3", SharedPref.instance.getBackground());
		assertTrue(bg.isFinishing());
		shadowOf(main).receiveResult(toBg, Activity.RESULT_OK, null);
		controller.pause().resume();
		ImageView shown = (ImageView) main.findViewById(R.id.layout_bg);
		assertEquals(R.drawable.mainbg3, shadowOf(shown.getDrawable()).getCreatedFromResId());

		// Without storage the album only says so; its folder bar opens nothing.
		launch(JMAblumActivity.class).findViewById(R.id.id_bottom_ly).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		// The album: the folder with most pictures comes first; the popup switches to another folder.
		picture("Camera", "a.jpg", "image/jpeg");
		picture("Camera", "b.png", "image/png");
		File shot = picture("Screens", "s.png", "image/png");
		// Storage is mounted only now, after the unmounted case above.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		bg = launch(SetBackgroundActivity.class, toBg);
		bg.findViewById(R.id.from_album).performClick();
		Intent toAlbum = nextStarted(bg, JMAblumActivity.class);
		final JMAblumActivity album = launch(JMAblumActivity.class, toAlbum);
		final GridView grid = (GridView) album.findViewById(R.id.id_gridView);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("3 pictures", ((TextView) album.findViewById(R.id.id_total_count)).getText().toString());
		album.findViewById(R.id.id_bottom_ly).performClick();
		PopupWindow folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) folders.getContentView().findViewById(R.id.id_list_dir);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("Screens", ((TextView) album.findViewById(R.id.id_choose_dir)).getText().toString());
		assertEquals(1, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
		assertTrue(album.isFinishing());
		// Clicking the picture finishes the album, with the file path in the "images" extra.
		assertEquals(shot.getPath(), shadowOf(album).getResultIntent().getStringExtra("images"));

		// The album's result intent is handed to the background screen, which stores the path as
		// the background.
		shadowOf(bg).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(album).getResultIntent());
		assertEquals(shot.getPath(), SharedPref.instance.getBackground());
		controller.pause().resume();
		// -1 means the drawable was not created from a resource id. Together with the non-null
		// bitmap, this shows the picture was loaded from the file.
		assertEquals(-1, shadowOf(shown.getDrawable()).getCreatedFromResId());
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap() != null);
	}

	/** A small picture in the given folder of the pictures, as a camera or screenshot saves it through MediaStore. */
	private static File picture(String folder, String name, String mime) throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Images.Media.MIME_TYPE, mime);
		row.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder);
		// Queries the row just inserted to learn the file path that MediaStore assigned.
		Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row), null, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
		c.close();
		// The folders are created before writing, because the file is written at that path by this
		// method.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// Writes an 8×8 PNG; PNG compression ignores the quality value of 100.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	private static void clickText(View root, String text) {
		// Searches depth-first and clicks every TextView whose whole text matches, not only the
		// first one.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickText(((ViewGroup) root).getChildAt(i), text);
		}
	}

	/** An obd alarm for the imei pushed to the app, as the push service hands it over. */
	private static void push(String imei) {
		// The broadcast carries the alarm text and a JSON extra of type "obd" with the imei.
		// Idling the main looper then runs the receivers before returning.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "Door opened");
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"obd\",\"pushTime\":\"2026-12-01 18:30:00\",\"imei\":\""
				+ imei + "\",\"statusName\":\"Door opened\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Types the password into the prompt that is showing, after checking its title, and confirms. */
	private static void answerPrompt(String title, String password) {
		// Takes the most recent dialog and fails unless it is still showing. It also asserts the
		// dialog is closed once confirmed.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(title, ((TextView) prompt.findViewById(R.id.title)).getText().toString());
		((EditText) prompt.findViewById(R.id.message)).setText(password);
		prompt.findViewById(R.id.positiveButton).performClick();
		assertTrue(!prompt.isShowing());
	}

	private static void click(MainActivity main, int id) {
		View v = main.findViewById(id);
		// Fails on a hidden or disabled view rather than clicking it anyway.
		assertTrue(v.isShown() && v.isEnabled());
		v.performClick();
	}

	private static void waitForText(final MainActivity main, final int id, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The whole text must be equal; a text that only contains it does not count.
				return text.equals(((TextView) main.findViewById(id)).getText().toString());
			}
		});
	}

	/** The default car's state as the server reports it. */
	private JsonObject carState() throws Exception {
		return post("method=getCarDeviceState&userId=1001&imei=" + CAR_IMEI).getAsJsonObject("data");
	}

	private JsonObject post(String form) throws Exception {
		// Opens a new connection per call to the test server on localhost.
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.port() + "/").openConnection();
		c.setDoOutput(true);
		// Every form is prefixed with "ver=1&" and sent as UTF-8; the reply must be a JSON object.
		c.getOutputStream().write(("ver=1&" + form).getBytes("UTF-8"));
		return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), "UTF-8")).getAsJsonObject();
	}
}
