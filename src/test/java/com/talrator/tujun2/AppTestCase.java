package com.talrator.tujun2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.view.PullDownListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import trackerserver.TrackerServer;

/**
 * Runs each test against a fresh stand-in tracker server on a loopback port, with the app pointed
 * at it. The server's answers reach the app through the main looper, which waitFor runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** The seeded account, its password and its two devices. */
	protected static final String ACCOUNT = "13800138000";
	protected static final String PASSWORD = "123456";
	protected static final String CAR_IMEI = "868120145233601";
	protected static final String MOTO_IMEI = "868120145233602";

	protected TrackerServer server;

	@Before
	public void startServer() {
		// Port 0 lets the system choose a free port, so tests never clash over one.
		server = TrackerServer.start(0);
		// Set anew before each test, because every test gets its own server and port.
		System.setProperty("tujun.server", "http://localhost:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle() runs only work that is due now without advancing the clock, so delayed posts
			// need idleFor.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is wall-clock time, so a slow server answer counts against the ten
			// seconds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// Gives the server threads real time to answer between looper runs.
			Thread.sleep(20);
		}
	}

	/** Lets queued and delayed work of the main looper run for the given time. */
	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits until a toast with the given text has been shown. */
	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls));
	}

	/** The intent the activity started last, checked to be for the given class. */
	protected static Intent nextStarted(Activity from, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so a second call gets the next one
		// or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return next;
	}

	/** Follows the activity's last started intent into a real activity of the given class. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		return launch(expected, nextStarted(from, expected));
	}

	/** Stores the seeded account as the remembered login, as a previous log-in leaves it. */
	protected static void rememberLogin() {
		// Relies on SharedPref.instance already being assigned when the test runs.
		SharedPref.instance.setUserLogin("1001", ACCOUNT, PASSWORD);
		SharedPref.instance.setAutologin(true);
		SharedPref.instance.setFirstLogin(false);
	}

	/** Opens MainActivity logged in through auto-login and waits for the car list. */
	protected MainActivity openMain() throws Exception {
		rememberLogin();
		final MainActivity main = launch(MainActivity.class);
		// Fails with an AssertionError if the flag is not set within ten seconds.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.isGetCarList;
			}
		});
		return main;
	}

	/** Drags the list down, in steps as a finger does, past its header, and lets go: it reloads. */
	protected static void pullDown(PullDownListView list) {
		touch(list, MotionEvent.ACTION_DOWN, 10);
		// The moves run from y 30 to 1490 in 20 px steps. That is 1480 px from the start, or about
		// 493 px of header travel after division by RATIO.
		for (int y = 30; y <= 1500; y += 20) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 1500);
		// Holds at once, because release sets REFRESHING synchronously before any server answer.
		assertTrue(list.isLoading());
	}

	private static void touch(View v, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// x is fixed at 50 and meta state at 0. The event is recycled once it has been dispatched.
		MotionEvent e = MotionEvent.obtain(t, t, action, 50, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
