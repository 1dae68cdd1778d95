/*
 * Backs a RecyclerView of library items, where each Resource in mDataSet binds its own row and
 * reports a view type that picks the layout to inflate. swapList rebuilds the list on an IO
 * thread, keeping only items that pass a download-status or access check. It then builds a
 * productId-to-position map and publishes both on the main thread. The notify methods look a
 * product up through that map, change a value on its Resource and refresh just that row. They
 * therefore rely on the map matching mDataSet as left by the last swapList.
 */
package quabevio.melvovio.fragments.library.adapters

import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.fragments.library.data.AnimateDownloadFinished
import quabevio.melvovio.fragments.library.data.AudioGridResource
import quabevio.melvovio.fragments.library.data.AudioListResource
import quabevio.melvovio.fragments.library.data.EbookGridResource
import quabevio.melvovio.fragments.library.data.Resource
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import core.otBook.library.otLibrary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.DocumentAccess
import unnamed.ProductDownloadManager
import java.util.concurrent.locks.ReentrantLock

open class LibraryAdapter : RecyclerView.Adapter<LibraryViewHolder>() {

    /**
     * Set on attach and read only by itemIsVisible to ask the layout manager which rows are on
     * screen.
     */
    private var mRecyclerView: RecyclerView? = null
    /**
     * Rows in display order. swapList replaces the list wholesale, addProductIfNotExists and
     * notifyProductRemoved edit it in place, and the notify methods index it through
     * mProductIdToPosition.
     */
    var mDataSet = mutableListOf<Resource>()
        private set
    /**
     * Maps productId to its index in mDataSet and is rebuilt only by swapList. After an in-place
     * insert or removal, it keeps the old indices until that rebuild reaches the main thread.
     */
    protected var mProductIdToPosition = LongSparseArray<Int>()
    /**
     * Held while swapList assigns the list and the map as a pair.
     */
    val mLock = ReentrantLock()

    override fun onBindViewHolder(holder: LibraryViewHolder, position: Int) {
        mDataSet[position].bindView(holder, null)
    }

    /**
     * Only the first payload reaches the Resource, for example the AnimateDownloadFinished sent by
     * notifyDownloadFinished. An empty payload list goes through the superclass to the full bind
     * above.
     */
    override fun onBindViewHolder(holder: LibraryViewHolder, position: Int, payloads: MutableList<Any>) {
        val payload = if (payloads.isNotEmpty()) payloads[0] else null
        if (payload != null) {
            mDataSet[position].bindView(holder, payload)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Any view type not listed here, including TYPE_ITEM, gets the plain list row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryViewHolder {
        val layout = when (viewType) {
            TYPE_ITEM_AUDIO -> R.layout.library_item_audio
            TYPE_ITEM_GRID_PHONE -> R.layout.library_item_grid_phone
            TYPE_ITEM_GRID_PHONE_AUDIO -> R.layout.library_item_grid_audio_phone
            TYPE_ITEM_GRID_TABLET -> R.layout.library_item_grid_tablet
            TYPE_ITEM_GRID_TABLET_AUDIO -> R.layout.library_item_grid_audio_tablet
            TYPE_FOOTER -> R.layout.library_item_footer
            else -> R.layout.library_item
        }
        val itemView = LayoutInflater.from(parent.context)
                .inflate(layout, parent, false)
        return LibraryViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    override fun getItemViewType(position: Int): Int {
        return mDataSet[position].getViewType()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    /**
     * Copies the input first because callers pass mDataSet itself, which the coroutine would
     * otherwise read later from an IO thread. The result only becomes visible once the main-thread
     * block runs, so the change is asynchronous to the caller.
     */
    fun swapList(dataSet: List<Resource>) {
        val sourceSet = dataSet.toList()
        GlobalScope.launch(Dispatchers.IO) {
            //create a new copy of the data set
            val newDataSet = mutableListOf<Resource>()
            for (i in (0 until sourceSet.size)) {
                if (sourceSet.size > i) {
                    val resource = sourceSet[i]

                    val downloadStatus = ProductDownloadManager.getInstance().getProductStatus(resource.productId)

                    // Products with one of these download states are always kept
                    if (downloadStatus == 2
                            || downloadStatus == 4
                            || downloadStatus == 7
                            || downloadStatus == 10) {
                        newDataSet.add(resource)
                    } else {
                        // Items outside those download states stay only if the library has a
                        // cached document and DocumentAccess grants access. A missing document
                        // drops the item.
                        val document = otLibrary.getInstance().getDocumentCached(resource.productId)
                        if (document != null && DocumentAccess(document).hasAccess()) {
                            newDataSet.add(resource)
                        }
                    }
                }
            }

            // Indices come from the filtered list, so an item dropped near the top shifts every
            // later index down. A duplicate productId keeps its last index.
            val lpidToPos = LongSparseArray<Int>()
            for (i in (0 until newDataSet.size)) {
                if (newDataSet.size > i) {
                    lpidToPos.put(newDataSet[i].productId, i)
                }
            }

            // The list and the map are assigned together under mLock so they always describe the
            // same data, on the main thread with the notification: a layout in between would bind
            // rows made for the old list (another view type) to the new one.
            launch(Dispatchers.Main) {
                synchronized(mLock) {
                    mDataSet = newDataSet
                    mProductIdToPosition = lpidToPos
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Inserts the resource at its own listPosition, which must lie between 0 and the list size. It
     * then renumbers the rows after it and rebuilds through swapList. The first-run entity id is
     * never added. The lookup returns the default -1 for an unlisted product, and any other value
     * means the product is already present.
     */
    fun addProductIfNotExists(resource: Resource) {
        if (resource.productId == FirstRunUtil.ENTITY_DATABASE_ID) { return }

        val positionResult = mProductIdToPosition.get(resource.productId, -1)

        if (positionResult == null) { return } else {
            val position = positionResult
            if (position == -1) {
                val insertedPosition = resource.listPosition
                mDataSet.add(insertedPosition, resource)

                // Shift the list positions at and after the inserted one
                for (res in mDataSet) {
                    if (res !== resource && res.listPosition >= insertedPosition) {
                        res.listPosition = res.listPosition + 1
                    }
                }

                swapList(mDataSet)
            }
        } // Otherwise already in the list
    }

    fun notifyProductChanged(productId: Long) {
        // An id missing from the map refreshes row 0.
        val position = mProductIdToPosition[productId] ?: 0
        notifyItemChanged(position)
    }

    /**
     * Only AudioGridResource and AudioListResource rows carry a progress text. Other rows, unknown
     * ids and out-of-range positions are left alone without a refresh.
     */
    fun notifyReadingProgressChanged(productId: Long, progressMessage: String) {
        val position = mProductIdToPosition[productId] ?: return
        if (position >= mDataSet.size || position < 0) {
            return
        }
        val resource = mDataSet[position]
        if (resource is AudioGridResource) {
            resource.readingProgress = progressMessage
        } else if (resource is AudioListResource) {
            resource.readingProgress = progressMessage
        } else {
            return
        }
        notifyItemChanged(position)
    }

    fun notifyProductIsDownloading(productId: Long, isDownloading: Boolean) {
        val position = mProductIdToPosition[productId] ?: return
        mDataSet[position].isDownloading = isDownloading
        notifyItemChanged(position)
    }

    /**
     * Removes and animates the row at once, then lets swapList refilter and rebuild the map. Until
     * that finishes, products after the removed row still map one index too high.
     */
    fun notifyProductRemoved(productId: Long) {
        val position = mProductIdToPosition[productId]
        position?.let {
            mDataSet.removeAt(position)
            notifyItemRemoved(position)

            swapList(mDataSet)
        }
    }

    /**
     * Only an AudioGridResource gets the flag and a refresh; other row types are ignored.
     */
    fun notifyProductReadyToPlay(productId: Long) {
        val position = mProductIdToPosition[productId]
        position?.let {
            val resource = mDataSet[position]
            if (resource is AudioGridResource) {
                resource.readyToPlay = true
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Every progress report also marks the row as downloading, so the first update is enough to
     * switch the row into that state.
     */
    fun notifyDownloadProgressChanged(productId: Long, progressPercent: Int) {
        val index = mProductIdToPosition[productId]
        index?.let {
            mDataSet[index].downloadProgress = progressPercent
            mDataSet[index].isDownloading = true

            notifyItemChanged(index)
        }
    }

    fun notifyForceDownloadFinished(productId: Long) {
        val index = mProductIdToPosition[productId]
        index?.let {
            mDataSet[index].isDownloading = false

            notifyItemChanged(index)
        }
    }

    /**
     * A row on screen gets a partial refresh carrying AnimateDownloadFinished, for its Resource to
     * animate. An off-screen row only has its downloading flag cleared, with no notification, so
     * it shows the final state when next bound.
     */
    fun notifyDownloadFinished(productId: Long) {
        val index = mProductIdToPosition[productId]
        index?.let {
            if (itemIsVisible(index)) {
                notifyItemChanged(index, AnimateDownloadFinished())
            } else {
                val dataSetSize = mDataSet.size

                // TODO investigate the index ever being less than zero
                if (index < 0) { return }

                if (dataSetSize > index) {
                    mDataSet[index].isDownloading = false
                }
            }
        }
    }

    /**
     * Returns false for unknown ids and for any row that is not an EbookGridResource.
     */
    fun getSelected(productId: Long): Boolean {
        val position = mProductIdToPosition[productId]
        var selected = false
        position?.let {
            val resource = mDataSet[position]
            if (resource is EbookGridResource) {
                selected = resource.selected
            }
        }
        return selected
    }

    /**
     * The flag flips only on an EbookGridResource, but the row is refreshed for any known id.
     */
    fun toggleSelected(productId: Long) {
        val position = mProductIdToPosition[productId]
        position?.let {
            val resource = mDataSet[position]
            if (resource is EbookGridResource) {
                resource.selected = !resource.selected
            }
            notifyItemChanged(position)
        }
    }

    /**
     * Scans every row's cached document rather than using the position map, so a row without a
     * cached document never matches.
     */
    fun hasItem(product: Long): Boolean {
        for (resource in mDataSet) {
            val yourDoc = otLibrary.getInstance().getDocumentCached(resource.productId)
            if (yourDoc != null && yourDoc.productId== product)
                return true
        }
        return false
    }

    /**
     * True only when the index lies between the first and last visible positions reported by the
     * layout manager. With no recycler attached, or another kind of layout manager, the result is
     * false.
     */
    private fun itemIsVisible(index: Int): Boolean {
        val layoutManager = mRecyclerView?.layoutManager

        when (layoutManager) {
            is GridLayoutManager -> {
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                if (first <= index && last >= index) { return true }
            }
            is LinearLayoutManager -> {
                val first = layoutManager.findFirstVisibleItemPosition()
                val last = layoutManager.findLastVisibleItemPosition()
                if (first <= index && last >= index) { return true }
            }
        }
        return false
    }
}
