/*
 * Shows the recently-expired resubscribe banner. After checking its preconditions, it fills in the
 * message and button text, wires the chevron and the button to the same runnable, and starts the
 * fragment's animation.
 */
package quabevio.melvovio.fragments.library

import android.content.Context
import android.view.View
import quabevio.melvovio.QuabeVioApplication

internal fun showRecentlyExpiredMessage(
    fragment: LibraryFragment,
    shouldShowRecentExpired: Boolean,
    resubscribeSubscriptionId: Long,
    context: Context?,
    resubscribeMessage: String?,
    resubscribeButtonText: String?,
    resubscribeRunnable: Runnable
) {
    // Any failed condition returns before any view is touched: the flag is off, there is no
    // network, the id is -1, or the context is null.
    if ((!shouldShowRecentExpired ||
            !QuabeVioApplication.getInstance().networkConnected() ||
            resubscribeSubscriptionId == -1L ||
            context == null)
    ) {
        return
    }

    fragment.mResubscribeMessage.setText(resubscribeMessage)
    fragment.mResubscribeButton.setText(resubscribeButtonText)

    val resubscribeClick = View.OnClickListener { resubscribeRunnable.run() }
    fragment.mResubscribeChevron.setOnClickListener(resubscribeClick)
    fragment.mResubscribeButton.setOnClickListener(resubscribeClick)


    fragment.animateRecentlyExpired()
}
