/*
 * Asks the user whether product downloads may go over mobile data, and enqueues the given products
 * if the user answers yes. While a tutorial runs, the request is parked in the companion's product
 * list instead, and showDataDownloadDialogAfterTutorialIfNecessary replays it later against the
 * main activity. When the dialog appears, the isShown flag and
 * OpeningDialogChoreographer.dataDownloadUp are both raised, and the dismiss listener lowers both.
 * Other opening dialogs therefore hold off while it is up, and a repeat call cannot stack a second
 * copy.
 */
package quabevio.melvovio.fragments.updatedfirstrun.util

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import quabevio.melvovio.R
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.tutorials.TutorialChoreographer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.ProductDownloadManager

class DownloadEntityDBDialog {
    companion object {
        /**
         * Guards against showing a second copy; only the dismiss listener clears it.
         */
        private var isShown = false
        // Products held back until the tutorial has finished.
        private var products: List<Long>? = null

        /**
         * Replays a request parked during the tutorial, using the main activity as the dialog
         * context; with nothing parked it does nothing.
         */
        fun showDataDownloadDialogAfterTutorialIfNecessary() {
            if (products != null) {
                showDataDownloadDialog(ActivityManager.Instance().GetAsQuabeVioMainActivity(), products)
            }
        }

        fun showDataDownloadDialog(context: Context, productIds: List<Long>?) {
            if (TutorialChoreographer.inTutorial) {
                products = productIds
                return
            }
            if (isShown) { return }

            FirstRunUtil.alreadyShowedDataDownloadDialog = true
            OpeningDialogChoreographer.dataDownloadUp = true
            AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.first_run_download_over_data_title))
                    .setMessage(context.getString(R.string.download_over_data_message))
                    .setPositiveButton(R.string.yes) { dialog: DialogInterface, which: Int ->
                        dialog.dismiss()
                        // Enqueueing runs on the IO dispatcher so the click handler returns at
                        // once; a null product list enqueues nothing.
                        GlobalScope.launch(Dispatchers.IO) {
                            productIds?.forEach {
                                ProductDownloadManager.advanceQueue().enqueueProduct(it, true, false)
                            }
                        }
                    }
                    .setNegativeButton(R.string.no) { dialog: DialogInterface, which: Int ->
                        dialog.dismiss()
                    }
                    .setOnDismissListener {
                        isShown = false
                        OpeningDialogChoreographer.dataDownloadUp = false
                    }
                    .show()
            isShown = true
        }
    }
}
