/*
 * Helpers that read the subscription state of library products and open subscription dialogs and
 * purchase screens. The status checks wrap a library document in a DocumentAccess, fetched from
 * the otLibrary cache by product id or passed in, and read its access type, subscription status
 * code or best subscription. The pop-up methods put the flavor's json key and a target container
 * id into a Bundle. They then launch a card fragment in DialogActivity on tablets or a full
 * fragment in OTFragmentActivity otherwise. The purchase flow uses Google Play Billing when it is
 * available and otherwise opens a purchase page through SubscriptionUrlUtil.
 */
package quabevio.melvovio.subscriptions

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.subscriptions.SubscriptionLearnMoreCardFragmentA
import quabevio.melvovio.fragments.subscriptions.SubscriptionLearnMoreFragmentA
import quabevio.melvovio.fragments.subscriptions.SubscriptionTrialCardFragmentA
import quabevio.melvovio.fragments.subscriptions.SubscriptionTrialFragmentA
import quabevio.melvovio.fragments.updatedfirstrun.util.DialogType
import quabevio.melvovio.fragments.updatedfirstrun.util.OpeningDialogChoreographer
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.FeedFlavors

import core.otBook.library.otLibrary
import core.otFoundation.logging.otSessionStatus

import org.joda.time.Duration

import unnamed.DocumentAccess
import unnamed.IndexedIterable
import unnamed.LibraryDocument
import unnamed.OTString
import unnamed.ProductDownloadManager
import unnamed.Subscription3

/**
 * Threshold in whole days: 14 days left counts as nearly expired, 15 does not.
 */
private const val NEARLY_EXPIRED_DAYS = 14
const val KEY_NIV = "niv"
const val KEY_NKJV = "nkjv"
const val KEY_ESV = "esv"

object SubscriptionUtil {
    /**
     * @param activity - with FragmentManager
     * @param subscriptionTitle - to display to the user
     * @param productIdsToDownload - product ids we will download when the user taps download all
     */
    fun showDownloadPurchasedDialog(activity: FragmentActivity, subscriptionTitle: String, productIdsToDownload: IndexedIterable<Long>) {
        val fm = activity.supportFragmentManager
        // The dialog appears only when the choreographer grants the ExpiredSubscription slot;
        // otherwise this method shows nothing.
        if (OpeningDialogChoreographer.requestToShow(DialogType.ExpiredSubscription)) {
            val dialog = SubscriptionDialog()
            dialog.title = activity.getString(R.string.begin_download_alert_title)
            dialog.contentText =
                OTString.formatted(activity.getString(R.string.begin_download_alert_msg), subscriptionTitle).toString2()
            dialog.promptText = ""
            dialog.actionText = activity.getString(R.string.download_all)
            // Downloading starts only when the user taps the action, using the ids captured here.
            dialog.mainAction = Runnable { ProductDownloadManager.getInstance().enqueueProducts(productIdsToDownload, true, true) }
            dialog.show(fm, "DOWNLOAD_PURCHASED_DIALOG")
        }
    }

    fun isNearlyExpired(productId: Long): Boolean {
        val otlibrary = otLibrary.getInstance()
        // A product missing from the cache, or one without a best subscription, is reported as not
        // nearly expired.
        val productDoc = otlibrary.getDocumentCached(productId) ?: return false
        val access = DocumentAccess(productDoc)
        val subscription = access.bestSubscription ?: return false
        return isNearlyExpired(subscription as Subscription3)
    }

    fun isNearlyExpired(subscription: Subscription3): Boolean {
        val t = subscription.GetStatus()
        // Only status codes 1, 3 and 4 are considered; any other code returns false before the end
        // date is read.
        if (t != 1 && t != 3 && t != 4) {
            return false
        }
        if (subscription.IsWillRenew()) {
            return false
        }

        // Non-renewing subscriptions count as nearly expired within NEARLY_EXPIRED_DAYS of their end date
        val expires = subscription.GetExpires().toEpochValue() * 1000.0
        // The duration runs from now to expiry and standardDays truncates, so 14.9 days left gives
        // 14. An expiry already past gives zero or a negative count, which also passes the check.
        val elapsed = Duration(System.currentTimeMillis(), expires.toLong())
        val remainingDays = elapsed.standardDays
        return remainingDays <= NEARLY_EXPIRED_DAYS
    }

    fun showLearnMorePopUp(activity: Activity, flavor: FeedFlavor) {
        val b = Bundle()
        // Both phone and tablet launches target the dialog container here, unlike the purchase
        // pop-up.
        b.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
        b.putString("KEY_FLAVOR", flavor.jsonKey)
        if (UIUtils.isTablet()) {
            DialogActivity.launch(activity, SubscriptionLearnMoreCardFragmentA::class.java, b)
        } else OTFragmentActivity.launch(activity, SubscriptionLearnMoreFragmentA::class.java, b)
    }

    fun showSubscriptionPurchasePopUp(activity: FragmentActivity, flavor: FeedFlavor, buySource: String, subscriptionId: Long) {
        // A flavor with no billing ids opens no screen at all.
        if (flavor.billingIds.isEmpty()) {
            return
        }
        if (GooglePlayBillingManager.isGooglePlayBillingAvailable) {
            // Decide whether to show the free trial or the 'Purchase' card
            val userHasSubscription = GooglePlayBillingManager.hasPurchasedSubscription
            // UNKNOWN is handled like HASNOT, so a user whose purchase state is not known yet is
            // offered the trial.
            val config = when (userHasSubscription) {
                GooglePlayBillingManager.SubscriptionStatus.UNKNOWN, GooglePlayBillingManager.SubscriptionStatus.HASNOT -> SubscriptionTrialFragmentA.Config.Trial
                GooglePlayBillingManager.SubscriptionStatus.HAS -> SubscriptionTrialFragmentA.Config.Purchase
            }
            val b = Bundle()
            b.putString("KEY_FLAVOR", flavor.jsonKey)
            b.putLong("KEY_SUBSCRIPTION_ID", subscriptionId)
            // The config travels as its enum name string.
            b.putString("KEY_CONFIG_NAME", config.name)
            // The buy source is logged before either screen is launched.
            otSessionStatus.Instance().LogStateForKeyAsString("subscription_buy_source", buySource)
            if (UIUtils.isTablet()) {
                // The tablet card goes into the dialog container, while the phone screen below
                // uses the activity container.
                b.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
                DialogActivity.launch(activity, SubscriptionTrialCardFragmentA::class.java, b)
            } else {
                b.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                OTFragmentActivity.launch(activity, SubscriptionTrialFragmentA::class.java, b)
            }
        } else {
            // On this path the flavor and subscription id are not passed on.
            SubscriptionUrlUtil.showSubscriptionPurchasePage(activity)
        }
    }

    fun checkSubscriptionStatus(productId: Long): Int {
        val otlibrary = otLibrary.getInstance()
        // A document missing from the cache yields 0, which callers cannot tell apart from a
        // document whose status is 0.
        val productDoc = otlibrary.getDocumentCached(productId) ?: return 0
        return DocumentAccess(productDoc).subscriptionStatus
    }

    /**
     * A null document, or access that does not come through a subscription, gives false whatever
     * the status is.
     */
    fun isSubscriptionExpired(document: LibraryDocument?): Boolean {
        if (document != null) {
            val documentAccess = DocumentAccess(document)
            // access type 2: access through a subscription
            if (documentAccess.accessType == 2) {
                // status 2: expired, 6: paused, 5: cancelled
                return (documentAccess.subscriptionStatus == 2
                        || documentAccess.subscriptionStatus == 6
                        || documentAccess.subscriptionStatus == 5)
            }
        }
        return false
    }

    fun getExpiredLabel(context: Context, document: LibraryDocument?): String {
        if (document != null) {
            val previewAccess = DocumentAccess(document)
            val access = previewAccess.accessType
            // access type 2: through a subscription, 0: none
            if (access == 2 || access == 0) {
                when (previewAccess.subscriptionStatus) {
                    6 -> return context.getString(R.string.subscription_paused)
                    5 -> return context.getString(R.string.cancelled)
                    2 -> return context.getString(R.string.subscription_expired)
                }
            }
        }
        // Returns an empty string for a null document, other access types or other status codes.
        return ""
    }

    /**
     * Get the flavor json key for a subscription id
     * @param subscriptionId
     * @return the jsonKey of the matching flavor, or 'none'
     */
    fun flavorKeyForSubscriptionId(subscriptionId: Long): String {
        // A flavor matches on its subscription id or on any of its billing ids.
        val flavors = FeedFlavors.all
        // Flavors are scanned in FeedFlavors.all order and the first match wins, so an earlier
        // flavor's billing id beats a later flavor's subscription id.
        for (flavor in flavors) {
            if (flavor.subscriptionId == subscriptionId) {
                return flavor.jsonKey
            } else {
                for (billingId in flavor.billingIds) {
                    if (billingId.id == subscriptionId) return flavor.jsonKey
                }
            }
        }
        // No flavor matched on either its subscription id or a billing id.
        return "none"
    }

    /**
     * Whether any feed flavor's subscription may be purchased through Google Play.
     */
    fun availableGooglePlaySubscription(): Boolean {
        // Stops at the first flavor allowed for Google Play purchase; an empty flavor list gives
        // false.
        for (flavor in FeedFlavors.all) {
            if (GooglePlayBillingManager.shouldAllowPurchaseGooglePlay(flavor.subscriptionId)) {
                return true
            }
        }
        return false
    }

    /**
     * get purchase platform string
     *
     * @param platform purchase platform id
     *
     * @return platform name of the purchase platform
     */
    fun getPurchasePlatformString(platform: Int): String? {
        val platformName: String?
        platformName = when (platform) {
            1 -> "iOS"
            2 -> "Google Play"
            3 -> "Microsoft"
            4 -> "Olive Tree"
            else -> null
        }
        return platformName
    }
}
