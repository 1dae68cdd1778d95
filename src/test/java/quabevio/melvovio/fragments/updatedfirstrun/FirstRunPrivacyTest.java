package quabevio.melvovio.fragments.updatedfirstrun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quabevio.melvovio.R;

/** The first run's privacy step, once done (its save with nothing changed), goes on to the account step. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunPrivacyTest {

    @Test
    public void privacyStepGoesOnToTheAccountStep() {
        FirstRunActivity activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment)).getNavController();
        nav.navigate(R.id.choose_bibles_to_privacy);
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_account_info, nav.getCurrentDestination().getId());
    }
}
