/*
 * Shows a combined sign-in and account-creation form that switches between a login mode and a
 * create mode, tracked by the mCreateAccount flag. Fragment arguments pick the starting mode and
 * whether creation is offered at all, and onCreateView wires every view. A button click copies the
 * typed email and password into a LoginManager and starts a login or create action. LoginManager
 * reports back through the LoginListener overrides, which show banners, toggle the progress view
 * and, on success, post a first-run finish event. A forgot-password link validates the email, asks
 * for confirmation in a dialog and runs a PasswordResetTask whose result appears as a toast.
 */
package quabevio.melvovio.fragments

import android.app.AlertDialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.updatedfirstrun.events.FinishFirstRun
import quabevio.melvovio.fragments.updatedfirstrun.events.FirstRunEventBus
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.util.LoginManager
import quabevio.melvovio.util.NoTransformation
import quabevio.melvovio.util.PasswordResetTask
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed

import core.otFoundation.settings.MelvoVioAccountManager

import de.keyboardsurfer.android.widget.crouton.Crouton
import de.keyboardsurfer.android.widget.crouton.Style

import unnamed.ConsentSettings
import unnamed.OTString
import quabevio.melvovio.util.EmailValidator

/**
 * Acts as its own LoginManager.LoginListener, so the manager created in onCreateView calls back
 * into the status, progress and success overrides below.
 */
class LoginFragment : Fragment(), LoginManager.LoginListener {

    /**
     * Original text colors of the confirmation field, captured before the watchers can turn it
     * red, so textChanged can restore them once both passwords match.
     */
    private var editColor: ColorStateList? = null
    /**
     * True while the create form is shown. It is set from the arguments, by the new-user button
     * and by cancel, and read by updateSwitchData and the first-layout listener.
     */
    private var mCreateAccount = false
    lateinit var mResetProgress: View
    lateinit var mEmailAddressEditText: AutoCompleteTextView
    lateinit var mNewUserButton: Button
    private lateinit var mNewUserButtonLinearlayout: View
    private lateinit var mLoginButton: Button
    private lateinit var mRoot: ViewGroup
    private var mListener: Listener? = null
    /**
     * Holds the last values copied from the fields; populate seeds both from the stored account.
     */
    private var mUsername: String? = null
    private lateinit var mPasswordEditText: EditText
    private lateinit var mPasswordConfirmationEditText: EditText
    private var mPassword: String? = null
    private lateinit var mCancelButton: Button
    private lateinit var mCreateButton: Button
    private lateinit var mLoginButtonLinearlayout: View
    private var mLoginManager: LoginManager? = null
    private lateinit var mSwitch: SwitchCompat
    private lateinit var mLegal: TextView
    private lateinit var mSubscriptionLabel: TextView
    private lateinit var mShowPassword: CheckBox
    private lateinit var mBack: View
    private var mSuccessCallback: SuccessCallback? = null
    /**
     * Shows the notification frame on creation, and on success also triggers purchase
     * verification.
     */
    private var mShowLoginInfo = false
    private var mLoginInfoText: String? = null
    private lateinit var mLoginNotificationText: BaseTextView
    private lateinit var mFrameLayoutLoginNotification: FrameLayout
    /**
     * Defaults to true; when false, the new-user button stays hidden and the create form is never
     * opened automatically.
     */
    private var mAllowCreateAccount = true

    fun setSuccessCallback(callback: SuccessCallback) {
        mSuccessCallback = callback
    }

    private lateinit var mProgress: View
    private lateinit var mForgotPassword: TextView
    /**
     * Kept in a field so that starting a new reset can cancel the one still running.
     */
    var mResetTask: PasswordResetTask? = null

    fun setListener(listener: Listener) {
        mListener = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Missing keys fall back to false, or to true for allow-create-account and null for the
        // info text.
        if (arguments != null) {
            mCreateAccount = requireArguments().getBoolean("create-account")
            mAllowCreateAccount = requireArguments().getBoolean("allow-create-account", true)
            mShowLoginInfo = requireArguments().getBoolean("show_login_info", false)
            mLoginInfoText = requireArguments().getString("login_info_text", null)
        }

        // Passes this fragment as the listener, so every result callback below comes from this
        // manager.
        mLoginManager = LoginManager(this, activity, null, null)
        retainInstance = true

        mRoot = inflater.inflate(R.layout.fragment_login, container, false) as ViewGroup

        mLegal = mRoot.findViewById(R.id.newsletter_legal)
        mSubscriptionLabel = mRoot.findViewById(R.id.subscription_label)

        mProgress = UIUtils.findView(mRoot, niv.quabevio.melvovio.R.id.progress)
        mSwitch = mRoot.findViewById(R.id.subscription_switch)
        mEmailAddressEditText = UIUtils.findView(mRoot, R.id.username_edittext)
        mBack = mRoot.findViewById(R.id.back)
        mShowPassword = mRoot.findViewById(R.id.show_password)
        mForgotPassword = mRoot.findViewById(R.id.forgot_password)
        mResetProgress = mRoot.findViewById(R.id.progress_reset_password)
        mFrameLayoutLoginNotification = mRoot.findViewById(R.id.frame_notification)
        mLoginNotificationText = mRoot.findViewById(R.id.logininfotext)
        if (mShowLoginInfo) {
            mFrameLayoutLoginNotification.visibility = View.VISIBLE
            if (mLoginInfoText != null) {
                mLoginNotificationText.text = mLoginInfoText
            }
        }
        mBack.setOnClickListener {
            if (mListener != null) {
                mListener!!.onBackPressed()
            } else if (activity != null) {
                activity!!.onBackPressed()
            }
        }

        // Open the create-account form automatically when requested
        mRoot.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            // Runs once, after the first layout, and then unregisters itself. Deferring the click
            // means its visibility changes land after the default hiding done at the end of
            // onCreateView.
            override fun onGlobalLayout() {
                if (mCreateAccount && mAllowCreateAccount)
                    mNewUserButton.performClick()
                else if (!mAllowCreateAccount) {
                    mNewUserButton.visibility = View.GONE
                }
                mRoot.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // If there is no activity, tv.data stays 0, which as a color is fully transparent.
        val tv = TypedValue()
        activity?.theme?.resolveAttribute(R.attr.otSecondaryBackground, tv, true)
        mRoot.setBackgroundColor(tv.data)

        mPasswordEditText = UIUtils.findView(mRoot, R.id.password_edittext)

        mPasswordEditText.addTextChangedListener(PasswordWatcher())

        // Action IDs 5 and 6 are the platform's IME_ACTION_NEXT and IME_ACTION_DONE. The create
        // and cancel handlers set the password field's imeOptions to these, so Next jumps to the
        // confirmation field and Done submits a login. Returning false keeps the default editor
        // handling.
        mPasswordEditText.setOnEditorActionListener { textView, actionID, event ->
            if (actionID == 5) {
                mPasswordEditText.clearFocus()
                mPasswordConfirmationEditText.requestFocus()
            } else if (actionID == 6) {
                mLoginButton.callOnClick()
            }
            false
        }

        mPasswordConfirmationEditText =
            UIUtils.findView(mRoot, R.id.confirmpassword_edittext)

        mPasswordConfirmationEditText.addTextChangedListener(PasswordConfirmWatcher())

        // Any editor action in the confirmation field submits account creation.
        mPasswordConfirmationEditText.setOnEditorActionListener { textView, actionID, event ->
                mCreateButton.callOnClick()
                false
        }

        editColor = mPasswordConfirmationEditText.textColors

        mNewUserButtonLinearlayout = UIUtils.findView(mRoot, R.id.newuser_button_linearlayout)
        mLoginButtonLinearlayout = UIUtils.findView(mRoot, R.id.login_button_linearlayout)

        mLoginButton = UIUtils.findView(mRoot, R.id.longin_button)
        mLoginButton.setOnClickListener(
            object : View.OnClickListener {

                override fun onClick(v: View?) {
                    FlurryDelegate.logEvent("Account View - Login to Account Requested")
                    // Values are read at click time, and the newsletter choice comes from the
                    // switch even in login mode, where updateSwitchData keeps it hidden.
                    mUsername = mEmailAddressEditText.text.toString()
                    mPassword = mPasswordEditText.text.toString()
                    mLoginManager?.setUsername(mUsername)
                    mLoginManager?.setPassword(mPassword)
                    mLoginManager?.initiateAccountAction(
                        LoginManager.OTAccountAction.ACTION_LOGIN,
                        LoginManager.newsletterChoice(mSwitch)
                    )
                }
            }
        )

        mNewUserButton = UIUtils.findView(mRoot, R.id.newuser_button)
        // Enters create mode. Both password fields are cleared, so a password prefilled by
        // populate is not reused, and emptying the field makes PasswordWatcher show the
        // show-password checkbox again.
        mNewUserButton.setOnClickListener {
            mCreateAccount = true
            mPasswordConfirmationEditText.visibility = View.VISIBLE
            mNewUserButtonLinearlayout.visibility = View.VISIBLE
            mLoginButtonLinearlayout.visibility = View.GONE
            mPasswordEditText.imeOptions = 5
            mPasswordEditText.clearFocus()
            mPasswordEditText.setText("")
            mPasswordConfirmationEditText.setText("")
            mLegal.visibility = View.VISIBLE
            updateSwitchData()
        }

        mNewUserButtonLinearlayout = UIUtils.findView(mRoot, R.id.newuser_button_linearlayout)
        mCancelButton = mRoot.findViewById(niv.quabevio.melvovio.R.id.cancel_button)
        // Returns to login mode; unlike the new-user handler, it leaves the typed password in
        // place.
        mCancelButton.setOnClickListener {
            mCreateAccount = false
            mLoginButtonLinearlayout.visibility = View.VISIBLE
            mPasswordConfirmationEditText.visibility = View.GONE
            mNewUserButtonLinearlayout.visibility = View.GONE
            mPasswordEditText.imeOptions = 6
            mPasswordEditText.clearFocus()
            mLegal.visibility = View.GONE
            updateSwitchData()
        }

        mCreateButton = UIUtils.findView(mRoot, R.id.create_button)
        mCreateButton.setOnClickListener(
            object : View.OnClickListener {
                // An empty password is rejected before the comparison, even when the confirmation
                // is also empty. For example, "abc" against "abd" shows password_mismatch_error,
                // and "" shows account_create_error.
                override fun onClick(v: View?) {
                    mUsername = mEmailAddressEditText.text.toString()
                    mPassword = mPasswordEditText.text.toString()
                    val passwordConfirmation = mPasswordConfirmationEditText.text.toString()
                    if (mPassword!!.length == 0) {
                        setStatus(R.string.account_create_error, true)
                        return
                    }
                    if (mPassword!!.contentEquals(passwordConfirmation)) {
                        FlurryDelegate.logEvent("Account Create - Account Creation Requested")
                        mLoginManager?.setUsername(mUsername)
                        mLoginManager?.setPassword(mPassword)
                        mLoginManager?.initiateAccountAction(
                            LoginManager.OTAccountAction.ACTION_CREATE_ACCOUNT,
                            LoginManager.newsletterChoice(mSwitch)
                        )
                    } else {
                        setStatus(R.string.password_mismatch_error, true)
                    }
                }
            })
        // Starting state is login mode; the first-layout listener may switch to create mode
        // afterwards.
        mPasswordConfirmationEditText.visibility = View.GONE
        mNewUserButtonLinearlayout.visibility = View.GONE
        populate()
        updateSwitchData()
        LoginManager.linkPrivacyPolicy(mLegal)
        mLegal.visibility = View.GONE
        // The new-user button stays hidden until ConsentSettings has loaded. The result may arrive
        // off the main thread, so the visibility change is posted with runOnUiThread, and it is
        // skipped if the fragment no longer has an activity.
        mNewUserButton.visibility = View.GONE
        ConsentSettings.loadConfig { success ->
            val activity = activity
            activity?.runOnUiThread {
                if (ConsentSettings.isLoaded() && mAllowCreateAccount)
                    mNewUserButton.visibility = View.VISIBLE
            }
        }
        // Giving the root a click listener makes it clickable, so taps on the empty background are
        // consumed here and do not reach views behind the fragment.
        mRoot.setOnClickListener { }

        // Toggles plain and masked display on both password fields together.
        mShowPassword.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                mPasswordEditText.transformationMethod = NoTransformation()
                mPasswordConfirmationEditText.transformationMethod =
                    NoTransformation()
            } else {
                mPasswordEditText.transformationMethod = PasswordTransformationMethod()
                mPasswordConfirmationEditText.transformationMethod =
                    PasswordTransformationMethod()
            }
        }
        // Picks the sent message or the invalid-address message, formats it with the email, and
        // hides the reset spinner before showing a long toast.
        val callback = object : PasswordResetTask.PasswordResetListener {
            override fun onEmailResult(email: String?, success: Boolean) {
                val resStr = if (success) R.string.account_email_reset_pass_sent
                else R.string.account_invalid_email_address_01
                val msg = OTString.formatted(getString(resStr), email)
                mResetProgress.visibility = View.GONE
                Toast.makeText(activity, msg.toString2(), Toast.LENGTH_LONG).show()
            }
        }

        mForgotPassword.paintFlags = mForgotPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        mForgotPassword.setOnClickListener {
            // The email is validated before the dialog opens, so the dialog text and its confirm
            // action both depend on the result: a reset request, or a jump back to the email field
            // with the keyboard open.
            val validator = EmailValidator()
            val email = mEmailAddressEditText.text.toString()
            val valid = validator.validate(email)
            val resStr =
                if (valid) R.string.account_email_password_reset
                else R.string.account_valid_email_addy_reqd
            UIUtils.showConfirmDialog(
                activity, getString(resStr)
            ) { di, i ->
                if (valid) {
                    mResetProgress.visibility = View.VISIBLE
                    // Cancelling with interruption first means a second request replaces any
                    // earlier one still in flight.
                    mResetTask?.cancel(true)
                    mResetTask = PasswordResetTask(callback)
                    mResetTask?.execute(email)
                } else {
                    mEmailAddressEditText.requestFocus()
                    UIUtils.showSoftKeyboard(mEmailAddressEditText)
                }
            }
        }
        FlurryDelegate.logEvent("Account View - View Loaded")
        return mRoot
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard when the fragment pauses.
        UIUtils.hideSoftKeyboard(mPasswordEditText)
    }

    /**
     * Fills both fields from the stored account, using empty strings when nothing is stored. When
     * a password was filled in, the show-password checkbox is hidden; PasswordWatcher shows it
     * again once the field is emptied.
     */
    private fun populate() {
        val acctMgr = MelvoVioAccountManager.getInstance()
        val username = acctMgr.email?.toString2() ?: ""
        val password = acctMgr.password?.toString2() ?: ""
        mUsername = username
        mPassword = password
        mEmailAddressEditText.setText(mUsername)
        mPasswordEditText.setText(mPassword)
        if (mPassword?.isNotEmpty() == true) {
            mShowPassword.visibility = View.GONE
        }
    }

    /**
     * The switch and its label are visible only when the region's options are explicit and create
     * mode is active. The checked state is reset to isDefault on every call, so switching modes
     * discards the user's earlier toggle. With no account options, nothing changes.
     */
    private fun updateSwitchData() {
        val newsletter = TrustRegionHolder.getTrustRegion().accountOptions
        if (newsletter != null) {
            val visible =
                if (newsletter.isExplicit() && mCreateAccount) View.VISIBLE else View.GONE
            mSwitch.visibility = visible
            mSwitch.isChecked = newsletter.isDefault
            mSubscriptionLabel.visibility = visible
            mSubscriptionLabel.text = newsletter.legal
        }
    }


    /**
     * Error messages use the alert style and all others the info style.
     */
    private fun setStatus(resourceID: Int, error: Boolean) {
        Crouton.makeText(
            activity, getString(resourceID),
            if (error) Style.ALERT else Style.INFO
        ).show()
    }

    override fun unregisterForContextMenu(view: View) {
        super.unregisterForContextMenu(view)
    }

    /**
     * Clears any queued banners so only the newest status shows; failures are logged to
     * Crashlytics instead of being thrown.
     */
    override fun setStatusText(status: String) {
        try {
            Crouton.cancelAllCroutons()
            Crouton.makeText(activity, status, Style.INFO).show()
        } catch (t: Throwable) {
            CrashlyticsDelegate.logException(t)
        }
    }

    /**
     * The keyboard is hidden after a short delay, while the spinner appears at once.
     */
    override fun showActivityIndicator() {
        hideSoftKeyBoard(mProgress)
        mProgress.visibility = View.VISIBLE
    }

    override fun hideActivityIndicator() {
        mProgress.visibility = View.GONE
    }

    /**
     * Posts the hide 100 ms later on the view's handler instead of running it immediately.
     */
    private fun hideSoftKeyBoard(view: View) {
        view.postDelayed(object : Runnable {
            override fun run() {
                UIUtils.hideSoftKeyboard(view)
            }
        }, 100)
    }

    override fun failureCallback() {

    }

    /**
     * On success, logs the event, posts FinishFirstRun tagged with this class's simple name,
     * requests the marketing feed and notifies the success callback. Purchases are verified only
     * when the login info banner was requested.
     */
    override fun successCallback() {
        FlurryDelegate.logEvent("Account View - Login Success")
        val event = FinishFirstRun(javaClass.simpleName)
        FirstRunEventBus.getDefault().post(event)
        SubscriptionMarketingFeed.requestFeed()
        mSuccessCallback?.onLoginSuccess()

        if (mShowLoginInfo) {
            GooglePlayBillingManager.verifyPurchases()
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; its only button reports
     * onSuccess(true) to the listener.
     */
    override fun promptToRestart() {
        val builder = AlertDialog.Builder(activity)
        builder
            .setMessage(getString(R.string.account_change_restart))
            .setCancelable(false)
            .setPositiveButton("Close") { di, i ->
                mListener?.onSuccess(true)

            }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Only colors the confirmation field while it is visible. For example, password "abc" with
     * confirmation "ab" turns it red, and typing the final "c" restores the colors saved in
     * editColor.
     */
    private fun textChanged() {
        val password = mPasswordEditText.text.toString()
        val confirmation = mPasswordConfirmationEditText.text.toString()
        if (mPasswordConfirmationEditText.visibility == View.VISIBLE) {
            if (confirmation.contentEquals(password))
                mPasswordConfirmationEditText.setTextColor(editColor)
            else
                mPasswordConfirmationEditText.setTextColor(Color.RED)
        }
    }

    interface Listener {
        fun onSuccess(reInitAnnotations: Boolean)
        fun onCancel()
        fun onBackPressed()
    }


    interface SuccessCallback {
        fun onLoginSuccess()
    }

    /**
     * Watches the main password field: each edit re-runs the match check, and an empty field shows
     * the show-password checkbox again.
     */
    inner class PasswordWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s?.length == 0) {
                mShowPassword.visibility = View.VISIBLE
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            textChanged()
        }

    }

    /**
     * Watches the confirmation field so the match coloring updates as the user types there.
     */
    inner class PasswordConfirmWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            textChanged()
        }
    }

    companion object {
        /**
         * Arguments set here are read in onCreateView under the keys create-account,
         * allow-create-account, show_login_info and login_info_text.
         */
        fun newInstance(args: Bundle): LoginFragment {
            val fragment = LoginFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
