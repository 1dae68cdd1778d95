/*
 * Picks at most one subscription notice for the library banner and passes it to
 * showRecentlyExpiredMessage on the main dispatcher. It reads a settings flag and the library's
 * subscriptions, then walks them in order and fills in a message, a button label, a subscription
 * id and a click action. The display call runs even when no notice applies; it then gets
 * showBanner false and the default values.
 */
package quabevio.melvovio.fragments.library

import quabevio.melvovio.R
import quabevio.melvovio.subscriptions.SubscriptionUtil
import core.otBook.library.otLibrary
import java.text.SimpleDateFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.OTString
import unnamed.SettingsManager

internal fun LibraryFragment.updateRecentlyExpiredView(scope: CoroutineScope) {
    val showRecentlyExpired = SettingsManager.getInstance().getBool(1365)
    val ctx = context
    var subscriptionId = -1L
    var message: String = ""
    var subscribeText: String = ""
    // This is the default click action. Only a status-4 match swaps it for navigation to that
    // subscription, and no other branch sets it back.
    var resubscribeAction: Runnable = ResubscribeRunnable(this)
    var showBanner = false

    if (showRecentlyExpired && ctx != null) {
        for (subscription in otLibrary.getInstance().subscriptions) {
            // A recently expired status-2 subscription, or any status-6 one, ends the scan. It
            // wins over every later subscription and overwrites any earlier nearly-expiring or
            // status-4 match.
            if (subscription.GetStatus() == 2 && this.hasRecentlyExpired(subscription)) {
                subscriptionId = subscription.GetSubscriptionId()
                message = getString(R.string.subscription_recently_expired)
                subscribeText = getString(R.string.subscription_resubscribe)
                showBanner = true
                break
            }
            if (subscription.GetStatus() == 6) {
                subscriptionId = subscription.GetSubscriptionId()
                message = getString(R.string.subscription_sub_paused_period)
                subscribeText = getString(R.string.subscription_manage)
                showBanner = true
                break
            }
            if ((subscription.GetStatus() == 1 || subscription.GetStatus() == 3) && SubscriptionUtil.isNearlyExpired(subscription) && !subscription.IsWillRenew()) {
                // Expiry is held in seconds, so multiplying by 1000 gives the epoch milliseconds
                // that the formatter takes. For example, 1,000,000 s becomes 1,000,000,000 ms.
                val dateExpired = SimpleDateFormat("MMMM dd").format(subscription.GetExpires().seconds * 1000.0)
                val expirationLabel = OTString.format(getString(R.string.subscription_will_expire_date), dateExpired).toString2()
                subscriptionId = subscription.GetSubscriptionId()
                message = expirationLabel
                subscribeText = getString(R.string.subscription_resubscribe)
                showBanner = true
                // Scanning goes on, so a later subscription can still replace this notice.
                continue
            }
            // There is no break here, so a later match can replace this text and id.
            if (subscription.GetStatus() == 4) {
                subscriptionId = subscription.GetSubscriptionId()
                message = getString(R.string.subscription_billing_error)
                subscribeText = getString(R.string.info_update)
                resubscribeAction = ResubscribeNavigationRunnable(this, subscriptionId)
                showBanner = true
            }
        }
    }

    // This is launched on Dispatchers.Main whatever the scan found, including when the scan was
    // skipped for a null context or a cleared setting.
    scope.launch(Dispatchers.Main) {
        showRecentlyExpiredMessage(this@updateRecentlyExpiredView, showBanner, subscriptionId, ctx, message, subscribeText, resubscribeAction)
    }
}
