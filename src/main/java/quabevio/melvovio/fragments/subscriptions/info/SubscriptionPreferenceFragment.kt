/*
 * Does the same job as SubscriptionInfoFragment but on the framework android.app.Fragment, using
 * activity as its context and showing UpgradeDowngradeDialogCompat through the framework
 * FragmentManager. onViewCreated sets up the list, starts the asynchronous price lookup through
 * SubscriptionInfoUtil, and adds a one-shot layout listener that narrows the list on wide screens.
 * Arrow taps from SubscriptionInfoAdapter come back through onClickedUpgradeDowngradeArrow, which
 * chooses between the dialog and the subscription management page.
 */
package quabevio.melvovio.fragments.subscriptions.info

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.subscriptions.SubscriptionUrlUtil
import quabevio.melvovio.subscriptions.UpgradeDowngradeDialogCompat
import quabevio.melvovio.util.UIUtils
import unnamed.Subscription3 as Subscription

class SubscriptionPreferenceFragment : Fragment(), SubscriptionInfoAdapter.Callback {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_subscription_info, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // async lookup for subscriptions and inflate recycler view
        val recyclerView = getView()!!.findViewById<RecyclerView>(R.id.recycler_view)
        // The layout manager is set before the adapter arrives, so an empty list can already be
        // measured and the layout listener below can fire.
        recyclerView.layoutManager = LinearLayoutManager(activity)

        // Results that arrive after the activity is gone, the fragment is detached or its view is destroyed are dropped.
        SubscriptionInfoUtil.findActiveSubscriptions(activity) { subscriptions: List<SubscriptionWrapper> ->
            val rootView = getView()
            // getView() returns null once the view is destroyed, so checking rootView as well
            // keeps a late result from touching a view that no longer exists.
            if (activity != null && !isDetached && rootView != null) {
                val adapter = SubscriptionInfoAdapter(subscriptions, this)
                val recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)
                recyclerView.adapter = adapter
            }
        }

        // measure RecyclerView and clamp width
        val root = getView()!!.findViewById<RecyclerView>(R.id.recycler_view)
        // Registered on the same RecyclerView whose width it may change, so the measured width is
        // the list's own width after its first layout.
        root.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange (v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removing the listener first makes it one-shot, so the width change below does
                // not trigger it again.
                v?.removeOnLayoutChangeListener(this);

                val measuredWidth: Int = right - left

                // The threshold and the new width are both in pixels; for example, where 600dp is
                // 1200px, a list measured at 1400px is set to 550dp, which is 1100px, while a list
                // measured at 1000px keeps its width.
                if (measuredWidth > UIUtils.convertDpToPixels(600f)) {
                    val recyclerView = getView()!!.findViewById<RecyclerView>(R.id.recycler_view)
                    val layoutParams = recyclerView.layoutParams
                    // 550dp is below the 600dp threshold, so the clamped list would not qualify
                    // for clamping again.
                    layoutParams.width = UIUtils.convertDpToPixels(550.toFloat()).toInt()
                    recyclerView.layoutParams = layoutParams
                }
            }
        })
    }

    override fun onClickedUpgradeDowngradeArrow (subscription: Subscription) {
        // The activity serves as the context; without it, or without a FragmentManager, the tap
        // does nothing.
        val context = activity ?: return
        val manager = fragmentManager ?: return
        optShowUpgradeDowngradeDialog(context, manager, subscription)
    }

    private fun optShowUpgradeDowngradeDialog (context: Context, manager: FragmentManager, subscription: Subscription) {
        // show the dialog if Google Play billing is available and allowed for this subscription,
        // otherwise open the subscription management page
        if (GooglePlayBillingManager.isGooglePlayBillingAvailable &&
                GooglePlayBillingManager.shouldAllowPurchaseGooglePlay(subscription.GetSubscriptionId())) {
            // Reached only when Play billing is available and allowed for this subscription id;
            // every other case opens the management page.
            showUpgradeDowngradeDialog(manager, subscription)
        } else {
            SubscriptionUrlUtil.showSubscriptionManagementPage(context)
        }
    }

    private fun showUpgradeDowngradeDialog (manager: FragmentManager, subscription: Subscription) {
        val arguments = Bundle()
        arguments.putLong("KEY_SUBSCRIPTION_ID", subscription.GetSubscriptionId())
        arguments.putLong("KEY_BILLING_ID", subscription.GetBillingId())

        // The Compat dialog is the one shown here through the framework FragmentManager passed in,
        // and it takes the same two argument keys as the other fragment's dialog.
        val dialog = UpgradeDowngradeDialogCompat()
        dialog.arguments = arguments

        dialog.show(manager, "UpgradeDowngradeDialog")
    }
}
