package quabevio.melvovio.fragments.history

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import quabevio.melvovio.R
import quabevio.melvovio.epub.EPubWindowManager
import quabevio.melvovio.fragments.updatedfirstrun.util.DialogType
import quabevio.melvovio.fragments.updatedfirstrun.util.OpeningDialogChoreographer
import unnamed.RecentTextLocation

/**
 * Offers the reading position another device has synced when it lies further into the document
 * open in window 1 than this device's own. Observes the main activity: a check runs a little after
 * each resume and is dropped on pause.
 */
object FurthestReadLocationUtil : LifecycleObserver {
    private const val CHECK_DELAY_MS = 2000L

    private val mainHandler = MainHandlerSupplier()

    /**
     * The product open in window 1, or -1 when there is none.
     */
    val lastOpenedProductId: Long
        get() = EPubWindowManager.Instance().getTargetView(1L)?.GetDocument()?.GetObjectId() ?: -1L

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        mainHandler.removeCallbacks(FurthestLocationCheckRunnable)
        mainHandler.postDelayed(FurthestLocationCheckRunnable, CHECK_DELAY_MS)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        mainHandler.removeCallbacks(FurthestLocationCheckRunnable)
    }

    fun checkFurthestLocation() {
        GlobalScope.launch(Dispatchers.IO) {
            checkFurthestLocationIn()
        }
    }

    /**
     * The furthest location saved by another device for the product, when it is beyond this
     * device's own and not ignored; null otherwise.
     */
    fun getFurtherLocation(productId: Long): RecentTextLocation? {
        if (productId <= 0) return null
        val document = otLibrary.getInstance()?.getDocumentCached(productId) ?: return null
        val others = RecentTextLocation.getLocations(document, true) ?: return null
        var furthest: RecentTextLocation? = RecentTextLocation.findLocation(document)
        var found: RecentTextLocation? = null
        for (item in others) {
            val location = item as? RecentTextLocation ?: continue
            if (location.isIgnored()) continue
            if (furthest == null || compare(location, furthest) > 0) {
                furthest = location
                found = location
            }
        }
        return found
    }

    /**
     * Orders by block and word when both rows have a block, else by book, chapter and verse.
     */
    private fun compare(a: RecentTextLocation, b: RecentTextLocation): Int {
        val columns = if (a.getBlockId() > 0 && b.getBlockId() > 0) {
            arrayOf("block_id", "word_id")
        } else {
            arrayOf("book", "chapter", "verse")
        }
        for (column in columns) {
            val c = a.getInt64AtColumnNamed(column).compareTo(b.getInt64AtColumnNamed(column))
            if (c != 0) return c
        }
        return 0
    }

    fun showFurthestLocationDialog(activity: Activity, furtherLocation: RecentTextLocation) {
        if (activity.isFinishing || !OpeningDialogChoreographer.requestToShow(DialogType.FurthestLocation)) return
        val title = otLibrary.getInstance()?.getDocumentCached(lastOpenedProductId)?.GetTitle()?.toString() ?: ""
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.last_read_colon)
            .setMessage(title)
            .setPositiveButton(android.R.string.ok, null)
            .setNegativeButton(android.R.string.cancel, null)
            .setOnCancelListener(ClearFurthestLocationCancelListener)
            .create()
        dialog.setOnDismissListener(DialogInterface.OnDismissListener {
            OpeningDialogChoreographer.furthestLocationUp = false
        })
        OpeningDialogChoreographer.furthestLocationUp = true
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(NavigateClickListener(dialog, furtherLocation))
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(DismissDialogClickListener(dialog))
    }

    fun navigateToFurthestLocation(furtherLocation: RecentTextLocation) {
        val location = furtherLocation.toLocation() ?: return
        EPubWindowManager.Instance().getTargetView(1L)?.getWebFragment()?.ChangeLocation(location)
    }
}
