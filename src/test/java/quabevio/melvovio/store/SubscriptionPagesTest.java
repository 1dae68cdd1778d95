package quabevio.melvovio.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;



import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.android.billingclient.api.BillingClient;

import core.otBook.library.otLibrary;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import stubs.server.LocalServer;
import testsupport.AppStart;
import testsupport.TestBooks;
import unnamed.AppFolders;
import unnamed.DocumentAccess;

/**
 * With in-app billing connected (and nothing to sell), the store's subscription
 * bar (from the server's marketing feed) opens the info page, then the trial page; its purchase is
 * refused and a book of the subscription stays locked (DocumentAccess). Signed in, the drawer's
 * Account details row opens the account page with its subscription marketing.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPagesTest {
    @Before
    public void server() { LocalServer.start(); }

    @Test
    public void marketingInfoAndARefusedPurchase() throws Exception {
        File dir = Files.createTempDirectory("build").toFile();
        File book = TestBooks.build(TestBooks.epub(dir, "7002.epub", opf -> opf.replace(String.valueOf(TestBooks.PRODUCT_ID), "7002")), null);
        Files.copy(book.toPath(), new File(AppFolders.getCommonFolder().getPath(), book.getName()).toPath());
        BillingClient.connectsForTest = true; // in-app billing is there, and holds nothing to buy
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        OTFragmentActivity store = StoreScreensTest.openStore(main);
        assertTrue(StoreScreensTest.texts(store).toString(), StoreScreensTest.texts(store).contains("Lamp Plus"));

        StoreScreensTest.tap(store, "Lamp Plus"); // the home's subscription bar
        OTFragmentActivity info = StoreScreensTest.next(store);
        assertTrue(StoreScreensTest.texts(info).contains("Lamp Plus"));
        AppStart.tap(info.findViewById(R.id.learn_more_button));
        OTFragmentActivity trial = StoreScreensTest.next(info);
        assertTrue(StoreScreensTest.texts(trial).toString(), StoreScreensTest.texts(trial).containsAll(List.of("Lamp Plus", "Includes 14-Day free trial")));

        AppStart.tap(trial.findViewById(R.id.action_button));
        // the purchase is refused (billing has nothing to sell): no page follows, and the
        // subscription's book stays locked
        assertNull(shadowOf(trial).getNextStartedActivity());
        assertFalse(new DocumentAccess(otLibrary.getInstance().getDocumentCached(7002)).hasAccess());

        // signed in (the account holds no subscription), the drawer's Account details row opens the
        // account page with the server's marketing for account_details (layout A)
        AppStart.logIn(main, "reader@example.com", "lamp");
        AppStart.openDrawer(main);
        AppStart.tap(main.findViewById(R.id.account_details));
        assertTrue(AppStart.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 20));
        ActivityController<OTFragmentActivity> accountScreen = Robolectric.buildActivity(OTFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppStart.settle();
        OTFragmentActivity account = accountScreen.get();
        assertTrue(StoreScreensTest.texts(account).toString(), StoreScreensTest.texts(account).containsAll(List.of("Lamp Plus", "Grow your study library")));

        // made anew from its saved state, as after a rotation, the account page keeps its marketing
        accountScreen.recreate();
        AppStart.settle();
        account = accountScreen.get();
        assertTrue(StoreScreensTest.texts(account).toString(), StoreScreensTest.texts(account).containsAll(List.of("Lamp Plus", "Grow your study library")));
    }
}
