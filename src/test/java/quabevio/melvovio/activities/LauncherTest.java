package quabevio.melvovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import core.otBook.library.otLibrary;

import quabevio.melvovio.fragments.updatedfirstrun.FirstRunActivity;

import testsupport.AppStart;

/**
 * Starts the program as Android does (launcher, main activity, the whole start on its timing):
 * a fresh install. LauncherReturningUserTest starts it for a returning user, in a process of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void freshInstallInstallsTheBundledBookAndOpensTheFirstRun() {
        QuabeVioMainActivity main = AppStart.freshInstall();

        assertNotNull(otLibrary.getInstance().getEpubByProductId(7000));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FirstRunActivity.class.getName(), next.getComponent().getClassName());
    }
}
