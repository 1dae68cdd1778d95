/*
 * Singleton of helpers for showing messages and keeping track of purchases. The message helpers
 * read the "date_label_display" and "drip_lifetime_days" attributes of a MessageItem and build a
 * relative date label. For "first_seen" messages, they store a MessageRecord the first time a
 * label is requested. The purchase helpers keep a string set of purchase ids and the last
 * transaction source in the default SharedPreferences. Creating the instance registers it on both
 * event buses.
 */
package quabevio.melvovio.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.events.LoginEventBus;
import quabevio.melvovio.util.LoginManager;
import quabevio.melvovio.util.ReadingModeUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.DateValue;
import unnamed.HistoryManager;
import unnamed.MessageItem;
import unnamed.MessageRecord;
import unnamed.OTString;
import unnamed.TypedArray2;

public class MessagingUtil {

    /**
     * Set by the first getInstance call and never reset, so the bus registrations in the
     * constructor happen once per process.
     */
    private static MessagingUtil instance;
    /**
     * 60 × 60 × 24 = 86,400 seconds in a day.
     */
    private static final long daySeconds = 60 * 60 * 24;

    private MessagingUtil() {
        EventBus.getDefault().register(this);
        LoginEventBus.getDefault().register(this);
    }

    public static MessagingUtil getInstance() {
        if (instance == null) {
            instance = new MessagingUtil();
        }
        return instance;
    }

    /**
     * This empty handler gives the class a subscriber method; greenrobot's EventBus refuses to
     * register a class that has none.
     */
    public void onEvent(LoginManager.LoginSuccessEvent event) {
    }

    public void setTotalTimeInApp(int hours) {

    }

    /**
     * Any failure while reading the attribute, such as a missing attribute, yields null and so
     * false. The comparison ignores case, so "HIDDEN" also counts.
     */
    public boolean dateHidden(MessageItem mi) {
        String value = null;
        try {
            value = mi.getAttribute("date_label_display").getValue().toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return value != null && value.equalsIgnoreCase("hidden");
    }

    public boolean dateFirstSeen(MessageItem mi) {
        String value = null;
        try {
            value = mi.getAttribute("date_label_display").getValue().toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return value != null && value.equalsIgnoreCase("first_seen");
    }

    /**
     * Returns true whenever the attribute can be read, whatever its value, including "0".
     */
    public boolean dripLifetimeDays(MessageItem mi) {
        String value = null;
        try {
            value = mi.getAttribute("drip_lifetime_days").getValue().toString();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return value != null;
    }

    /**
     * Example: "3" gives 3 × 86,400 = 259,200 seconds; a missing attribute gives 0. The parse sits
     * outside the try, so a non-numeric value throws NumberFormatException to the caller.
     */
    public long getDripLifetimeDaysInSeconds(MessageItem mi) {
        String value = null;
        try {
            value = mi.getAttribute("drip_lifetime_days").getValue().toString();
        } catch (Throwable t) {

        }
        if (value != null) {
            return Long.parseLong(value, 10) * daySeconds;
        }
        return 0;
    }

    public CharSequence getTimeString(MessageItem mi) {

        if (mi == null){
            return "";
        }

        // With no display date the label is built for the current moment. The cast applies before
        // the multiply, so seconds are turned into milliseconds in long arithmetic.
        DateValue dv = (mi.getDisplayDate() == null ? DateValue.current() : mi.getDisplayDate());
        long date = (long)dv.getSeconds() * 1000;
        long now = System.currentTimeMillis();
        // With a minimum resolution of a day, all times within the same day produce the same
        // label.
        CharSequence dateString = DateUtils.getRelativeTimeSpanString(date, now, DateUtils.DAY_IN_MILLIS);

        // For "first_seen" messages the label counts from when this device first built a label for
        // the message, not from its display date. The first time, the current time is stored as
        // start_date; later calls read it back.
        if (dateFirstSeen(mi)) {
            // The record key is the id's String hashCode, so the same id always leads to the same
            // record.
            MessageRecord mr = MessageRecord.load((mi.getId().hashCode()));
            if (mr == null) {
                mr = MessageRecord.loadOrCreate((mi.getId().hashCode()));
                if (mr != null) {
                    long seenSeconds = (long) (new DateValue()).getSeconds();
                    mr.putInt64AtColumnNamed("start_date", seenSeconds);
                    dateString = DateUtils.getRelativeTimeSpanString(seenSeconds * 1000L, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS);
                    mr.putInt64AtColumnNamed("end_date", 2986070401L);
                    OTString title = new OTString(mi.getTitle());
                    mr.putStringAtColumnNamed("title", title);
                    mr.putInt64AtColumnNamed("channel_id", (long) (7));
                    mr.putInt64AtColumnNamed("is_pull", (long) 0);
                    // If loadOrCreate returns null nothing is stored, and the label from the
                    // display date above is kept.
                    mr.Save();
                }
            } else {
                long date_seen = mr.getInt64AtColumnNamed("start_date") * 1000L;
                dateString = DateUtils.getRelativeTimeSpanString(date_seen, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS);
            }
        }
        return dateString;

    }

    public void setGeneralChannelEnable(boolean setting) {
    }

    /**
     * Returns the text "null" when the lookup fails or the version name is missing, so callers
     * never receive a null reference.
     */
    private String getAppVersion(Context context) {
        String version = null;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();
        }
        if (version == null) {
            version = "null";
        }
        return version;
    }

    private ArrayList<Integer> getPreferredBibles() {
        TypedArray2<Long> bibles = HistoryManager.getInstance().getTopProductIds();
        ArrayList<Integer> result = new ArrayList<>(bibles.Length());
        for (Long i : bibles) {
            // Each Long id is narrowed to int by a cast; values outside the int range wrap.
            result.add((int) i.longValue());
        }
        return result;
    }

    public void addInAppPurchases(Context context, List<String> purchases) {
        // Copy: the set returned by SharedPreferences must not be modified in place
        Set<String> currentPurchases = new HashSet<>(getInAppPurchases(context));
        // The set removes duplicates, whether they come from this list or from what is already
        // stored.
        for (String purchase : purchases) {
            if (!currentPurchases.contains(purchase))
                currentPurchases.add(purchase);
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        preferences.edit()
                .putStringSet("IN_APP_PURCHASES", currentPurchases)
                .apply();
    }

    public void addInAppPurchase(Context context, String purchase) {
        // Copy: the set returned by SharedPreferences must not be modified in place
        Set<String> currentPurchases = new HashSet<>(getInAppPurchases(context));
        if (!currentPurchases.contains(purchase)) {
            currentPurchases.add(purchase);
        } else {
            // An id that is already stored returns here without a write.
            return;
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit()
                .putStringSet("IN_APP_PURCHASES", currentPurchases)
                .apply();
    }

    public Set<String> getInAppPurchases(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // When nothing is stored, a new empty set is returned.
        return preferences.getStringSet("IN_APP_PURCHASES", new HashSet<String>());
    }

    public ArrayList<Integer> getInAppPurchasesAsIntArrayList(Context context) {
        Set<String> purchases = getInAppPurchases(context);
        if (purchases == null)
            return new ArrayList<>();
        ArrayList<Integer> ints = new ArrayList<>(purchases.size());
        // Entries that aren't integers are logged and skipped, so the list can be shorter than the
        // set. The order follows the set's iteration order.
        for (String s : purchases) {
            try {
                ints.add(Integer.parseInt(s));
            } catch (NumberFormatException e) {
                CrashlyticsDelegate.Companion.log("Couldn't parse int from string: " + s);
                CrashlyticsDelegate.Companion.logException(e);
                e.printStackTrace();
            }
        }
        return ints;
    }

    public void setTransactionSource(Context context, String source) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit()
                .putString("LAST_TRANSACTION_SOURCE", source)
                .apply();
    }

    public String getTransactionSource(Context context) {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "store" when no source has been recorded.
        return preferences.getString("LAST_TRANSACTION_SOURCE", "store");
    }

    public String getCurrentThemeString(Context context) {
        ReadingModeUtils rmu = ReadingModeUtils.getInstance();
        int mode = rmu.getReadingMode(context);
        // reading mode 1 is the dark theme
        if (mode != 1) {
            // Any mode other than 1, including unknown values, maps to "default".
            return "default";
        } else {
            return "dark";
        }
    }
}
