/*
 * Drives the gesture-lock screens in Robolectric and checks each outcome in three places: the
 * widgets, the result codes an activity finishes with, and the values in SharedPref. storePattern
 * seeds a lock directly, and draw feeds one-finger touch sequences into a screen's patternView.
 * Each test starts a screen, then launches whatever that screen started with the intent it
 * captured, and hands the result code back by hand through receiveResult. The wrong-try count and
 * the lock flag live in SharedPref, so they carry over from one screen instance to the next.
 */
package com.talrator.tujun2.modules.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrator.tujun2.AppTestCase;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.base.BaseActivity;
import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.SharedPref;

import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock: setting, confirming, changing and turning off a pattern, and the lock on return. */
public class GestureLockTest extends AppTestCase {

	private static String encoded(String cells) {
		// The stored password is compared with this encoding: Base64 of the cell digits' bytes,
		// with NO_WRAP so no line break is appended.
		return Base64.encodeToString(cells.getBytes(), Base64.NO_WRAP);
	}

	/** A pattern set earlier, with the lock on. */
	private static void storePattern(String cells) {
		// Writes the encoded password and the open flag 1 straight into SharedPref, without
		// passing through SetPatternActivity.
		SharedPref.instance.setGesturePassword(encoded(cells));
		SharedPref.instance.setGesturePwdOpen(1);
	}

	/** Draws the cells (numbers 1..9) with one finger: DOWN on the first centre, MOVEs, UP. */
	private static void draw(BasePatternActivity screen, String cells) {
		idleFor(0);
		PatternView v = screen.patternView;
		// Cell centres are computed from the view's size, so a view that has not been measured yet
		// would put every touch at the padding corner.
		assertTrue("pattern view laid out", v.getWidth() > 0 && v.getHeight() > 0);
		// One third of the width and of the height inside the padding is one cell of the 3×3 grid.
		float cw = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
		float ch = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < cells.length(); i++) {
			// Cells are the characters '1'..'9', so n runs from 0 to 8 in row-major order.
			int n = cells.charAt(i) - '1';
			// Example for cell '6': n = 5, column 5 % 3 = 2 and row 5 / 3 = 1, so the touch goes
			// to padLeft + 2.5·cw, padTop + 1.5·ch.
			x = v.getPaddingLeft() + cw * (n % 3 + 0.5f);
			y = v.getPaddingTop() + ch * (n / 3 + 0.5f);
			// Every event carries the same down time t, so the DOWN, the MOVEs and the UP form one
			// gesture.
			touch(v, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
		}
		// The UP is sent at the last cell's position, which stays in x and y after the loop.
		touch(v, t, MotionEvent.ACTION_UP, x, y);
		idleFor(0);
	}

	private static void touch(View v, long down, int action, float x, float y) {
		// The arguments of MotionEvent.obtain are the down time, the event time, the action, x, y
		// and metaState 0.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		// recycle returns the event to the pool, so it must not be used once it has been
		// dispatched.
		e.recycle();
	}

	private static String message(BasePatternActivity screen) {
		return screen.messageText.getText().toString();
	}

	private static void pressBack(Activity a) {
		// Only a key-down for BACK is dispatched; no key-up follows it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static CheckBox lockSwitch(GestureActivity g) {
		return (CheckBox) g.findViewById(R.id.gesture_cb);
	}

	private static void assertSwitch(GestureActivity g, boolean on) {
		idleFor(100);
		// The three checks must agree: the checkbox state, whether the change-pattern row is shown
		// (VISIBLE when on, GONE when off), and the stored flag (1 or 0).
		assertEquals(on, lockSwitch(g).isChecked());
		assertEquals(on ? View.VISIBLE : View.GONE, g.findViewById(R.id.change_gesture_layout).getVisibility());
		assertEquals(on ? 1 : 0, SharedPref.instance.getGesturePwdOpen());
	}

	private static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> cls, int request) {
		// getNextStartedActivityForResult also takes the entry off the shadow's queue, so each
		// call checks the next start-for-result.
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		assertEquals(request, r.requestCode);
		return r;
	}

	/** Switching the lock on: the switch opens SetPatternActivity; four cells drawn twice alike are stored and turn the lock on. */
	@Test
	public void setPatternTurnsLockOn() {
		GestureActivity g = launch(GestureActivity.class);
		assertSwitch(g, false);
		lockSwitch(g).performClick();
		ShadowActivity.IntentForResult r = nextForResult(g, SetPatternActivity.class, 111);

		SetPatternActivity s = launch(SetPatternActivity.class, r.intent);
		assertEquals(s.getString(R.string.pl_gesture_set), message(s));
		// A three-cell pattern is refused with pl_4least, and the screen stays on the first entry.
		draw(s, "123");
		assertEquals(s.getString(R.string.pl_4least), message(s));
		draw(s, "1236");
		assertEquals(s.getString(R.string.pl_change_new2), message(s));
		idleFor(600);
		draw(s, "1235");
		assertEquals(s.getString(R.string.pl_different), message(s));
		// A mismatch stores nothing: the password still reads as the empty string, and the screen
		// stays open for a new try.
		assertEquals("", SharedPref.instance.getGesturePassword());
		assertFalse(s.isFinishing());
		idleFor(2000);
		draw(s, "1236");
		assertTrue(s.isFinishing());
		assertEquals(102, shadowOf(s).getResultCode());
		assertEquals(encoded("1236"), SharedPref.instance.getGesturePassword());

		// The test hands the result back itself, because the two activities are not linked by
		// Robolectric.
		shadowOf(g).receiveResult(r.intent, 102, null);
		assertSwitch(g, true);
	}

	/** Switching the lock off (action 21): Back keeps the lock on (111); a wrong pattern is counted, the right one turns it off (101). */
	@Test
	public void turnOffNeedsThePattern() {
		storePattern("1478");
		GestureActivity g = launch(GestureActivity.class);
		assertSwitch(g, true);

		lockSwitch(g).performClick();
		ShadowActivity.IntentForResult r = nextForResult(g, ConfirmPatternActivity.class, 111);
		assertEquals(21, r.intent.getIntExtra("action", 0));
		ConfirmPatternActivity c = launch(ConfirmPatternActivity.class, r.intent);
		// On Back the screen finishes with 111, the same value as the request code, and handing
		// that back leaves the lock on.
		pressBack(c);
		assertTrue(c.isFinishing());
		assertEquals(111, shadowOf(c).getResultCode());
		shadowOf(g).receiveResult(r.intent, 111, null);
		assertSwitch(g, true);

		lockSwitch(g).performClick();
		r = nextForResult(g, ConfirmPatternActivity.class, 111);
		c = launch(ConfirmPatternActivity.class, r.intent);
		draw(c, "1475");
		// After one wrong try the message is formatted with 4.
		assertEquals(c.getString(R.string.input_pwd_redraw_pattern, 4), message(c));
		assertFalse(c.isFinishing());
		draw(c, "1478");
		assertTrue(c.isFinishing());
		assertEquals(101, shadowOf(c).getResultCode());
		// A correct pattern resets the wrong-try count to 0.
		assertEquals(0, SharedPref.instance.getGesturePwdWrongTime());
		shadowOf(g).receiveResult(r.intent, 101, null);
		assertSwitch(g, false);
	}

	/** Changing the pattern (action 23): the old pattern first, then SetPatternActivity in change mode stores the new one. */
	@Test
	public void changeAsksTheOldPatternFirst() {
		storePattern("1478");
		GestureActivity g = launch(GestureActivity.class);
		idleFor(100);
		g.findViewById(R.id.change_gesture_layout).performClick();
		// Changing the pattern uses a plain start rather than a start for result.
		Intent i = nextStarted(g, ConfirmPatternActivity.class);
		assertEquals(23, i.getIntExtra("action", 0));
		ConfirmPatternActivity c = launch(ConfirmPatternActivity.class, i);
		assertEquals(c.getString(R.string.pl_change_old), message(c));
		draw(c, "1478");
		assertTrue(c.isFinishing());

		// A correct old pattern finishes the confirm screen and starts SetPatternActivity, which
		// follow launches.
		SetPatternActivity s = follow(c, SetPatternActivity.class);
		assertEquals(s.getString(R.string.pl_change_new), message(s));
		draw(s, "7896");
		idleFor(600);
		draw(s, "7896");
		assertTrue(s.isFinishing());
		assertEquals(encoded("7896"), SharedPref.instance.getGesturePassword());
		// The lock stays on after a change, and only the stored pattern differs.
		assertEquals(1, SharedPref.instance.getGesturePwdOpen());
	}

	/** Wrong tries add up across screens; the fifth turns the lock off and sends the user to log in. */
	@Test
	public void tooManyWrongTriesLogOut() {
		rememberLogin();
		storePattern("1478");
		Intent lock = new Intent(RuntimeEnvironment.getApplication(), ConfirmPatternActivity.class)
				.putExtra("action", 22);
		ConfirmPatternActivity c = launch(ConfirmPatternActivity.class, lock);
		assertEquals(c.getString(R.string.pl_draw_pattern_to_unlock), message(c));
		draw(c, "123");
		// Two wrong tries on the first screen; the count is kept in SharedPref after finish.
		draw(c, "123");
		c.finish();

		c = launch(ConfirmPatternActivity.class, lock);
		draw(c, "123");
		// A fresh screen reports 2 after its first wrong try: three tries are used so far, and 5 −
		// 3 = 2 remain.
		assertEquals(c.getString(R.string.input_pwd_redraw_pattern, 2), message(c));
		draw(c, "123");
		// The fourth wrong try still starts nothing.
		assertNull(shadowOf(c).getNextStartedActivity());
		draw(c, "123");
		assertTrue(ShadowToast.showedToast(c.getString(R.string.pl_wrong_pattern)));
		Intent login = nextStarted(c, LoginActivity.class);
		// The login screen is started with FLAG_ACTIVITY_CLEAR_TASK. The lock flag and auto-login
		// are then both found cleared.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(c.isFinishing());
		assertEquals(0, SharedPref.instance.getGesturePwdOpen());
		assertFalse(SharedPref.instance.isAutologin());
	}

	private static void setForeground(boolean foreground) {
		Context app = RuntimeEnvironment.getApplication();
		// A single process entry for this package and pid, with only its importance changed,
		// becomes the whole process list the shadow ActivityManager reports.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		p.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
				Collections.singletonList(p));
	}

	/** Stops and resumes the screen as the host does, with the app in the background between if asked. */
	private static void leaveAndReturn(ActivityController<? extends BaseActivity> ctl, boolean background) {
		setForeground(!background);
		ctl.pause().stop();
		// Only the stop happens while the app reads as background; foreground is restored before
		// the restart and resume.
		setForeground(true);
		ctl.restart().resume();
	}

	/** Action 22: back from the background the lock opens (not on login); Back cannot pass it. */
	@Test
	public void lockOpensOnReturnFromBackground() throws Exception {
		rememberLogin();
		// MainActivity is built through its own controller, so the test can stop and restart it.
		final ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ctl.get().isGetCarList;
			}
		});
		// The lock is stored only after the car list has loaded.
		storePattern("1478");
		MainActivity main = ctl.get();
		// Empties the queue of starts-for-result made during startup, so the assertions that
		// follow only see starts caused by a return.
		while (shadowOf(main).getNextStartedActivityForResult() != null) {
		}

		leaveAndReturn(ctl, false);
		// A stop and return while the app stays in the foreground starts no lock screen.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		leaveAndReturn(ctl, true);
		// From the background the return starts ConfirmPatternActivity with request code 222.
		ShadowActivity.IntentForResult r = nextForResult(main, ConfirmPatternActivity.class, 222);
		assertEquals(22, r.intent.getIntExtra("action", 0));

		ConfirmPatternActivity c = launch(ConfirmPatternActivity.class, r.intent);
		pressBack(c);
		// Back leaves this lock screen open, unlike the turn-off screen in turnOffNeedsThePattern.
		assertFalse(c.isFinishing());
		draw(c, "1478");
		assertTrue(c.isFinishing());

		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// LoginActivity returning from the background starts no lock screen, even though a pattern
		// is stored and the lock is on.
		leaveAndReturn(login, true);
		assertNull(shadowOf(login.get()).getNextStartedActivityForResult());
	}
}
