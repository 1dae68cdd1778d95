/*
 * Shared single instance deciding whether the resource guide shows a subscription widget. update
 * reads a marketing feed object into flavor. shouldShowWidget then requires the stored preference
 * for this location and id, the feed's purchase flag, and a flavor with billing ids. Dismissal
 * stores false for the same location and id. id and flavor are plain mutable fields, so they
 * should be set before shouldShowWidget is asked.
 */
package quabevio.melvovio.relatedcontent

import android.content.Context
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.FeedFlavors
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingPreferences
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

object RGSubscriptionWidgetProvider : IRGSubscriptionDismissedCallback {
    const val LOCATION = "resource_guide"
    /**
     * Stays -1 until a caller assigns it, and it keys the stored preference.
     */
    var id: Int = -1
    var flavor: FeedFlavor? = null

    fun shouldShowWidget(context: Context): Boolean {
        return SubscriptionMarketingPreferences.shouldShow(context, LOCATION, id) &&
                SubscriptionMarketingFeed.allowPurchases &&
                flavor != null &&
                flavor?.billingIds?.isNotEmpty() ?: false
    }

    fun update(jsonObject: JSONObject?) {
        try {
            // Only layout "A" carries a flavor; a missing content block leaves the current flavor unchanged.
            flavor = when (jsonObject!!.optString("layout")) {
                "A" -> {
                    val content = jsonObject.optJSONObject("content") ?: return
                    // The name is lowercased in the default locale before lookup, so "Gold"
                    // becomes "gold".
                    FeedFlavors.get(content.optString("flavor").lowercase(Locale.getDefault()))
                }
                else -> null
            }
        } catch (e: NullPointerException) {
            flavor = null
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onDismissed(context: Context) {
        SubscriptionMarketingPreferences.setShouldShow(context, LOCATION, id, false)
    }
}
