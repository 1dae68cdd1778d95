/*
 * Decides whether the first-run subscription widget may appear and which fragment class shows it,
 * using the flavor and layout held by the base provider built from the JSON.
 */
package quabevio.melvovio.fragments.subscriptions

import android.content.Context

import androidx.fragment.app.Fragment

import quabevio.melvovio.amazon.util.AmazonUtil
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.FlavoredSubscriptionWidgetProvider
import quabevio.melvovio.util.subscriptions.IFragmentNameProvider
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed

import org.json.JSONObject

/**
 * Provides the subscription marketing fragment shown after the first run.
 */
class AfterFirstRunFragmentProvider(jsonObject: JSONObject)
    : FlavoredSubscriptionWidgetProvider<Fragment>(jsonObject), IFragmentNameProvider {

    companion object {
        const val LOCATION: String = "first_run"
    }

    override fun shouldShowWidget(context: Context) : Boolean {
        // All three conditions must hold; a null flavor or null billingIds makes the comparison
        // with true fail, so the widget is hidden.
        return !AmazonUtil.getInstance().deviceAmazon() && SubscriptionMarketingFeed.allowPurchases
                && flavor?.billingIds?.isNotEmpty() == true
    }

    override fun getFragmentName() : String? {
        // Only layout "A" is recognized: tablets get the card fragment, phones the full fragment,
        // and any other layout gives null.
        return when (layout) {
            "A" ->  if (UIUtils.isTablet()) SubscriptionLearnMoreCardFragmentA::class.java.name else SubscriptionLearnMoreFragmentA::class.java.name
            else -> null
        }
    }
}
