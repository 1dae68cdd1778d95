/*
 * Drives the Privacy settings screen to switch the usage-counts consent off and back on. It checks
 * both the stored consent state and whether toolbar taps produce a logged usage event.
 * turnUsageCounts does one toggle and save through the settings header list and returns the
 * switch's state before the tap. counted searches Robolectric's captured log under the debug
 * logger's tag, and the test's listener records the services each consent change reports. The test
 * reaches Settings as a user does, from the toolbar's display panel, and calls turnUsageCounts
 * twice on the same Settings activity so the second call reverses the first.
 */
package com.melvovio.bible.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.consent.flurry.DebugFlurryLogEvent;
import quabevio.melvovio.views.ExtendedToolbarPortrait;

import stubs.server.LocalServer;

import testsupport.AppStart;

import unnamed.ConsentDatabase;
import unnamed.TrustChangeListener;

/** Settings, Privacy: the usage counts switched off and on again are stored, and the toolbar's taps are counted only while on. */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsTest {
    /**
     * A thread-safe list, because the listener's calls are awaited with runUntil polling rather
     * than assumed to have happened by the time a tap returns.
     */
    private final List<String> told = new CopyOnWriteArrayList<>();
    /**
     * Collects every service name from each change event; the test only checks whether "flurry"
     * appears.
     */
    private final TrustChangeListener listener = (event, services) -> told.addAll(services.items);

    /**
     * Matches the whole log message exactly, not a substring, and only finds entries logged while
     * the debug flag set in the test is on.
     */
    static boolean counted(String event) {
        return ShadowLog.getLogsForTag(DebugFlurryLogEvent.INSTANCE.getFLURRYTAG()).stream().anyMatch(l -> l.msg.equals(event));
    }

    /** Privacy (from the settings screen's headers): the usage-counts switch, shown as stored, turned and saved (its confirmation OK'd if one shows). */
    static boolean turnUsageCounts(Settings settings) {
        ListView headers = settings.getListView();
        for (int i = 0; i < headers.getAdapter().getCount(); i++)
            if ("Privacy".equals(((PreferenceActivity.Header) headers.getAdapter().getItem(i)).getTitle(settings.getResources()))) {
                // setSelection brings the row into view and settle lets layout run, so the child
                // index is the position minus the first visible one; for example, header 9 with
                // first visible 5 is child 4.
                headers.setSelection(i);
                AppStart.settle();
                AppStart.tap(headers.getChildAt(i - headers.getFirstVisiblePosition()));
            }
        // In the one-pane layout the tapped header's screen is the only fragment, so index 0 is
        // the Privacy screen.
        View privacy = settings.getFragmentManager().getFragments().get(0).getView();
        RecyclerView groups = privacy.findViewById(R.id.recycler_view);
        // The first recycler item holds the first consent group.
        ViewGroup services = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.consent_view);
        // Two leading views plus the third service at offset 2 give child 4.
        SwitchCompat usage = (SwitchCompat) services.getChildAt(4); // the group's name, purpose, then its services: Usage counts is the third
        assertEquals("Usage counts", usage.getText().toString());
        // Reading the state before the tap lets the caller tell which way this call turned the
        // switch: true means it was on and is now switched off.
        boolean was = usage.isChecked();
        AppStart.tap(usage);
        AppStart.tap(privacy.findViewById(R.id.save));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog(); // none shows when the switches are back as loaded
        // The latest alert dialog may be an older one already closed, so isShowing guards against
        // tapping a stale button.
        if (confirm != null && confirm.isShowing())
            AppStart.tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        return was;
    }

    @Test
    public void usageCountsOffThenOnFromSettings() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(); // its consents all given
        ConsentDatabase db = ConsentDatabase.getInstance();
        // Waits until startup has loaded the consents, with flurry reading 2, the same value the
        // test expects once the switch is back on.
        assertTrue(AppStart.runUntil(() -> db.getConsentState("flurry") == 2, 10));
        // Turned on before any toolbar tap, so the events the test looks for reach the log that
        // counted reads.
        DebugFlurryLogEvent.INSTANCE.setDebug(true);
        db.addListener(listener); // told after the program's own listeners, the usage counter among them
        ExtendedToolbarPortrait toolbar = main.findViewById(R.id.primary_toolbar_portrait);
        AppStart.tap(main.getToolbarFragment().getViewForToolBarItem(R.id.display_settings));
        DialogActivity panel = Robolectric.buildActivity(DialogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.settle();
        AppStart.tap(panel.findViewById(R.id.advanced_settings));
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(panel).getNextStartedActivity()).setup().get();

        // The first toggle must find the switch on; after the listener reports flurry, the state
        // is expected to read 1.
        assertTrue(turnUsageCounts(settings));
        assertTrue(AppStart.runUntil(() -> told.contains("flurry"), 10));
        assertEquals(1, db.getConsentState("flurry"));
        // Cleared so the next wait can only be satisfied by the second change, not the first.
        told.clear();
        AppStart.tap(toolbar.getChildAt(7)); // the store slot
        // No event is logged because the consent was just withdrawn.
        assertFalse(counted("MainToolbar - Open Store"));

        // The switch now reads off, so this call turns it back on.
        assertFalse(turnUsageCounts(settings));
        assertTrue(AppStart.runUntil(() -> told.contains("flurry"), 10)); // once the server's receipt confirms the grant
        assertEquals(2, db.getConsentState("flurry"));
        AppStart.tap(toolbar.getChildAt(7));
        assertTrue(counted("MainToolbar - Open Store"));
    }
}
