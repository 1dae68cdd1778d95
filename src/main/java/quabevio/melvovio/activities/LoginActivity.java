/*
 * Login screen that hosts LoginFragment in activity_single_pane and relays its outcomes. On a
 * fresh start the fragment is created with the intent extras as arguments, and this activity is
 * registered as both its listener and its success callback. Cancel and success are forwarded to
 * LoginRestartUtil, while onLoginSuccess just closes the screen. When launched with
 * RESET_AUTH_SUPPRESS_SETTING true, onDestroy turns AuthenticationErrorManager's ignore flag back
 * off.
 */
package quabevio.melvovio.activities;

import android.os.Build;
import android.os.Bundle;

import quabevio.melvovio.R;
import quabevio.melvovio.fragments.LoginFragment;
import quabevio.melvovio.util.AuthenticationErrorManager;
import quabevio.melvovio.util.LoginRestartUtil;
import quabevio.melvovio.util.ReadingModeUtils;

import de.keyboardsurfer.android.widget.crouton.Crouton;


public class LoginActivity extends otBaseActivity implements LoginFragment.Listener, LoginFragment.SuccessCallback {

    /**
     * Intent extra key; when it is true, this activity clears the AuthenticationErrorManager
     * ignore flag as it is destroyed.
     */
    public static final String RESET_AUTH_SUPPRESS_SETTING = "RESET_AUTH_SUPPRESS_SETTING";

    private boolean shouldResetAuth = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ReadingModeUtils.getInstance().getThemeResId(this)); // must be before super.onCreate

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_pane);
        setTitle(R.string.account_login);
        shouldResetAuth = getIntent().getBooleanExtra(RESET_AUTH_SUPPRESS_SETTING, false);
        // Only on a fresh start: after recreation, the fragment manager restores the fragment
        // tagged "login", and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            LoginFragment loginFragment = LoginFragment.Companion.newInstance(new Bundle());

            loginFragment.setSuccessCallback(this);
            // The intent's extras are set as the fragment's arguments after newInstance returns.
            loginFragment.setArguments(getIntent().getExtras());
            loginFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().add(R.id.root, loginFragment, "login").commit();
        }
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onCancel() {
        LoginRestartUtil.onCancel(this);
    }

    @Override
    public void onSuccess(boolean restartApp) {
        LoginRestartUtil.onSuccess(this, restartApp);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A crouton left queued for this finished screen would hold back every later one.
        Crouton.clearCroutonsForActivity(this);
        // The ignore flag is turned off only when this launch asked for it through the intent
        // extra.
        if (shouldResetAuth) {
            AuthenticationErrorManager.getInstance().setShouldIgnore(false);
        }
    }

    @Override
    public void onLoginSuccess() {
        finish();
    }
}
