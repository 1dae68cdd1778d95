package com.melvovio.bible.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import quabevio.melvovio.bridge.font.AndroidFontManager;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.ReadingModeUtils;

import testsupport.AppStart;
import testsupport.TestBooks;

import unnamed.SettingsManager;

/** Settings as a user reaches them from the reader: the display panel, the settings screen, its sub-screens and list dialogs, reset and clear cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFromLauncherTest {

    @Test
    public void displayPanelThenSettingsResetAndClearCache() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));
        float initial = fontSize();

        // the toolbar's display slot opens the display panel: larger text, Dark theme, back to Default
        AppStart.tap(main.getToolbarFragment().getViewForToolBarItem(R.id.display_settings));
        ActivityController<DialogActivity> panel = Robolectric.buildActivity(DialogActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AppStart.settle();
        AppStart.tap(panel.get().findViewById(R.id.btnLarger));
        // the page gets the new CSS at once: the larger size (14 is 100%)
        String css = AppStart.lastScript(1);
        String percent = String.format(Locale.US, "font-size: %.2f%%", (Math.round(initial) + 2) / 14f * 100);
        assertTrue(percent + " in " + css, css.startsWith("BiblePlus.Core.cssReady(") && css.contains(percent));
        AppStart.tap(panel.get().findViewById(R.id.theme_button_dark));
        assertEquals(1, ReadingModeUtils.getInstance().getReadingMode(main));
        AppStart.tap(panel.get().findViewById(R.id.theme_button_default)); // the theme buttons are one radio group
        assertEquals(0, ReadingModeUtils.getInstance().getReadingMode(main));

        // advanced settings: the panel closes (its size is stored) and the settings screen opens
        AppStart.tap(panel.get().findViewById(R.id.advanced_settings));
        panel.pause().stop().destroy();
        assertEquals(Math.round(initial) + 2, fontSize(), 0.01);
        Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(panel.get()).getNextStartedActivity()).setup().get();
        AppStart.settle();

        // a sub-screen: Fonts
        assertTrue(openHeader(settings, "Fonts") instanceof FontFragment);

        // the colours' rows; list settings open their dialogs with their choices: scrolling, where Bible links open, reading progress
        assertTrue(openHeader(settings, "Colors") instanceof ColorFragment);
        // scrolling, picked from its list, reaches the reader: Vertical scrolling takes the window's paging margin off, Page scrolling (paging) puts it back
        choices(openHeader(settings, "Scrolling"), "scroll_direction", "Vertical scrolling", true);
        assertEquals(0, readerWindow().getPaddingTop());
        choices(openHeader(settings, "Scrolling"), "scroll_direction", "Page scrolling", true);
        assertTrue(SettingsManager.getInstance().getBoolOrDefault(145, false));
        assertTrue(readerWindow().getPaddingTop() > 0);
        choices(openHeader(settings, "Hyperlinks"), "hyperlink_bible", "Split window", false);
        choices(openHeader(settings, "Display"), "reading_progress_setting", "None", false);
        // a display switch leaves the library's remembered tab ("sort", here the fourth) alone
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("sort", 3).commit();
        boolean verseNumbers = SettingsManager.getInstance().getBoolOrDefault(1292, false);
        clickRow(openHeader(settings, "Display").getView().findViewById(android.R.id.list), "Include verse numbers when copying");
        assertEquals(!verseNumbers, SettingsManager.getInstance().getBoolOrDefault(1292, false));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(main).getInt("sort", 0));

        // reset: the dialog asks, "reset them" puts the font size back
        clickHeader(settings, settings.getString(com.melvovio.core.R.string.settings_reset_fonts_and_colors));
        AppStart.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertEquals(initial, fontSize(), 0.01);

        // clear cache: Storage, the clear-cache row, OK; the flag is stored and the program restarts
        ListView rows = openHeader(settings, "Storage").getView().findViewById(android.R.id.list);
        clickRow(rows, "Clear content cache");
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        AppStart.tap(dialog.findViewById(R.id.btn_ok));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("cache_state", 0));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("generic-reboot", false));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, restart);
        AppStart.settle();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        assertTrue(main.isFinishing());
    }

    private static float fontSize() {
        return SettingsManager.getInstance().getFont(110, AndroidFontManager.Instance().GetDefaultFont()).getSize();
    }

    /** The header's sub-screen, shown in the settings screen itself (one pane). */
    private static android.app.Fragment openHeader(Settings settings, String title) {
        clickHeader(settings, title);
        return settings.getFragmentManager().getFragments().get(0);
    }

    /** The list setting's row on the sub-screen opens its dialog, which has a row with that label (picked, or the dialog closed). */
    private static void choices(android.app.Fragment screen, String key, String label, boolean pick) {
        ListView rows = screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((PreferenceFragment) screen).findPreference(key) == rows.getAdapter().getItem(i)) {
                tapRow(rows, i);
            }
        }
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        int row = java.util.stream.IntStream.range(0, choices.getCount())
                .filter(i -> text(choices.getAdapter().getView(i, null, choices)).equals(label)).findFirst().orElse(-1);
        assertTrue(label, row >= 0);
        if (pick) {
            tapRow(choices, row);
        } else {
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }

    /** The main window's view in the reader. */
    private static View readerWindow() {
        return ((WebTextEngineFragment) FragmentStackManager.Instance().getFragment(1)).getView();
    }

    private static void clickHeader(Settings settings, String title) {
        if (!settings.getListView().isShown()) {
            AppStart.tap(settings.findViewById(R.id.back)); // from a sub-screen back to the headers, as a user goes
        }
        clickRow(settings.getListView(), title);
        AppStart.settle();
    }

    private static void clickRow(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list)).contains(title)) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the list's row at the position, scrolled on screen first as a swipe would. */
    private static void tapRow(ListView list, int position) {
        list.setSelection(position);
        AppStart.settle();
        AppStart.tap(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    private static String text(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i))).append('|');
            }
        }
        return all.toString();
    }
}
