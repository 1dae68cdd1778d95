/*
 * Works out how many unread messages should count toward the main-menu badge and sends the result
 * as BadgeEvents on the UX event bus. updateBadge goes ahead only when the first text-engine
 * fragment is a WebTextEngineFragment attached to an activity. It then clears the badge, fetches
 * messages through asynchronous callbacks, and recounts on the main thread. Messages that pass
 * both drip checks count only while still inside their drip lifetime. The counters are static, so
 * each pass keeps the previous pass's count for the analytics sent when the badge disappears. Two
 * private helpers snapshot a view to a bitmap and read the toolbar height in dp.
 */
package quabevio.melvovio.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.BadgeEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.messaging.MessagingUtil;
import quabevio.melvovio.messaging.NotificationManager;

import com.melvovio.bible.ui.settings.NotificationSettingsFragment;

import core.otFoundation.logging.otSessionStatus;

import java.util.HashMap;
import java.util.Map;

import unnamed.DateValue;
import unnamed.MessageRecord;
import unnamed.VerseOfDayManager;
import unnamed.MessageItem;

/**
 * Class to help set the unread badge count on the main menu.
 */

public class NotificationsBadgeUtil {

    private static final String TAG = NotificationsBadgeUtil.class.getSimpleName();

    /**
     * Shared instance created on the first getInstance call. The class has no instance fields, so
     * all state lives in the static counters below.
     */
    private static NotificationsBadgeUtil mInstance;
    /**
     * Count from the latest pass. It is reset to zero and rebuilt at the start of each main-thread
     * pass.
     */
    private static int totalUnread = 0;
    /**
     * Count left by the previous completed pass, reported as prev_count when the badge disappears.
     * It is not updated when the message list is empty.
     */
    private static int previousUnread = 0;

    public NotificationsBadgeUtil() {
    }

    public static NotificationsBadgeUtil getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationsBadgeUtil();
        }
        return mInstance;
    }

    /**
     * Returns before the badge is final: the counting and event posting happen later, in nested
     * callbacks.
     */
    public void updateBadge(final Context context) {

        // No Reader 1 Fragment - skip the badging
        final Fragment reader1Fragment = FragmentStackManager.Instance().getTextEngine1Fragment();
        if (reader1Fragment == null || reader1Fragment.getActivity() == null) {
            return;
        }

        // Not Reader 1 Fragment - skip the badging
        if (!(reader1Fragment instanceof WebTextEngineFragment)) {
            return;
        }


        // Captured before any callback runs, so the instanceof check further down tests the
        // activity that was current when the update started.
        final Activity activity = reader1Fragment.getActivity();

        // The source callback's result is not inspected. The badge is cleared first, so a stale
        // count vanishes while messages load.
        NotificationManager.Companion.source(result -> {
            BadgeEvent event = new BadgeEvent(false,"0") ;
            UXEventBus.getDefault().post(event);

            NotificationManager.Companion.getMessages(ActivityManager.Instance().GetAsQuabeVioMainActivity(), false, messages -> {

                // An empty list leaves the badge cleared and skips the counting and session
                // logging, so both static counters keep their old values.
                if (messages.size() == 0 ) return;

                //the fragment can be null if user quickly toggles back and forth between portrait and landscape
                if (reader1Fragment == null || reader1Fragment.getActivity() == null || reader1Fragment.isDetached()) return;
                // Posting to the main looper runs the count, the toolbar visibility checks and the
                // event posts on the main thread, whatever thread delivered the messages.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The counter is static and shared, so it must start from zero or earlier
                        // passes would add up.
                        totalUnread = 0;

                        for (MessageItem item : messages) {
                            MessagingUtil.getInstance().getTimeString(item);

                            // The stored record is looked up by the hash code of the message id.
                            // It may be null when nothing is stored.
                            int message_record_index = item.getId().hashCode();
                            MessageRecord message_record = MessageRecord.load(message_record_index);
                            // Read messages never count. Unread ones count directly unless both
                            // drip checks hold, in which case they count only inside the drip
                            // lifetime.
                            if (!item.isRead()) {
                                if (MessagingUtil.getInstance().dateFirstSeen(item) && MessagingUtil.getInstance().dripLifetimeDays(item)) {
                                    long timediff = 0;
                                    final long dripaftereventPlusLifeTime = MessagingUtil.getInstance().getDripLifetimeDaysInSeconds(item);
                                    final long now_seconds = (long) new DateValue().getSeconds();
                                    // With no stored record, timediff stays 0, so the message
                                    // stays alive whenever the lifetime in seconds is zero or
                                    // more.
                                    if (message_record != null) {
                                        final long db_start_datetime = message_record.getInt64AtColumnNamed("start_date");
                                        timediff = now_seconds - db_start_datetime;
                                    }
                                    // Example: start_date 1,000,000 and now 1,172,800 (two days
                                    // later), with a lifetime of 259,200 s (three days). Since
                                    // 172,800 ≤ 259,200, the message counts. At four days it would
                                    // not.
                                    final boolean dripLifetimeKeepMessageAlive = timediff <= dripaftereventPlusLifeTime;
                                    if (dripLifetimeKeepMessageAlive) {
                                        totalUnread++;
                                    }
                                } else {
                                    totalUnread++;
                                }
                            }
                        }

                        // Set the badge text only if badging is enabled and all notifications are allowed.
                        if (VerseOfDayManager.getInstance().isBadgingEnabled() && NotificationSettingsFragment.isAllNotificationsEnabled(QuabeVioApplication.getInstance())) {
                            // When the captured activity is not the main activity, no event is
                            // posted here, but the count is still logged below.
                            if (activity instanceof QuabeVioMainActivity) {

                                if (totalUnread > 0) {
                                    String countStr;
                                    // Caps the text at two characters: 12 unread gives "9+", while
                                    // 4 gives "4".
                                    if (totalUnread > 9) {
                                        countStr = "9+";
                                    } else {
                                        countStr = Integer.toString(totalUnread);
                                    }
                                    // The appear event is logged only when the badge is currently
                                    // hidden, so repeated updates while it is showing don't log it
                                    // again.
                                    if (!ActivityManager.Instance().GetAsQuabeVioMainActivity().getToolbarFragment().getCurrentToolbar().isBadgeVisible()) {
                                        Map<String, String> flurryParams = new HashMap<String, String>();
                                        flurryParams.put("count", countStr);
                                        FlurryDelegate.Companion.logEvent("Main Menu Badge Appear", flurryParams);
                                    }
                                    BadgeEvent eventSetText = new BadgeEvent(true, countStr);
                                    UXEventBus.getDefault().post(eventSetText);
                                } else {

                                    // The disappear event is logged only if the badge was showing,
                                    // with the previous pass's count and reason count_zero.
                                    if (ActivityManager.Instance().GetAsQuabeVioMainActivity().getToolbarFragment().getCurrentToolbar().isBadgeVisible()) {
                                        Map<String, String> flurryParams = new HashMap<String, String>();
                                        flurryParams.put("prev_count", String.valueOf(previousUnread));
                                        flurryParams.put("reason", "count_zero");
                                        FlurryDelegate.Companion.logEvent("Main Menu Badge Disappear", flurryParams);
                                    }
                                    BadgeEvent eventDisabled = new BadgeEvent(false, "0") ;
                                    UXEventBus.getDefault().post(eventDisabled);
                                }
                            }
                        } else {

                            // With badging or notifications switched off, the badge is hidden
                            // whatever the count. Reason disabled is logged only if the badge was
                            // showing.
                            if (ActivityManager.Instance().GetAsQuabeVioMainActivity().getToolbarFragment().getCurrentToolbar().isBadgeVisible()) {
                                Map<String, String> flurryParams = new HashMap<String, String>();
                                flurryParams.put("prev_count", String.valueOf(previousUnread));
                                flurryParams.put("reason", "disabled");
                                FlurryDelegate.Companion.logEvent("Main Menu Badge Disappear", flurryParams);
                            }

                            BadgeEvent eventDisabled = new BadgeEvent(false, "0") ;
                            UXEventBus.getDefault().post(eventDisabled);
                        }
                        // Recorded after every counted pass, even when no event was posted. The
                        // value then becomes the baseline for the next pass's prev_count.
                        otSessionStatus.Instance().LogStateForKeyAsString("session_main_badge_count", String.valueOf(totalUnread));
                        previousUnread = totalUnread;
                    }
                });
            });
        });
    }

     /**
      * Copies a view's rendering by briefly forcing its drawing cache on with a transparent
      * background, then restores the previous cache setting and background color. Returns null,
      * after logging a stack trace, when no cache can be built.
      */
     private Bitmap getViewBitmap(View v) {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(Color.TRANSPARENT);

        // A cache drawn on a non-transparent background is discarded, so the rebuild below uses
        // the transparent one.
        if (color != Color.TRANSPARENT) {
            v.destroyDrawingCache();
        }
        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            Log.e(TAG, "failed getViewBitmap(" + v + ")", new RuntimeException());
            return null;
        }

        // A separate copy is needed because the cache bitmap is destroyed just below.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    /**
     * Reads the theme's action-bar size attribute in pixels and converts it to dp by dividing by
     * the screen density, rounding up. A missing attribute yields 0.
     */
    private int getToolbarDp(Activity activity) {

        final TypedArray actionBarStyleAttrs = activity.getTheme().obtainStyledAttributes(new int[] {
                R.attr.otActionBarSize });

        int pixels = (int) actionBarStyleAttrs.getDimension(0, 0);
        // The TypedArray must be recycled once its value is read, because the platform reuses
        // these arrays.
        actionBarStyleAttrs.recycle();

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // The division is in float, so rounding up applies. For example, 168 px at density 3.0
        // gives 56, and 170 px gives 56.67, which becomes 57.
        return (int) Math.ceil(pixels / dm.density);
    }
}
