package quabevio.melvovio.fragments.nrp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.NavActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.nrp.receiver.ReadingPlansAlarmReceiver;

import stubs.server.LocalServer;

import testsupport.AppStart;
import testsupport.TestBooks;

/**
 * A plan started from the featured list (its template downloaded from the server), a reminder set
 * (its weekly alarm), and today's reading opened in window 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingPlansTest {

    @Test
    public void startsAPlanSetsAReminderAndOpensToday() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        assertTrue(AppStart.pageOpens(1));

        // the toolbar's daily reading slot: the featured plans the server offers
        ActivityController<NavActivity> nav = plans(main);
        assertTrue(AppStart.runUntil(() -> texts(shown(nav).getView()).containsAll(List.of("Plans to start with", "Two Beginnings")), 40));

        // back to the list while offline: the plans make way for the unavailable panel; back again online: the plans return
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        nav.pause().resume();
        assertTrue(AppStart.runUntil(() -> !texts(shown(nav).getView()).contains("Plans to start with"), 20));
        shadowOf(network).setActiveNetworkInfo(online);
        nav.pause().resume();
        assertTrue(AppStart.runUntil(() -> texts(shown(nav).getView()).contains("Two Beginnings"), 40));

        // Two Beginnings: its template is downloaded, its details shown
        assertTrue(click(shown(nav).getView(), "Two Beginnings"));
        assertTrue(AppStart.runUntil(() -> shown(nav) instanceof ReadingPlanDetailsFragment
                && "Two Beginnings".contentEquals(((TextView) shown(nav).getView().findViewById(R.id.plan_name)).getText()), 40));
        assertEquals("Genesis 1, then Exodus 1", ((TextView) shown(nav).getView().findViewById(R.id.description)).getText().toString());

        // Start, no goal, Continue: the reminders
        AppStart.tap(shown(nav).getView().findViewById(R.id.start));
        assertTrue(AppStart.runUntil(() -> shown(nav) instanceof ReadingPlanSetGoalFragment, 20));
        AppStart.tap(shown(nav).getView().findViewById(R.id.button_no));
        AppStart.tap(shown(nav).getView().findViewById(R.id.continue_button));
        assertTrue(AppStart.runUntil(() -> shown(nav) instanceof ReadingPlanRemindersFragment, 20));

        // a reminder added, on Mondays: its weekly alarm is set
        RecyclerView reminders = shown(nav).getView().findViewById(R.id.recycler_view);
        assertTrue(AppStart.runUntil(() -> reminders.getChildCount() == 1, 20));
        AppStart.tap(reminders.getChildAt(0));
        assertTrue(AppStart.runUntil(() -> reminders.getChildCount() == 2, 20));
        AppStart.tap(reminders.getChildAt(0).findViewById(R.id.day_monday));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms.peekNextScheduledAlarm().interval);
        assertEquals(ReadingPlansAlarmReceiver.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // Continue: today's reading, Genesis 1, opens in window 1
        assertTrue(AppStart.tap(shown(nav).getView().findViewById(R.id.continue_button),
                () -> nav.get().isFinishing() && String.valueOf(AppStart.lastScript(1)).contains("beginChangeLocation(")));
        String move = AppStart.lastScript(1);
        nav.pause().stop().destroy();
        assertTrue(move, move.contains("\"book\":1,\"chapter\":1,\"verse\":1"));

        // the page opens today's reading (it answers the move and shows the content the engine hands it) and its Done button is pressed: My Plans shows day 1 read, Exodus 1 next
        String location = move.substring(move.indexOf('(') + 1, move.lastIndexOf(')'));
        AppStart.page(1, "WEB_TEXT_VIEW_STAGE_TWO_LOCATION_CHANGE", location);
        assertTrue(AppStart.runUntil(() -> String.valueOf(AppStart.lastScript(1)).contains("addContent("), 20));
        AppStart.pageShows(1, location);
        AppStart.settle();
        AppStart.page(1, "DAILY_READING_BUTTON_PRESSED", "{\"action\":\"launch\"}");
        AppStart.settle();
        ActivityController<NavActivity> myPlans = plans(main);
        assertTrue(String.valueOf(texts(shown(myPlans).getView())), AppStart.runUntil(
                () -> texts(shown(myPlans).getView()).containsAll(List.of("50%", "Next reading: Exo 1:1-22")), 40));
    }

    /** The toolbar's daily reading slot, and the reading plans it opens. */
    private static ActivityController<NavActivity> plans(QuabeVioMainActivity main) {
        View slot = main.getToolbarFragment().getViewForToolBarItem(R.id.daily_reading);
        if (!onScreen(slot)) {
            // a plan's reading opens with the toolbar closed: a tap on the window's title bar, beside
            // the reference (which opens the verse chooser), brings it back
            assertTrue("the toolbar is back after a tap on window 1's title bar", AppStart.tap(
                    main.findViewById(R.id.main_window_title_container), 0.1f, 0.5f, () -> onScreen(slot)));
        }
        AppStart.tap(slot);
        ActivityController<NavActivity> nav = Robolectric.buildActivity(NavActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppStart.settle();
        return nav;
    }

    private static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1] >= 0;
    }

    private static Fragment shown(ActivityController<NavActivity> nav) {
        NavHostFragment host = (NavHostFragment) nav.get().getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** The texts the view shows. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Taps the nearest clickable view around the text; false if no view shows it. */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (!v.hasOnClickListeners()) {
                v = (View) v.getParent();
            }
            AppStart.tap(v);
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
