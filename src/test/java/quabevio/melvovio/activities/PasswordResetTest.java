/*
 * Drives the login screen's forgot-password flow against the local server twice: once with a
 * registered address and once with one the server does not know. Each time it compares the toast
 * left behind. reset types the address, checks and confirms the dialog, and returns the toast's
 * text. It then clears the toast so the next call waits for a fresh one.
 */
package quabevio.melvovio.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import quabevio.melvovio.R;

import stubs.server.LocalServer;
import testsupport.AppStart;
import testsupport.TestBooks;

/** The login screen's forgot-password asks the service to mail a known address, and says an unknown one is not valid. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {

    private static String reset(LoginActivity login, String email) {
        SignUpLogInTest.type(login, R.id.username_edittext, email);
        AppStart.tap(login.findViewById(R.id.forgot_password));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.account_email_password_reset), shadowOf(confirm).getMessage().toString());
        AppStart.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // The result is not asserted: if no toast comes within the limit, the mismatch shows up in
        // the caller's text comparison.
        AppStart.runUntil(() -> ShadowToast.getLatestToast() != null, 20);
        String said = ShadowToast.getTextOfLatestToast();
        // Without this reset, the second call's wait would be met at once by the first call's
        // toast.
        ShadowToast.reset();
        return said;
    }

    @Test
    public void knownAndUnknownAddress() throws Exception {
        LocalServer.start();
        LoginActivity login = SignUpLogInTest.openLogin(AppStart.returningUser(TestBooks.PRODUCT_ID));
        assertEquals(login.getString(R.string.account_email_reset_pass_sent), reset(login, "reader@example.com"));
        assertEquals(login.getString(R.string.account_invalid_email_address_01), reset(login, "naomi@reader.example"));
    }
}
