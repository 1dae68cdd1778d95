/*
 * Builds the account-details marketing fragment from a JSON-backed flavored provider and decides
 * whether it may appear. A widget exists only for layout "A" with a flavor present, and showing it
 * also needs a non-Amazon device, purchases allowed, the toggle active and at least one billing
 * id.
 */
package quabevio.melvovio.fragments.subscriptions

import android.content.Context

import androidx.fragment.app.Fragment

import quabevio.melvovio.amazon.util.AmazonUtil
import quabevio.melvovio.subscriptions.SubscriptionMarketingToggle
import quabevio.melvovio.util.subscriptions.FlavoredSubscriptionWidgetProvider
import quabevio.melvovio.util.subscriptions.IWidgetProvider
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed

import org.json.JSONObject

class AccountSubscriptionFragmentProvider(jsonObject: JSONObject) :
        FlavoredSubscriptionWidgetProvider<Fragment>(jsonObject), IWidgetProvider<Fragment> {

    override fun createWidget(): Fragment? {
        val flavor = flavor ?: return null

        return when (layout) {
            "A" -> AccountSubscriptionMarketingFragmentA.newInstance(flavor)
            else -> null
        }
    }

    /**
     * A null flavor or null billing ids give false, since null == true is false.
     */
    override fun shouldShowWidget(context: Context): Boolean {
        return !AmazonUtil.getInstance().deviceAmazon()
                && SubscriptionMarketingFeed.allowPurchases
                && SubscriptionMarketingToggle.isActive()
                && flavor?.billingIds?.isNotEmpty() == true
    }

    companion object {
        const val LOCATION = "account_details"
    }
}
