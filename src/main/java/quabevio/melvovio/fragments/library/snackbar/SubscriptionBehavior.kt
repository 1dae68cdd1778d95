/*
 * Shows a subscription marketing footer in the library and tells SnackbarChoreographer whether it
 * wants to be displayed. newInstance sets the feed flavor before onCreate, where the fragment
 * registers with the choreographer and the library event bus and computes shouldShow. A scroll
 * clears a pending footer and asks the choreographer to cycle. Scrolling to the top while nothing
 * is pending runs RecommendedUtil instead. Showing the view also requires the server toggle to be
 * active.
 */
package quabevio.melvovio.fragments.library.snackbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.Scrolled
import quabevio.melvovio.fragments.library.events.ScrolledToTop
import quabevio.melvovio.fragments.library.views.LibrarySubscriptionMarketingView
import quabevio.melvovio.subscriptions.SubscriptionMarketingToggle
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed

import java.util.concurrent.locks.ReentrantLock

import unnamed.SettingsManager

private const val FIRST_SHOWN_TIMESTAMP_LIBRARY_FILE = "FIRST_SHOWN_TIMESTAMP_LIBRARY_FILE"
private const val FIRST_SHOWN_TIMESTAMP = "FIRST_SHOWN_TIMESTAMP"

class SubscriptionBehavior : Fragment(), SnackbarBehavior {
    /**
     * Set only by newInstance. When it is null, shouldShow() returns false and onViewCreated
     * leaves the marketing view uninitialized.
     */
    private var flavor: FeedFlavor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Makes this instance the choreographer's subscriptionBehavior, replacing any earlier one.
        SnackbarChoreographer.subscriptionBehavior = this

        EventBusLibrary.getDefault().register(this)

        // Computed only here and in updateShouldShow, so later changes to the toggle, setting or
        // provider apply only after updateShouldShow is called.
        shouldShow = shouldShow()
    }

    override fun onDestroy() {
        EventBusLibrary.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.nux_fragment_footer_subscriptions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<LibrarySubscriptionMarketingView>(R.id.subscription_marketing_view).apply {
            flavor?.let { initWithFlavor(it) }
        }
    }

    override fun onUp() {
        // Does nothing when the fragment has no context or no library bar provider exists.
        context?.let { SubscriptionMarketingFeed.libraryBarProvider?.writeTimestampIfFirstViewing(it) }
    }

    override var shouldShow: Boolean = false

    override fun setVisibility(value: Boolean) {
        // A true value shows the view only if the toggle is active at call time. Otherwise the
        // view is GONE and takes no layout space.
        view?.visibility = if (value && SubscriptionMarketingToggle.isActive()) View.VISIBLE else View.GONE
    }

    /**
     * Both event handlers synchronize on this object, so the check and change of shouldShow run as
     * one step.
     */
    private val lock = ReentrantLock()

    fun onEvent(event: ScrolledToTop) {
        synchronized(lock) {
            if (!shouldShow) {
                RecommendedUtil.execute(activity?.packageName)
            }
        }
    }

    fun onEvent(event: Scrolled) {
        synchronized(lock) {
            // Only the first scroll after shouldShow becomes true hides the footer and cycles the
            // choreographer. Later scrolls do nothing until updateShouldShow sets the flag again.
            if (shouldShow) {
                shouldShow = false
                SnackbarChoreographer.cycle()
            }
        }
    }

    fun updateShouldShow() {
        shouldShow = shouldShow()
    }

    /**
     * True only if a flavor exists, setting 1347 is on, a context exists, a library bar provider
     * exists, the toggle is active and the provider's shouldShowWidget agrees. For example, with
     * the toggle off the result is false even if the provider says yes.
     */
    private fun shouldShow(): Boolean {
        if (flavor == null) {
            return false
        }

        if (!showLibraryRecommended()) {
            return false
        }

        context?.let { context ->
            val serverEnabled = SubscriptionMarketingToggle.isActive()
            SubscriptionMarketingFeed.libraryBarProvider?.let {
                return serverEnabled && it.shouldShowWidget(context)
            }
        }

        return false
    }

    private fun showLibraryRecommended(): Boolean {
        // Setting 1347, on unless turned off
        return SettingsManager.getInstance().getBoolOrDefault(1347, true)
    }

    companion object {
        fun newInstance(flavor: FeedFlavor): SubscriptionBehavior {
            return SubscriptionBehavior().apply {
                this.flavor = flavor
            }
        }
    }
}
