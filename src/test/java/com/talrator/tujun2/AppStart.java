package com.talrator.tujun2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import trackerserver.TrackerServer;

/**
 * Starts the app: brings up the stand-in tracker server, launches the launcher activity under
 * Robolectric, follows the screens the app opens by itself and saves a PNG of each under target/.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The port comes from the tujun.port property and defaults to 8686. It is fixed, unlike
		// the free port AppTestCase uses.
		TrackerServer server = TrackerServer.start(Integer.getInteger("tujun.port", 8686));
		// Set before any activity is built, so it is in place whenever the app reads it.
		System.setProperty("tujun.server", "http://localhost:" + server.port());
		try {
			Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			// Follows at most 10 screens and stops at the first one that starts nothing.
			for (int n = 1; activity != null && n <= 10; n++) {
				settle(3000);
				save(activity, n);
				// Only the next started intent is followed; any others that activity started are
				// skipped.
				Intent next = shadowOf(activity).getNextStartedActivity();
				activity = next == null ? null : Robolectric
						.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
			}
		} finally {
			// The server stops even when a screen fails.
			server.stop();
		}
	}

	/** Lets the main looper run for the given time, so delayed posts and server answers arrive. */
	private static void settle(long millis) throws InterruptedException {
		// Each round advances the looper's clock 100 ms and sleeps 100 ms of real time for server
		// threads, so 3000 ms gives about 30 rounds.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	private static void save(Activity activity, int n) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view must have been laid out. createBitmap throws on a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist. Numbering, as in screen-1-WelcomeActivity.png,
		// keeps the files in the order they appeared.
		File file = new File("target", "screen-" + n + "-" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + file);
	}
}
