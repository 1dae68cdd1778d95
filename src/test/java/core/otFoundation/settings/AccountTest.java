/*
 * Drives the account manager against the local stub server. A second sign-up with an address
 * already in use must fail with the localised message. The sign-in status of a set of credentials
 * must change once the device has registered a product while signed out, after which a merge with
 * a wrong password is refused.
 */
package core.otFoundation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.LocalServer;
import testsupport.TestAppModule;
import unnamed.FormUrlEncodedBody;
import unnamed.HttpMethod;
import unnamed.HttpRequest;
import unnamed.HttpSession;
import unnamed.Localizer;
import unnamed.OTString;
import unnamed.ServiceUrls;

/** The account manager's refusals and the credential branch, which the launcher tests (SignUpLogInTest, AnonymousMergeTest) don't take. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountTest {

    /**
     * Runs before each test, so every test starts with the app module installed and the local
     * server running.
     */
    @Before
    public void server() {
        TestAppModule.install();
        LocalServer.start();
    }

    private static OTString s(String text) { return new OTString(text); }

    @Test
    public void signUpWithATakenAddressIsRefused() {
        MelvoVioAccountManager accounts = MelvoVioAccountManager.getInstance();
        assertTrue(accounts.login(s("ruth@reader.example"), s("gleaning"), true, 2));
        // Second call with the same address but another password; the failure leaves the status
        // message set.
        assertFalse(accounts.login(s("ruth@reader.example"), s("barley"), true, 0));
        assertEquals(Localizer.localize("account_email_address_in_use"), accounts.getStatusMessage());
    }

    @Test
    public void anonymousAccountAsksForCredentialOrRefusesAWrongMerge() {
        assertEquals(0, MelvoVioAccountManager.getSignInStatus(s("boaz@reader.example"), s("field")).getValue());
        // signed out, the device registers a free Bible as the first run does: that makes its anonymous account
        HttpRequest register = new HttpRequest(HttpMethod.POST, ServiceUrls.registerProductsUrl());
        FormUrlEncodedBody body = new FormUrlEncodedBody(false);
        body.addDefaultParams();
        body.putParam("7001", "productIds");
        register.setBody(body);
        // Only the server-side effect matters, so the response is disposed unread.
        new HttpSession().request(register).Dispose();

        // The same credentials now give 1 instead of 0, because the registration created the
        // device's anonymous account.
        assertEquals(1, MelvoVioAccountManager.getSignInStatus(s("boaz@reader.example"), s("field")).getValue());
        assertEquals(3, MelvoVioAccountManager.getSignInStatus(s("reader@example.com"), s("wick")).getValue());
        assertEquals(2, MelvoVioAccountManager.getSignInStatus(s("reader@example.com"), s("lamp")).getValue());
        MelvoVioAccountManager accounts = MelvoVioAccountManager.getInstance();
        assertFalse(accounts.mergeAccount(s("reader@example.com"), s("wick")).getFlag());
    }
}
