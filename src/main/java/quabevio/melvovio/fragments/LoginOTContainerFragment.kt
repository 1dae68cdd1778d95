/*
 * Hosts the login flow as a child LoginFragment and draws its own toolbar. onCreateView inflates
 * the root, builds the header and hides the host activity's toolbar. onViewCreated registers this
 * fragment as the child's listener and success callback, then adds the child unless the container
 * already holds one. Success and cancel are forwarded to LoginRestartUtil. A completed login and
 * the back button both pop the container.
 */
package quabevio.melvovio.fragments

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentBurgerMenu
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.util.LoginRestartUtil
import unnamed.ConsentSettings

// this screen hides the host toolbar, so this class handles its own toolbar config
class LoginOTContainerFragment : OTFragment(), LoginFragment.Listener, LoginFragment.SuccessCallback {

    private lateinit var loginContainer: ViewGroup

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mRootView = inflater.inflate(R.layout.fragment_ot_login, container, false)
        loginContainer = mRootView.findViewById(R.id.login_container)

        setupHeader(inflater)

        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing bundle becomes an empty one, so newInstance always receives arguments.
        val arguments = this.arguments ?: Bundle()

        val loginFragment = LoginFragment.newInstance(arguments);
        loginFragment.setSuccessCallback(this);
        loginFragment.setListener(this);

        // After recreation a restored child already fills the container, and the instance built
        // above is left unused.
        if (childFragmentManager.findFragmentById(R.id.login_container) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.login_container, loginFragment)
                .commit()
        }
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    private fun setupHeader(inflater: LayoutInflater) {
        // ========= Setup Action Bar ========= //
        // Load in the custom action bar layout.
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_generic_no_options
        mToolbarView = inflater.inflate(mToolbarID, null)

        // Assign the back button click handler.
        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener{
            onBackPressed()
        }

        // Hide the host's toolbar.
        if (inActivity()) {
            val activity = getActivity() as OTFragmentActivity?
            activity!!.hideToolbar()
            activity.hideToolbarShadow()
        }
        else if (inBurgerMenu()) {
            val activity = getActivity() as OTFragmentBurgerMenu?
            activity!!.hideToolbar()
            activity.hideToolbarShadow()
        }

        // The loaded config goes to TrustRegionHolder on the UI thread and is skipped if the
        // fragment has no activity by then.
        ConsentSettings.loadConfig {
            activity?.runOnUiThread {
                TrustRegionHolder(it)
            }
        }
    }

    override fun onSuccess(reInitAnnotations: Boolean) {
        LoginRestartUtil.onSuccess(this.activity, reInitAnnotations);
    }

    override fun onCancel() {
        LoginRestartUtil.onCancel(this.activity)
    }

    override fun onLoginSuccess() {
        // Pops the top of the container, while onBackPressed pops this fragment specifically.
        this.container.pop()
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        // No override toolbar is returned because this screen inflates its own.
        return null
    }

    override fun reset() {}
}
