/*
 * Turns download events received through the bridge into a status-bar notification that opens
 * DownloadIndicator when tapped. The observer must be added to a lifecycle: ON_CREATE registers
 * for five event names and ON_DESTROY unregisters them. Each event is handled on the activity's UI
 * thread. Start and progress events replace the notification with id 1, and a failure shows a
 * retry message. Once the ProductDownloadManager queue reports nothing pending, all notifications
 * are cancelled. isDownloading tracks this state for callers.
 */
package quabevio.melvovio.util

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import quabevio.melvovio.R
import quabevio.melvovio.activities.DownloadIndicator
import quabevio.melvovio.util.notification.NotificationInfo
import java.lang.ref.WeakReference
import unnamed.ComparableObject
import unnamed.DownloadableFile
import unnamed.ProductDownloadManager

class DownloadNotifier(act: Activity) : LifecycleObserver, OTBridgeableObject {
	/**
	 * Set when a non-template file starts downloading, and cleared on failure or when no downloads
	 * remain pending; only this class can change it.
	 */
	var isDownloading = false
		private set

	private val mNotificationManager : NotificationManager
	private val mContentIntentPending : PendingIntent
	private val mBridge = OTBridgeObject(this)
	/**
	 * Held weakly so the notifier does not keep a destroyed activity alive; every handler returns
	 * early once the activity has been collected.
	 */
	private val mAct : WeakReference<Activity>
	private val mCurProductTitle = "" // record current downloading product

	init {
		mNotificationManager = act.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;

		val contentIntent = Intent(act, DownloadIndicator::class.java)
		// Request code 0 with the flag chosen by API level: FLAG_IMMUTABLE from API 23 upward, and
		// no flags below it, where that flag does not exist.
		mContentIntentPending = PendingIntent.getActivity(act, 0, contentIntent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)

		mAct = WeakReference<Activity>(act)
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
	fun onCreate() {
		registerForCoreNotifications()
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	fun onDestroy() {
		unregisterForCoreNotifications()
	}

	override fun getCoreBridge(): OTBridgeObject? {
		return mBridge
	}

	override fun HandleNotification(sender: ComparableObject, notificationName: String, notificationData: ComparableObject) {
		// Returns silently when the activity is gone, so the event is dropped.
		val act = mAct.get() ?: return
		// All handling runs on the activity's UI thread, so isDownloading and the notifications
		// are updated from that one thread.
		act.runOnUiThread {
			// Per-file events apply only when the payload is a DownloadableFile; the product and
			// completion checks further down run whatever the payload type.
			if(notificationData is DownloadableFile) {
				if(notificationName.compareTo("FileDownloadStarted") == 0) {
					// Reading plan template downloads produce no notification and do not set
					// isDownloading.
					if(!isReadingTemplate(notificationData)) {
						val title = act.getString(R.string.downloading_in_progress) + ": " + mCurProductTitle
						val text = notificationData.filename.toString()
						val ticker = act.getString(R.string.downloading_in_progress) + mCurProductTitle
						sendNotification(title, text, ticker)
						isDownloading = true
					}
				}
				else if(notificationName.compareTo("FileDownloadProgress") == 0) {
					if(!isReadingTemplate(notificationData)) {
						val title = act.getString(R.string.downloading_in_progress) + ": " + mCurProductTitle
						val text = notificationData.filename.toString() + " - " + notificationData.statusText
						// Progress updates pass no ticker; only the start event supplies one.
						sendNotification(title, text, null)
					}
				}
				else if(notificationName.compareTo("FileDownloadComplete") == 0) {
					// Please expect follow-up notification below if all set.
				}
				else if(notificationName.compareTo("FileDownloadFailed") == 0) {
					// Failure is reported for every DownloadableFile, template files included,
					// since no isReadingTemplate check is made here.
					val title = act.getString(R.string.download_failed)
					val text = act.getString(R.string.please_try_again)
					sendNotification(title, text, null)
					isDownloading = false
				}
			}

			if(notificationName.compareTo("ProductDownloadFinished") == 0) {
				val mgr = ProductDownloadManager.advanceQueue()
				// Everything is cleared only when the queue reports zero pending items; otherwise
				// the last posted notification stays visible.
				if(mgr.countPending() == 0) {
					// Use this for everything has done after a single book download.
					val notifyManager = act.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
					notifyManager.cancelAll() // Clear all notification
					isDownloading = false
				}
			}

			// This check sits outside the DownloadableFile test, so FileDownloadComplete clears
			// notifications whatever its payload type.
			if(notificationName.compareTo("FileDownloadComplete") == 0) {
				val mgr = ProductDownloadManager.advanceQueue()
				if(mgr.countPending() == 0) {
					// Use this for cases everything has done after batch download in the DownloadIndicator.
					val notifyManager = act.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
					notifyManager.cancelAll() // Clear all notification
					isDownloading = false
				}
			}
		}
	}

	private fun sendNotification(title: String, text: String, ticker: String?) {
		val act = mAct.get() ?: return
		// notify below always uses the fixed id 1, so each call replaces the previous download
		// notification rather than adding another.
		val notificationInfo = NotificationInfo(act, 1)
		// Channels exist only from API 26; the platform accepts creating a channel with an
		// existing ID, so this step can safely run on every send.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Low importance lets frequent progress updates appear without sound.
			val importance = NotificationManager.IMPORTANCE_LOW
			val mChannel = NotificationChannel(notificationInfo.getChannelID(), notificationInfo.getChannelName(), importance)
			mChannel.description = notificationInfo.getChannelDescription()
			val notificationManager = act.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
			notificationManager.createNotificationChannel(mChannel)
		}

		val mgr = ProductDownloadManager.advanceQueue()
		val builder = NotificationCompat.Builder(act, notificationInfo.getChannelID())
		// The badge number shows the queue's pending count, and auto-cancel dismisses the
		// notification when the user taps it to open DownloadIndicator.
		builder.setSmallIcon(R.drawable.ic_stat_default)
			.setContentIntent(mContentIntentPending)
			.setContentTitle(title)
			.setContentText(text)
			.setTicker(ticker)
			.setNumber(mgr.countPending())
			.setAutoCancel(true)

		val notification = builder.build()
		// Send the notification.
		mNotificationManager.notify(1, notification)
	}

	private fun isReadingTemplate(file : DownloadableFile) : Boolean {
		val fileType = file.type
		val type = if (fileType != null) fileType.toString2() else ""
		// A file whose type renders as "readingPlanTemplate" returns true; a null type becomes ""
		// and returns false.
		if (type == "readingPlanTemplate")
			return true
		return false
	}

	/**
	 * These five names must match those compared in HandleNotification and those removed in
	 * unregisterForCoreNotifications.
	 */
	private fun registerForCoreNotifications() {
		mBridge.RegisterForNotification("FileDownloadStarted")
		mBridge.RegisterForNotification("FileDownloadProgress")
		mBridge.RegisterForNotification("FileDownloadComplete")
		mBridge.RegisterForNotification("FileDownloadFailed")
		mBridge.RegisterForNotification("ProductDownloadFinished")
	}

	private fun unregisterForCoreNotifications() {
		mBridge.UnregisterForNotification("FileDownloadStarted")
		mBridge.UnregisterForNotification("FileDownloadProgress")
		mBridge.UnregisterForNotification("FileDownloadComplete")
		mBridge.UnregisterForNotification("FileDownloadFailed")
		mBridge.UnregisterForNotification("ProductDownloadFinished")
	}
}
