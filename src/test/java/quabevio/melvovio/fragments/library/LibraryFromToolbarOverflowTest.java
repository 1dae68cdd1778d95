package quabevio.melvovio.fragments.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import testsupport.AppStart;
import testsupport.TestBooks;

/**
 * The library from the toolbar's overflow button on a tablet whose toolbar is narrower than its
 * buttons (issue 43): the buttons that don't fit go into the overflow's popup, and its Library row
 * opens the library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w180dp-h1100dp-port-mdpi")
public class LibraryFromToolbarOverflowTest {

    @Test
    public void overflowsLibraryRowOpensTheLibrary() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        ViewGroup toolbar = main.findViewById(R.id.toolbar_landscape);
        AppStart.tap(toolbar.getChildAt(toolbar.getChildCount() - 1));

        ListView menu = list(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(menu.getFirstVisiblePosition() + i)).getItemId() == R.id.library) {
                AppStart.tap(menu.getChildAt(i));
            }
        }
        Intent intent, last = null;
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) last = intent;
        assertEquals(OTFragmentActivity.class.getName(), last.getComponent().getClassName());
        assertEquals(LibraryFragment.class.getName(), last.getStringExtra("fragmentClassName"));
    }

    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }
}
