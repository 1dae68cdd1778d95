/*
 * Download callback for the first-run screen. Only the data-connection outcome acts: it queues
 * each listed product when mobile data is allowed, or else shows the data download dialog. The
 * other three outcomes are empty, so they give the user no feedback.
 */
package quabevio.melvovio.relatedcontent

import android.content.Context
import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import java.lang.ref.WeakReference
import unnamed.ProductDownloadManager

class FirstRunEntityDbCallback(val contextRef: WeakReference<Context>) : EntityDbDownloadCallback {

    override fun onAlreadyDownloaded() {}

    override fun onDownloading() {}

    override fun onDataConnection(toDownload: List<Long>) {
        val context = contextRef.get()
        context?.let {
            // Uses the same branching as DefaultEntityDbCallback.onDataConnection, and does
            // nothing if the context was collected.
            if (FirstRunUtil.canUseMobileData(it)) {
                for (productId in toDownload) {
                    ProductDownloadManager.advanceQueue()
                        .enqueueProduct(productId, true, false)
                }
            } else {
                DownloadEntityDBDialog.showDataDownloadDialog(it, toDownload)
            }
        }
    }

    override fun onNoConnection() {}
}
