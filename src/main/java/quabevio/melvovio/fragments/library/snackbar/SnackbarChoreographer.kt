/*
 * Decides which of five library snackbar behaviors the shared footer shows, and drives the
 * footer's show and hide animations. The footer and the behaviors are registered through the
 * public fields. When the footer is down, cycle() picks the highest-priority behavior whose
 * shouldShow is set, and a notify method records it, makes only it visible and raises the footer.
 * Callers report animation progress through setMovingState, which arms a timer that retires the
 * downloads snackbar.
 */
package quabevio.melvovio.fragments.library.snackbar

import android.os.Handler

import quabevio.melvovio.fragments.library.LibraryFooterFragment
import quabevio.melvovio.subscriptions.SubscriptionMarketingToggle

/**
 * Milliseconds the downloads snackbar stays up after the footer reaches STATE_UP, before
 * downloadsRunnable retires it.
 */
private const val DURATION = 2000L
/**
 * Values for status; STATUS_NONE means nothing has been chosen, and updateFragmentVisibilities
 * hides all five behaviors for it.
 */
const val STATUS_NONE = -1
const val STATUS_RECOMMENDED = 0
const val STATUS_UPDATES = 1
const val STATUS_NEW_RECOMMENDED = 2
const val STATUS_DOWNLOADS = 3
const val STATUS_SUBSCRIPTION = 4

/**
 * Values for movingState. cycle() only chooses a behavior in STATE_DOWN and only lowers the footer
 * in STATE_UP; while moving, it does nothing.
 */
const val STATE_MOVING_UP = 1000
const val STATE_UP = 1001
const val STATE_MOVING_DOWN = 1002
const val STATE_DOWN = 1003

object SnackbarChoreographer {

    var footerFragment: LibraryFooterFragment? = null

    var downloadBehavior: DownloadBehavior? = null
    var newRecommendedBehavior: NewRecommendedBehavior? = null
    var updatesBehavior: UpdatesBehavior? = null
    var subscriptionBehavior: SubscriptionBehavior? = null
    var recommendedBehavior: RecommendedBehavior? = null
    /**
     * Behavior most recently chosen by a notify method; setMovingState calls its onUp when the
     * footer reaches STATE_UP.
     */
    var currBehavior: SnackbarBehavior? = null

    /**
     * Tells cycle() whether the snackbar currently up is the downloads one.
     */
    private var status = STATUS_NONE
    private var movingState = STATE_DOWN
    // Stops showing the download snackbar and moves on to the next one
    private val downloadsRunnable = Runnable {
        downloadBehavior?.shouldShow = false
        cycle()
    }
    /**
     * Created on first use; the no-argument Handler binds to the looper of the thread that first
     * touches it.
     */
    val handler: Handler by lazy { Handler() }

    fun init(packageName: String) {
        RecommendedUtil.execute(packageName)
    }

    /**
     * Only STATE_UP has side effects. Example: notifyDownload raises the footer and STATE_UP is
     * reported. 2000 ms later downloadsRunnable clears shouldShow and calls cycle(), which sees
     * STATE_UP with STATUS_DOWNLOADS and lowers the footer.
     */
    fun setMovingState(newStatus: Int) {
        movingState = newStatus

        if(movingState == STATE_UP) {
            if (currBehavior != null) currBehavior!!.onUp()
            if(status == STATUS_DOWNLOADS) {
                handler.postDelayed(downloadsRunnable, DURATION)
            }
        }
    }

    fun cycle() {
        // Priority when down: downloads, subscription (only while the marketing toggle is active),
        // new recommended, updates, recommended. The first match wins; if none matches, nothing
        // happens.
        if(movingState == STATE_DOWN) {
            if(downloadBehavior?.shouldShow == true) {
                notifyDownload()
                return
            }
            if(SubscriptionMarketingToggle.isActive() && subscriptionBehavior?.shouldShow == true) {
                notifySubscription()
                return
            }
            if(newRecommendedBehavior?.shouldShow == true) {
                notifyNewRecommended()
                return
            }
            if(updatesBehavior?.shouldShow == true) {
                notifyUpdates()
                return
            }
            if(recommendedBehavior?.shouldShow == true) {
                notifyRecommended()
                return
            }
        } else if(movingState == STATE_UP) {
            // A pending download preempts another snackbar: the footer is lowered so that
            // downloads, ranked first, can win a cycle() from STATE_DOWN.
            if(downloadBehavior?.shouldShow == true && status != STATUS_DOWNLOADS) {
                footerFragment?.animateFooter(false)
                return
            }
            // Downloads are still active while their snackbar is up, so the timer restarts for a
            // full DURATION; removeCallbacks keeps only one timer pending.
            if(downloadBehavior?.shouldShow == true && status == STATUS_DOWNLOADS) {
                handler.removeCallbacks(downloadsRunnable)
                handler.postDelayed(downloadsRunnable, DURATION)
                return
            }
            if(downloadBehavior?.shouldShow == false && status == STATUS_DOWNLOADS) {
                footerFragment?.animateFooter(false)
                return
            }
            footerFragment?.animateFooter(false)
        }
    }

    /**
     * Every notify method keeps this order: behavior and status first, then visibilities derived
     * from status, then the footer is raised. movingState is not checked.
     */
    fun notifyDownload() {
        currBehavior = downloadBehavior
        status = STATUS_DOWNLOADS
        updateFragmentVisibilities()
        footerFragment?.animateFooter(true)
    }
    fun notifyNewRecommended() {
        currBehavior = newRecommendedBehavior
        status = STATUS_NEW_RECOMMENDED
        updateFragmentVisibilities()
        footerFragment?.animateFooter(true)
    }
    fun notifyUpdates() {
        currBehavior = updatesBehavior
        status = STATUS_UPDATES
        updateFragmentVisibilities()
        footerFragment?.animateFooter(true)
    }

    fun notifySubscription() {
        currBehavior = subscriptionBehavior
        status = STATUS_SUBSCRIPTION
        updateFragmentVisibilities()
        footerFragment?.animateFooter(true)
    }

    fun notifyRecommended() {
        currBehavior = recommendedBehavior
        status = STATUS_RECOMMENDED
        updateFragmentVisibilities()
        footerFragment?.animateFooter(true)
    }

    /**
     * Only the behavior matching status is made visible and the other four are hidden. An
     * unmatched status such as STATUS_NONE hides all five, and null behaviors are skipped.
     */
    private fun updateFragmentVisibilities() {
        when(status) {
            STATUS_RECOMMENDED -> {
                downloadBehavior?.setVisibility(false)
                newRecommendedBehavior?.setVisibility(false)
                updatesBehavior?.setVisibility(false)
                subscriptionBehavior?.setVisibility(false)
                recommendedBehavior?.setVisibility(true)
            }
            STATUS_UPDATES -> {
                downloadBehavior?.setVisibility(false)
                newRecommendedBehavior?.setVisibility(false)
                updatesBehavior?.setVisibility(true)
                subscriptionBehavior?.setVisibility(false)
                recommendedBehavior?.setVisibility(false)
            }
            STATUS_NEW_RECOMMENDED -> {
                downloadBehavior?.setVisibility(false)
                newRecommendedBehavior?.setVisibility(true)
                updatesBehavior?.setVisibility(false)
                subscriptionBehavior?.setVisibility(false)
                recommendedBehavior?.setVisibility(false)
            }
            STATUS_DOWNLOADS -> {
                downloadBehavior?.setVisibility(true)
                newRecommendedBehavior?.setVisibility(false)
                updatesBehavior?.setVisibility(false)
                subscriptionBehavior?.setVisibility(false)
                recommendedBehavior?.setVisibility(false)
            }
            STATUS_SUBSCRIPTION -> {
                downloadBehavior?.setVisibility(false)
                newRecommendedBehavior?.setVisibility(false)
                updatesBehavior?.setVisibility(false)
                subscriptionBehavior?.setVisibility(true)
                recommendedBehavior?.setVisibility(false)
            }
            else -> {
                downloadBehavior?.setVisibility(false)
                newRecommendedBehavior?.setVisibility(false)
                updatesBehavior?.setVisibility(false)
                subscriptionBehavior?.setVisibility(false)
                recommendedBehavior?.setVisibility(false)
            }
        }
    }

    /**
     * Returns to the initial state, with no footer, no behaviors, STATUS_NONE and STATE_DOWN, so
     * behaviors registered later start fresh.
     */
    fun purge() {
        footerFragment = null
        downloadBehavior = null
        newRecommendedBehavior = null
        updatesBehavior = null
        subscriptionBehavior = null
        recommendedBehavior = null
        currBehavior = null
        status = STATUS_NONE
        movingState = STATE_DOWN
    }

}
