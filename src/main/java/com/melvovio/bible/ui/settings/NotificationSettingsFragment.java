/*
 * Shows the notification toggles and reacts to their changes. Turning the all-notifications switch
 * on or off enables or disables the badge switch, logs the new state, refreshes the badge and
 * turns the general messaging channel on or off. The badge switch saves the badging setting and
 * posts a change notice, but only when it differs from the current one. The preference keys are
 * static and filled by initKeys, which the fragment and its static helpers rely on having run
 * first.
 */
package com.melvovio.bible.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.messaging.MessagingUtil;
import quabevio.melvovio.util.NotificationsBadgeUtil;

import core.otFoundation.application.otNotificationCenter;

import unnamed.MessageSettingRecord;
import unnamed.VerseOfDayManager;

@SuppressWarnings("deprecation")
public class NotificationSettingsFragment extends PreferenceFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Both keys stay null until initKeys reads them from resources.
     */
    private static String TOGGLE_ALL_NOTIFICATIONS = null;
    private static String TOGGLE_NOTIF_SHOW_BADGE = null;

	private SharedPreferences sharedPrefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.notification_settings_no_subscriptions);

		sharedPrefs = getPreferenceManager().getSharedPreferences();
		// Registered here and removed in onDestroy, so changes reach the fragment for its whole
		// life, including while paused.
		sharedPrefs.registerOnSharedPreferenceChangeListener(this);

        // The badge switch starts disabled unless the all-notifications toggle is stored as on.
        enableAllNotificationSettings(sharedPrefs.getBoolean(TOGGLE_ALL_NOTIFICATIONS, false));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.equals(TOGGLE_ALL_NOTIFICATIONS)) {
            // Reads through the fragment's own sharedPrefs rather than the parameter.
            boolean isEnabled = sharedPrefs.getBoolean(TOGGLE_ALL_NOTIFICATIONS, false);
            enableAllNotificationSettings(isEnabled);

            if (isEnabled) {
                FlurryDelegate.Companion.logEvent("Notifications: Enabled messages (global)");
            } else {
                FlurryDelegate.Companion.logEvent("Notifications: Disabled messages (global)");
            }

            // The badge is refreshed on every toggle of the global switch, whether it was turned
            // on or off.
            NotificationsBadgeUtil.getInstance().updateBadge(getActivity());
            MessagingUtil.getInstance().setGeneralChannelEnable(isEnabled);

        } else if (key.equals(TOGGLE_NOTIF_SHOW_BADGE)) {

            boolean isEnabled = sharedPrefs.getBoolean(TOGGLE_NOTIF_SHOW_BADGE, false);

            VerseOfDayManager.getInstance();
			// Acts only when the stored badging state differs from the new value, so a write of
			// the same value saves and posts nothing.
			if (VerseOfDayManager.isBadgingEnabled() != isEnabled) {
				VerseOfDayManager vodManager = VerseOfDayManager.getInstance();
				MessageSettingRecord.saveSetting("enableBadging", 1, isEnabled);
				// Other parts of the app learn about the change through this notification, sent
				// with the verse-of-day manager as its object.
				otNotificationCenter.Instance().PostNotification(vodManager, "MessagingPreferenceChanged");
				NotificationsBadgeUtil.getInstance().updateBadge(getActivity());
			}
		}
	}

    private void enableAllNotificationSettings(boolean isEnabled) {
        Preference pref = findPreference(TOGGLE_NOTIF_SHOW_BADGE);
        pref.setEnabled(isEnabled);
    }

    public static void initKeys(Context context) {
        Resources resources = context.getResources();
        TOGGLE_ALL_NOTIFICATIONS = resources.getString(R.string.toggle_all_notifications_key);
        TOGGLE_NOTIF_SHOW_BADGE = resources.getString(R.string.toggle_notif_show_badge_key);
    }

    public static void enableAllNotifications(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Writes to the default shared preferences, so the fragment's onCreate sees the toggle as
        // on if both use that store.
        editor.putBoolean(TOGGLE_ALL_NOTIFICATIONS, true);
        editor.apply();
    }

    public static boolean isAllNotificationsEnabled(Context context) {
        if (context == null)
            return true;
        // A null context and an unset toggle both count as enabled, while onCreate reads the same
        // key with a false default.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TOGGLE_ALL_NOTIFICATIONS, true);
    }
}
