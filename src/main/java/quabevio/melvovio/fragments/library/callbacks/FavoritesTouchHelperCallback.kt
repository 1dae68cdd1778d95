/*
 * Lets the favorites list reorder items by long-press drag while editing, and never by swipe.
 * getMovementFlags decides per item whether it may be dragged, isLongPressDragEnabled gates the
 * gesture on the isEditing value fixed at construction, and onMove forwards each step of a drag to
 * the adapter's moveItem.
 */
package quabevio.melvovio.fragments.library.callbacks

import android.widget.CheckBox
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.fragments.library.adapters.FavoritesAdapter
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder

/**
 * Helper class for favorites item drag & drop
 */
class FavoritesTouchHelperCallback(private val mAdapter: FavoritesAdapter, private val isEditing: Boolean) : ItemTouchHelper.Callback() {
    /**
     * Called for each position a dragged item passes; returning true unconditionally tells
     * ItemTouchHelper the move was applied, whatever moveItem does with it.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        mAdapter.moveItem(viewHolder.getAdapterPosition(), target.getAdapterPosition())
        return true // true if moved, false otherwise
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        //no swipe
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        var dragFlags: Int = 0
        // Only checked LibraryViewHolder rows can be dragged, and only in edit mode; every other
        // row gets 0 drag flags and stays put.
        if (viewHolder is LibraryViewHolder && isEditing) {
            val holder: LibraryViewHolder = viewHolder as LibraryViewHolder
            val checkCheckBox: CheckBox = holder.checkBox
            val checked: Boolean = checkCheckBox.isChecked()
            if (checked) {
                // Grid items have neighbours sideways, so all four directions are allowed; a list
                // only needs up and down.
                dragFlags =
                    if (recyclerView.getLayoutManager() is GridLayoutManager) ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else ItemTouchHelper.UP or ItemTouchHelper.DOWN
            }
        }
        // Swipe flags are 0, which is why onSwiped is left empty.
        return makeMovementFlags(dragFlags, 0)
    }

    override fun isLongPressDragEnabled(): Boolean {
        return isEditing
    }
}
