package quabevio.melvovio.bridge;

import android.database.ContentObservable;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import quabevio.melvovio.activities.annotations.SyncDialog;
import quabevio.melvovio.notifications.NotificationHandler;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ComparableObject;
import unnamed.SyncClient;
import unnamed.SettingsManager;
import unnamed.SyncManager;

/**
 * Acts as a sort of "buffer" from the bridge to the activities and peripheral views.
 *
 * While activities are visible we observe core sync notifications, show or cancel the
 * sync notification and forward other notifications to the registered observers.
 * Once all activities are paused, background syncing is started again and we stop
 * observing the core after the sync has finished.
 */
public final class SyncEventNotifier
{

	/** A tag for logging */
	@SuppressWarnings("unused")
	private static final String TAG = "SyncEventNotifier";
	
	/**
	 * These are the only core notifications registered and unregistered on the bridge.
	 */
	private static final String[] NOTIFICATIONS = 
		{ 
		"ManagedDataSyncClientFinishedSync",
		"ManagedDataSyncClientStartedNewSyncItemCount"
		};
	
	/** Our bridge to the core, which we use to register and unregister for core notifications. */
	private static OTBridgeObject sBridgeObject;
	
	/** Used to post new down-stream notifications from a background thread */
	private static final Handler HANDLER = new Handler();
	
	/** Observable to which all fragments, activities, etc can register */
	private static final ContentObservable OBSERVABLE = new ContentObservable();
	
	/** Length of time to wait before and between checks of the running sync */
	private static final int SLEEP_TIME = 5000;
	
	/** Pending task that stops observing the core once all activities are paused */
	private static AsyncTask<Void, Void, Boolean> mStopObservingTask;

    private static AtomicBoolean sHideSyncNotifications = new AtomicBoolean(false);

    public static void setHideSyncAnnotations(boolean flag) {
        sHideSyncNotifications.set(flag);
    }
	
	/** Used to know when we can stop retrieving data */
	private static int sActivityCount = 0;
	
	/** Keep track of whether or not we are observing the core */
	private static volatile boolean sIsObservingCore = false;
	
	/**
	 * Needs to be called prior to trying to use this class.
	 * Starts the sync service loops and creates the bridge object used for core notifications.
	 */
	public static void init() {
		
		SyncManager syncManager = SyncManager.getInstance();
		// Both service loops are started under stateLock, so no other holder of that lock sees
		// only one of them running.
		synchronized(syncManager.stateLock) {
			syncManager.dataSetUpdater.StartServiceLoop();
			syncManager.syncQueue.StartServiceLoop();
		}
		
		if (sBridgeObject == null) {			
		    sBridgeObject = new OTBridgeObject(new OTBridgeableObject() {
				
				@Override
				public OTBridgeObject getCoreBridge() {
					return sBridgeObject;
				}

				@Override
				public void HandleNotification(ComparableObject inObject, final String inNotification,
                        ComparableObject otCoreData) {

					// Do not proceed if the user is looking at the sync report
					if (SyncDialog.isDialogShowing()) {
						// While the sync dialog shows, every notification is dropped, including
						// the finished-sync one that would cancel the notification.
						return;
					}
					if (inNotification.equals("ManagedDataSyncClientStartedNewSyncItemCount")) {
						// On older devices, if just this sync will cause a lot of churn, we need
						// to let the user know what we are doing, and suspend the sync.
                        SyncClient client = (SyncClient)inObject;

                        // The manual path runs only below HONEYCOMB and with more than 50 dirty
                        // items, so 51 items triggers it and 50 does not.
                        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) &&
                                (client.countDirtyItems() > MAX_ALLOWABLE_BACKGROUND_ITEMS)) {
                            // This must come first: it sets the hide flag, so notifySync() calls
                            // made after this point post nothing.
                            notifyManualSync();
                            SettingsManager.getInstance().setBool(1301, false, true);
                            SyncManager.getInstance().refreshSyncQueue(false);
                            // The cancel is posted after the manual-sync message, so the handler
                            // runs them in that order.
                            cancelNotifySync();
                        } else {
                            notifySync();
                        }
					} else if (inNotification.equals("ManagedDataSyncClientFinishedSync")) {
						// Cancel notification
						cancelNotifySync();
					} else {
					
						notifyChange();
					}
				}

			});			
		}
	}

	private static final int MAX_ALLOWABLE_BACKGROUND_ITEMS = 50;

	/**
	 * Call this from each activity when it resumes.
	 */
	public static void activityResumed() {
		sActivityCount++;
		// A resume within the delay cancels the pending stop, so quick activity switches keep the
		// core observed.
		if (mStopObservingTask != null) {
			mStopObservingTask.cancel(true);
			mStopObservingTask = null;
		}
		
		registerForCoreNotifications();
	}

	/**
	 * Call this from each activity when it pauses.
	 */
	public static void activityPaused() {
		sActivityCount--; 
		// The stop is scheduled only when no activity remains resumed.
		if (sActivityCount <= 0) {
			if (mStopObservingTask != null) {
				mStopObservingTask.cancel(true);
				mStopObservingTask = null;
			}
			
			mStopObservingTask = new AsyncTask<Void, Void, Boolean>() {

				private SyncManager manager = SyncManager.getInstance();
				
				@Override
				protected Boolean doInBackground(Void... params) {
					// Give us some time just in case the next activity starts here
					try {
						// cancel(true) interrupts this sleep. The exception is ignored, and the
						// isCancelled() check below ends the task.
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						// ignore
					}

					// Cancel early
					if (isCancelled()) {
						return true;
					}
					
					manager.startSyncing(true, 500);
					
					// Wait for sync to be finished
					while (manager.isSyncInProgress()) {
						try {
							Thread.sleep(SLEEP_TIME);
						} catch (InterruptedException e) {
							// ignore
						}
						
						// Cancel early
						if (isCancelled()) {
							return true;
						}
					}

					// Only stop observing if this task was not cancelled meanwhile
					return isCancelled();
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					if (!result) {
						unregisterForCoreNotifications();
					}
				}
			};
			
			mStopObservingTask.execute();
		}
	}
	
    /**
     * Register for change notifications. The registration is posted to the handler.
     *
     * @param observer the observer to register
     */
    public static void registerObserver(final ContentObserver observer) {

		HANDLER.post(new Runnable () {
			
			@Override
			public void run() {
				OBSERVABLE.registerObserver(observer);
			}
		});
    }
    
    /**
     * Unregister from change notifications. The unregistration is posted to the handler.
     *
     * @param observer the observer to unregister
     */
    public static void unregisterObserver(final ContentObserver observer) {

		HANDLER.post(new Runnable () {
			
			@Override
			public void run() {
				OBSERVABLE.unregisterObserver(observer);
			}
		});
    }

	private static void notifyChange() {
    	HANDLER.post(new Runnable() {
    		
    		@Override
    		public void run() {
    			
    			OBSERVABLE.notifyChange(true);
    		}
    	});

	}

	/**
	 * Let the user know that we are syncing data behind the scenes,
     * unless sync notifications are hidden.
	 */
	private static void notifySync() {
		if (!sHideSyncNotifications.get()) {
            HANDLER.post(new Runnable() {

                @Override
                public void run() {

				NotificationHandler.notifySync();
			}
		});
	}
    }

	/**
	 * Let the user know that a manual sync is needed and hide further sync notifications
	 */
	private static void notifyManualSync() {
		sHideSyncNotifications.set(true);
		HANDLER.post(new Runnable() {
			
			@Override
			public void run() {
				NotificationHandler.notifyManualSync();
			}
		});
	}

	/**
	 * Syncing is done, so we can tell the notification handler to cancel
	 */
	private static void cancelNotifySync() {
		HANDLER.post(new Runnable() {

			@Override
			public void run() {
				NotificationHandler.cancelNotifySync();
			}
		});
	}
	
    /**
     * Stops background syncing and registers for core notifications.
     * This only happens if we are not already observing the core,
     * so it is safe to call repeatedly.
     */
    private synchronized static void registerForCoreNotifications() {
    	// Guarded by the flag, so repeated resumes register at most once. The flag is set even
    	// when no bridge exists yet.
    	if (!sIsObservingCore) {
    		
			// Stop the core from syncing while we observe it
			SyncManager syncManager = SyncManager.getInstance();
			// Syncing stops before the observers are registered.
			syncManager.stopSyncing(false);
			
    		if (sBridgeObject != null) {
    			for (String name : NOTIFICATIONS) {
    				sBridgeObject.RegisterForNotification(name);
    			}
    		}
    		
    		sIsObservingCore = true;
    	}
    }
    
    /**
     * Stops observing for the notifications and kicks off a background sync (500 ms).
     * This only happens if we are currently observing the core,
     * so it is safe to call repeatedly.
     */
    private synchronized static void unregisterForCoreNotifications() {
    	if (sIsObservingCore) {
    		if (sBridgeObject != null) {
    			for (String name : NOTIFICATIONS) {
    				sBridgeObject.UnregisterForNotification(name);
    			}				
    		}
    		
    		// The flag is cleared before syncing restarts, so a concurrent register call cannot
    		// see a stale true while the sync runs.
    		sIsObservingCore = false;

			// Since we stopped, we need to tell the core it is time to start syncing
			SyncManager.getInstance().startSyncing(true, 500);

			// This call is made directly, not posted. It runs on the calling thread, which is the
			// main thread when reached from onPostExecute.
			NotificationHandler.cancelNotifySync();
		}
	}

}
