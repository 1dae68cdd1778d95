package quabevio.melvovio.fragments.updatedfirstrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import testsupport.AppStart;
import unnamed.ConsentDatabase;

/**
 * A fresh install in Spanish: the first run without the chooser opens at its privacy step; a
 * service switched off there and saved is stored as declined, the step goes on to the account step,
 * and the next start opens the reader, not the first run again. (The chooser's way to the privacy
 * step is FirstRunDownloadTest's.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class FirstRunPrivacyTest {

    @Test
    public void privacyFirstAndASwitchedOffServiceIsDeclined() {
        QuabeVioMainActivity main = AppStart.freshInstall();
        FirstRunActivity activity = Robolectric.buildActivity(FirstRunActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppStart.settle();
        NavController nav = ((NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment)).getNavController();
        assertEquals(R.id.nav_privacy, nav.getCurrentDestination().getId());

        RecyclerView groups = activity.findViewById(R.id.recycler_view);
        ViewGroup services = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.consent_view);
        SwitchCompat usage = (SwitchCompat) services.getChildAt(4); // the group's name, purpose, then its services: Usage counts is the third
        assertEquals("Usage counts", usage.getText().toString());
        AppStart.tap(usage);
        AppStart.tap(activity.findViewById(R.id.save));
        AppStart.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(R.id.nav_account_info, nav.getCurrentDestination().getId());
        AppStart.tap(activity.findViewById(R.id.dont));
        assertTrue(AppStart.runUntil(activity::isFinishing, 20));
        AppStart.settle();
        assertEquals(1, ConsentDatabase.getInstance().getConsentState("flurry"));

        Intent next = shadowOf(AppStart.launch()).getNextStartedActivity();
        assertTrue(String.valueOf(next), next == null || !FirstRunActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
