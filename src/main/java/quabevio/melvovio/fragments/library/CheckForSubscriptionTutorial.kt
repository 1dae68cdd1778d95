/*
 * Decides after a purchase whether to start the subscription tutorial. It checks the purchased
 * product ids against the document ids already in the library, skipping the listed products. Then,
 * on the main thread, it clears the stored post-purchase event and starts the tutorial only in
 * portrait with a non-null activity.
 */
package quabevio.melvovio.fragments.library

import android.content.res.Configuration
import quabevio.melvovio.iap.events.EventPostPurchaseEvent
import quabevio.melvovio.util.ActivityManager
import core.otBook.library.otLibrary
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CoroutineScope.checkForSubscriptionTutorial(postPurchaseEvent: EventPostPurchaseEvent) {
    // Products that do not show the tutorial on their own
    val SUBSCRIPTION_PRODUCTS =
        listOf(16663L, 16648L, 16583L, 16615L, 17562L, 16633L)
    val currentLibrary =
        otLibrary.getInstance().getDocumentIds()
    val sourceLibrary: MutableList<Long> = ArrayList<Long>()
    if (currentLibrary != null && currentLibrary.Length() > 0) {
        sourceLibrary.addAll(currentLibrary)
        // Sorting is required because binarySearch only gives a meaningful result on a sorted
        // list; a null or empty library leaves the list empty, so no product matches.
        sourceLibrary.sort()
    }
    var showSubscriptionTutorial = false

    for (productId in postPurchaseEvent.productsToDownload) {
        if (sourceLibrary.binarySearch(productId) >= 0 && !SUBSCRIPTION_PRODUCTS.contains(
                productId
            )
        ) {
            showSubscriptionTutorial = true
            break
        }
    }
    launch(context = Dispatchers.Main) {
        LibraryFragment.setPostPurchaseEvent(null)
        if (showSubscriptionTutorial) {
            val activity =
                ActivityManager.Instance().GetAsQuabeVioMainActivity()
            val orientation =
                activity?.getResources()?.getConfiguration()?.orientation ?: 0
            // Orientation falls back to 0 when any part of the chain is null, and 0 never equals
            // portrait, so no tutorial starts.
            if (orientation == Configuration.ORIENTATION_PORTRAIT && activity != null) {
                activity.startSubscriptionTutorial()
            }
        }
    }
}
