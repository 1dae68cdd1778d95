/*
 * Posts and cancels two ongoing sync notifications: a plain "syncing" one, and a "manual sync
 * required" one whose tap opens the main activity with a sync-force-manual extra. init must run
 * before either notify method, because both call notify on sManager, which only init assigns; the
 * cancel methods skip their work while it is null. Each notification uses a fixed id, so calling
 * notify again replaces the one shown instead of adding another, and cancelAll clears both. Every
 * public method except init is synchronized on the class.
 */
package quabevio.melvovio.notifications;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.util.notification.NotificationInfo;

@SuppressLint("StaticFieldLeak")
public final class NotificationHandler {

	/**
	 * Fixed notification ids; SYNC_MANUAL_SYNC_REQUIRED_ID also serves as the PendingIntent
	 * request code in notifyManualSync.
	 */
	private static final int SYNC_ID = 0x100;
	private static final int SYNC_MANUAL_SYNC_REQUIRED_ID = 0x101;
	/**
	 * Assigned only by init and kept from then on; notifySync, notifyManualSync and
	 * createSyncChannel use it without a null check.
	 */
	private static NotificationManager sManager;

	public static void init() {
		Context context = QuabeVioApplication.getInstance();
		// Only the first call looks up the service, and later calls keep the existing manager.
		if (sManager == null)
			sManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static synchronized void notifyManualSync()
	{
		Context context = QuabeVioApplication.getInstance();
		Intent intent = new Intent(context, QuabeVioMainActivity.class);
		intent.putExtra("sync-force-manual", true);
		PendingIntent pIntent;
		// PendingIntent matching ignores extras, so a request code of its own keeps this intent apart
		// from notifySync's intent (same target, request code 0). FLAG_UPDATE_CURRENT refreshes the
		// manual-sync extra on this intent only.
		pIntent = PendingIntent.getActivity(context, SYNC_MANUAL_SYNC_REQUIRED_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
		// Channel id, name and description come from NotificationInfo, built with the same
		// argument 64 that createSyncChannel uses.
		NotificationInfo info = new NotificationInfo(context, 64);

		// Channels exist only from Android O on; on earlier versions NotificationCompat ignores
		// the channel id given to the builder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_LOW;
			NotificationChannel channel = new NotificationChannel(info.getChannelID(), info.getChannelName(), importance);
			channel.setDescription(info.getChannelDescription());
			// Register the channel with the system. You can't change the importance
			// or other notification behaviors after this.
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null)
				notificationManager.createNotificationChannel(channel);
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, info.getChannelID())
				.setSmallIcon(R.drawable.ic_stat_default)
				.setContentText(context.getString(R.string.sync_manual_required_content))
				.setContentTitle(context.getString(R.string.sync_manual_required_title))
				.setTicker(context.getString(R.string.sync_manual_required_title))
				.setOngoing(true)
				.setContentIntent(pIntent);

		// Posting under the fixed id replaces any manual-sync notification already shown.
		sManager.notify(SYNC_MANUAL_SYNC_REQUIRED_ID, builder.build());
	}

	public static synchronized void cancelNotifyManualSync()
	{
		if (sManager != null)
			sManager.cancel(SYNC_MANUAL_SYNC_REQUIRED_ID);
	}

	public static synchronized void cancelAll()
	{
		// Both cancels check sManager for null, so calling this before init does nothing.
		cancelNotifySync();
		cancelNotifyManualSync();
	}

	public static synchronized void notifySync()
	{
		QuabeVioApplication context = QuabeVioApplication.getInstance();
		PendingIntent pIntent;
		pIntent = PendingIntent.getActivity(context, 0, new Intent(context, QuabeVioMainActivity.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

		// createSyncChannel registers the channel on O and later and returns its id for the
		// builder.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createSyncChannel(context))
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentText("syncing")
                .setContentTitle("syncing")
            	.setTicker("syncing")
            	.setOngoing(true)
            	.setContentIntent(pIntent);

		Notification note = builder.build();
		// These flags, set on the built Notification, keep it pinned: FLAG_ONGOING_EVENT matches
		// setOngoing, and FLAG_NO_CLEAR keeps a clear-all action from removing it.
		note.flags |= Notification.FLAG_ONGOING_EVENT;
		note.flags |= Notification.FLAG_NO_CLEAR;
		sManager.notify(SYNC_ID, note);
	}

	/**
	 * Registers the channel through sManager instead of a fresh service lookup, so init must have
	 * run first; before O it only returns the id.
	 */
	private static String createSyncChannel(Context context)
	{
		NotificationInfo info = new NotificationInfo(context, 64);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(info.getChannelID(), info.getChannelName(), NotificationManager.IMPORTANCE_LOW);
			channel.setDescription(info.getChannelDescription());
			sManager.createNotificationChannel(channel);
		}
		return info.getChannelID();
	}

	public static synchronized void cancelNotifySync()
	{
		if (sManager != null) {
			if (sManager != null)
				sManager.cancel(SYNC_ID);
		}
	}

}
