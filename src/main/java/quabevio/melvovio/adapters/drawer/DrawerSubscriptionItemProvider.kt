/*
 * Decides whether a subscription marketing item appears in the drawer, and builds it from the
 * provider's flavor and layout. On the first viewing, writeTimestampIfFirstViewing stores the
 * current time under a key made from LOCATION and id. shouldShowWidget later reads the same key
 * and hides the item once 28 or more days have passed since that time.
 */
package quabevio.melvovio.adapters.drawer

import android.content.Context

import quabevio.melvovio.UXControl.util.DrawerStoreSetting
import quabevio.melvovio.amazon.util.AmazonUtil
import quabevio.melvovio.util.subscriptions.FlavoredSubscriptionWidgetProvider
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed

import org.joda.time.DateTime
import org.joda.time.Days
import org.json.JSONObject

class DrawerSubscriptionItemProvider(jsonObject: JSONObject) : FlavoredSubscriptionWidgetProvider<SubscriptionItem>(jsonObject) {
    /**
     * Returns null when there is no flavor or when layout is anything other than "A".
     */
    fun createWidget(context: Context, subItemCallback: ISubItemCallback?, index: Int): SubscriptionItem? {
        val flavor = this.flavor ?: return null
        return when (layout) {
            "A" -> SubscriptionItem(context, flavor, subItemCallback, index)
            else -> null
        }
    }

    private fun createFirstShownKey(): String {
        return "FIRST_SHOWN_TIMESTAMP.$LOCATION.$id"
    }

    fun writeTimestampIfFirstViewing(context: Context) {
        val key = createFirstShownKey()
        val sharedPreferences = context.getSharedPreferences("FIRST_SHOWN_TIMESTAMP_DRAWER_FILE", Context.MODE_PRIVATE)
        // -1 means no timestamp is stored. Only the first call writes, so later viewings keep the
        // original time.
        val savedTimestamp = sharedPreferences.getLong(key, -1)
        if (savedTimestamp == -1L) {
            sharedPreferences.edit().putLong(key, System.currentTimeMillis()).apply()
        }
    }

    /**
     * The checks run in order and the first failing one returns false. Amazon devices are excluded
     * last, after every other check has passed.
     */
    override fun shouldShowWidget(context: Context): Boolean {
        if (!DrawerStoreSetting.shouldShowDrawerMarketing(context)) {
            return false
        }
        if (!SubscriptionMarketingFeed.allowPurchases) {
            return false
        }
        val flavor = this.flavor ?: return false
        if (flavor.billingIds.isEmpty()) {
            return false
        }
        val key = createFirstShownKey()
        val sharedPreferences = context.getSharedPreferences("FIRST_SHOWN_TIMESTAMP_DRAWER_FILE", Context.MODE_PRIVATE)
        val savedTimestamp = sharedPreferences.getLong(key, -1)
        if (savedTimestamp != -1L) {
            val startTimestamp = DateTime(savedTimestamp)
            val endTimestamp = DateTime()
            // daysBetween counts whole days: if the item was first shown on day 0, it still shows
            // on day 27 and is hidden from day 28 onward.
            if (Days.daysBetween(startTimestamp, endTimestamp).days >= 28) {
                return false
            }
        }
        return !AmazonUtil.getInstance().deviceAmazon()
    }

    companion object {
        const val LOCATION = "main_menu"
    }
}
