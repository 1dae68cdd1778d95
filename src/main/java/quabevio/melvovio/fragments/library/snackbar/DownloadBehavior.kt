/*
 * Fragment footer that shows download progress, counting downloads started and finished from core
 * notifications delivered through an OTBridgeObject. onCreate registers the fragment as
 * SnackbarChoreographer.downloadBehavior and subscribes to the two notification names; onDestroy
 * reverses both. Each notification is handled on the main looper. A start raises the total; a
 * finish raises the finished count. Either one then refreshes the label, sets shouldShow and asks
 * the choreographer to cycle. The counts go back to zero once the queue reports no remaining tasks
 * after advancing.
 */
package quabevio.melvovio.fragments.library.snackbar

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject

import unnamed.ComparableObject
import unnamed.ProductDownloadManager

class DownloadBehavior : Fragment(), SnackbarBehavior, OTBridgeableObject {
    /**
     * Downloads known to have started; raised to match mDownloadNumber when finishes outnumber the
     * starts seen.
     */
    private var mTotalDownloads = 0
    private var mDownloadNumber = 0
    private var mDownloadsText: TextView? = null
    override var shouldShow: Boolean = false
    /**
     * Created with the fragment; registerForCoreNotifications builds a new one if
     * unregisterForCoreNotifications has set it to null.
     */
    private var bridge: OTBridgeObject? = OTBridgeObject(this)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SnackbarChoreographer.downloadBehavior = this
        registerForCoreNotifications()

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment:
        val view = inflater.inflate(R.layout.nux_fragment_footer_download, container, false)
        mDownloadsText = view.findViewById(R.id.downloads_text)
        return view
    }

    override fun onDestroy() {
        unregisterForCoreNotifications()
        SnackbarChoreographer.downloadBehavior = null
        super.onDestroy()
    }

    override fun onUp() {
        shouldShow = false
    }

    override fun getCoreBridge() = bridge

    override fun HandleNotification(
        sender: ComparableObject,
        notificationName: String,
        notificationData: ComparableObject
    ) {
        // Posted to the main looper so the label update and the choreographer cycle run on the UI
        // thread, whichever thread delivered the notification.
        Handler(Looper.getMainLooper()).post {
            if (!isDetached) {
                if (context != null) {
                    // compareTo returns 0 only for an exact string match, so this branch handles
                    // only the download-started name.
                    when (notificationName.compareTo("DocumentDefinitionDownloadStarted")) {
                        0 -> {
                            mTotalDownloads += 1
                            updateDownloadLabel()
                        }

                        else -> {
                            // Any other notification name returns from the posted block, leaving
                            // counts, shouldShow and the choreographer untouched.
                            when (notificationName.compareTo("ProductDownloadFinished")) {
                                0 -> {
                                    val remainder: Int = ProductDownloadManager.advanceQueue().countTasks()
                                    mDownloadNumber += 1
                                    // Example: the finish arrives without a recorded start, so
                                    // total is 0 and number becomes 1; total is raised to 1 and
                                    // the label shows 1 and 1.
                                    if (mTotalDownloads < mDownloadNumber) {
                                        mTotalDownloads = mDownloadNumber
                                    }
                                    updateDownloadLabel()

                                    // The reset comes after the label update, so the last label
                                    // keeps the full counts (for example 3 and 3) while the next
                                    // batch counts from zero.
                                    if (remainder == 0) {
                                        // Current, finished.  Reset download counts.
                                        mTotalDownloads = 0
                                        mDownloadNumber = 0
                                    }
                                }

                                else -> return@post
                            }
                        }
                    }
                    // Reached only for the two handled names, because other names return early.
                    shouldShow = true
                    SnackbarChoreographer.cycle()
                }
            }
        }
    }

    private fun registerForCoreNotifications() {
        if (bridge == null) {
            bridge = OTBridgeObject(this)
        }

        bridge?.RegisterForNotification("ProductDownloadFinished")
        bridge?.RegisterForNotification("DocumentDefinitionDownloadStarted")
    }

    private fun unregisterForCoreNotifications() {
        bridge?.UnregisterForNotification("ProductDownloadFinished")
        bridge?.UnregisterForNotification("DocumentDefinitionDownloadStarted")
        // Cleared so a later registerForCoreNotifications creates a fresh bridge.
        bridge = null
    }

    override fun setVisibility(visible: Boolean) {
        view?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updateDownloadLabel() {
        val resourceName: String = getString(R.string.formatted_downloads_complete)
        // The format receives the finished count first and then the total.
        val format = String.format(resourceName, mDownloadNumber, mTotalDownloads)
        mDownloadsText?.text = format
    }


}
