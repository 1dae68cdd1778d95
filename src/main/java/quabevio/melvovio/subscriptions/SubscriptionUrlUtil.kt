/*
 * Opens subscription-related pages by firing ACTION_VIEW intents for URLs supplied by the public
 * methods. The Google Play page is also pinned to the Play Store package. showUrl returns without
 * doing anything when there is no package manager or no app can handle the intent.
 */
package quabevio.melvovio.subscriptions

import android.content.Context
import android.content.Intent
import android.net.Uri

import unnamed.ServiceUrls

object SubscriptionUrlUtil {
    fun showSubscriptionManagementPage(context: Context) {
        showUrl(
            context,
            null,
            ServiceUrls.manageSubscriptionsUrl()
        )
    }

    fun showGooglePlaySubscriptionManagementPage(context: Context) {
        showUrl(
            context, "com.android.vending",
            GOOGLE_PLAY_MANAGE_SUBSCRIPTIONS_URL
        )
    }


    fun showSubscriptionPurchasePage(context: Context) {
        showUrl(
            context,
            null,
            ServiceUrls.bibleStudyPacksUrl()
        )
    }

    private fun showUrl(
        context: Context,
        packageString: String?,
        url: String
    ) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        packageString?.let {
            intent.setPackage(it)
        }

        val manager = context.packageManager ?: return
        // Checking resolution first avoids the ActivityNotFoundException that startActivity throws
        // when no handler exists.
        if (intent.resolveActivity(manager) == null) {
            // bail
            return
        }

        context.startActivity(intent)
    }
}
