package quabevio.melvovio.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import stubs.server.LocalServer;
import testsupport.AppStart;
import testsupport.TestBooks;

/**
 * Signed in to an account that owns a book the library holds no content of (the commentary), the
 * program asks whether to turn on automatic downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoDownloadPromptTest {

    @Test
    public void anOwnedBookWithoutContentAsksToTurnOnAutomaticDownloads() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        AppStart.logIn(main, "oil@example.com", "wick");

        assertTrue(AppStart.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20));
        assertEquals(main.getString(R.string.main_app_turn_on_autodownload_01),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
