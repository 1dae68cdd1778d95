/*
 * Reacts to the four outcomes of an entity database download check. It runs a caller-supplied
 * action when the data is already present, and shows a dialog while downloading or when offline.
 * When a data connection is available, it either queues the missing products or asks the user
 * about using mobile data. The context is held only weakly, so each UI step is skipped once the
 * context has been collected.
 */
package quabevio.melvovio.relatedcontent

import android.content.Context
import androidx.appcompat.app.AlertDialog
import quabevio.melvovio.R
import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import java.lang.ref.WeakReference
import unnamed.ProductDownloadManager

class DefaultEntityDbCallback(
    private val contextRef: WeakReference<Context>,
    private val alreadyDownloadedRunnable: Runnable
) : EntityDbDownloadCallback {

    /**
     * Runs the caller's action directly and shows nothing, and it needs no context.
     */
    override fun onAlreadyDownloaded() {
        alreadyDownloadedRunnable.run()
    }

    override fun onDownloading() {
        val context = contextRef.get()
        context?.let {
            AlertDialog.Builder(it)
                .setTitle("Downloading Feature")
                .setMessage("You will be able to use Lookup once the entity database download finishes.")
                .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    override fun onDataConnection(toDownload: List<Long>) {
        val context = contextRef.get()
        context?.let {
            // When mobile data may be used, each product id is queued in list order, and an empty
            // list queues nothing. Otherwise the whole list goes to a dialog so the user can
            // decide.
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

    override fun onNoConnection() {
        val context = contextRef.get()
        context?.let {
            AlertDialog.Builder(it)
                .setTitle("No Network Connection")
                .setMessage("To use advanced features you must download our entity database over an internet connection.")
                .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }
}
