/*
 * Lists subscriptions in a RecyclerView, one row each, with name, status, price, billing period,
 * renewal or expiration date and purchase platform. Each row's manage button routes by status code
 * either to a store management page or to a subscription chooser. The price arrow hands the
 * wrapped subscription back through Callback. The billing period text comes from scanning
 * FeedFlavors for a matching billing id.
 */
package quabevio.melvovio.fragments.subscriptions.info

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.subscriptions.SubscriptionExpiredNotificationUtil
import quabevio.melvovio.subscriptions.SubscriptionUrlUtil
import quabevio.melvovio.subscriptions.SubscriptionUtil
import quabevio.melvovio.util.subscriptions.FeedFlavors

import java.text.DateFormat
import java.util.Locale

import unnamed.Subscription3

/**
 * Passed as the source whenever the chooser is opened from this list.
 */
private const val LOGGING_SOURCE = "account_status"

class SubscriptionInfoAdapter(
    val subscriptions: List<SubscriptionWrapper>,
    val callback: Callback
): RecyclerView.Adapter<SubscriptionInfoViewHolder>() {

    /**
     * Implemented by the host to react to a tap on a row's price arrow.
     */
    interface Callback {
        fun onClickedUpgradeDowngradeArrow(subscription: Subscription3)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubscriptionInfoViewHolder =
        SubscriptionInfoViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_subscription_info_item, parent, false)
        )

    override fun getItemCount(): Int = subscriptions.size

    override fun onBindViewHolder(holder: SubscriptionInfoViewHolder, position: Int) {
        val subscription = subscriptions[position]

        holder.subscriptionName.text = subscription.GetName()
        // Each item must be a Subscription3 or this cast throws ClassCastException; after it,
        // subscription is smart-cast for the calls that follow.
        holder.subscriptionStatus.text = getSubscriptionStatusString(holder.itemView.context, subscription as Subscription3)
        holder.subscriptionPrice.text = subscription.price
        holder.billingSchedule.text = getBillingPeriod(holder.itemView.context, subscription)
        holder.subscriptionExpirationLabel.text = getExpirationLabel(holder.itemView.context, subscription)
        holder.subscriptionExpiration.text = getExpirationString(subscription)
        holder.subscriptionPlatform.text = SubscriptionUtil.getPurchasePlatformString(subscription.GetPlatform())

        // Acts only when the row's context is an Activity. Statuses 0, 1 and 5 open the management
        // page; 2, 3, 4 and 6 open the chooser with item id -1. Any other status ignores the tap.
        holder.manageSubscriptionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                with(holder.itemView.context) {
                    if (this is Activity) {
                        when (subscription.GetStatus()) {
                            0,
                            1,
                            5 -> {
                                showSubscriptionManagementPage(
                                    context = holder.itemView.context,
                                    subscription = subscription as Subscription3
                                )
                            }
                            2,
                            3,
                            4,
                            6 -> {
                                SubscriptionExpiredNotificationUtil.showSubscriptionChooser(
                                    /* activity = */ this,
                                    /* subscription = */ subscription as Subscription3,
                                    /* itemId = */ -1,
                                    /* source = */ LOGGING_SOURCE
                                )
                            }
                            else -> {
                                // no op
                            }
                        }
                    }
                }
            }
        })

        holder.expandPriceButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Passes the wrapper's inner subscription, not the row item itself.
                callback.onClickedUpgradeDowngradeArrow(subscription.subscription)
            }
        })
    }

    /**
     * Multiplying by 1000.0 gives milliseconds as a Double, which DateFormat.format accepts as a
     * Number; e.g. 86,400 seconds becomes 86,400,000 ms, one day past the epoch, printed as a
     * medium date in the default locale.
     */
    private fun getExpirationString(subscription: Subscription3): String {
        val format = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())

        // expiration is stored in seconds
        return format.format(subscription.GetExpires().getSeconds() * 1000.0)
    }

    /**
     * Status codes 1 to 5 get localized labels; 0, 6 and any other code show the unknown string,
     * even though the manage button still acts on 0 and 6.
     */
    private fun getSubscriptionStatusString(context: Context, subscription: Subscription3): String =
        when (subscription.GetStatus()) {
            1 -> context.getString(R.string.app_consent_active)
            2 -> context.getString(R.string.subscription_expired)
            3 -> context.getString(R.string.trial_word)
            4 -> context.getString(R.string.billing_issue)
            5 -> context.getString(R.string.sync_status_cancelled)
            else -> context.getString(R.string.unknown)
    }

    private fun getExpirationLabel(context: Context, subscription: Subscription3): String {
        if (subscription.IsWillRenew()) {
            return context.getString(R.string.subscription_renewal_date)
        } else {
            return context.getString(R.string.subscription_exp_date)
        }
    }

    /**
     * Opens the Google Play page when this subscription id may be purchased through Google Play,
     * otherwise the generic management page.
     */
    private fun showSubscriptionManagementPage(context: Context, subscription: Subscription3) {
        if (GooglePlayBillingManager.shouldAllowPurchaseGooglePlay(subscription.GetSubscriptionId())) {
            SubscriptionUrlUtil.showGooglePlaySubscriptionManagementPage(context)
        } else {
            SubscriptionUrlUtil.showSubscriptionManagementPage(context);
        }
    }

    /**
     * Returns the duration title of the first flavor billing id equal to the subscription's
     * billing id. With no match it returns the literal "Unknown", not the localized unknown
     * string.
     */
    private fun getBillingPeriod(context: Context,
                                 subscription: Subscription3
    ): String {
        val status = subscription.GetBillingId()

        for (test in FeedFlavors.all) {
            for (billingId in test.billingIds) {
                if (billingId.id == status) {
                    return context.getString(billingId.duration.titleRes)
                }
            }
        }

        return "Unknown"
    }

}
