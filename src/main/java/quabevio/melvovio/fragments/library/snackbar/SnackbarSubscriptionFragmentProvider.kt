/*
 * Builds the library-bar subscription snackbar from a feed entry and decides whether it may
 * appear. createWidget returns a SubscriptionBehavior only when a flavor is present and the layout
 * is "A". shouldShowWidget requires allowed purchases, billing ids, a non-Amazon device and no
 * more than 27 days since the first-viewing timestamp that writeTimestampIfFirstViewing records.
 */
package quabevio.melvovio.fragments.library.snackbar

import android.content.Context

import androidx.fragment.app.Fragment

import quabevio.melvovio.amazon.util.AmazonUtil
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.FlavoredSubscriptionWidgetProvider
import quabevio.melvovio.util.subscriptions.IWidgetProvider
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed

import org.joda.time.DateTime
import org.joda.time.Days
import org.json.JSONObject

class SnackbarSubscriptionFragmentProvider(jsonObject: JSONObject) :
        FlavoredSubscriptionWidgetProvider<Fragment>(jsonObject), IWidgetProvider<SubscriptionBehavior?> {

    companion object {
        const val LOCATION = "library_bar"
    }

    override fun createWidget(): SubscriptionBehavior? {
        val flavor: FeedFlavor = this.flavor ?: return null
        when(getLayout()) {
            "A" -> {
                return SubscriptionBehavior.newInstance(flavor)
            }
            else -> return null
        }
    }

    /**
     * Writes the current time only when the key has no timestamp, so repeated calls keep the first
     * viewing time; mode 0 is the private preferences mode.
     */
    fun writeTimestampIfFirstViewing(context: Context) {
        val key = createFirstShownKey()
        val prefs = context.getSharedPreferences("FIRST_SHOWN_TIMESTAMP_LIBRARY_FILE", 0)
        val value = prefs.getLong(key, -1)
        if(value == -1L) {
            prefs.edit().putLong(key, System.currentTimeMillis()).apply()
        }
    }


    override fun shouldShowWidget(context: Context): Boolean {
        if(!SubscriptionMarketingFeed.allowPurchases) return false
        val flavor = this.flavor ?: return false
        flavor.billingIds.let {
            if(it.isEmpty()) {
                return false
            }
        }
        val key = createFirstShownKey()
        val prefs = context.getSharedPreferences("FIRST_SHOWN_TIMESTAMP_LIBRARY_FILE", 0)
        // -1 means never shown and skips the age check. Example: first shown on day 0, it stays
        // eligible through day 27 and is hidden from day 28, since daysBetween counts whole days.
        prefs.getLong(key, -1).let {
            if(it != -1L) {
                val startTime = DateTime(it)
                val endTime = DateTime()

                val days = Days.daysBetween(startTime, endTime)
                if(days.days >= 28) {
                    return false
                }
            }
        }
        return !AmazonUtil.getInstance().deviceAmazon()
    }

    /**
     * Joins LOCATION with the provider's id, so each entry keeps its own first-shown time.
     */
    private fun createFirstShownKey(): String {
        return "FIRST_SHOWN_TIMESTAMP." + LOCATION + "." + (this@SnackbarSubscriptionFragmentProvider).getId()
    }
}
