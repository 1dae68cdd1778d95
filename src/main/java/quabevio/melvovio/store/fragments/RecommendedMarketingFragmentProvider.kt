/*
 * Supplies the marketing fragment for the recommended location from a JSON-configured provider. It
 * records when the user dismisses the fragment, so later visibility checks can see the dismissal.
 */
package quabevio.melvovio.store.fragments

import android.content.Context

import androidx.fragment.app.Fragment

import quabevio.melvovio.util.subscriptions.FlavoredSubscriptionWidgetProvider
import quabevio.melvovio.util.subscriptions.IWidgetProvider
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingPreferences

import org.json.JSONObject

class RecommendedMarketingFragmentProvider(obj: JSONObject): FlavoredSubscriptionWidgetProvider<Fragment>(obj), IWidgetProvider<Fragment>, RecommendedMarketingFragmentA.IDismissedCallback {
    companion object {
        const val LOCATION = "recommended"
    }

    override fun createWidget(): Fragment? {
        // Only layout A has a fragment, and it requires a non-null flavor; any other layout yields
        // null.
        return when(layout) {
            "A" -> RecommendedMarketingFragmentA.newInstance(flavor!!)
            else -> null
        }
    }

    override fun shouldShowWidget(ctx: Context): Boolean {
        // Checked left to right: the stored preference for this location and id, whether purchases
        // are allowed, then a non-empty billingIds list. A null flavor or a null list gives false.
        return SubscriptionMarketingPreferences.shouldShow(ctx, LOCATION, id) && SubscriptionMarketingFeed.allowPurchases && flavor?.billingIds?.isNotEmpty() ?: false
    }

    override fun onDismissed(context: Context) {
        // Stores false under the same location and id that shouldShowWidget reads.
        SubscriptionMarketingPreferences.setShouldShow(context, LOCATION, id, false)
    }

}
