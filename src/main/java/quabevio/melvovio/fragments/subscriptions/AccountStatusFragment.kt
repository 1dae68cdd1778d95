/*
 * Shows the signed-in account's email above a child fragment chosen by class name from the
 * arguments, with a toolbar whose right-hand message signs out. Listeners for account changes and
 * the marketing feed are registered in onCreate and removed in onDestroy, so the email label
 * follows logins for the fragment's whole life. onCreateView wraps the inflated layout, and
 * onViewCreated fills the label, adds the child once and builds the toolbar. Back and sign-out
 * both pop this fragment from its container, and sign-out then launches the login container in an
 * activity.
 */
package quabevio.melvovio.fragments.subscriptions

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.LoginOTContainerFragment
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.fragments.subscriptions.info.SubscriptionInfoFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.subscriptions.FeedFlavors
import quabevio.melvovio.util.subscriptions.IFeedCallback
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed
import quabevio.melvovio.views.util.otFragmentViewWrapper

import core.otFoundation.settings.MelvoVioAccountManager

import unnamed.LoginListener

/**
 * A fragment for showing a user their account's
 * subscription information and linking them to launch
 * an activity to sign out.
 */
class AccountStatusFragment : OTFragment(), IFeedCallback, LoginListener {

    private lateinit var mInnerContainer: View
    /**
     * Filled when the view is created and again on every login change.
     */
    private lateinit var mUsernameView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MelvoVioAccountManager.getInstance().addListener(this)
        SubscriptionMarketingFeed.registerListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The returned wrapper, not this layout, becomes the fragment's view; lookups in
        // onViewCreated still reach the layout's children through it.
        mRootView = inflater.inflate(R.layout.fragment_account_status, container, false)
        wrapper = otFragmentViewWrapper(activity, this)
        wrapper.addView(mRootView)
        return wrapper
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mInnerContainer = view.findViewById(R.id.inner_container)
        mUsernameView = view.findViewById(R.id.username)
        // Shows the current email now; MelvoVioLoginHasChanged keeps it current afterwards.
        mUsernameView.text = MelvoVioAccountManager.getInstance().email
        addSubscriptionFragment()
        setupToolbar()

        view.setOnClickListener {
            //prevent view clicks from propagating to host
        }
    }

    override fun onDestroy() {
        MelvoVioAccountManager.getInstance().removeListener(this)
        SubscriptionMarketingFeed.unregisterListener(this)
        super.onDestroy()
    }

    override fun getOverrideToolBar(): RelativeLayout? =
        null

    override fun onFinished(feed: SubscriptionMarketingFeed?) {

    }

    private fun addSubscriptionFragment() {
        // A child already in the container, for example after the view is recreated, is kept
        // rather than added a second time.
        if (childFragmentManager.findFragmentById(R.id.fragment_container) != null) return
        // Bundle.getString returns the default when the key is absent, and the elvis covers a
        // fragment with no arguments at all.
        val fragmentName = arguments?.getString(CHILD_FRAGMENT_NAME, SubscriptionInfoFragment::class.java.name)
                ?: SubscriptionInfoFragment::class.java.name
        val feedName = arguments?.getString("KEY_FLAVOR", "none")
                ?: "none"
        val flavor = FeedFlavors.get(feedName)
        //since the arguments passed in must be a String, we need to instantiate
        //the object here first.
        try {
            val clazz = Class.forName(fragmentName)
            val instanceOfFrag = clazz.newInstance()
            // Only the two known fragment types are added; any other class, whether a Fragment or
            // not, leaves the container empty.
            if (instanceOfFrag is Fragment) {
                if (instanceOfFrag is AccountSubscriptionMarketingFragmentA) {
                    instanceOfFrag.flavor = flavor
                    // commitAllowingStateLoss lets the add run even after the host has saved its
                    // state, where a plain commit would throw.
                    childFragmentManager.beginTransaction().add(R.id.fragment_container, instanceOfFrag).commitAllowingStateLoss()
                } else if (instanceOfFrag is SubscriptionInfoFragment) {
                    childFragmentManager.beginTransaction().add(R.id.fragment_container, instanceOfFrag).commitAllowingStateLoss()
                }
            }
        } catch (ex: ClassNotFoundException) {
            // Only a missing class is handled here: it is logged to Crashlytics and the container
            // stays empty.
            CrashlyticsDelegate.log("Couldn't find class for name: $fragmentName")
            CrashlyticsDelegate.logException(ex)
            ex.printStackTrace()
        }
    }

    override fun reset() {

    }

    override fun onBackPressed() {
        container.pop(this)
    }

    private fun setupToolbar() {
        val inflater = LayoutInflater.from(context)
        // A toolbar layout id already set on the fragment is kept; zero means none is set, so the
        // right-message toolbar is used.
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_right_message
        mToolbarView = inflater.inflate(mToolbarID, null)
        val backButton = mToolbarView!!.findViewById<View>(R.id.back)
        val title = mToolbarView!!.findViewById<BaseTextView>(R.id.note_title)
        val rightTitle = mToolbarView!!.findViewById<TextView>(R.id.right_message)
        backButton.setOnClickListener { onBackPressed() }
        title.text = getString(R.string.setting_olive_tree_account)
        // Inside an activity, the title gets a 16sp size and the regular SourceSansPro face.
        if (inActivity()) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            title.setFamilyAndStyle("SourceSansPro", "regular")
        }
        rightTitle.text = getString(R.string.sign_out)
        // Pops this fragment first, then launches the login container aimed at the activity's
        // fragment container.
        rightTitle.setOnClickListener { v ->
            onBackPressed()
            val bundle = Bundle()
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            OTFragmentActivity.launch(activity, LoginOTContainerFragment::class.java, bundle)
        }
    }

    /**
     * Called on each account switch; the label is re-read from the manager rather than worked out
     * from the two ids.
     */
    override fun MelvoVioLoginHasChanged(fromId: Long, toId: Long) {
        mUsernameView.text = MelvoVioAccountManager.getInstance().email
    }

    companion object {
        const val CHILD_FRAGMENT_NAME = "CHILD_FRAGMENT_NAME"
    }
}
