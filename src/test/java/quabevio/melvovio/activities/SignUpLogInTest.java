package quabevio.melvovio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import core.otFoundation.settings.MelvoVioAccountManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import quabevio.melvovio.R;
import quabevio.melvovio.util.NavUtils;

import stubs.server.Accounts;
import stubs.server.LocalServer;
import testsupport.AppStart;
import testsupport.TestBooks;
import unnamed.Localizer;

/** From the launcher, the login screen signs up a new account, then (signed out) refuses an empty e-mail and a wrong password and logs in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpLogInTest {

    /** The login screen last opened. */
    static ActivityController<LoginActivity> screen;

    /** The login screen as NavUtils opens it from the main activity. */
    static LoginActivity openLogin(QuabeVioMainActivity main) {
        NavUtils.showLogin(main);
        screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AppStart.settle();
        return screen.get();
    }

    static void type(LoginActivity login, int id, String text) { ((TextView) login.findViewById(id)).setText(text); }

    /** True if some view of the screen (the croutons too) shows the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void signUpSignOutLogIn() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(TestBooks.PRODUCT_ID);
        LoginActivity login = openLogin(main);
        type(login, R.id.username_edittext, "deborah@reader.example");
        AppStart.tap(login.findViewById(R.id.newuser_button));
        type(login, R.id.password_edittext, "palm");
        type(login, R.id.confirmpassword_edittext, "palm");
        AppStart.tap(login.findViewById(R.id.create_button));
        assertTrue(AppStart.runUntil(login::isFinishing, 20));
        assertEquals("deborah@reader.example", MelvoVioAccountManager.getInstance().getEmail().value);
        assertTrue(Accounts.login(Map.of("email", "deborah@reader.example", "pass", "palm"), false).contains("success"));
        screen.pause().stop().destroy(); // as Android ends a finished screen

        // sign out: the login screen again
        login = openLogin(main);
        type(login, R.id.username_edittext, "");
        type(login, R.id.password_edittext, "palm");
        View decor = login.getWindow().getDecorView(); // a crouton shows for 3 s: look while it does
        assertTrue(AppStart.tap(login.findViewById(R.id.longin_button), () -> shows(decor, "Both a username (usually your email) and a password are required.")));

        type(login, R.id.username_edittext, "deborah@reader.example");
        type(login, R.id.password_edittext, "cedar");
        assertTrue(AppStart.tap(login.findViewById(R.id.longin_button), () -> shows(decor, Localizer.localize("account_bad_account_credentials"))));
        assertFalse(login.isFinishing());

        type(login, R.id.password_edittext, "palm");
        assertTrue(AppStart.tap(login.findViewById(R.id.longin_button), login::isFinishing));
        assertEquals("deborah@reader.example", MelvoVioAccountManager.getInstance().getEmail().value);
    }
}
