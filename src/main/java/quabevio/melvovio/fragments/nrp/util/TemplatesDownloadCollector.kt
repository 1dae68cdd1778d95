/*
 * Waits until every product id in a given set has been reported as downloaded or installed, then
 * tells the callback once, with the template title. Incoming notifications are moved onto the main
 * thread. Each matching id is removed there from the set passed in, so the caller's mutable set
 * shrinks in place. registerForNotifications must come before the downloads, and
 * unRegisterForNotifications stops handling and clears the callback.
 */
package quabevio.melvovio.fragments.nrp.util

import android.os.Handler
import android.os.Looper

import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject

import unnamed.ComparableObject
import unnamed.LongValue

class TemplatesDownloadCollector(
    private val templateTitle: String,
    private val productIds: MutableSet<Long>,
    private var callback: TemplatesDownloadCollector.Callback?
) : OTBridgeObject(callback) {
    val handler = Handler(Looper.getMainLooper())
    val notifications = listOf(
        "DocumentDownloadFinished",
        "ProductInstallComplete"
    )

    interface Callback : OTBridgeableObject {
        fun allProductsInstalled(templateTitle: String)
    }

    fun registerForNotifications() {
        notifications.forEach { RegisterForNotification(it) }
    }

    fun unRegisterForNotifications() {
        notifications.forEach { UnregisterForNotification(it) }
        callback = null
    }

    override fun HandleNotification(
        sender: ComparableObject?,
        notificationName: String?,
        data: ComparableObject?
    ) {
        // Posting to the main looper keeps every change to the set on one thread, so the check,
        // remove and isEmpty steps of two notifications never interleave.
        handler.post {
            if (data is LongValue && (notificationName.equals(
                    "ProductInstallComplete"
                ) || notificationName.equals(
                    "DocumentDownloadFinished"
                ))
            ) {
                val productId = data.value
                // Ids not in the set, and repeats of an id already removed, are ignored. Example:
                // from {5, 7}, 5 leaves {7}, a second 5 does nothing, and 7 empties the set and
                // fires the callback. A set that starts empty never fires.
                if (productIds.contains(productId)) {
                    productIds.remove(productId)
                    if (productIds.isEmpty()) {
                        callback?.allProductsInstalled(templateTitle)
                    }
                }
            }
        }
    }
}
