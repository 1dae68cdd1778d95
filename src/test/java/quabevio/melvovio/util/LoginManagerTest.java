package quabevio.melvovio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import core.otFoundation.settings.MelvoVioAccountManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.LocalServer;
import testsupport.TestAppModule;
import unnamed.Localizer;

/** Issue 17: the login screen's account manager (LoginManager) signs up, refuses a wrong password and logs in, on the local replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginManagerTest {

    /** What the screen is told. */
    static final class Screen implements LoginManager.LoginListener {
        final List<String> said = new ArrayList<>();
        @Override public void showActivityIndicator() { }
        @Override public void hideActivityIndicator() { }
        @Override public void setStatusText(String s) { said.add(s); }
        @Override public void failureCallback() { said.add("failure"); }
        @Override public void promptToRestart() { said.add("restart"); }
        @Override public void successCallback() { said.add("success"); }
    }

    /** Lets the tasks (in the background, then their posts to the main thread) run until the screen hears how it ended. */
    private static void settle(Screen screen) throws InterruptedException {
        for (int i = 0; i < 800 && !screen.said.contains("success") && !screen.said.contains("failure"); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signUpWrongPasswordLogIn() throws InterruptedException {
        TestAppModule.install();
        LocalServer.start();
        Screen screen = new Screen();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager login = new LoginManager(screen, activity, "", "timbrel");

        login.initiateAccountAction(LoginManager.OTAccountAction.ACTION_LOGIN, 1);  // no e-mail: only the alert
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), screen.said);

        login.setUsername("miriam@reader.example");
        login.initiateAccountAction(LoginManager.OTAccountAction.ACTION_CREATE_ACCOUNT, 2);
        settle(screen);
        assertTrue(screen.said.toString(), screen.said.contains("Account Creation Success") && screen.said.contains("success"));
        assertEquals("miriam@reader.example", MelvoVioAccountManager.getInstance().getEmail().value);

        screen.said.clear();
        login.setPassword("cymbal");
        login.initiateAccountAction(LoginManager.OTAccountAction.ACTION_LOGIN, 1);
        settle(screen);
        assertEquals(List.of("Pausing background operations...", "Attempting login...",
                Localizer.localize("account_bad_account_credentials"), "failure"), screen.said);

        screen.said.clear();
        login.setPassword("timbrel");
        login.initiateAccountAction(LoginManager.OTAccountAction.ACTION_LOGIN, 1);
        settle(screen);
        assertTrue(screen.said.toString(), screen.said.contains("Login Success") && screen.said.contains("success"));
    }
}
