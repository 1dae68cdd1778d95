package quabevio.melvovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import core.otBook.library.otLibrary;

import quabevio.melvovio.fragments.updatedfirstrun.FirstRunActivity;

import testsupport.AppStart;
import testsupport.TestBooks;

/** Starts the program as Android does (launcher, main activity, the whole start on its timing). */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void freshInstallInstallsTheBundledBookAndOpensTheFirstRun() {
        QuabeVioMainActivity main = AppStart.freshInstall();

        assertNotNull(otLibrary.getInstance().getEpubByProductId(7000));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FirstRunActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void returningUserReadsABookInWindowOne() throws Exception {
        List<Throwable> backgroundFaults = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> backgroundFaults.add(e));
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID, 7002);

        assertNotNull(otLibrary.getInstance().getEpubByProductId(7002));
        AppStart.page(1, "WEB_TEXT_VIEW_PAGE_LOADED", null);
        AppStart.settle();
        assertEquals(Collections.emptyList(), backgroundFaults);
    }
}
