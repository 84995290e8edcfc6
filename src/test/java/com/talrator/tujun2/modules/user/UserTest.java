/*
 * Robolectric tests that walk login, registration and password recovery through the app's real
 * screens against the local TrackerServer, typing into EditText fields and clicking buttons.
 * Requests are asynchronous, so each step waits for a toast or a started activity before
 * asserting. Verification codes are not sent anywhere; requestCode captures System.out while "get
 * code" runs and parses the code the server prints. SharedPref and GlobalParams hold the login
 * state the tests inspect, and the last test stops the inherited server and starts a new one on
 * another port.
 */
package com.talrator.tujun2.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talrator.tujun2.AppTestCase;
import com.talrator.tujun2.GlobalParams;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.modules.device.AddDeviceActivity;
import com.talrator.tujun2.util.SharedPref;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import trackerserver.TrackerServer;

/** Log in, register and forgot password through the real screens against the stand-in server. */
public class UserTest extends AppTestCase {

	/**
	 * Resolves a string resource through the application context, the same text the screens show
	 * in toasts.
	 */
	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Sets the text directly, as if typed, with no key events.
	 */
	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/**
	 * Reads the current text of an EditText, used to check what the login screen prefilled.
	 */
	private static String field(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Fires the view's click listener as a tap would.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Peeks rather than takes the started intent, so a later nextStarted or follow still finds it.
	 */
	private static void waitForStart(final Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	/** Clicks "get code" and reads the code the server prints in place of the SMS. */
	private static String requestCode(Activity a, String phone) throws Exception {
		// Auto-flush is on so the server's line is in the buffer by the time the toast appears.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buf, true));
		try {
			click(a, R.id.btn_get_code);
			waitForToast(text(R.string.verification_had_send));
		} finally {
			// Restored in finally so a timeout in waitForToast doesn't leave the test run writing
			// into the buffer.
			System.setOut(out);
		}
		// The phone number is part of the pattern, so only a code sent to this number matches;
		// "SMS to 13900139000: 482913" yields "482913".
		Matcher m = Pattern.compile("SMS to " + phone + ": (\\d+)").matcher(buf.toString());
		// The captured output becomes the failure message, showing what the server printed
		// instead.
		assertTrue(buf.toString(), m.find());
		return m.group(1);
	}

	/**
	 * Starts a fresh login screen and submits it; it doesn't wait, so callers wait for the toast
	 * or started screen they expect.
	 */
	private static LoginActivity loginWith(String account, String pwd) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.edit_count, account);
		type(login, R.id.edit_password, pwd);
		click(login, R.id.btn_login);
		return login;
	}

	@Test
	public void loginOpensMainAndIsRemembered() throws Exception {
		LoginActivity login = loginWith(ACCOUNT, PASSWORD);
		waitForStart(login);
		nextStarted(login, MainActivity.class);
		// The logged-in user's id is "1001", and auto-login with the remembered id is switched on.
		assertEquals("1001", GlobalParams.instance.user.id);
		assertTrue(SharedPref.instance.isAutologin());
		assertEquals("1001", SharedPref.instance.getUserUserID());

		// A new login screen prefills both account and password from the remembered login.
		LoginActivity again = launch(LoginActivity.class);
		assertEquals(ACCOUNT, field(again, R.id.edit_count));
		assertEquals(PASSWORD, field(again, R.id.edit_password));
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServerError() throws Exception {
		LoginActivity login = loginWith("", PASSWORD);
		// Empty fields are refused on the spot, so the toast is read without waiting for any
		// request.
		assertEquals(text(R.string.account_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.edit_count, ACCOUNT);
		type(login, R.id.edit_password, "");
		click(login, R.id.btn_login);
		assertEquals(text(R.string.pswd_null), ShadowToast.getTextOfLatestToast());

		type(login, R.id.edit_password, "654321");
		click(login, R.id.btn_login);
		// A wrong password and an unknown account reach the server and show its error texts.
		waitForToast("Wrong password");
		type(login, R.id.edit_count, "13911112222");
		click(login, R.id.btn_login);
		waitForToast("Account does not exist");
		assertNull(shadowOf(login).getNextStartedActivity());
		// After failed logins no screen was started and auto-login stays off.
		assertFalse(SharedPref.instance.isAutologin());
	}

	@Test
	public void registerThenAddDeviceInRegistrationMode() throws Exception {
		String phone = "13900139000";
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.tv_register);
		RegisterActivity reg = follow(login, RegisterActivity.class);
		type(reg, R.id.edit_register_phone, phone);
		String code = requestCode(reg, phone);

		// Picks a code that is sure to differ from the real one: "000001" if the server sent
		// "000000", else "000000".
		type(reg, R.id.edit_identifying_code, code.equals("000000") ? "000001" : "000000");
		click(reg, R.id.btn_next);
		waitForToast("Verification code is wrong");
		type(reg, R.id.edit_identifying_code, code);
		click(reg, R.id.btn_next);
		waitForStart(reg);
		RegisterPasswordActivity pwd = follow(reg, RegisterPasswordActivity.class);

		// Five characters are refused by the minimum-length rule before any request; the toast is
		// immediate.
		type(pwd, R.id.edit_register_password, "12345");
		type(pwd, R.id.edit_password, "12345");
		click(pwd, R.id.btn_next);
		assertEquals(text(R.string.input_password_morethan_six), ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.edit_register_password, "secret1");
		click(pwd, R.id.btn_next);
		// A long enough password that differs from the confirmation is refused next.
		assertEquals(text(R.string.input_must_same), ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.edit_password, "secret1");
		click(pwd, R.id.btn_next);
		waitForStart(pwd);
		// Registration ends on the add-device screen, carrying the success title and the new phone
		// and password as extras.
		Intent add = nextStarted(pwd, AddDeviceActivity.class);
		assertEquals(text(R.string.reg_ok), add.getStringExtra("top_title"));
		assertEquals(phone, add.getStringExtra("regph"));
		assertEquals("secret1", add.getStringExtra("regpwd"));

		loginWith(phone, "secret1"); // the new account exists on the server
		// Checks user for null first because it may be unset until the login answer arrives.
		waitFor(() -> GlobalParams.instance.user != null && phone.equals(GlobalParams.instance.user.account));
	}

	@Test
	public void forgotPasswordSetsANewOneAndReturnsToLogin() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.forget_password_tv);
		Intent forgetIntent = nextStarted(login, ForgetPasswordActivity.class);
		ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class, forgetIntent);
		type(forget, R.id.edit_register_phone, ACCOUNT);
		String code = requestCode(forget, ACCOUNT);
		type(forget, R.id.edit_identifying_code, code);
		click(forget, R.id.btn_next);
		Intent confirmIntent = nextStarted(forget, ForgetPasswordConfirmActivity.class);
		ForgetPasswordConfirmActivity confirm = launch(ForgetPasswordConfirmActivity.class, confirmIntent);
		type(confirm, R.id.edit_register_password, "newpass");
		type(confirm, R.id.edit_password, "newpass");
		click(confirm, R.id.btn_finish);
		// The confirm screen finishes once the server accepts the new password.
		waitFor(confirm::isFinishing);
		assertTrue(ShadowToast.showedToast(text(R.string.pwd_revision_OK)));

		// Robolectric delivers no activity results by itself, so the test passes confirm's result
		// to forget, then forget's to login, in that order.
		Intent result = shadowOf(confirm).getResultIntent();
		shadowOf(forget).receiveResult(confirmIntent, shadowOf(confirm).getResultCode(), result);
		assertTrue(forget.isFinishing());
		shadowOf(login).receiveResult(forgetIntent, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
		// Back on login the account is filled in and the password field is empty.
		assertEquals(ACCOUNT, field(login, R.id.edit_count));
		assertEquals("", field(login, R.id.edit_password));

		type(login, R.id.edit_password, "newpass");
		click(login, R.id.btn_login);
		waitForStart(login);
		nextStarted(login, MainActivity.class);
	}

	@Test
	public void serverDownShowsTheFailureAndTheScreenStaysUsable() throws Exception {
		// With the server stopped the login request fails; the failure toast appears, the progress
		// dialog is gone and no screen starts.
		server.stop();
		LoginActivity login = loginWith(ACCOUNT, PASSWORD);
		waitForToast(text(R.string.send_failure_and_error_code));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());

		// Port 0 lets the system choose a free port, so the app is pointed at it through the
		// tujun.server property.
		server = TrackerServer.start(0);
		System.setProperty("tujun.server", "http://localhost:" + server.port());
		// The same login screen, with its fields still filled, works once the server is back.
		click(login, R.id.btn_login);
		waitForStart(login);
		nextStarted(login, MainActivity.class);
	}
}
