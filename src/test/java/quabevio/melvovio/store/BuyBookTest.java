package quabevio.melvovio.store;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static quabevio.melvovio.store.StoreScreensTest.tap;
import static quabevio.melvovio.store.StoreScreensTest.texts;

import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import core.otBook.library.otLibrary;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import stubs.server.LocalServer;
import testsupport.AppStart;

/** Buy on a product page starts the billing flow, which answers unpaid; nothing is granted. */
@RunWith(RobolectricTestRunner.class)
public class BuyBookTest {
    @Before
    public void server() { LocalServer.start(); }

    @Test
    public void buyStartsBillingWhichAnswersUnpaid() throws Exception {
        OTFragmentActivity store = StoreScreensTest.openStore(AppStart.returningUser(7001));
        AppStart.tap(store.findViewById(R.id.search_button));
        ((SearchView) store.findViewById(R.id.search_view)).setQuery("commentary", false);
        AppStart.settle();
        tap(store, "Lamp Commentary on Beginnings");
        OTFragmentActivity product = StoreScreensTest.next(store);

        tap(product, product.getString(R.string.library_item_buy));
        // the purchase may start (no "unknown error" refusal); billing answers unpaid: nothing is
        // granted or downloaded, and the page still offers Buy
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(otLibrary.getInstance().getDocumentCached(7002));
        assertTrue(texts(product).toString(), texts(product).contains(product.getString(R.string.library_item_buy)));
    }
}
