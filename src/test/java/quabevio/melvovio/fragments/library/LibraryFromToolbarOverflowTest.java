package quabevio.melvovio.fragments.library;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;

import testsupport.AppStart;
import testsupport.TestBooks;

/**
 * The library from the toolbar's overflow button on a tablet whose toolbar is narrower than its
 * buttons: the buttons that don't fit go into the overflow's popup, and its Library row
 * opens the library.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w180dp-h1100dp-port-mdpi")
public class LibraryFromToolbarOverflowTest {

    @Test
    public void overflowsLibraryRowOpensTheLibrary() throws Exception {
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        Intent last = LibraryFromToolbarTest.chooseFromOverflow(main, R.id.library);
        assertEquals(OTFragmentActivity.class.getName(), last.getComponent().getClassName());
        assertEquals(LibraryFragment.class.getName(), last.getStringExtra("fragmentClassName"));
    }
}
