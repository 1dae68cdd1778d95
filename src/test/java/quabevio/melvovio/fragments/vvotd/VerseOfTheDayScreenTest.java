package quabevio.melvovio.fragments.vvotd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil;

import stubs.server.LocalServer;

import testsupport.AppStart;

import unnamed.SettingsManager;

/** The drawer's verse-of-the-day row shows today's verse; its settings switch the alarm on at a time, pick a translation and switch it off. */
@RunWith(RobolectricTestRunner.class)
public class VerseOfTheDayScreenTest {

    static String todays(String translation) {
        Calendar today = Calendar.getInstance();
        return VerseOfTheDayUtil.Instance().get((today.get(Calendar.MONTH) + 1) + "." + today.get(Calendar.DAY_OF_MONTH), translation).getText();
    }

    @Test
    public void todaysVerseThenTimeTranslationAndOff() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser();
        RecyclerView rows = main.findViewById(R.id.left_drawer).findViewById(R.id.recycler_view);
        main.getDrawerLayout().openDrawer(GravityCompat.START, false);
        rows.scrollToPosition(8);
        rows.layout(0, 0, rows.getWidth(), rows.getHeight());
        AppStart.settle();
        AppStart.tap(rows.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.item_drawer));
        OTFragmentActivity screen = Robolectric.buildActivity(OTFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.settle();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        TextView verse = ((VerseOfTheDayFragment.VOTDAdapter) pager.getAdapter()).getCachedItem(pager.getCurrentItem()).getView().findViewById(R.id.verse_content);
        assertEquals(todays("17562"), verse.getText().toString());

        // its settings: on, at 7:30, in the KJV (the screen behind follows), then off
        AppStart.tap(screen.findViewById(R.id.settings));
        OTFragmentActivity settings = Robolectric.buildActivity(OTFragmentActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        AppStart.settle();
        AppStart.tap(settings.findViewById(R.id.display_switch));
        AppStart.tap(settings.findViewById(R.id.delivery_time));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        AppStart.tap(picker.getButton(TimePickerDialog.BUTTON_POSITIVE));
        AppStart.tap(settings.findViewById(R.id.translation_kjv));
        assertTrue(SettingsManager.getInstance().getBool(1352));
        assertEquals("7:30 AM", ((TextView) settings.findViewById(R.id.text_time)).getText().toString());
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(7 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        assertEquals(16615, SettingsManager.getInstance().getInt(1353, 0));
        assertEquals(todays("16615"), verse.getText().toString());

        AppStart.tap(settings.findViewById(R.id.display_switch));
        assertFalse(SettingsManager.getInstance().getBool(1352));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }
}
