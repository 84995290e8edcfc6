/*
 * Receives JPush broadcasts, logs each one with its extras, and turns custom messages into alarms.
 * onReceive passes custom messages to parseJson. parseJson sets a static AlarmData flag for the
 * alarm type, broadcasts the alarm under MsgCenterFragment.ALARM_ACTION and then calls
 * notification. notification reads user settings from the "tracker_app_info" preferences to decide
 * whether, when and how to show a system notification, and sets AlarmMsgListFragment.isUnreadAlarm
 * once it has shown one. Registration, rich-push, connection-change and other intents are only
 * logged.
 */
package com.talrator.tujun2.modules.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.talrator.tujun2.MainActivity;
import com.talrator.tujun2.R;
import com.talrator.tujun2.entitys.AlarmData;
import com.talrator.tujun2.util.LogUtil;
import com.talrator.tujun2.util.SharePreferencesUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction()
				+ ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			parseJson(context, bundle);

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// Read with a false default, so a missing extra is logged as disconnected.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * 通知
	 * 
	 * @param context
	 */
	private void notification(Context context, String msg, String type,
			String time) {

		SharePreferencesUtil shareRef = SharePreferencesUtil.getInstance(
				context, "tracker_app_info");
		// When nothing is saved these default to no vibration, sound on, messages on, all day, and
		// a 00:00 to 23:59 window.
		boolean isViber = shareRef.getBoolean("isViber", false);
		boolean isSound = shareRef.getBoolean("isSound", true);
		boolean isReceiveMsg = shareRef.getBoolean("isReceiveMsg", true);
		boolean isRevAllDay = shareRef.getBoolean("isReceiveMsgAllDay", true);
		int startHour = shareRef.getInt("startHour", 0);
		int endHour = shareRef.getInt("endHour", 23);
		int startMin = shareRef.getInt("startMin", 0);
		int endMin = shareRef.getInt("endtMin", 59);

		// With messages turned off nothing happens at all: there is no notification and the unread
		// flag is not set.
		if (isReceiveMsg) {
			if (!isRevAllDay) {
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH)+1;
				int date = calendar.get(Calendar.DAY_OF_MONTH);
				// This is midnight today in local time. The month is made one-based and then
				// zero-based again for the deprecated Date constructor, which counts years from
				// 1900.
				Date d1 = new Date(year - 1900, month-1, date);
				long millis1 = 0L;
				millis1 = d1.getTime();

				// The offsets use int arithmetic; the largest, 23 h 59 min, is 86,340,000 ms and
				// fits in an int.
				long startMillis = millis1 + startHour * 60 * 60 * 1000 + startMin
						* 60 * 1000;
				long endMillis = 0L;
				// A start hour later than the end hour means the window runs past midnight, so the
				// end moves to tomorrow. Date rolls a day past month end forward, so 32 January
				// becomes 1 February. Equal hours never cross midnight, so 10:30 to 10:15 gives an
				// empty window.
				if(startHour>endHour){
					date = date+1;
				}
				Date d2 = new Date(year - 1900, month-1, date);
				millis1 = d2.getTime();
				endMillis = millis1 + endHour * 60 * 60 * 1000 + endMin * 60 * 1000;
				long nowMillis = System.currentTimeMillis();
				// Example with a 22:00 to 06:00 window: at 23:00 the first test holds (22:00 today
				// < now < 06:00 tomorrow). At 02:00 the first test fails, but the second holds
				// (22:00 yesterday < 02:00 < 06:00 today).
				long day = 24 * 60 * 60 * 1000L;

				// Both bounds are exclusive; outside the window nothing is shown and the unread
				// flag is left untouched. After midnight, a window across it began yesterday.
				if ((startMillis < nowMillis && nowMillis < endMillis)
						|| (startHour > endHour && startMillis - day < nowMillis && nowMillis < endMillis - day)) {

				} else {
					return;
				}
			}

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The legacy Notification constructor and setLatestEventInfo are used; both the ticker
			// and the title come from jpush_text.
			Notification n = new Notification(R.drawable.ic_launcher,
					context.getString(R.string.jpush_text),
					System.currentTimeMillis());

			if (isViber) {
				// Android reads this as a 1 s wait followed by alternating 1 s on and 1 s off,
				// which gives two buzzes.
				long[] vibrate = { 1000, 1000, 1000, 1000, 1000 };
				n.vibrate = vibrate;
			}
			if (isSound) {
				// Assignment replaces any other defaults; with sound and vibration both off, the
				// notification is silent.
				n.defaults = Notification.DEFAULT_SOUND;
			}

			// Tapping the notification dismisses it.
			n.flags = Notification.FLAG_AUTO_CANCEL;
			// A tap opens MainActivity with extras action 24 and type 1, clearing any activities
			// above an existing instance.
			Intent i = new Intent(context, MainActivity.class);
			i.putExtra("action", 24);
			i.putExtra("type", 1);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
			// its extras each time.
			PendingIntent contentIntent = PendingIntent.getActivity(
					context.getApplicationContext(), R.string.app_name, i,
					PendingIntent.FLAG_UPDATE_CURRENT);
			n.setLatestEventInfo(context.getApplicationContext(),
					context.getString(R.string.jpush_text), msg,
					contentIntent);

			// The fixed id replaces any earlier alarm notification, so only the latest message is
			// shown.
			nm.notify(R.string.app_name, n);
			AlarmMsgListFragment.isUnreadAlarm = true;
		}
	}

	private void parseJson(Context context, Bundle bundle) {
		String msgContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extraJson = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			// A push without extras fails to parse like any other bad extra.
			JSONObject rootObject = new JSONObject(extraJson == null ? "" : extraJson);
			// A missing key here or below throws JSONException, which is caught at the end: the
			// error is logged and there is no broadcast or notification. A flag set before a later
			// key fails stays set.
			String type = rootObject.getString("type");
			// Unknown types set no flag but still go through the non-obd branch below.
			if (type.equals("obd")) {
				AlarmData.typeObd = true;
			} else if (type.equals("geozone")) {
				AlarmData.typeFence = true;
			} else if (type.equals("other")) {
				AlarmData.typeOther = true;
			} else if (type.equals("overSpeed")){
				AlarmData.overSpeed = true;
			}
			Intent intent = new Intent();
			intent.setAction(MsgCenterFragment.ALARM_ACTION);
			if (type.equals("obd")) {
				// OBD alarms keep the pushed message text as it is and also send statusName as the
				// "status" extra.
				String time = rootObject.getString("pushTime");
				String imei = rootObject.getString("imei");
				String status = rootObject.getString("statusName");
				intent.putExtra("type", type);
				intent.putExtra("time", time);
				intent.putExtra("msg", msgContent);
				intent.putExtra("imei", imei);
				intent.putExtra("status", status);
				context.sendBroadcast(intent);
				notification(context, msgContent, type, time);
			} else {
				String time = rootObject.getString("pushTime");
				String imei = rootObject.getString("imei");
				String statusName = rootObject.getString("statusName");
				String devName = rootObject.getString("devName");
				// The other types rebuild the text from alarm_content, naming the device by
				// devName, or by imei when devName is empty, with newlines replaced by tabs. These
				// broadcasts carry no "status" extra.
				msgContent = context.getString(R.string.alarm_content,
						(devName.length() > 0) ? devName : imei, statusName,
						time).replaceAll("\n", "\t");
				intent.putExtra("type", type);
				intent.putExtra("time", time);
				intent.putExtra("msg", msgContent);
				intent.putExtra("imei", imei);

				context.sendBroadcast(intent);
				notification(context, msgContent, type, time);
			}
		} catch (JSONException e) {
			LogUtil.log(e.toString());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Notification ids and connection flags are read with their typed getters; every other key
		// is read as a String.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
