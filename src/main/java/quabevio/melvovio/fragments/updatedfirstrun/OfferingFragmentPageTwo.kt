package quabevio.melvovio.fragments.updatedfirstrun

import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableString
import android.text.method.PasswordTransformationMethod
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment

import quabevio.melvovio.R
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.subscriptions.AfterFirstRunFragmentProvider
import quabevio.melvovio.fragments.subscriptions.SubscriptionLearnMoreCardFragmentA
import quabevio.melvovio.fragments.subscriptions.SubscriptionLearnMoreFragmentA
import quabevio.melvovio.fragments.updatedfirstrun.events.FinishFirstRun
import quabevio.melvovio.fragments.updatedfirstrun.events.FirstRunEventBus
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.subscriptions.SubscriptionMarketingToggle
import quabevio.melvovio.util.LoginManager
import quabevio.melvovio.util.NoTransformation
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed

import core.otFoundation.application.otTelemetry

import java.lang.ref.WeakReference
import java.util.regex.Pattern

const val MAX_DIAGONAL_FOR_LANDSCAPE_LAYOUT = 8

@Suppress("DEPRECATION")
class OfferingFragmentPageTwo : Fragment(), LoginManager.LoginListener {

    private val mLoginManager: LoginManager = LoginManager(this, activity, null, null)
    private var mRoot: ViewGroup? = null
    private lateinit var mUsernameView: EditText
    private lateinit var mPasswordView: EditText
    private lateinit var mProgress: View
    private lateinit var mSwitch: SwitchCompat
    private lateinit var mSubscriptionLabel: TextView

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root must be a ViewGroup; onViewCreated casts it again when storing it.
        return inflater.inflate(R.layout.fragment_offerings_page_two, container, false) as ViewGroup
    }

    override
    fun onViewCreated(root: View, savedInstanceState: Bundle?) {

        // Everything below, including the super call and all listener wiring, runs only while the
        // fragment is attached to an activity.
        activity?.apply {
            val config = resources.configuration
            // account for tablet layouts
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && UIUtils.getDiagInInches() < MAX_DIAGONAL_FOR_LANDSCAPE_LAYOUT) {
                requireView().findViewById<View>(R.id.portrait_header).visibility = View.GONE
            } else {
                requireView().findViewById<View>(R.id.landscape_header).visibility = View.GONE
            }

            super.onViewCreated(root, savedInstanceState)
            with(root) {
                mRoot = this as ViewGroup

                val back = findViewById<ImageView>(R.id.back)
                mUsernameView = findViewById(R.id.username_edittext)
                mPasswordView = findViewById(R.id.password_edittext)
                val showPassword = findViewById<CheckBox>(R.id.show_password)
                val logIn = findViewById<TextView>(R.id.log_in)

                mSwitch = findViewById(R.id.subscribe_switch)
                mSubscriptionLabel = findViewById(R.id.subscribe_text)
                val subscribeMessage = findViewById<TextView>(R.id.subscribe_message)

                val dont = findViewById<TextView>(R.id.dont)
                val createAccount = findViewById<TextView>(R.id.create_account)
                mProgress = findViewById(niv.quabevio.melvovio.R.id.progress)

                underline(logIn)
                underline(dont)
                updateSwitchData()

                LoginManager.linkPrivacyPolicy(subscribeMessage)

                back.setOnClickListener {
                    onBackPressedDispatcher.onBackPressed()
                }

                dont.setOnClickListener(object : View.OnClickListener {
                    override
                    fun onClick(v: View) {
                        // Do this once
                        dont.setOnClickListener { }
                        dontClicked()
                    }
                })

                createAccount.setOnClickListener {
                    createAccountClicked()
                }

                logIn.setOnClickListener {
                    loginClicked()
                }

                showPassword.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override
                    fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

                        if (isChecked) {
                            mPasswordView.transformationMethod = NoTransformation()
                        } else {
                            mPasswordView.transformationMethod = PasswordTransformationMethod()
                        }
                    }
                })

            }
        }
    }

    private fun underline(textView: TextView) {
        val string: SpannableString = SpannableString(textView.text)
        // The span covers the whole current text, so it must be applied after the text is set.
        string.setSpan(UnderlineSpan(),0,string.length,0)
        textView.text = string
    }

    private fun dontClicked() {
        otTelemetry.Instance().SetFirstRunAction(1)
        FlurryDelegate.logEvent("First Run - Skip on Create Account Screen")

        val ctx = context
        if (ctx == null) {
            endFirstRun()
            return
        }

        // Each missing piece (context, provider, widget permission, fragment name, flavor) falls
        // back to ending the first run, so this path always finishes or navigates.
        val provider: AfterFirstRunFragmentProvider? = SubscriptionMarketingFeed.firstRunProvider
        if (provider == null) {
            endFirstRun()
            return
        }

        if (!provider.shouldShowWidget(ctx)) {
            endFirstRun()
            return
        }

        val destination = provider.getFragmentName()
        if (destination == null) {
            endFirstRun()
            return
        }

        val flavor: FeedFlavor? = provider.flavor
        if (flavor == null) {
            endFirstRun()
            return
        }

        if (SubscriptionMarketingToggle.isActive()) {
            // The provider's fragment name is used as a regex against the class name, so it may be
            // a pattern. Tablets continue only for the card variant, phones only for the
            // full-screen variant; anything else ends the first run.
            if ((UIUtils.isTablet() && SubscriptionLearnMoreCardFragmentA::class.java.name.matches(Regex(destination)))
                    || (UIUtils.isTablet().not() && SubscriptionLearnMoreFragmentA::class.java.name.matches(Regex(destination)))
                    ) {
            } else {
                endFirstRun()
                return
            }

            val bundle = Bundle().apply {
                putString("KEY_FLAVOR", flavor.jsonKey)
            }

            // lets see if it can be created
            val controller: NavController = NavHostFragment.findNavController(this)
            val graph: NavGraph = controller.graph
            // Navigation needs both the destination in the current graph and Play Billing; if
            // either is missing, the first run ends instead.
            val dest: NavDestination? = graph.findNode(R.id.learn_more_subs_dest_a)
            val useable: Boolean = GooglePlayBillingManager.isGooglePlayBillingAvailable

            val shouldNavigate = (dest != null && useable)

            if (shouldNavigate) {
                controller.navigate(R.id.account_to_learn_more, bundle)
            } else
                endFirstRun()
        } else {
            endFirstRun()
        }
    }

    private fun loginClicked() {
        // go to login
        val bundle: Bundle = Bundle().apply {
            // The login screen opened from here is told not to offer account creation.
            putBoolean("allow-create-account", false)
        }
        NavHostFragment.findNavController(this).navigate(R.id.account_info_to_login, bundle)
    }

    private fun createAccountClicked() {
        val username = mUsernameView.text.toString()
        val password = mPasswordView.text.toString()
        // Blank fields or a non-matching address show a toast and send no request.
        val valid = username.isNotBlank() && password.isNotBlank() && validEmail(username)

        if (valid) {
            FlurryDelegate.logEvent("Account Create - Account Creation Requested")
        } else {
            Toast.makeText(context, R.string.first_run_invalid_user_password, Toast.LENGTH_LONG).show()
            return
        }

        mLoginManager.setUsername(username)
        mLoginManager.setPassword(password)
        // The newsletter choice comes from the switch state at the moment of the tap.
        mLoginManager.initiateAccountAction(LoginManager.OTAccountAction.ACTION_CREATE_ACCOUNT, LoginManager.newsletterChoice(mSwitch))
    }
    private fun endFirstRun() {
        FirstRunEventBus.getDefault().post(FinishFirstRun(this.javaClass.simpleName))
    }

    private fun updateSwitchData() {
        // With no newsletter data, the switch and label keep their layout defaults. The switch
        // takes the default checked state even when it is hidden.
        TrustRegionHolder.getTrustRegion().accountOptions?.let { data ->
            val visibility = if (data.isExplicit) View.VISIBLE else View.GONE
            mSwitch.visibility = visibility
            mSwitch.isChecked = data.isDefault
            mSubscriptionLabel.visibility = visibility
            mSubscriptionLabel.text = data.legal
        }
    }

    private fun validEmail(email: String): Boolean {
        val pattern = "^[a-zA-Z0-9_+&*-]+(?:\\." +
                "[a-zA-Z0-9_+&*-]+)*@" +
                "(?:[a-zA-Z0-9-]+\\.)+[a-z" +
                "A-Z]{2,7}\$"

        return Pattern.compile(pattern).matcher(email).matches()
    }

    override
    fun showActivityIndicator() {
        // Hiding the keyboard is posted 100 ms later on the username view rather than done
        // immediately; the progress view shows at once.
        mUsernameView.postDelayed(object : Runnable {
            override fun run() {
                UIUtils.hideSoftKeyboard(mUsernameView)
            }
        }, 100L)
        mProgress.visibility = View.VISIBLE
    }

    override
    fun promptToRestart() {
        // no op here
    }

    override
    fun hideActivityIndicator() {
        mProgress.visibility = View.GONE
    }

    override
    fun setStatusText(statusText: String?) {
        // After detach there is no context, so the message is dropped.
        val ctx = context ?: return
        Toast.makeText(ctx, statusText, Toast.LENGTH_LONG).show()
    }

    override
    fun successCallback() {
        FlurryDelegate.logEvent("Account View - Login Success")
        // Finishing is posted before telemetry and the feed request, so those still run after the
        // first run is told to end.
        FirstRunEventBus.getDefault().post(FinishFirstRun(this.javaClass.simpleName))

        otTelemetry.Instance().SetFirstRunAction(1)

        SubscriptionMarketingFeed.requestFeed()
    }

    override
    fun failureCallback() {
        val ctx = context ?: return
        Toast.makeText(ctx, R.string.unknown_error, Toast.LENGTH_LONG).show()
    }

    companion object {
        /**
         * Held weakly so this static field does not keep the activity alive after it is destroyed.
         */
        private var activity: WeakReference<FirstRunActivity>? = null

        fun newInstance(act: FirstRunActivity, bundle: Bundle): OfferingFragmentPageTwo {
            // Each call replaces the stored activity, so only the most recent one is kept.
            activity = WeakReference<FirstRunActivity>(act)

            val fragment = OfferingFragmentPageTwo()
            fragment.arguments = bundle

            return fragment
        }
    }
}
