/*
 * Drives sign-in, registration and the upgrade of an anonymous account for the account manager
 * singleton, and reports progress through a LoginListener. Each public entry point cancels any
 * running task of the same kind and starts an AsyncTask. The create, merge and anonymous-upgrade
 * tasks end by starting ActualLoginTask, which performs the login and fires the listener's success
 * or failure callback. Background work posts status text and chained task starts through
 * mTaskHandler to the thread that built the manager. ActualLoginTask reads mUsername and mPassword
 * when it runs, so setters called before then change what it sends.
 */
package quabevio.melvovio.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentBurgerMenu;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.consent.flurry.FlurryDelegate;
import quabevio.melvovio.events.LoginEventBus;
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil;

import core.otFoundation.logging.otLogger;
import core.otFoundation.settings.MelvoVioAccountManager;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ConsentSettings;
import unnamed.FlaggedText;
import unnamed.IntState;
import unnamed.Log2;
import unnamed.MutableString;
import unnamed.Newsletter;
import unnamed.OTString;
import unnamed.StoreManager;
import unnamed.SyncManager;
import unnamed.TaggedValues;
import unnamed.TypedArray2;

public class LoginManager {

    /**
     * Marker event with no data. After a successful login it is posted to the default EventBus
     * from the worker thread, then posted sticky to LoginEventBus from onPostExecute.
     */
    public static class LoginSuccessEvent {

    }

    /**
     * The show, hide, success and failure callbacks run from AsyncTask hooks on the UI thread.
     * setStatusText and promptToRestart arrive through mTaskHandler.
     */
    public interface LoginListener {
        void showActivityIndicator();

        void hideActivityIndicator();

        void setStatusText(String s);

        void failureCallback();

        void promptToRestart();

        void successCallback();
    }

    private LoginListener mLoginListener;

    /**
     * Only stores references; nothing runs until an action method is called. The mTaskHandler
     * field initializer runs during construction and calls new Handler(), so the constructing
     * thread must have a Looper.
     */
    public LoginManager(LoginListener loginListener,
                        Activity activity,
                        String username,
                        String password) {
        mLoginListener = loginListener;
        mActivity = activity;
        mUsername = username;
        mPassword = password;
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getUsername() {
        return this.mUsername;
    }

    public String getPassword() {
        return this.mPassword;
    }

    /**
     * One tracked task per kind. Starting another of the same kind cancels the tracked one first,
     * and the reference is not cleared when a task finishes.
     */
    private ActualLoginTask actualLoginTask = null;
    private AnonymousToActualAccountLoginTask anonymousToActualAccountLoginTask = null;
    private MergeAccountTask mergeTask = null;
    private CreateAccountTask createTask = null;

    private String mUsername;
    private String mPassword;
    /**
     * Bound to the Looper of the thread that constructed this object, so runnables posted from
     * doInBackground run on that thread.
     */
    private Handler mTaskHandler = new Handler();

    private Activity mActivity;

    /**
     * Produces "<account label> : <email>", or the setting_none text in place of the email when
     * there is none.
     */
    public static String getAnnotatedUserName(Context context) {
        String userName = getUserName(context);

        return context.getString(R.string.account) + " : " + userName;
    }

    /**
     * Falls back to the setting_none string when there is no account manager instance or no stored
     * email.
     */
    public static String getUserName(Context context) {
        MelvoVioAccountManager accountManager = MelvoVioAccountManager.getInstance();

        String userName = context.getString(R.string.setting_none);

        if (accountManager != null && accountManager.getEmail() != null) {
            userName = accountManager.getEmail().value;
        }

        return userName;
    }

    /**
     * Returns 1 when the button is not VISIBLE (INVISIBLE or GONE), 2 when it is visible and
     * checked, and 3 when it is visible and unchecked. The value is passed on as the subscribe
     * argument.
     */
    public static int newsletterChoice(CompoundButton btn) {
        int subscribe = 1;

        if (btn.getVisibility() == View.VISIBLE) {
            if (btn.isChecked()) {
                subscribe = 2;
            }
            else {
                subscribe = 3;
            }
        }

        return subscribe;
    }

    /**
     * indexOf(...) == 0 is a prefix test, so "login-merge-anonymous-account?x=1" still picks the
     * merge path. The credentials are copied into OTString here. Both tasks are executed with
     * ACTION_LOGIN, so on success they chain into a plain login, not a registration.
     */
    public void executeWebPageEvent(String action, int subscribe) {
        OTString username = new OTString(mUsername);
        OTString password = new OTString(mPassword);
        if (action.indexOf("login-merge-anonymous-account") == 0) {
            if (mergeTask != null) {
                mergeTask.cancel(true);
                mergeTask = null;
            }
            mergeTask = new MergeAccountTask(username, password, subscribe);
            mergeTask.execute(OTAccountAction.ACTION_LOGIN);

        }
        else if (action.indexOf("login-credential-anonymous-account") == 0) {
            if (createTask != null) {
                createTask.cancel(true);
                createTask = null;
            }
            createTask = new CreateAccountTask(username, password, subscribe);
            createTask.execute(OTAccountAction.ACTION_LOGIN);
        }
        else {
            // Other actions only set status text. No indicator is shown and no success or failure
            // callback is fired.
            mLoginListener.setStatusText("Login action canceled");
        }
    }

    public enum OTAccountAction {
        ACTION_LOGIN, ACTION_CREATE_ACCOUNT
    }

    /**
     * Both fields must be non-null and non-empty, or an alert Crouton is shown on mActivity and
     * nothing starts. A signed-in user logs in directly. Otherwise the anonymous-upgrade task
     * first decides whether to create, merge or just log in.
     */
    public void initiateAccountAction(OTAccountAction action, int subscribe) {
        // Validate input...
        if ((mUsername != null) && (mUsername.length() != 0) &&
            (mPassword != null) && (mPassword.length() != 0)) {

            if (MelvoVioAccountManager.getInstance().isSignedIn()) {
                // Immediately perform the actual login action
                performActualLogin(action, subscribe);
            } else {
                performAnonymousToActualAccountLoginAction(action, subscribe);
            }
        } else {
            Crouton.makeText(mActivity, "Both a username (usually your email) and a password are required.", Style.ALERT).show();
        }
    }

    /**
     * Cancel uses interruption. This must run on the UI thread because AsyncTask.execute requires
     * it, which is why the anonymous task reaches it through mTaskHandler.
     */
    public void performActualLogin(OTAccountAction action, int subscribe) {
        if (actualLoginTask != null) {
            // There is an existing login task.  Stop it so
            // we can start anew.
            actualLoginTask.cancel(true);
            actualLoginTask = null;
        }

        actualLoginTask = new ActualLoginTask(subscribe);
        actualLoginTask.execute(action);
    }

    /**
     * Performs login or registration through the account manager. It yields true only when the
     * login call succeeds and the user is the same as before or there was no user before.
     */
    class ActualLoginTask extends AsyncTask<OTAccountAction, Integer, Boolean> {

        private int subscribe;

        public ActualLoginTask(int subscribe) {
            this.subscribe = subscribe;
        }

        /**
         * Posted through mTaskHandler because doInBackground runs off the UI thread and the
         * listener updates views.
         */
        private void setStatusText(final String message) {
            mTaskHandler.post(new Runnable() {
                public void run() {
                    mLoginListener.setStatusText(message);
                }
            });
        }

        /**
         * Waits 1000 ms before asking the listener to prompt for a restart.
         */
        private void promptToRestart() {
            mTaskHandler.postDelayed(new Runnable() {
                public void run() {
                    mLoginListener.promptToRestart();
                }
            }, 1000);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Hidden again in onPostExecute. A cancelled AsyncTask skips onPostExecute, so a
            // cancelled task leaves the indicator to its replacement.
            mLoginListener.showActivityIndicator();
        }

        @Override
        protected Boolean doInBackground(OTAccountAction... args) {
            boolean result = false;

            Thread.currentThread().getName();
            // Renames the pooled worker thread after this task class and the thread id, so logs
            // and thread dumps show which task is running.
            Thread.currentThread().setName(this.getClass().getName() + " id=" + Thread.currentThread().getId());

            OTString login = new OTString(LoginManager.this.mUsername);
            OTString password = new OTString(LoginManager.this.mPassword);
            MelvoVioAccountManager accountManager = MelvoVioAccountManager.getInstance();
            // Records the account that was signed in before this attempt. It stays "" when there
            // was none and drives the switch-user check after login.
            String origEmail = "";
            if (accountManager.getEmail() != null) {
                origEmail = accountManager.getEmail().value;
            }
            if (accountManager.getPassword() != null) {
                String origPassword = accountManager.getPassword().value;
            }

            boolean bCreateNewAccount = args[0] == OTAccountAction.ACTION_CREATE_ACCOUNT;

            if (accountManager.isSignedIn()) {
                // Wait for any running sync to complete before logging in.
                while (SyncManager.getInstance().isSyncInProgress()) {
                    // Converted to long because %1$d needs an integral argument; the loop re-reads
                    // progress every 250 ms while a sync is running.
                    long waitMsecInt64 = (long) SyncManager.getInstance().getPercentDone();
                    setStatusText(String.format(Locale.ROOT,"Waiting for sync to complete...%1$d%%",waitMsecInt64));

                    // Have we been cancelled?  If so, just exit...
                    if (isCancelled()) {
                        if (bCreateNewAccount)
                            Log2.getInstance().printMessage("Account Create - Login cancelled while waiting for sync to complete");
                        else {
                            FlurryDelegate.Companion.logEvent("Account View - Login cancelled while waiting for sync to complete");
                            Log2.getInstance().printMessage("Account View - Login cancelled while waiting for sync to complete");
                        }

                        return false;
                    }

                    try {
                        // cancel(true) interrupts this sleep. The exception is caught here, and
                        // the next pass or the check after the loop sees isCancelled() and returns
                        // false.
                        Thread.sleep(250); // Wait at least 250 msecs before checking again
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }

            // Did we get cancelled while waiting for sync to complete?
            if (isCancelled()) {
                // Catches cancellation that arrives after the wait loop ends, or when no wait was
                // needed.
                if (bCreateNewAccount)
                    Log2.getInstance().printMessage("Account Create - Login cancelled while waiting for sync to complete");
                else
                    Log2.getInstance().printMessage("Account View - Login cancelled while waiting for sync to complete");

                return false;
            }

            setStatusText("Pausing background operations...");

            // Paired with stopSyncing(true) on both returns below, both the switch-user exit and
            // the common end, so each path after this point releases it.
            SyncManager.getInstance().beginSyncing();

            if (args[0] == OTAccountAction.ACTION_CREATE_ACCOUNT) {
                setStatusText("Attempting registration...");
            }
            else {
                setStatusText("Attempting login...");
            }

            // Attempt to log in
            if (accountManager.login(login, password, bCreateNewAccount, this.subscribe)) {
                if (args[0] == OTAccountAction.ACTION_CREATE_ACCOUNT) {
                    setStatusText("Account Creation Success");
                }
                else {
                    setStatusText("Login Success");
                }
                if (origEmail != null && origEmail.length() > 0 && !origEmail.equalsIgnoreCase(login.value)) {
                    // We have logged in as a different user than we were previously
                    // logged in, so ask the user to restart.
                    promptToRestart();
                    // Returns false even though login succeeded, so onPostExecute fires
                    // failureCallback, no LoginSuccessEvent is posted, and the delayed restart
                    // prompt follows.
                    SyncManager.getInstance().stopSyncing(true);
                    return false;
                }
                else if (origEmail == null || origEmail.length() == 0) {
                    // We were previously logged out, so we seed the Store
                    // with any "bundled" offers
                    StoreManager.getInstance().registerBundledProducts();
                }

                LoginManager.LoginSuccessEvent lsEvent = new LoginManager.LoginSuccessEvent();
                // Non-sticky and posted from the worker thread, so only subscribers registered
                // right now receive it.
                EventBus.getDefault().post(lsEvent);

                result = true;
            }
            else {
                if (args[0] == OTAccountAction.ACTION_CREATE_ACCOUNT) {
                    Log2.getInstance().printMessage("Account Create - Creation Failure" + MelvoVioAccountManager.getInstance().getStatusMessage());
                }
                // On failure the account manager's own status message is shown. For registration
                // it is also logged.
                setStatusText(MelvoVioAccountManager.getInstance().getStatusMessage());

                result = false;
            }

            SyncManager.getInstance().stopSyncing(true);

            return result;
        }

        @Override
        protected void onPostExecute(Boolean loginSuccess) {
            mLoginListener.hideActivityIndicator();

            // Activities that are fragment hosts pop their top fragment; only other activities get
            // successCallback. The sticky post lets subscribers that register later still receive
            // the success.
            if (loginSuccess) {
                if (mActivity instanceof OTFragmentBurgerMenu) {
                    ((OTFragmentBurgerMenu) mActivity).pop(null);
                } else if (mActivity instanceof OTFragmentPopup) {
                    ((OTFragmentPopup) mActivity).pop(null);
                } else {
                    mLoginListener.successCallback();
                }
                // Post a sticky event so any listeners can detect and handle
                LoginEventBus.getDefault().postSticky(new LoginSuccessEvent());
            } else {
                mLoginListener.failureCallback();
            }
        }
    }

    /**
     * Same cancel-and-replace rule as performActualLogin, for users who are not signed in yet.
     */
    public void performAnonymousToActualAccountLoginAction(
            OTAccountAction action,
            int subscribeNewsletter) {

        if (anonymousToActualAccountLoginTask != null) {
            // There is an existing instance of anonymous login.  Stop it so
            // we can start anew.
            anonymousToActualAccountLoginTask.cancel(true);
            anonymousToActualAccountLoginTask = null;
        }

        anonymousToActualAccountLoginTask =
                new AnonymousToActualAccountLoginTask(subscribeNewsletter);
        anonymousToActualAccountLoginTask.execute(action);
    }

    /**
     * Checks the sign-in status of the entered credentials and then creates, merges, shows a
     * message or logs in. The outcome reaches the listener only through the ActualLoginTask it
     * schedules.
     */
    class AnonymousToActualAccountLoginTask
            extends AsyncTask<OTAccountAction, Integer, Boolean>
    {

        private int subscribeNewsletter;

        public AnonymousToActualAccountLoginTask(int subscribeNewsletter) {
            this.subscribeNewsletter = subscribeNewsletter;
        }

        /**
         * Posts the start because this is called from doInBackground and AsyncTask must be started
         * on the UI thread. It reuses this task's subscribe value.
         */
        private void performActualLogin(final OTAccountAction _action) {
            mTaskHandler.post(new Runnable() {
                public void run() {
                    LoginManager.this.performActualLogin(_action, subscribeNewsletter);
                }
            });
        }

        private void setStatusText(final String message) {
            mTaskHandler.post(new Runnable() {
                public void run() {
                    mLoginListener.setStatusText(message);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mLoginListener.showActivityIndicator();
        }

        @Override
        protected Boolean doInBackground(OTAccountAction... args) {
            Thread.currentThread().getName();
            Thread.currentThread().setName(this.getClass().getName() + " id=" + Thread.currentThread().getId());

            OTAccountAction action = args[0];
            MelvoVioAccountManager accountManager = MelvoVioAccountManager.getInstance();
            OTString login = new OTString(LoginManager.this.mUsername);
            OTString password = new OTString(LoginManager.this.mPassword);
            // The branches below handle values 0 to 3. Any other value does nothing here beyond
            // hiding the indicator afterwards.
            IntState statusInt = MelvoVioAccountManager.getSignInStatus(login, password);

            // Value 1 proceeds only for a create request. It creates the account with the
            // newsletter choice and product abbreviations, then logs in when the returned flag is
            // true. A null FlaggedText counts as failure.
            if (statusInt.getValue() == 1) {
                // Create new account pressed
                if (action == OTAccountAction.ACTION_CREATE_ACCOUNT) {
                    // Attempt to create a new account with existing anon user
                    TaggedValues taggedValuesWithBibles =
                            new TaggedValues(subscribeNewsletter, getBibles());
                    MutableString outMsg = new MutableString();
                    FlaggedText accountAction = accountManager.createAccount(
                            login,
                            password,
                            taggedValuesWithBibles);

                    boolean bRet = false;
                    if (accountAction != null) {
                        bRet = accountAction.getFlag();
                    }
                    if (bRet) {
                        // Log in with the newly created account
                        performActualLogin(action);
                    }
                    else {
                        otLogger.Instance().LogDebug(outMsg.ToOTString());
                    }
                    setStatusText(outMsg.buffer.toString());
                }
                else {
                    setStatusText("Failed login");
                }
            }
            else if (statusInt.getValue() == 2) {
                // Value 2 merges the credentials regardless of the requested action, then logs in
                // when the flag is true.
                MutableString outMsg = new MutableString();
                FlaggedText accountAction = accountManager.mergeAccount(login, password);
                boolean bRet = false;
                if (accountAction != null) {
                    bRet = accountAction.getFlag();
                }
                if (bRet) {
                    // Log in with the merged account
                    performActualLogin(action);
                }
                else {
                    otLogger.Instance().LogDebug(outMsg.ToOTString());
                }
                setStatusText(outMsg.buffer.toString());
            }
            else if (statusInt.getValue() == 3) {
                // Value 3 only sets status text: "Account Exists" for a create request, "Failed
                // login" otherwise.
                if (action == OTAccountAction.ACTION_CREATE_ACCOUNT) {
                    setStatusText("Account Exists");
                }
                else {
                    setStatusText("Failed login");
                }
            }
            else if (statusInt.getValue() == 0) {
                // Value 0 goes straight to login without creating or merging.
                performActualLogin(action);
            }

            // Always false; onPostExecute only hides the indicator. The chained ActualLoginTask
            // shows it again and delivers success or failure.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean loginSuccess) {
            mLoginListener.hideActivityIndicator();
        }
    }


    /**
     * Entry i is the abbreviation for product i from FirstRunUtil, so two products give a
     * two-element array and an empty list gives a zero-length array.
     */
    public static TypedArray2<String> getBibles() {
        List<Long> pids = FirstRunUtil.Companion.getProducts();
        TypedArray2<String> bibleShorts = TypedArray2.newArray(String.class, pids.size());
        for (int i = 0; i < pids.size(); i++) {
            String abbr = FirstRunUtil.Companion.getBookAbbrFromProductId(pids.get(i));
            bibleShorts.setAt(i, abbr);
        }
        return bibleShorts;
    }

    /**
     * Create account task
     */
    class CreateAccountTask extends AsyncTask<OTAccountAction, Integer, Boolean> {

        /**
         * Set in doInBackground and read in onPostExecute. AsyncTask makes background writes
         * visible to onPostExecute.
         */
        private OTAccountAction action = null;
        private OTString username;
        private OTString password;
        private int subscribe;

        private CreateAccountTask(OTString username, OTString password, int subscribe) {
            this.username = username;
            this.password = password;
            this.subscribe = subscribe;
        }

        @Override
        protected Boolean doInBackground(OTAccountAction... args) {
            boolean result;
            Thread.currentThread().getName();
            Thread.currentThread().setName(this.getClass().getName() + " id=" + Thread.currentThread().getId());
            action = args[0];

            // The registration payload combines the newsletter choice with the current product
            // abbreviations.
            TaggedValues taggedValuesWithBibles = new TaggedValues(subscribe, getBibles());
            MutableString outMsg = new MutableString();
            FlaggedText accountAction = MelvoVioAccountManager.getInstance().createAccount(
                    username,
                    password,
                    taggedValuesWithBibles);

            // A null FlaggedText counts as failure.
            if (accountAction != null){
                result = accountAction.getFlag();
            }
            else {
                result = false;
            }

            setStatusText(outMsg.buffer.toString());

            // Logs a Flurry event. On failure the message text goes under the "errorMsg" key.
            if (result){
                FlurryDelegate.Companion.logEvent("Account Create - Creation Success");
            }
            else {
                String errMsg = outMsg.buffer.toString();
                Map<String,String> params = new HashMap<String,String>();
                params.put("errorMsg",errMsg);
                FlurryDelegate.Companion.logEvent("Account Create - Creation Failure", params);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the UI thread, so it can start the login directly. It passes the action from
            // execute (ACTION_LOGIN from executeWebPageEvent) and the same subscribe value. This
            // task has no onPreExecute, so the indicator appears only once login starts.
            if (success){
                performActualLogin(action, subscribe);
            }
        }

        private void setStatusText(final String message) {
            mTaskHandler.post(new Runnable() {
                public void run() {
                    mLoginListener.setStatusText(message);
                }
            });
        }

    }

    /**
     * Merge Account task
     */
    class MergeAccountTask extends AsyncTask<OTAccountAction, Integer, Boolean> {

        private OTAccountAction action = null;
        private OTString username;
        private OTString password;
        private int subscribe;

        private MergeAccountTask(OTString username, OTString password, int subscribe) {
            this.username = username;
            this.password = password;
            this.subscribe = subscribe;
        }

        @Override
        protected Boolean doInBackground(OTAccountAction... args) {
            boolean result;
            Thread.currentThread().getName();
            Thread.currentThread().setName(this.getClass().getName() + " id=" + Thread.currentThread().getId());
            action = args[0];

            MutableString outMsg = new MutableString();
            FlaggedText accountAction = MelvoVioAccountManager.getInstance().mergeAccount(
                    username,
                    password);

            if (accountAction != null){
                result = accountAction.getFlag();
            }
            else {
                result = false;
            }

            setStatusText(outMsg.buffer.toString());
            return result;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // On success it chains into a plain login with the captured action and subscribe
            // value.
            if (success){
                performActualLogin(action, subscribe);
            }
        }

        private void setStatusText(final String message) {
            mTaskHandler.post(new Runnable() {
                public void run() {
                    mLoginListener.setStatusText(message);
                }
            });
        }

    }

    /**
     * Returns with the TextView unchanged when no account options exist. A null label is shown as
     * empty text.
     */
    public static void linkPrivacyPolicy(TextView tv){
        Context context = tv.getContext();
        Newsletter n = ConsentSettings.getInstance().getAccountOptions();
        if (n == null){
            return;
        }
        String label = n.getLabel();
        if (label == null){
            label = "";
        }

        String privacyPolicy = context.getString(R.string.privacy_policy);
        // Case-insensitive search. With label "Read our Privacy Policy" and string "Privacy
        // Policy", priv is 9 and privSpanEnd is 23.
        int priv = label.toLowerCase().indexOf(privacyPolicy.toLowerCase());
        int privSpanEnd = priv + privacyPolicy.length();
        if (priv < 0 || privSpanEnd < 0){
            // With no match the label is set as plain text and no movement method is installed.
            tv.setText(label);
        }
        else {
            SpannableString ss = SpannableString.valueOf(label);
            PrivacySpan ps = new PrivacySpan(context);
            ss.setSpan(ps, priv, privSpanEnd, 0);
            tv.setText(ss);
            // LinkMovementMethod is needed so the clickable span receives taps.
            tv.setMovementMethod(new LinkMovementMethod());
        }
    }
}
