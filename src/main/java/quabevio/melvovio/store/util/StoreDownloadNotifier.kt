/*
 * Turns download notifications from the core bridge into EventBusStore events, delivered on the
 * activity's UI thread. As a lifecycle observer it registers for six notification names on
 * ON_CREATE and unregisters the same six on ON_DESTROY. HandleNotification picks the event from
 * both the payload's type and the notification name. DownloadableFile and ProductRecord payloads
 * give their primaryProductId, and LongValue payloads give their value as the product id. Once the
 * weakly held activity is gone, incoming notifications are dropped.
 */
package quabevio.melvovio.store.util

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import quabevio.melvovio.store.events.EventBusStore
import quabevio.melvovio.store.events.FileDownloadComplete
import quabevio.melvovio.store.events.FileDownloadFailed
import quabevio.melvovio.store.events.FileDownloadStarted
import quabevio.melvovio.store.events.ProductDownloadCancelled
import quabevio.melvovio.store.events.ProductDownloadFinished
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import java.lang.ref.WeakReference
import unnamed.DownloadableFile
import unnamed.ComparableObject
import unnamed.LongValue
import unnamed.ProductRecord

class StoreDownloadNotifier(act: Activity) : LifecycleObserver, OTBridgeableObject {

    /**
     * Registration and unregistration both go through this bridge, and getCoreBridge returns this
     * same instance.
     */
    private val mBridge: OTBridgeObject = OTBridgeObject(this)
    
    override fun getCoreBridge(): OTBridgeObject = mBridge

    /**
     * Held weakly so the notifier does not keep the activity alive. After the activity is
     * collected, get() returns null and HandleNotification returns early.
     */
    private val mActivityRef: WeakReference<Activity> = WeakReference(act)

    /**
     * The names registered here must match the list in unregisterForCoreNotifications, or a name
     * would stay registered after ON_DESTROY.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        registerForCoreNotifications()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        unregisterForCoreNotifications()
    }

    override fun HandleNotification(sender: ComparableObject, notificationName: String, notificationData: ComparableObject) {
        // With no live activity there is no UI thread to post from, so the notification is ignored
        // rather than queued.
        if (mActivityRef.get() == null) {
            return
        }
        // Every check and post below runs inside this block on the UI thread, not on the thread
        // that delivered the notification.
        mActivityRef.get()!!.runOnUiThread {
            // The three type checks are separate ifs. A payload of another type, or a name that
            // does not fit the payload's type, posts nothing.
            if (notificationData is DownloadableFile) {
                val file = notificationData as DownloadableFile
                // For example, "FileDownloadStarted" with a file whose primaryProductId is 42
                // posts FileDownloadStarted(42).
                if (notificationName == "FileDownloadStarted") {
                    val productId = file.primaryProductId
                    EventBusStore.getDefault().post(FileDownloadStarted(productId))
                } else if (notificationName == "FileDownloadProgress") {
                    // progress updates are not posted
                } else if (notificationName == "FileDownloadComplete") {
                    val productId = file.primaryProductId
                    EventBusStore.getDefault().post(FileDownloadComplete(productId))
                } else if (notificationName == "FileDownloadFailed") {
                    val productId = file.primaryProductId
                    EventBusStore.getDefault().post(FileDownloadFailed(productId))
                }
            }
            if (notificationData is ProductRecord) {
                val productRecord = notificationData as ProductRecord
                if (notificationName == "ProductDownloadFinished") {
                    val productId = productRecord.primaryProductId
                    EventBusStore.getDefault().post(ProductDownloadFinished(productId))
                }
            }
            if (notificationData is LongValue) {
                val longValue = notificationData as LongValue
                // The core name "DocumentDownloadCancelled" is posted as ProductDownloadCancelled,
                // with the LongValue taken directly as the product id.
                if (notificationName == "DocumentDownloadCancelled") {
                    val productId = longValue.value
                    EventBusStore.getDefault().post(ProductDownloadCancelled(productId))
                }
            }
        }
    }

    private fun registerForCoreNotifications() {
        mBridge.RegisterForNotification("FileDownloadStarted")
        mBridge.RegisterForNotification("FileDownloadProgress")
        mBridge.RegisterForNotification("FileDownloadComplete")
        mBridge.RegisterForNotification("FileDownloadFailed")
        mBridge.RegisterForNotification("ProductDownloadFinished")
        mBridge.RegisterForNotification("DocumentDownloadCancelled")
    }

    private fun unregisterForCoreNotifications() {
        mBridge.UnregisterForNotification("FileDownloadStarted")
        mBridge.UnregisterForNotification("FileDownloadProgress")
        mBridge.UnregisterForNotification("FileDownloadComplete")
        mBridge.UnregisterForNotification("FileDownloadFailed")
        mBridge.UnregisterForNotification("ProductDownloadFinished")
        mBridge.UnregisterForNotification("DocumentDownloadCancelled")
    }

}
