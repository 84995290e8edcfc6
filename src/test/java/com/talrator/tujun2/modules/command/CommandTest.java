/*
 * Exercises the command screens through MainActivity and CarListActivity entry points. It loads a
 * device's command list, opens a command in CommandEditActivity, sends it, and reads both the
 * answer dialog and the rows saved in TujunApp.db. Records move from sending (3) to sent (1) or
 * failed (2) in place, which openRecords then shows through the menu's record fragment. Helpers
 * unwrap the pull-down header, so list positions are one higher than adapter rows.
 */
package com.talrator.tujun2.modules.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrator.tujun2.AppTestCase;
import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.TujunApp;
import com.talrator.tujun2.entitys.ATParams;
import com.talrator.tujun2.http.ObjectHttpResponseHandler;
import com.talrator.tujun2.http.Request;
import com.talrator.tujun2.util.SharedPref;
import com.talrator.tujun2.view.PullDownListView;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Command list, sending a command and the command records. */
public class CommandTest extends AppTestCase {

	/**
	 * A motorcycle IMEI that refusedSendEndsAsFailed binds to the account before using it.
	 */
	private static final String FREE_MOTO_IMEI = "868120145233604";
	/** Rows of the seeded command list (after the pull header): arm, disarm, relay, find, SOS number. */
	private static final int ARM = 1, DISARM = 2, FIND = 4, SOS = 5;

	/**
	 * The list is wrapped in a HeaderViewListAdapter for its pull header, so counts and getView
	 * here skip the header. Clicks on the list itself use positions one higher: ARM, position 1,
	 * is adapter row 0.
	 */
	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The command list of the device, as CarListActivity opens it, once loaded. */
	private static CommandListActivity openList(String imei) throws Exception {
		CommandListActivity activity = launch(CommandListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CommandListActivity.class).putExtra("car", imei));
		final ListView list = (ListView) activity.findViewById(R.id.list);
		// Waits for the list to be shown and non-empty, so callers can click command rows at once.
		waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list).getCount() > 0);
		return activity;
	}

	/**
	 * The click passes no view and uses the list position, counting the header, so row 1 is the
	 * first command.
	 */
	private static CommandEditActivity openCommand(String imei, int row) throws Exception {
		CommandListActivity activity = openList(imei);
		((ListView) activity.findViewById(R.id.list)).performItemClick(null, row, row);
		return follow(activity, CommandEditActivity.class);
	}

	/** Waits for the dialog that shows the command the server sent, and returns its text. */
	private static String answer() throws Exception {
		// ProgressDialog is itself an AlertDialog and is shown while a command is sending.
		// Excluding it makes the wait end only on the answer dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void send(String imei, int row) throws Exception {
		// Clears the remembered dialog, so answer() cannot return a dialog left by an earlier
		// send.
		ShadowAlertDialog.reset();
		openCommand(imei, row).findViewById(R.id.tv_right).performClick();
		answer();
	}

	private static List<ATParams.Command> records() throws Exception {
		// Reads every saved command of every user straight from the database, not through the
		// records screen.
		return TujunApp.db.findAll(ATParams.Command.class);
	}

	/** Opens the records from the left menu and returns its list. */
	private static ListView openRecords(final MainActivity main) throws Exception {
		((ListView) main.findViewById(R.id.lv_menu_list)).performItemClick(null, 5, 5);
		// Menu row 5 shows mFragments[5], the records fragment, whose list is read once it is
		// visible.
		waitFor(() -> main.mFragments[5].isVisible());
		return (ListView) main.mFragments[5].getView().findViewById(R.id.list);
	}

	@Test
	public void commandListShowsTheMotorcycleCommands() throws Exception {
		SharedPref.instance.setCurUserDefCar(ACCOUNT, MOTO_IMEI);
		MainActivity main = openMain();
		// btFun6 on the main page opens the command list for the default car, set to the
		// motorcycle above.
		main.mFragments[0].getView().findViewById(R.id.btFun6).performClick();
		CommandListActivity activity = follow(main, CommandListActivity.class);
		final PullDownListView list = (PullDownListView) activity.findViewById(R.id.list);
		waitFor(() -> rows(list).getCount() > 0);
		assertEquals("Commands", text(activity.findViewById(R.id.titlebar), R.id.tv_titlebar_title));
		assertEquals(5, rows(list).getCount());
		assertEquals("设防", text(rows(list).getView(0, null, list), R.id.btn));
		assertEquals("设置SOS号码", text(rows(list).getView(4, null, list), R.id.btn));

		pullDown(list);
		waitFor(() -> !list.isLoading());
		// A pull refresh reloads the same five commands rather than appending them.
		assertEquals(5, rows(list).getCount());

		list.performItemClick(null, ARM, ARM);
		Intent next = nextStarted(activity, CommandEditActivity.class);
		assertEquals(MOTO_IMEI, next.getStringExtra("car"));
		// The first command is passed to the edit screen whole, as a serializable extra, with the
		// device IMEI.
		assertEquals("111#", ((ATParams.Command) next.getSerializableExtra("command")).code);
	}

	@Test
	public void sendCommandShowsTheAnswerAndSavesTheRecord() throws Exception {
		openMain();
		// A command without parameter shows its code read-only.
		EditText param = (EditText) openCommand(MOTO_IMEI, ARM).findViewById(R.id.param);
		assertEquals("111#", param.getText().toString());
		// A command with no parameter shows its code in a disabled field.
		assertFalse(param.isEnabled());

		CommandEditActivity edit = openCommand(MOTO_IMEI, SOS);
		param = (EditText) edit.findViewById(R.id.param);
		assertTrue(param.isEnabled());
		assertEquals("13800138000", param.getText().toString());
		assertEquals("报警时拨打的号码", text(edit.getWindow().getDecorView(), R.id.remarks));
		param.setText("13900000000");
		edit.findViewById(R.id.tv_right).performClick();
		// Saved as sending before the answer; the answer updates the same record.
		assertEquals(1, records().size());
		assertEquals(3, records().get(0).sendStatus);
		assertEquals("SOS,A,13900000000#", answer());
		// Still one row after the answer: the send updated the same record to status 1 and stored
		// the command the server returned.
		assertEquals(1, records().size());
		ATParams.Command record = records().get(0);
		assertEquals(1, record.sendStatus);
		assertEquals("SOS,A,13900000000#", record.cmd);
		assertEquals("B6M789", record.num);
		assertEquals("1001", record.userId);

		// Confirming the answer dialog closes the edit screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(10);
		assertTrue(edit.isFinishing());
	}

	@Test
	public void recordsShowTheUsersCommandsNewestFirst() throws Exception {
		MainActivity main = openMain();
		// A record saved for user 1002 must not appear among this user's records, so the list
		// below counts only two.
		ATParams.Command other = new ATParams.Command();
		other.userId = "1002";
		other.codeName = "Other user";
		TujunApp.db.saveBindingId(other);
		send(MOTO_IMEI, ARM);
		send(MOTO_IMEI, FIND);

		ListView list = openRecords(main);
		assertEquals("Command records", text(main.mTitleBar, R.id.tv_titlebar_title));
		assertEquals(2, rows(list).getCount());
		// FIND was sent last, so it is row 0 when the newest come first.
		View newest = rows(list).getView(0, null, list);
		assertEquals("寻车 sent", text(newest, R.id.hint));
		assertEquals("Sent", text(newest, R.id.status));
		assertEquals("SPKS#", text(newest, R.id.value));
		assertEquals("B6M789", text(newest, R.id.num));
		assertEquals(R.drawable.send_success, shadowOf(((ImageView) newest.findViewById(R.id.img))
				.getDrawable()).getCreatedFromResId());
		assertEquals("设防 sent", text(rows(list).getView(1, null, list), R.id.hint));
	}

	@Test
	public void refusedSendEndsAsFailed() throws Exception {
		// bound turns true only on code 0, so a failed bind never ends the wait.
		final boolean[] bound = { false };
		Request.addDeviceToUser(RuntimeEnvironment.getApplication(), "1001", "", "", FREE_MOTO_IMEI,
				new ObjectHttpResponseHandler<ATParams.BaseBean<ATParams.CarType>>() {
					@Override
					public void onSuccess(ATParams.BaseBean<ATParams.CarType> bean) {
						bound[0] = bean.code == 0;
					}

					@Override
					public void onFailure(int statusCode, String rsp, Throwable throwable) {
					}
				});
		waitFor(() -> bound[0]);
		MainActivity main = openMain();
		// The offline motorcycle cannot be reached: the server answers 238.
		openCommand(FREE_MOTO_IMEI, ARM).findViewById(R.id.tv_right).performClick();
		waitForToast("Device connection interrupted");
		// The refused send leaves the record at status 2.
		assertEquals(2, records().get(0).sendStatus);

		ListView list = openRecords(main);
		View row = rows(list).getView(0, null, list);
		assertEquals("Failed", text(row, R.id.status));
		assertEquals("设防 failed", text(row, R.id.hint));
		// A failed record hides the returned-command field.
		assertEquals(View.GONE, row.findViewById(R.id.value).getVisibility());
	}

	@Test
	public void wrongPasswordSendsNothing() throws Exception {
		openMain();
		// DISARM asks for the account password before sending.
		CommandEditActivity edit = openCommand(MOTO_IMEI, DISARM);
		edit.findViewById(R.id.tv_right).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("Enter password", text(prompt.getWindow().getDecorView(), R.id.title));
		((EditText) prompt.findViewById(R.id.message)).setText("654321");
		prompt.findViewById(R.id.positiveButton).performClick();
		waitForToast("Wrong password");
		// A wrong password closes the prompt and shows a toast without saving a record.
		assertFalse(prompt.isShowing());
		assertTrue(records().isEmpty());

		// Cleared so the answer below belongs to this second attempt.
		ShadowAlertDialog.reset();
		edit.findViewById(R.id.tv_right).performClick();
		prompt = ShadowDialog.getLatestDialog();
		((EditText) prompt.findViewById(R.id.message)).setText(PASSWORD);
		prompt.findViewById(R.id.positiveButton).performClick();
		assertEquals("000#", answer());
		assertEquals(1, records().get(0).sendStatus);
	}
}
