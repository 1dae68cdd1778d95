package quabevio.melvovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.otFoundation.settings.MelvoVioAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import quabevio.melvovio.R;

import stubs.server.LocalServer;
import testsupport.AppStart;
import testsupport.TestBooks;
import unnamed.OTString;
import unnamed.StoreManager;

/**
 * A device that registered its Bible while signed out (as the first run does) has an
 * anonymous account; logging in on the login screen to an existing account merges it into that account.
 */
@RunWith(RobolectricTestRunner.class)
public class AnonymousMergeTest {

    @Test
    public void loginMergesTheAnonymousAccount() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        StoreManager.getInstance().registerProductWithDownload(TestBooks.PRODUCT_ID, false);
        AppStart.settle();
        OTString email = new OTString("reader@example.com"), password = new OTString("lamp");
        assertEquals(2, MelvoVioAccountManager.getSignInStatus(email, password).getValue());

        LoginActivity login = SignUpLogInTest.openLogin(main);
        SignUpLogInTest.type(login, R.id.username_edittext, email.value);
        SignUpLogInTest.type(login, R.id.password_edittext, password.value);
        AppStart.tap(login.findViewById(R.id.longin_button));
        assertTrue(AppStart.runUntil(login::isFinishing, 20));
        assertEquals(email.value, MelvoVioAccountManager.getInstance().getEmail().value);
        assertEquals(0, MelvoVioAccountManager.getSignInStatus(email, password).getValue());
    }
}
