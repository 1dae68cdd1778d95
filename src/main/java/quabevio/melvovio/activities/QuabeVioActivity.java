/*
 * Entry activity that sits beneath QuabeVioMainActivity. On each resume, until the main activity
 * reports itself through an ActivityCreatedEvent on KeyBoardEventBus, it starts that activity with
 * its own launch extras, or shows a storage error dialog when QuabeVioApplication.canOpenDbFile is
 * false. A layout listener on its root view measures the visible window area on every pass, feeds
 * ScreenState and posts a KeyBoardStateChangeEvent carrying the current frame and the tallest
 * frame seen. A KillAndRestartEvent schedules a RestartReceiver broadcast two seconds ahead and
 * finishes both activities. Bus registration starts in onCreate and ends in onDestroy.
 */
package quabevio.melvovio.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.os.Build;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.fragments.StorageErrorDialogFragment;
import quabevio.melvovio.receivers.RestartReceiver;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.keyboard.ScreenState;
import quabevio.melvovio.util.keyboard.events.ActivityCreatedEvent;
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus;
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent;
import quabevio.melvovio.util.keyboard.events.KillAndRestartEvent;

/**
 * Host activity that owns the keyboard-layout listener and opens QuabeVioMainActivity on top of
 * itself. mainActivity is set from an ActivityCreatedEvent posted on KeyBoardEventBus.
 */
public class QuabeVioActivity extends Activity {

    /**
     * Static reference to the most recently created instance, assigned first thing in onCreate.
     */
    public static QuabeVioActivity whoami = null;
    /**
     * Tallest visible frame seen so far; it only grows while this instance lives.
     */
    Rect max = null;
    /**
     * Extras from the launching intent, forwarded to QuabeVioMainActivity in onResume.
     */
    private Bundle b;
    /**
     * Set by the ActivityCreatedEvent handler and cleared in onDestroy; while it is null, onResume
     * keeps launching the main activity.
     */
    private Activity mainActivity;
    private boolean lifecycle_just_started = false;

    public Activity getMainActivity() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        QuabeVioActivity.whoami = this;

        // Log out extras for debugging
        b = getIntent() == null ? null : getIntent().getExtras();
        // Logs each non-null extra as key, value and runtime class; null values are skipped.
        if (b != null) {
            for (String key : b.keySet()) {
                Object value = b.get(key);
                if (value != null) {
                    Log.d("------->>", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                }
            }

        }

        super.onCreate(savedInstanceState);

        View rootView = LayoutInflater.from(this).inflate(R.layout.keyboard, null);
        setContentView(rootView);
        final View root = rootView;
        // Runs on every global layout pass of this window's view tree.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // ScreenState gets the frame measured from the root view, while the event below
                // uses the frame measured from the decor view.
                ScreenState.getInstance().layoutChange(r);

                r = getVisibleDisplayFrame();

                // keep track of what our largest available area was
                if (max == null || r.height() > max.height())
                    max = new Rect(r);

                // For example, frames of height 1800 and then 1000 post (1800, 1800) and then
                // (1000, 1800), so receivers can compare the current area with the largest one.
                KeyBoardEventBus.getDefault().post(new KeyBoardStateChangeEvent(r, max));
            }
        });
        // Registers the onEvent methods below with the bus; onDestroy unregisters them.
        KeyBoardEventBus.getDefault().register(this);
        // Hardware volume keys on this screen adjust media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityManager.normalizeNavigationButtonColor(this);
    }

    public void onEvent(ActivityCreatedEvent event) {
        mainActivity = event.getActivity();
    }

    public void onEvent(KillAndRestartEvent rar) {
        Bundle extras = rar.getExtras();

        // Schedule a restart broadcast, then close the activities
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent restartIntent = new Intent(QuabeVioActivity.this, RestartReceiver.class);
        restartIntent.putExtras(extras);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier restart intent still
        // pending; FLAG_IMMUTABLE is added from Android M on.
        PendingIntent intent = PendingIntent.getBroadcast(QuabeVioActivity.this, 0, restartIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

        // RTC_WAKEUP fires 2000 ms from now even if the device is asleep, after both activities
        // below have been finished.
        mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 2000, intent);
        if (mainActivity != null)
            mainActivity.finish();
        finish();
    }

    /**
     * True when the package name contains "beta"; any exception while reading it gives false.
     */
    public boolean beta() {
        try {
            return getPackageName().contains("beta");
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A new intent brings the main activity forward with the new extras and no animation,
            // reusing an existing instance in the task if there is one. Without database file
            // access, the storage error dialog is shown instead.
            if (QuabeVioApplication.canOpenDbFile) {
                Intent i = new Intent(this, QuabeVioMainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (intent.getExtras() != null) {
                    i.putExtras(intent.getExtras());
                }
                startActivity(i);
                overridePendingTransition(0, 0);
            } else {
                showDbFileDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The forced non-fullscreen flag is cleared first, because it would override the
        // fullscreen flag added next.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Until the main activity reports itself, every resume starts it again with the original
        // launch extras.
        if (mainActivity == null) {
            if (QuabeVioApplication.canOpenDbFile) {

                Intent i = new Intent(this, QuabeVioMainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if (b != null) {
                    i.putExtras(b);
                }
                startActivity(i);
                overridePendingTransition(0, 0);

            } else {
                showDbFileDialog();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyBoardEventBus.getDefault().unregister(this);
        mainActivity = null;
    }

    /**
     * Returns a fresh Rect copied from the decor view's visible frame.
     */
    private Rect getVisibleDisplayFrame() {
        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        Rect visible = new Rect(r.left, r.top, r.right, r.bottom);
        return visible;
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name; getIdentifier yields 0 when
        // it is absent, and the height then stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Full physical display size, including the areas used by system decorations.
     */
    private Point getDisplayRealSizePoint() {
        Point realSize = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getRealSize(realSize);
        return realSize;
    }

    private Rect getDisplayRealSizeRect() {
        Point realSize = getDisplayRealSizePoint();
        return new Rect(0, 0, realSize.x, realSize.y);
    }

    private void showDbFileDialog() {

        final StorageErrorDialogFragment storageError = StorageErrorDialogFragment.Companion
                .newInstance(new Bundle());

        // Uses the platform fragment manager, as this class extends Activity rather than
        // FragmentActivity.
        storageError.show(getFragmentManager(), "StorageErrorDialogFragment");
    }
}
