/*
 * Shows the user's library subscriptions as a list with their Google Play prices, and handles the
 * row's upgrade/downgrade arrow. onViewCreated gives the RecyclerView a layout manager, then asks
 * SubscriptionInfoUtil for the wrapped subscriptions and attaches a SubscriptionInfoAdapter once
 * they arrive, passing this fragment as the adapter's Callback. An arrow tap comes back through
 * onClickedUpgradeDowngradeArrow, which either opens the upgrade/downgrade dialog or falls back to
 * the subscription management page.
 */
package quabevio.melvovio.fragments.subscriptions.info

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.subscriptions.SubscriptionUrlUtil
import quabevio.melvovio.subscriptions.UpgradeDowngradeDialog
import unnamed.Subscription3 as Subscription

class SubscriptionInfoFragment : Fragment(), SubscriptionInfoAdapter.Callback {
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_subscription_info, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val view = requireView()
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        // The layout manager is set right away, before the asynchronous result arrives, so the
        // list can lay out while it is still empty.
        recyclerView.layoutManager = LinearLayoutManager(context);

        // The lambda can run well after this method returns, so it sets the adapter only while the
        // fragment still has a context and is not detached; otherwise the result is dropped.
        SubscriptionInfoUtil.findActiveSubscriptions(context) { subscriptions: List<SubscriptionWrapper> ->
            if (context != null && !isDetached) {
                val adapter = SubscriptionInfoAdapter(subscriptions, this)
                // The view is looked up again at callback time instead of reusing the one from the
                // enclosing method.
                val view = requireView()
                val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view);
                recyclerView.adapter = adapter
            }
        }
    }

    override fun onClickedUpgradeDowngradeArrow (subscription: Subscription) {
        // Both early returns make a tap a silent no-op while the fragment has no context or
        // FragmentManager.
        val context = context ?: return
        val manager = fragmentManager ?: return
        optShowUpgradeDowngradeDialog(context, manager, subscription)
    }

    private fun optShowUpgradeDowngradeDialog (context: Context, manager: FragmentManager, subscription: Subscription) {
        // show the dialog if Google Play billing is available and allowed for this subscription,
        // otherwise open the subscription management page
        if (GooglePlayBillingManager.isGooglePlayBillingAvailable &&
                GooglePlayBillingManager.shouldAllowPurchaseGooglePlay(subscription.GetSubscriptionId())) {
            // Only reached when both billing checks pass; for example, if Play billing is
            // unavailable on the device, the user goes to the management page even though the
            // subscription may allow a Play purchase.
            showUpgradeDowngradeDialog(manager, subscription)
        } else {
            SubscriptionUrlUtil.showSubscriptionManagementPage(context)
        }
    }

    private fun showUpgradeDowngradeDialog (manager: FragmentManager, subscription: Subscription) {
        val arguments = Bundle()
        // The ids travel in the arguments bundle, so they survive if the dialog fragment is
        // recreated by the FragmentManager.
        arguments.putLong("KEY_SUBSCRIPTION_ID", subscription.GetSubscriptionId())
        arguments.putLong("KEY_BILLING_ID", subscription.GetBillingId())

        val dialog = UpgradeDowngradeDialog()
        dialog.arguments = arguments

        // The tag lets the FragmentManager identify this dialog, for example through
        // findFragmentByTag.
        dialog.show(manager, "UpgradeDowngradeDialog");
    }
}
