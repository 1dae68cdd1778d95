/*
 * Decides when to remind the user about a subscription in trouble and opens the screen for
 * choosing or renewing one. checkExpiredSubscriptionsAndLaunchDialog scans the library's
 * subscriptions in the background. On the main thread it then asks OpeningDialogChoreographer for
 * a slot, checks a weekly throttle kept in SharedPreferences, stores a new timestamp and calls
 * showSubscriptionChooser. The throttle is kept per subscription and status, and status 4 uses two
 * alternating timestamps. showSubscriptionChooser picks a fragment host by device type when Play
 * billing is available and otherwise opens the web management page.
 */
package quabevio.melvovio.subscriptions

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.fragments.subscriptions.SubscriptionTrialCardFragmentA
import quabevio.melvovio.fragments.subscriptions.SubscriptionTrialFragmentA
import quabevio.melvovio.fragments.updatedfirstrun.util.DialogType
import quabevio.melvovio.fragments.updatedfirstrun.util.OpeningDialogChoreographer
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.util.UIUtils

import core.otBook.library.otLibrary
import core.otFoundation.logging.otSessionStatus

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.Subscription3

object SubscriptionExpiredNotificationUtil {
    /**
     * Last time the subscription choice was shown.
     * Key creates a string from a combination of the subscription's unique id and its status,
     * so each subscription and status check will keep a separate timestamp.
     */
    private fun Context.lastShowedTrialDialog(key: String) =
        getSharedPreferences(FILENAME_HAS_SHOWN_CHOOSER, Context.MODE_PRIVATE).getLong(key, 0)

    /**
     * apply() commits in the background, but the in-memory preferences already hold the new value,
     * so a read right after sees it.
     */
    private fun Context.putLastShowedTrialDialog(key: String, timestamp: Long) =
        getSharedPreferences(FILENAME_HAS_SHOWN_CHOOSER, Context.MODE_PRIVATE).edit()
            .putLong(key, timestamp).apply()

    /**
     * Stamps the current time under the key that shouldShowChooser reads, so the two must share
     * the same key scheme.
     */
    internal fun Context.putLastShowedTrialDialog(sub: Subscription3) =
        // if this is in grace period (status 4), alternate between two keys by
        // overwriting the older of the two timestamps
        putLastShowedTrialDialog(
            if (sub.GetStatus() == 4) {
                // Ties go to key 2. For example, a first grace showing on day 0 finds both at 0
                // and writes key 2, and a showing on day 1 finds key 1 older and writes it. The
                // next showing is allowed after day 7 and overwrites key 2.
                if (lastShowedTrialDialog(createGraceKey1(sub)) >= lastShowedTrialDialog(
                        createGraceKey2(sub)
                    )
                ) {
                    createGraceKey2(sub)
                } else {
                    createGraceKey1(sub)
                }
            } else {
                createLastShownKey(sub)
            }, System.currentTimeMillis()
        )

    /**
     * The key is the prefix, unique id and status joined by dots, so a status change reads a
     * separate timestamp.
     */
    private fun createLastShownKey(sub: Subscription3): String {
        return "$KEY_LAST_SHOWN_TRIAL_DIALOG.${sub.GetUniqueId()}.${sub.GetStatus()}"
    }

    /**
     * The suffix 1 or 2 keeps the two grace slots apart from each other and from the plain key.
     */
    private fun createGraceKey1(sub: Subscription3): String {
        return "$KEY_LAST_SHOWN_TRIAL_DIALOG.${sub.GetUniqueId()}.${sub.GetStatus()}.1"
    }

    private fun createGraceKey2(sub: Subscription3): String {
        return "$KEY_LAST_SHOWN_TRIAL_DIALOG.${sub.GetUniqueId()}.${sub.GetStatus()}.2"
    }

    /**
     * A key never written reads 0, so a subscription seen for the first time passes the week
     * check.
     */
    internal fun Context.shouldShowChooser(sub: Subscription3): Boolean {
        // If this is in grace period, return true if either date is a week or more in the past.
        return if (sub.GetStatus() == 4) {
            // for a graced sub, check each week
            val week1Date = lastShowedTrialDialog(createGraceKey1(sub))
            val week2Date = lastShowedTrialDialog(createGraceKey2(sub))
            // Comparing against the older slot allows at most two showings within any week while
            // in grace.
            val lastDate = if (week1Date >= week2Date) week2Date else week1Date
            lastDate < System.currentTimeMillis() - TIME_BETWEEN_SHOWING_CHOOSER
        } else {
            lastShowedTrialDialog(createLastShownKey(sub)) < System.currentTimeMillis() - TIME_BETWEEN_SHOWING_CHOOSER
        }
    }

    fun checkExpiredSubscriptionsAndLaunchDialog(activityRef: WeakReference<FragmentActivity>) {
        // The scan runs on the IO dispatcher, and the result goes to a child coroutine on Main
        // because the activity must be touched on the UI thread.
        GlobalScope.launch(Dispatchers.IO) {
            // take the first subscription with status 2 or 4; otherwise the last nearly expired one
            var subscriptionInProblemState: Subscription3? = null
            for (subscription in otLibrary.getInstance().subscriptions) {
                if (subscription.GetStatus() == 2 || subscription.GetStatus() == 4) {
                    subscriptionInProblemState = subscription
                    break
                }
                // There is no break here, so a later status 2 or 4 match still replaces this one.
                if (SubscriptionUtil.isNearlyExpired(subscription)) {
                    subscriptionInProblemState = subscription
                }
            }

            launch(Dispatchers.Main) {
                // If the activity was collected during the scan, nothing is shown or recorded.
                activityRef.get()?.let { activity ->
                    if (subscriptionInProblemState != null &&
                        OpeningDialogChoreographer.requestToShow(DialogType.ExpiredSubscription)
                    ) {

                        // The choreographer is asked before the throttle, and the timestamp is
                        // stored before launching, so the showing counts even if the screen closes
                        // at once.
                        if (activity.shouldShowChooser(subscriptionInProblemState)) {
                            activity.putLastShowedTrialDialog(subscriptionInProblemState)
                            showSubscriptionChooser(activity, subscriptionInProblemState)
                        }
                    }
                }
            }
        }
    }

    internal fun showSubscriptionChooser(activity: Activity, sub: Subscription3) {
        // -1L means no starting product, so KEY_PRODUCT_ID is left out of the arguments.
        showSubscriptionChooser(activity, sub, -1L, "startup")
    }

    fun showSubscriptionChooser(
        activity: Activity,
        subscription: Subscription3,
        startingProduct: Long,
        expirationSource: String,
    ) {
        if (GooglePlayBillingManager.isGooglePlayBillingAvailable) {
            otSessionStatus.Instance().LogStateForKeyAsString(
                "subscription_buy_source",
                "expiration_warning"
            )

            val flavorKey = SubscriptionUtil.flavorKeyForSubscriptionId(subscription.GetSubscriptionId())
            val config = SubscriptionTrialFragmentA.createTrialConfig(subscription)
            val args = Bundle()
            args.putString("KEY_FLAVOR", flavorKey)
            args.putLong("KEY_SUBSCRIPTION_ID", subscription.GetBillingId())
            args.putString("KEY_CONFIG_NAME", config.name)
            args.putString("KEY_EXPIRATION_SOURCE", expirationSource)
            if (startingProduct != -1L) {
                args.putLong("KEY_PRODUCT_ID", startingProduct)
            }

            // Tablets get the card fragment in DialogActivity's dialog container, and other
            // devices get SubscriptionTrialFragmentA in OTFragmentActivity's activity container.
            if (UIUtils.isTablet()) {
                args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
                DialogActivity.launch(
                    activity,
                    SubscriptionTrialCardFragmentA::class.java,
                    args
                )
            } else {
                args.putInt(
                    FragmentTargetContainers.TargetKey,
                    R.id.activity_fragment_container
                )
                OTFragmentActivity.launch(
                    activity,
                    SubscriptionTrialFragmentA::class.java,
                    args
                )
            }
        } else {
            // Without Play billing the user is sent to the service's subscription management page
            // instead.
            SubscriptionUrlUtil.showSubscriptionManagementPage(activity)
        }
    }
}
