/*
 * Checks the start-up path: welcome, the four-page guide on a first launch, then the login screen,
 * which a later launch shows with the remembered account.
 */
package com.talrator.tujun2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.talrator.tujun2.modules.user.LoginActivity;
import com.talrator.tujun2.util.SharedPref;

import org.junit.Test;

/** The start: welcome, the guide on the first launch, then the login screen. */
public class StartTest extends AppTestCase {

	@Test
	public void firstLaunchShowsTheGuideThenLogin() {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		// The 2 s idle lets the welcome screen's delayed hand-off run.
		idleFor(2000);
		GuideActivity guide = follow(welcome, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_guide);
		assertEquals(4, pager.getAdapter().getCount());

		// The entry button is used from the last page, index 3 of the four.
		pager.setCurrentItem(3);
		guide.findViewById(R.id.into_main_activity).performClick();
		nextStarted(guide, LoginActivity.class);
		// The first-launch flag is cleared so later launches skip the guide.
		assertFalse(SharedPref.instance.isFirstLogin());
	}

	@Test
	public void laterLaunchGoesToLoginWithTheRememberedAccount() {
		rememberLogin();
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		idleFor(2000);
		LoginActivity login = follow(welcome, LoginActivity.class);
		assertEquals(ACCOUNT, ((EditText) login.findViewById(R.id.edit_count)).getText().toString());

		// WelcomeActivity2 forwards without any idling and finishes itself.
		WelcomeActivity2 welcome2 = launch(WelcomeActivity2.class);
		nextStarted(welcome2, LoginActivity.class);
		assertTrue(welcome2.isFinishing());
	}
}
