/*
 * Robolectric tests that drive the app's map screens with clicks and touch events, then check what
 * each map draws by filtering its overlays by class. Helpers build on each other: the main screen
 * leads to the trip history list, and a history row leads to one trip's map, which the playback
 * test opens in turn. The inherited server supplies device positions, trips and fences, and tests
 * change its device fields, delays and failures, or stop it, partway through a run. The fence test
 * also queries that server over HTTP to check what a save stored.
 */
package com.talrator.tujun2.modules.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.talrator.tujun2.AppTestCase;
import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.modules.device.CarDetailsActivity;
import com.talrator.tujun2.util.AppUtil;
import com.talrator.tujun2.view.FenceView;
import com.talrator.tujun2.view.HintDialog;
import com.talrator.tujun2.view.PullDownListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The map screens: live location and tracking, trip history, one trip, playback, geo-fence and its alarm switch. */
@Config(qualifiers = "h1000dp")
public class MapTest extends AppTestCase {

	/**
	 * Every map screen here hosts its map under R.id.bmapView, so this one lookup reaches the map
	 * controller of any of them.
	 */
	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/**
	 * Keeps the map's overlays of one runtime class in their original order, so markers and
	 * polylines can be counted apart; an empty list means nothing of that kind is drawn.
	 */
	private static <T extends Overlay> List<T> overlays(BaiduMap map, Class<T> cls) {
		List<T> list = new ArrayList<T>();
		for (Overlay o : map.getOverlays()) {
			if (cls.isInstance(o)) {
				list.add(cls.cast(o));
			}
		}
		return list;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A down and an up at the same point, 50 ms apart in event time, make one tap; x and y are
	 * relative to the given view.
	 */
	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Converted coordinates are doubles, so latitude and longitude are each compared within 1e-9
	 * rather than exactly.
	 */
	private static void assertAt(LatLng expected, LatLng actual) {
		assertEquals(expected.latitude, actual.latitude, 1e-9);
		assertEquals(expected.longitude, actual.longitude, 1e-9);
	}

	/**
	 * The history screen is reached through the main screen's fifth function button, and four rows
	 * is the count the server's recent trips yield, so callers start from a loaded list.
	 */
	private TrackHistoryActivity openHistory() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.btFun5).performClick();
		final TrackHistoryActivity history = follow(main, TrackHistoryActivity.class);
		waitFor(() -> starts(history).size() == 4);
		return history;
	}

	/** The start texts of the trip rows the list shows. */
	private static List<String> starts(Activity a) {
		// Runs queued work for 20 ms first, so rows from the latest response are laid out before
		// they are read.
		idleFor(20);
		ListView list = (ListView) a.findViewById(R.id.list);
		List<String> rows = new ArrayList<String>();
		// Only laid-out children are read, not the whole adapter; children without a start field,
		// such as the pull-down header, are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView start = (TextView) list.getChildAt(i).findViewById(R.id.start_text_time);
			// A hidden list yields no rows even while its old children stay attached, so waits on
			// the row count also see the list being hidden.
			if (start != null && list.getVisibility() == View.VISIBLE) {
				rows.add(start.getText().toString());
			}
		}
		return rows;
	}

	/**
	 * The right title button opens the date wheels; the year wheel counts from 2010 and month and
	 * day are zero-based, so year 2026, month 11, day 30 select items 16, 10 and 29 before the
	 * finish button confirms.
	 */
	private static void pickDay(Activity a, int year, int month, int day) {
		a.findViewById(R.id.tv_right).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_time_dialog).getVisibility());
		((WheelView) a.findViewById(R.id.year)).setCurrentItem(year - 2010);
		((WheelView) a.findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) a.findViewById(R.id.date)).setCurrentItem(day - 1);
		a.findViewById(R.id.finish).performClick();
	}

	/**
	 * Header views come before the trips in adapter positions, so with one header, row 1 is
	 * position 2; the method returns once the trip map has drawn its single line.
	 */
	private TrackMapActivity openTrip(int row) throws Exception {
		TrackHistoryActivity history = openHistory();
		PullDownListView list = (PullDownListView) history.findViewById(R.id.list);
		int pos = row + list.getHeaderViewsCount();
		// The row, its position and its id are all given the same value.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		final TrackMapActivity trip = follow(history, TrackMapActivity.class);
		waitFor(() -> overlays(map(trip), Polyline.class).size() == 1);
		return trip;
	}

	/**
	 * The \A delimiter makes the scanner return the whole response body as one token; the stream
	 * is closed even if reading fails.
	 */
	private String call(String query) throws Exception {
		InputStream in = new URL("http://localhost:" + server.port() + "/?" + query).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}

	/**
	 * Covers the live location screen: the car marker and its info window, the map type and trip
	 * buttons, tracking on and off, tracking opened from the main screen, and the case with no
	 * chosen car.
	 */
	@Test
	public void recordMapShowsTheCarWithItsWindowAndTracks() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.btFun1).performClick();
		final RecordMapActivity record = follow(main, RecordMapActivity.class);
		final BaiduMap map = map(record);
		waitFor(() -> overlays(map, Marker.class).size() == 1);
		// The expected marker position is the server's device fix, converted the same way the app
		// converts it for the map.
		LatLng car = AppUtil.gpsToBaidu(new LatLng(22.541, 114.118));
		Marker marker = overlays(map, Marker.class).get(0);
		assertEquals(car.latitude, marker.getPosition().latitude, 1e-9);
		assertEquals(car.longitude, marker.getPosition().longitude, 1e-9);
		assertEquals(R.drawable.record_location, marker.getIcon().getResourceId());

		// a tap on the marker opens the info window; its body opens the car details
		Point p = map.getProjection().toScreenLocation(marker.getPosition());
		// The tap lands on the marker's screen point, taken from the map's own projection.
		tap(record.findViewById(R.id.bmapView), p.x, p.y);
		View window = map.getInfoWindow().getView();
		assertEquals("B12345", ((TextView) window.findViewById(R.id.name)).getText().toString());
		// Only the start of the text is checked because the address continues after the district.
		assertTrue(((TextView) window.findViewById(R.id.info)).getText().toString().startsWith("Status: Online\nACC: ACC off\nTime: 2026-12-01 18:25:50\nAddress: Mall, Luohu,"));
		window.performClick();
		nextStarted(record, CarDetailsActivity.class);

		// the map type button and the trip list button are joined
		record.findViewById(R.id.changeMapType).performClick();
		// One click switches the map from its default type to satellite.
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
		record.findViewById(R.id.track_btn).performClick();
		nextStarted(record, TrackHistoryActivity.class);

		// tracking: the start marker and the hint, then a line once the car moves
		record.findViewById(R.id.trace_btn).performClick();
		assertEquals(record.getString(R.string.cancel_trace), text(record, R.id.trace_btn));
		assertEquals(View.VISIBLE, record.findViewById(R.id.hint).getVisibility());
		assertEquals(R.drawable.start_bubble, marker.getIcon().getResourceId());
		// Moving the device on the server and then idling five seconds lets the screen's refresh
		// fetch the new fix. The line then has two points, the start and the new position, and the
		// car marker joins the start marker.
		server.setDeviceField(CAR_IMEI, "lat", 22.545);
		server.setDeviceField(CAR_IMEI, "lng", 114.125);
		idleFor(5000);
		waitFor(() -> overlays(map, Polyline.class).size() == 1);
		assertEquals(2, overlays(map, Polyline.class).get(0).getPoints().size());
		assertEquals(2, overlays(map, Marker.class).size());

		// Cancelling removes the line and the start marker, leaving only the car, and hides the
		// hint.
		record.findViewById(R.id.trace_btn).performClick();
		assertEquals(record.getString(R.string.trace), text(record, R.id.trace_btn));
		assertEquals(0, overlays(map, Polyline.class).size());
		assertEquals(1, overlays(map, Marker.class).size());
		assertEquals(View.GONE, record.findViewById(R.id.hint).getVisibility());

		// the tracking button of the main screen opens the map tracking from the first fix
		main.findViewById(R.id.btFun6).performClick();
		// Built through a controller from the started intent, rather than launched, so the test
		// can pause and resume it.
		ActivityController<RecordMapActivity> controller = Robolectric.buildActivity(RecordMapActivity.class,
				nextStarted(main, RecordMapActivity.class)).setup();
		final RecordMapActivity tracking = controller.get();
		waitFor(() -> overlays(map(tracking), Marker.class).size() == 1);
		// tracking goes on while paused, and a resume keeps to one refresh tick
		controller.pause().resume().pause().resume();
		// After two pause and resume cycles, exactly one refresh message is queued, so resuming
		// does not stack extra ticks.
		assertEquals(1, ticks(tracking.mHandler));
		assertEquals(R.drawable.start_bubble, overlays(map(tracking), Marker.class).get(0).getIcon().getResourceId());
		assertEquals(record.getString(R.string.cancel_trace), text(tracking, R.id.trace_btn));
		assertEquals(View.VISIBLE, tracking.findViewById(R.id.hint).getVisibility());
		assertTrue(text(tracking, R.id.hint).startsWith("Time: 2026-12-01 18:25:50\nDirection: East\n"));

		// without a chosen car the screen says so and closes
		record.finish();
		tracking.finish();
		// With no chosen car the screen must show the toast and finish by itself.
		GlobalParams.instance.car = null;
		RecordMapActivity none = launch(RecordMapActivity.class);
		idleFor(100);
		assertTrue(none.isFinishing());
		assertEquals(none.getString(R.string.please_select_car), ShadowToast.getTextOfLatestToast());
	}

	/** The refresh ticks of this handler waiting in the main queue. */
	private static int ticks(Handler handler) {
		// Walks the main looper's pending messages through the framework's private fields
		// mMessages and next, and counts those sent to this handler with what 0.
		int n = 0;
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
				m = ReflectionHelpers.getField(m, "next")) {
			if (m.getTarget() == handler && m.what == 0) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Covers the recent trips list, a failed and then a successful day query with its totals
	 * header, a pull-down reload, and a day with no trips.
	 */
	@Test
	public void tripHistoryByPageAndByDay() throws Exception {
		final TrackHistoryActivity history = openHistory();
		// The recent list keeps the day totals header hidden; the header only appears after a day
		// is picked.
		assertEquals(Arrays.asList("Start 18:10", "Start 08:02", "Start 18:20", "Start 08:05"), starts(history));
		assertEquals("B12345", text(history, R.id.car_no));
		assertEquals(View.GONE, history.findViewById(R.id.ll_track_history_header).getVisibility());

		// a day query that fails: the no-data message, and the list comes back with the next day
		server.fail("segmentByTime", true);
		// While segmentByTime fails, picking a day shows the no-data view; the failure is then
		// switched off and 500 ms pass before the same day is picked again.
		pickDay(history, 2026, 11, 30);
		waitFor(() -> history.findViewById(R.id.none_msg).getVisibility() == View.VISIBLE);
		server.fail("segmentByTime", false);
		idleFor(500);

		// a day with trips: its trips and its totals
		pickDay(history, 2026, 11, 30);
		// The day query returns that day's two trips, and the header shows the totals in the
		// screen's formats.
		waitFor(() -> starts(history).size() == 2);
		assertEquals(Arrays.asList("Start 08:05", "Start 18:20"), starts(history));
		assertEquals(View.VISIBLE, history.findViewById(R.id.ll_track_history_header).getVisibility());
		assertEquals("25.02 km", text(history, R.id.distance));
		assertEquals("0h 48min 20s", text(history, R.id.spend));
		assertEquals("31.1 km/h", text(history, R.id.speed));
		assertEquals("9.2 L/100km", text(history, R.id.oil_use));
		idleFor(500);
		// The date panel has closed half a second after the pick was confirmed.
		assertEquals(View.GONE, history.findViewById(R.id.ll_time_dialog).getVisibility());

		// pulling the list down reloads the recent trips
		PullDownListView list = (PullDownListView) history.findViewById(R.id.list);
		// The pull-down brings back the four recent trips, and the list must leave its loading
		// state afterwards.
		pullDown(list);
		waitFor(() -> starts(history).size() == 4);
		assertFalse(list.isLoading());

		// a day without trips
		pickDay(history, 2026, 11, 29);
		// A day with no trips shows the no-data message and hides the data layout.
		waitFor(() -> history.findViewById(R.id.none_msg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, history.findViewById(R.id.data_layout).getVisibility());
	}

	/**
	 * Trip row 1 has ten track points; the start and end markers sit on its converted first and
	 * last points, and the counters and summary lines are formatted by the trip screen.
	 */
	@Test
	public void tripMapDrawsTheLineWithItsStatistics() throws Exception {
		TrackMapActivity trip = openTrip(1);
		BaiduMap map = map(trip);
		assertEquals(10, overlays(map, Polyline.class).get(0).getPoints().size());
		List<Marker> markers = overlays(map, Marker.class);
		assertEquals(2, markers.size());
		// The marker order is start first, then end, as the overlays were added.
		assertAt(AppUtil.gpsToBaidu(new LatLng(22.528, 113.943)), markers.get(0).getPosition());
		assertEquals(R.drawable.start_bubble, markers.get(0).getIcon().getResourceId());
		assertAt(AppUtil.gpsToBaidu(new LatLng(22.5431, 114.0579)), markers.get(1).getPosition());
		assertEquals(R.drawable.end_bubble, markers.get(1).getIcon().getResourceId());
		assertEquals("2", text(trip, R.id.accelerate_tv));
		assertEquals("1", text(trip, R.id.slow_tv));
		assertEquals("1", text(trip, R.id.speed_tv));
		assertEquals("1", text(trip, R.id.fire_tv));
		assertEquals("Fuel: 1.00 L", text(trip, R.id.oil_tv));
		assertEquals("Mileage: 12.51 km", text(trip, R.id.mileage_tv));
		assertEquals("Avg fuel: 8.0 L/100km", text(trip, R.id.average_fuel_tv));
		assertEquals("Avg speed: 34.90 km/h", text(trip, R.id.average_speed_tv));
		assertEquals("Duration: 21min 30s", text(trip, R.id.time_consuming_tv));
	}

	/**
	 * Covers playback: it starts by itself, pauses, seeks, plays at a faster speed and shows an
	 * end dialog with the trip's mileage and duration.
	 */
	@Test
	public void playbackPlaysPausesSeeksAndEnds() throws Exception {
		TrackMapActivity trip = openTrip(1);
		trip.findViewById(R.id.tv_right).performClick();
		final PlaybackMapActivity play = follow(trip, PlaybackMapActivity.class);
		final CheckBox playCb = (CheckBox) play.findViewById(R.id.play);
		// Polls in 100 ms idle steps until the play box is enabled, which is when the track has
		// loaded.
		waitFor(() -> {
			idleFor(100);
			return playCb.isEnabled();
		});
		BaiduMap map = map(play);
		assertEquals(10, overlays(map, Polyline.class).get(0).getPoints().size());
		// Playback starts checked, without a click.
		assertTrue(playCb.isChecked());
		idleFor(1000);
		final SeekBar bar = (SeekBar) play.findViewById(R.id.playback_sb);
		int max = bar.getMax();
		// The bar's range is far larger than the ten track points, so progress moves in finer
		// steps than points.
		assertTrue(max > 1000);
		assertEquals("/" + max, text(play, R.id.sum_tv));

		// pause: the progress stays
		playCb.performClick();
		// One second of play has moved the progress past 1, and pausing holds it through another
		// second.
		int paused = bar.getProgress();
		assertTrue(paused > 1);
		idleFor(1000);
		assertEquals(paused, bar.getProgress());
		assertEquals(String.valueOf(paused), text(play, R.id.progress_tv));

		// seek, then play at speed 3 to the end
		bar.setProgress(max / 2);
		// The progress text follows a seek at once, and the hint shows the time at the new
		// position.
		assertEquals(String.valueOf(max / 2), text(play, R.id.progress_tv));
		assertTrue(text(play, R.id.track_hint).startsWith("Time: 2026-12-01 08:"));
		// Two clicks on the speed button give speed 3.
		play.findViewById(R.id.play_speed).performClick();
		play.findViewById(R.id.play_speed).performClick();
		playCb.performClick();
		idleFor(1000);
		int step = bar.getProgress() - max / 2;
		// At speed 3, one second moves the progress by a multiple of 9 and by at least 45, for
		// example five steps of 9.
		assertTrue(step >= 45 && step % 9 == 0);
		// The remaining half needs max/18 steps of 9, and the wait is max/9 × 80 ms, which covers
		// it if steps come at least every 160 ms; a max of 1800 means a 16 s wait.
		idleFor(max / 9 * 80);
		// Reaching the end unchecks play and shows the hint dialog.
		assertEquals(max, bar.getProgress());
		assertFalse(playCb.isChecked());
		Dialog end = ShadowDialog.getLatestDialog();
		assertTrue(end instanceof HintDialog && end.isShowing());
		assertEquals("Mileage: 12.51 km\nDuration: 21min 30s",
				((TextView) end.findViewById(R.id.msg)).getText().toString());
	}

	/**
	 * Covers the fence screen: a late car fix, toggling the centre, radius limits, and saving then
	 * reading the fence back.
	 */
	@Test
	public void fenceIsSetAndReadBack() throws Exception {
		MainActivity main = openMain();
		// the car's position answers after the saved fence: the fence's centre is the one saved
		server.delay("getLocation", 500);
		final SetFenceAlertMapActivity slow = launch(SetFenceAlertMapActivity.class);
		waitFor(() -> overlays(map(slow), Marker.class).size() == 1);
		server.delay("getLocation", 0);
		slow.findViewById(R.id.tv_right).performClick();
		waitForToast(slow.getString(R.string.save_successful));
		// Reads the stored fence straight from the server to check the centre that was saved.
		assertTrue(call("method=getGeozoneInfo&userId=1001&imei=" + CAR_IMEI).contains("\"lat\":22.5431,\"lng\":114.0579"));
		// Clearing toasts keeps the next wait from matching the earlier save message.
		ShadowToast.reset();

		main.findViewById(R.id.btFun2).performClick();
		final SetFenceAlertMapActivity fence = follow(main, SetFenceAlertMapActivity.class);
		final SeekBar bar = (SeekBar) fence.findViewById(R.id.fend_sb);
		final BaiduMap map = map(fence);
		final FenceView view = (FenceView) fence.findViewById(R.id.fence_view);
		// the saved fence: 500 m around its centre
		waitFor(() -> bar.getProgress() == 300 && overlays(map, Marker.class).size() == 1);
		assertAt(new LatLng(22.5431, 114.0579), map.getMapStatus().target);
		assertEquals(500, view.radiusText, 0);

		// the car as centre, radius back to 200 m
		fence.findViewById(R.id.change).performClick();
		// The change button toggles the centre between the car and the saved fence; the car centre
		// resets the radius to 200 m, which is progress 0.
		waitFor(() -> bar.getProgress() == 0);
		assertAt(new LatLng(22.541, 114.118), map.getMapStatus().target);
		// the saved fence again
		fence.findViewById(R.id.change).performClick();
		assertEquals(300, bar.getProgress());
		assertAt(new LatLng(22.5431, 114.0579), map.getMapStatus().target);
		// and the car
		fence.findViewById(R.id.change).performClick();
		waitFor(() -> bar.getProgress() == 0);

		// radius: plus, minus and the bar, kept within 200..5000 m
		fence.findViewById(R.id.minus).performClick();
		assertEquals(0, bar.getProgress());
		fence.findViewById(R.id.plus).performClick();
		fence.findViewById(R.id.plus).performClick();
		assertEquals(220, view.radiusText, 0);
		// 4800 is the top of the bar, which is 5000 m, so plus leaves it unchanged.
		bar.setProgress(4800);
		fence.findViewById(R.id.plus).performClick();
		assertEquals(4800, bar.getProgress());
		bar.setProgress(1000);
		// Progress 1000 is 1200 m, and one minus gives 1190.
		fence.findViewById(R.id.minus).performClick();
		assertEquals(1190, view.radiusText, 0);
		fence.findViewById(R.id.tv_right).performClick();
		waitForToast(fence.getString(R.string.save_successful));

		// read back on a new visit
		final SetFenceAlertMapActivity again = launch(SetFenceAlertMapActivity.class);
		final SeekBar bar2 = (SeekBar) again.findViewById(R.id.fend_sb);
		// The saved 1190 m comes back as progress 990, centred on the car, the centre chosen at
		// save time.
		waitFor(() -> bar2.getProgress() == 990);
		assertAt(new LatLng(22.541, 114.118), map(again).getMapStatus().target);
	}

	/**
	 * The fence alarm box starts checked; unchecking it stores status 0 on the server, and with
	 * the server stopped, checking it again fails and the box returns to unchecked.
	 */
	@Test
	public void fenceAlarmSwitchesAndRollsBackOnFailure() throws Exception {
		final MainActivity main = openMain();
		ListView menu = (ListView) main.findViewById(R.id.lv_menu_list);
		// Menu row 2 shows the screen that holds the fence alarm box, which is polled until it
		// exists and is checked.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		waitFor(() -> main.findViewById(R.id.set_open_fend) != null
				&& ((CheckBox) main.findViewById(R.id.set_open_fend)).isChecked());
		CheckBox box = (CheckBox) main.findViewById(R.id.set_open_fend);

		box.performClick();
		waitForToast(main.getString(R.string.operation_successful));
		// The server now reports the alarm status as 0.
		assertTrue(call("method=getGeozoneAlarmStatus&imei=" + CAR_IMEI).contains("\"data\":0"));

		// The server is stopped for the rest of the test; the last step only needs the fence
		// button to start the fence screen.
		server.stop();
		box.performClick();
		waitForToast(main.getString(R.string.operation_failure));
		assertFalse(box.isChecked());

		main.findViewById(R.id.set_fence_alert).performClick();
		nextStarted(main, SetFenceAlertMapActivity.class);
	}
}
