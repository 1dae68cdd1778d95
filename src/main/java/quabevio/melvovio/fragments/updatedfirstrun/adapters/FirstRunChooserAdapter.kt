/*
 * Shows a list of selectable product rows, plus rows of any other item type, in a RecyclerView.
 * swapList replaces the rows and rebuilds an index from product id to position. notifySelected
 * uses that index to set one row's selected flag and redraw only that row. Row types come from
 * each item's class, and each item binds its own holder.
 */
package quabevio.melvovio.fragments.updatedfirstrun.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

class FirstRunChooserAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mDataSet: List<IFirstRunChooserItem> = emptyList()

    // product id -> adapter position
    private var mMap: HashMap<Long, Int> = HashMap()

    /**
     * If two items share a product id, the later position wins. For example, ids [5, 5] give 5→1.
     */
    fun swapList(dataSet: List<IFirstRunChooserItem>) {
        mDataSet = dataSet

        mMap = HashMap()
        mDataSet.withIndex().forEach {
            val item = it.value
            if(item is FirstRunChooserItem) {
                mMap[item.productId] = it.index
            }
        }

        notifyDataSetChanged()
    }

    fun notifySelected(productId: Long, selected: Boolean) {
        // An unknown id gives -1 and the call returns early, so calling this before any swapList
        // does nothing.
        val index: Int = mMap[productId] ?: -1

        if(index == -1) return

        val item = mDataSet[index]

        if(item is FirstRunChooserItem) {
            item.selected = selected
            notifyItemChanged(index)
        }
    }

    /**
     * VIEW_TYPE_ITEM gets the item layout. Any other type gets the more-bibles layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // create a new view

        if(viewType == VIEW_TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.first_run_chooser_item, parent, false)

            return FirstRunItemViewHolder(view)
        }

        //else
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.first_run_more_bibles_item, parent, false)

        return MoreBiblesViewHolder(view)
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount() = mDataSet.size

    /**
     * This must agree with onCreateViewHolder, because FirstRunChooserItem.bindView casts its
     * holder to FirstRunItemViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (mDataSet[position]) {
            is FirstRunChooserItem -> VIEW_TYPE_ITEM
            else -> VIEW_TYPE_MORE_BIBLES
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        mDataSet[position].bindView(holder)
    }
}

private const val VIEW_TYPE_ITEM = 1
private const val VIEW_TYPE_MORE_BIBLES = 2
