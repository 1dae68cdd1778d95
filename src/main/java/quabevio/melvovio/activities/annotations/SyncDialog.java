/*
 * Shows a progress dialog that cannot be cancelled and follows a sync through bridge
 * notifications. On start it raises a shared showing flag, registers for sync notifications
 * through a new bridge object, clears the manual-sync notification and forces the next sync. On
 * stop it lowers the flag, unregisters from the same names and allows sync annotations again. A
 * percent notification makes the bar determinate, the finished notification dismisses the dialog,
 * and the back key refreshes the queue and dismisses.
 */
package quabevio.melvovio.activities.annotations;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import quabevio.melvovio.R;
import quabevio.melvovio.bridge.SyncEventNotifier;
import quabevio.melvovio.notifications.NotificationHandler;
import quabevio.melvovio.util.OTBridgeObject;
import quabevio.melvovio.util.OTBridgeableObject;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ComparableObject;
import unnamed.IntValue;
import unnamed.SyncManager;

public class SyncDialog extends ProgressDialog
{
    /**
     * Shared by every instance; it is true from onStart until onStop and is read through
     * isDialogShowing, and AtomicBoolean makes the latest value visible to other threads.
     */
    private static AtomicBoolean sDialogIsShowing = new AtomicBoolean(false);
    /**
     * One array drives both registering and unregistering so the two stay paired; the handler only
     * acts on the percent and finished names.
     */
    private static final String [] NOTIFICATIONS = new String [] {"SyncManagerStartedNewSync", "SyncManagerPercentDone", "SyncManagerFinishedSync"};
    private OTBridgeObject mBridgeObject;
    private final Handler mHandler = new Handler();

    public SyncDialog(Context context)
    {
        super(context);
        setCancelable(false);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The bar stays indeterminate until the first percent notification switches it to
        // determinate.
        setIndeterminate(true);
        setTitle(getContext().getString(R.string.melvovio_sync));
    }
    
    @Override
    public void onStart()
    {
        super.onStart();

        sDialogIsShowing.set(true);

        // Must run before the loop below, because registration goes through mBridgeObject; each
        // start makes a new bridge object.
        initBridge();

        for(String s : NOTIFICATIONS)
            mBridgeObject.RegisterForNotification(s);

        NotificationHandler.cancelNotifyManualSync();

        // force sync queue to sync
        SyncManager.getInstance().forceNextSync(true);

        setMessage(getContext().getString(R.string.syncing_dot_dot_dot ));
    }
    
    @Override
    protected void onStop()
    {
        sDialogIsShowing.set(false);
        
        ////////////////////////////////////////////////////////////////////////////
        // unregister for the notifications
        for(String s : NOTIFICATIONS)
            mBridgeObject.UnregisterForNotification(s);

        // allow sync annotations
        SyncEventNotifier.setHideSyncAnnotations(false);
        super.onStop();
    }

    
    // If the user cancels while the dialog is showing then refresh the queue
    // cancel the sync dialog and just move on...
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Consumes the back key by returning true, so the default key handling never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setTitle(getContext().getString(R.string.cancelling_sync));
			SyncManager.getInstance().refreshSyncQueue(false);
			dismiss();

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    ////////////////////////////////////////////////////////
    // Getters and Setters.
    ////////////////////////////////////////////////////////
    public static boolean isDialogShowing() {return sDialogIsShowing.get();}

    ////////////////////////////////////////////////////////
    // Helper Functions
    ////////////////////////////////////////////////////////
    private void initBridge()
    {
        // getCoreBridge returns this same field, so the bridge and its bridgeable owner refer to
        // each other.
        mBridgeObject = new OTBridgeObject(
            new OTBridgeableObject() {
                @Override
                public OTBridgeObject getCoreBridge()
                {
                    return mBridgeObject;
                }

                @Override
                public void HandleNotification(ComparableObject o, final String s, final ComparableObject c)
                {
                   // Notifications are dropped while no owner activity is set, since the update
                   // needs that activity's UI thread.
                   if(getOwnerActivity() == null) return;

                    getOwnerActivity().runOnUiThread(() -> {
                        if("SyncManagerPercentDone".compareTo(s) == 0) {
                            if(c != null) {
                                // The payload is cast to IntValue; a value of 40 sets the bar to
                                // 40 of ProgressDialog's default maximum of 100.
                                final int percent = ((IntValue) c).value;
                                mHandler.post(() -> {
                                    setIndeterminate(false);
                                    setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    setProgress(percent);
                                });
                            }
                        }
                        else if("SyncManagerFinishedSync".compareTo(s) == 0) dismiss();
                    });
                }
        });
    }
}
