/*
 * Decides whether the subscription feed's purchase widget may appear, and opens the trial or
 * purchase fragment for it. Constructing a provider starts a background parse of cover product ids
 * from the feed JSON's "content" object. showWidget then checks the flavor's billing ids and the
 * device and feed gate. It resolves the fragment class from its name, picks Trial or Purchase
 * config from the known subscription status, and logs the buy source. Finally it launches a dialog
 * on tablets or a full activity otherwise, and shows an error toast when nothing was launched.
 */
package quabevio.melvovio.fragments.subscriptions

import android.content.Context
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.amazon.util.AmazonUtil
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.IFragmentNameProvider
import quabevio.melvovio.util.subscriptions.SubscriptionFeedParser
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed
import quabevio.melvovio.util.subscriptions.SubscriptionWidgetProvider

import core.otFoundation.logging.otSessionStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

class PurchaseFragmentProvider(jsonObject: JSONObject) : SubscriptionWidgetProvider(jsonObject), IFragmentNameProvider {
    override fun getFragmentName(): String? {
        // Only layout "A" maps to a fragment, and any other layout gives null, which showWidget
        // reports with the error toast.
        when (layout) {
            "A" ->
                return if (UIUtils.isTablet())
                    SubscriptionTrialCardFragmentA::class.java.name
                else
                    SubscriptionTrialFragmentA::class.java.name
        }

        return null
    }

    override fun shouldShowWidget(context: Context): Boolean {
        if (AmazonUtil.getInstance().deviceAmazon()) {
            return false // Purchases are hidden on Amazon devices
        }
        return SubscriptionMarketingFeed.allowPurchases
    }

    init {
        // The parse runs on the IO dispatcher in GlobalScope, so the constructor returns before it
        // finishes and the work is tied to no lifecycle; getJSONObject throws inside the coroutine
        // if "content" is missing.
        GlobalScope.launch(Dispatchers.IO) {
            SubscriptionFeedParser.parseCoverProductIds(jsonObject.getJSONObject("content"))
        }
    }

    fun showWidget(activity: FragmentActivity, flavor: FeedFlavor, buySource: String) {
        val context: Context = activity
        var wasFragmentCreated = false

        // This return comes before the toast check, so an empty flavor shows nothing at all.
        if(flavor.billingIds.isEmpty()) {
            return // No billing ids for this flavor, so nothing is offered
        }
        try {
            if(shouldShowWidget(context)) {
                getFragmentName()?.let {
                    val fragmentClass = Class.forName(it)

                    // UNKNOWN is treated like HASNOT, so a user whose status is not yet known is
                    // offered the trial config.
                    val config = when (GooglePlayBillingManager.hasPurchasedSubscription) {
                        GooglePlayBillingManager.SubscriptionStatus.UNKNOWN,
                        GooglePlayBillingManager.SubscriptionStatus.HASNOT ->   {SubscriptionTrialFragmentA.Config.Trial}
                        GooglePlayBillingManager.SubscriptionStatus.HAS ->      {SubscriptionTrialFragmentA.Config.Purchase}
                    }

                    val extras = Bundle()
                    extras.putString("KEY_FLAVOR", flavor.jsonKey)
                    extras.putString("KEY_CONFIG_NAME", config.name)

                    otSessionStatus.Instance().LogStateForKeyAsString("subscription_buy_source", buySource)

                    // The target key tells the launched fragment which container it lives in: the
                    // dialog container on tablets, the activity container on phones.
                    if(UIUtils.isTablet()) {
                        extras.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
                        DialogActivity.launch(activity, fragmentClass, extras)
                    } else {
                        extras.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                        OTFragmentActivity.launch(activity, fragmentClass, extras)
                    }
                    wasFragmentCreated = true
                }
            }
        } catch (e: ClassNotFoundException) {
            // getFragmentName is called again here only to name the class that failed to load.
            CrashlyticsDelegate.log("Couldn't create class from name: ${getFragmentName()}")
            CrashlyticsDelegate.logException(e)
            e.printStackTrace()
            wasFragmentCreated = false
        }

        // The toast appears when shouldShowWidget is false, when no fragment name exists, or when
        // the class could not be loaded.
        if(!wasFragmentCreated) {
            Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        const val LOCATION = "purchase_subscription"
    }
}
