package quabevio.melvovio.fragments.updatedfirstrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import testsupport.AppStart;

/**
 * A fresh install's first run: its privacy step, saved with nothing changed, goes on to the account
 * step and keeps the answers shown, so the next start opens the reader, not the first run again.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunPrivacyTest {

    @Test
    public void privacySavedUnchangedIsNotAskedAgain() {
        QuabeVioMainActivity main = AppStart.freshInstall();
        FirstRunActivity activity = Robolectric.buildActivity(FirstRunActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.settle();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment)).getNavController();
        activity.findViewById(R.id.continue_button).performClick();
        AppStart.settle();

        activity.findViewById(R.id.save).performClick();
        AppStart.settle();
        assertEquals(R.id.nav_account_info, nav.getCurrentDestination().getId());
        activity.findViewById(R.id.dont).performClick();
        assertTrue(AppStart.runUntil(activity::isFinishing, 20));
        AppStart.settle();

        Intent next = shadowOf(AppStart.launch()).getNextStartedActivity();
        assertTrue(String.valueOf(next), next == null || !FirstRunActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
