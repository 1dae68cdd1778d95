/*
 * Turns named notifications from the core bridge into calls on a Callback that track download,
 * install and library changes for each product. Call setCoreBridge before
 * registerForNotifications, or the null bridge means no notification is subscribed. Each
 * notification is re-posted to the main thread, so Callback methods run on the UI thread. Progress
 * is found by searching the download manager's current downloading items for the file named in the
 * notification.
 */
package quabevio.melvovio.fragments.library.util

import android.os.Handler
import android.os.Looper
import quabevio.melvovio.store.util.LibraryHelper
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import core.otBook.library.otLibrary
import unnamed.ComparableObject
import unnamed.LongIdList
import unnamed.LongValue
import unnamed.PcList
import unnamed.ProductDownloadManager
import unnamed.ProductRecord

class DownloadProgressListener(private val mCallback: Callback) : OTBridgeableObject {

    private var mBridge: OTBridgeObject? = null

    /**
     * This list is used for both subscribing and unsubscribing, so a name added here must also
     * have a case in HandleNotification.
     */
    private val mNotifications = ArrayList<String>()

    init {
        mNotifications.add("DocumentDownloadStarted")
        mNotifications.add("ProductDownloadFinished")
        mNotifications.add("LoginSuccess")
        mNotifications.add("FileDownloadProgress")
        mNotifications.add("LibraryChangedEvent")
        mNotifications.add("ProductInstallComplete")
        mNotifications.add("FileDownloadStarted")
        mNotifications.add("FileDownloadComplete")
        mNotifications.add("CloseDownloadScreen")
    }

    fun setCoreBridge(bridge: OTBridgeObject?) {
        mBridge = bridge
    }

    override fun getCoreBridge(): OTBridgeObject? {
        return mBridge
    }

    /**
     * The main-thread post runs the handlers later, after this call has returned.
     */
    override fun HandleNotification(sender: ComparableObject?, name: String?, data: ComparableObject?) {
        Handler(Looper.getMainLooper()).post {
            // LibraryChangedEvent is handled here rather than in the when, which has no branch for
            // it.
            if (name != null && name.compareTo("LibraryChangedEvent") == 0) {
                handleLibraryChangedEvent(data)
            }
            when (name) {
                "DocumentDownloadStarted" -> {
                    handleProductDownloadStarted(data)
                }
                "FileDownloadProgress",
                "FileDownloadStarted",
                "FileDownloadComplete",
                "CloseDownloadScreen"
                -> {
                    handleUpdateDownloadProgress(data)
                }
                "ProductDownloadFinished" // When an entire product downloads
                -> {
                    handleProductDownloadFinished(data)
                }
                "ProductInstallComplete" -> {
                    handleProductInstallComplete(data)
                }
            }
        }
    }

    private fun handleProductDownloadStarted(entity: ComparableObject?) {
        // Payloads that are not a LongValue are dropped without any callback.
        if (entity is LongValue) {

            mCallback.downloadStarted(entity.value)
        }
    }

    private fun handleLibraryChangedEvent(entity: ComparableObject?) {

        // Any other list id, or a payload that is not a LongIdList, leaves the library unchanged.
        if (entity is LongIdList) {

            // 24 updates the listed products, 10 removes them
            if (entity.id == 24) {
                for (productId in entity.ids) {
                    mCallback.updateItem(productId)
                }
            } else if (entity.id == 10) {
                for (productId in entity.ids) {
                    mCallback.removeItem(productId)
                }
            }
        }
    }

    /**
     * Order of callbacks: readyToPlay (audio only), then a final progress update, then
     * downloadFinished, all for the product's primary id.
     */
    private fun handleProductDownloadFinished(entity: ComparableObject?) {
        val product = entity as ProductRecord
        // The product is recorded as installed before any callback runs, so callbacks can already
        // see it.
        LibraryHelper.instance().addInstalledProduct(product.primaryProductId)
        val doc = otLibrary.getInstance().getDocumentCached(product.primaryProductId)
        // Document type 2 is audio
        if (doc != null && doc.documentType == 2) {
            mCallback.readyToPlay(product.primaryProductId)
        }
        handleUpdateDownloadProgress(entity)
        mCallback.downloadFinished(product.primaryProductId)
    }

    private fun handleProductInstallComplete(entity: ComparableObject?) {
        if (entity is LongValue) {
            val productId = entity.value
            mCallback.installFinished(productId)
        }
    }

    /**
     * The entity names one file. Every downloading product that holds a matching file reports its
     * overall progressPercent, not the file's own progress.
     */
    private fun handleUpdateDownloadProgress(entity: ComparableObject?) {
        val downloadingDocuments: PcList<ProductRecord>
        // advanceQueue is called again on every progress-type notification to get the current
        // downloading items.
        val items = ProductDownloadManager.advanceQueue()
        downloadingDocuments = items.downloadingItems
        for (product in downloadingDocuments) {
            if (product == null) {
                continue
            }
            for (file in product.files) {
                if (file.IsEqual(entity)) {
                    val progressPercent = product.progressPercent
                    // The id reported is the file's primaryProductId, so one update is sent for
                    // each matching file.
                    mCallback.updateDownloadProgress(file.primaryProductId, progressPercent)
                }
            }
        }
    }

    fun registerForNotifications() {
        for (s in mNotifications) {
            // With no bridge set, the safe call skips every registration without an error.
            mBridge?.RegisterForNotification(s)
        }
    }

    fun unregisterForNotifications() {
        for (notification in mNotifications) {
            mBridge?.UnregisterForNotification(notification)
        }
        // The bridge is cleared after unsubscribing, so setCoreBridge must be called again before
        // registering again.
        mBridge = null
    }

    interface Callback {
        fun downloadStarted(productId: Long)
        fun updateDownloadProgress(productId: Long, progressPercent: Int)
        fun downloadFinished(productId: Long)
        fun installFinished(productId: Long)
        fun readyToPlay(productId: Long)
        fun updateItem(productId: Long)
        fun removeItem(productId: Long)
    }
}
