/*
 * Adds drag reordering to the library list adapter. Swapping two rows updates the local list and
 * each row's listPosition, animates the move, and then repeats the move in the library's shelf
 * order.
 */
package quabevio.melvovio.fragments.library.adapters

import quabevio.melvovio.fragments.library.callbacks.StartDragListener
import core.otBook.library.otLibrary
import java.util.Collections

class FavoritesAdapter(var mListener: StartDragListener) : LibraryAdapter() {

    fun moveItem(fromPos: Int, toPos: Int) {
        Collections.swap(mDataSet, fromPos, toPos)
        mDataSet[fromPos].listPosition = fromPos
        mDataSet[toPos].listPosition = toPos
        notifyItemMoved(fromPos, toPos)

        val yourDoc = otLibrary.getInstance().getDocumentCached(mDataSet[toPos].productId)

        if (yourDoc != null && yourDoc.isAvailableInLibrary) {
            val total = otLibrary.getInstance().documentsInSortOrder.size()
            // Indices past the shelf's end are clamped to its last slot. For example, with total 5
            // and toPos 6, the shelf move uses 4.
            val from = if (fromPos >= total) total-1 else fromPos
            val to = if (toPos >= total) total-1 else toPos
            otLibrary.getInstance().reorderShelfItem(from.toLong(), to.toLong())
        }

    }

}
