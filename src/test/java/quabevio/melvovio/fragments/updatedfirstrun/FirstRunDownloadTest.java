/*
 * Runs a fresh install's first run against the local server on Wi-Fi. The first-run screen is
 * built from the intent the main activity records, and taps on its views choose a Bible, continue,
 * save the privacy step and decline the account. runUntil waits for the download to reach the
 * library and for the first run to finish. Checks then confirm that window 1 opens the downloaded
 * Bible, shows its text, and that the main activity starts no second first run.
 */
package quabevio.melvovio.fragments.updatedfirstrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import core.otBook.library.otLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.epub.EPubWindowManager;
import stubs.server.LocalServer;
import testsupport.AppStart;

/** A fresh install chooses a Bible in the first run, downloads it from the server, skips privacy and account, and opens it; the first run does not open again. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunDownloadTest {

    @Test
    public void chooseDownloadAndOpenABible() {
        // The server has to be running before the app starts, so the list of Bibles and the
        // download can reach it.
        LocalServer.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)); // on Wi-Fi: no mobile-data question
        QuabeVioMainActivity main = AppStart.freshInstall();
        // The app starts no activity itself, so the first run is built from the intent it
        // recorded.
        Intent firstRunIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(FirstRunActivity.class.getName(), firstRunIntent.getComponent().getClassName());
        FirstRunActivity firstRun = Robolectric.buildActivity(FirstRunActivity.class, firstRunIntent).setup().get();
        AppStart.settle();

        RecyclerView list = firstRun.findViewById(R.id.recycler_view);
        AppStart.tap(list.getChildAt(0)); // the first offered Bible, 16615
        // The tap starts a download, so the test waits until the library has document 16615 cached
        // before going on.
        assertTrue(AppStart.runUntil(() -> otLibrary.getInstance().getDocumentCached(16615) != null, 20));
        // a change of mind, off and on again, keeps it
        AppStart.tap(list.getChildAt(0));
        AppStart.tap(list.getChildAt(0));

        // Continue leaves the chooser, save accepts the privacy step, and dont declines the
        // account step, which finishes the first run.
        AppStart.tap(firstRun.findViewById(R.id.continue_button));
        AppStart.tap(firstRun.findViewById(R.id.save));
        AppStart.tap(firstRun.findViewById(R.id.dont));
        assertTrue(AppStart.runUntil(firstRun::isFinishing, 20));
        AppStart.settle();

        assertTrue(AppStart.pageOpens(1));
        assertEquals(16615, EPubWindowManager.Instance().getDocument(1L).getProductId());
        // The script failure message prints the whole script that was last sent to window 1.
        assertTrue(AppStart.lastScript(1), AppStart.lastScript(1).contains("Before the first lamp"));
        Intent next = shadowOf(main).getNextStartedActivity();
        // A null intent passes, since then no activity was started.
        assertTrue(String.valueOf(next), next == null || !FirstRunActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
