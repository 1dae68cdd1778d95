/*
 * Receiver that, on any broadcast delivered to it, logs the intent action between separator lines
 * and then forces every stored alarm to be rescheduled.
 */
package quabevio.melvovio.util.calendar.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import quabevio.melvovio.util.calendar.AlarmNotifications;

import unnamed.Log2;

public class TimeChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log2.getInstance().printMessage(" ---------------------------------------------------------------------------- ");
		Log2.getInstance().printMessage(" " + intent.getAction());
		Log2.getInstance().printMessage(" ---------------------------------------------------------------------------- ");
		// Passing true bypasses the one-hour check, and this context creates the singleton if none
		// exists yet.
		AlarmNotifications.getInstance(context).rescheduleAlarmNotifications(true);
	}

}
