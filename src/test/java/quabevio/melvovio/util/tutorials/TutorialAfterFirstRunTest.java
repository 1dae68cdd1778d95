package quabevio.melvovio.util.tutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.navigation.fragment.NavHostFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.activities.TransparentActivity;
import quabevio.melvovio.fragments.updatedfirstrun.FirstRunActivity;
import quabevio.melvovio.views.tutorials.PopupType;

import testsupport.AppStart;

/** After the first run the coach marks show one after another, each dismissed by a tap, and not again. */
@RunWith(RobolectricTestRunner.class)
public class TutorialAfterFirstRunTest {

    @Test
    public void coachMarksShowInOrderAndOnlyOnce() {
        QuabeVioMainActivity main = AppStart.freshInstall();
        FirstRunActivity firstRun = Robolectric.buildActivity(FirstRunActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((NavHostFragment) firstRun.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment))
                .getNavController().navigate(R.id.nav_account_info);
        AppStart.settle();
        // "not now" on the account step ends the first run
        AppStart.tap(firstRun.findViewById(R.id.dont));

        List<PopupType> shown = new ArrayList<>();
        Intent next = nextCoachMark(main);
        boolean first = true;
        while (next != null) {
            TransparentActivity mark = Robolectric.buildActivity(TransparentActivity.class, next).setup().get();
            if (first) {
                // the first mark waits for window 1's first page
                assertTrue(AppStart.pageOpens(1));
                first = false;
            }
            // shown, and ready for a tap
            AppStart.runUntil(() -> mark.findViewById(R.id.clickable_view) != null
                    && TutorialChoreographer.INSTANCE.getClickListener() != null, 30);
            shown.add(PopupType.values()[next.getIntExtra("popup_type", -1)]);
            // the mark's own button (Got it) where its words offer one, else the hole it cuts
            PopupWindow words = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View gotIt = words != null && words.isShowing() ? words.getContentView().findViewById(R.id.got_it) : null;
            View hole = mark.findViewById(R.id.clickable_view);
            if (gotIt != null) {
                AppStart.tap(gotIt);
            } else if (hole.getWidth() > 0 && hole.getHeight() > 0) {
                AppStart.tap(hole);
            } else {
                // the text's mark: its hole is the reader's WebView, which Robolectric never sizes,
                // so the mark is closed with Back, which the mark takes as it takes a tap
                mark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                mark.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            assertTrue(shown + " " + TutorialChoreographer.INSTANCE.getClickListener() + " "
                    + mark.getSupportFragmentManager().getFragments(), AppStart.runUntil(mark::isFinishing, 60));
            // the mark's words go with it
            assertFalse(words != null && words.isShowing());
            next = nextCoachMark(main);
        }
        assertEquals(List.of(PopupType.VerseChooser1, PopupType.VerseChooserItems, PopupType.Close,
                PopupType.TextEngine, PopupType.VerseChooser2, PopupType.Welcome), shown);
        assertFalse(TutorialChoreographer.INSTANCE.getInTutorial());

        // back in the reader later: no coach mark again
        resume(main);
        assertNull(nextCoachMark(main));
    }

    /**
     * The next coach mark the program starts; the other screens it opens meanwhile (the verse
     * chooser) are run, and the reader resumes when nothing is on top of it, as on Android.
     */
    private static Intent nextCoachMark(QuabeVioMainActivity main) {
        for (int tries = 0; tries < 4; tries++) {
            AppStart.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 30);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                resume(main);
            } else if (intent.getComponent().getClassName().equals(TransparentActivity.class.getName())) {
                return intent;
            } else if (intent.getComponent().getClassName().equals(OTFragmentActivity.class.getName())) {
                Robolectric.buildActivity(OTFragmentActivity.class, intent).setup();
            } else {
                System.out.println("coach marks: not a step: " + intent);
            }
        }
        return null;
    }

    private static void resume(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnResume(activity);
    }
}
