package quabevio.melvovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import core.otBook.library.otLibrary;

import quabevio.melvovio.R;
import quabevio.melvovio.util.ScanLibrary;

import testsupport.AppStart;
import testsupport.TestBooks;

/**
 * Starts the program from the launcher for a returning user (first run done, two books in the library, and a
 * third Bible chosen in the first run that is not there and cannot download: no network).
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherReturningUserTest {

    @Test
    public void returningUserReadsABookInWindowOne() throws Exception {
        List<Throwable> backgroundFaults = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> backgroundFaults.add(e));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("FIRST_RUN_COMPLETED_PRODUCTS", TestBooks.PRODUCT_ID + ",7002,7003").commit();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID, 7002);
        // the scan's wait for the third sleeps between its looks (real time), which the start's run does not see
        for (int i = 0; i < 400 && !ScanLibrary.filescan_complete; i++) Thread.sleep(50);
        AppStart.settle();

        assertNotNull(otLibrary.getInstance().getEpubByProductId(TestBooks.PRODUCT_ID));
        assertNotNull(otLibrary.getInstance().getEpubByProductId(7002));
        assertEquals(View.GONE, main.findViewById(R.id.splash).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, main.getDrawerLayout().getDrawerLockMode(GravityCompat.START));
        // the toolbar's menu button opens the drawer, which shows its rows
        AppStart.openDrawer(main);
        RecyclerView rows = main.findViewById(R.id.left_drawer).findViewById(R.id.recycler_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.title_view);
            if (title.isShown()) titles.add(title.getText().toString());
        }
        assertTrue(titles.toString(), titles.containsAll(List.of(main.getString(R.string.reading_history), main.getString(R.string.highlights), main.getString(R.string.tags))));

        // window 1 opens a book: the page loads, and the engine hands it the book's verses
        assertTrue(AppStart.pageOpens(1));
        assertTrue(AppStart.lastScript(1).contains("At dusk the keeper lit the lamp on the hill."));
        TextView label = main.findViewById(R.id.verse_chooser_label);
        assertTrue(label.getText().toString(), label.getText().toString().contains("1:1"));
        assertEquals(Collections.emptyList(), backgroundFaults);
    }
}
