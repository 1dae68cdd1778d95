/*
 * Feeds a list of drawer sub-items into a RecyclerView. It inflates the same row layout for every
 * position and lets each item fill its own holder through populateView.
 */
package quabevio.melvovio.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

class DrawerChildAdapter : RecyclerView.Adapter<SubItemViewHolder>() {
    /**
     * Assigning a new list calls no notify method, so the RecyclerView sees the change only after
     * the adapter is notified.
     */
    var items: List<IDrawerSubItem> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubItemViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.item_horizontal_drawer, parent, false)
        return SubItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SubItemViewHolder, position: Int) {
        items[position].populateView(holder)
    }
}
