/*
 * Rows that fill a DescriptionViewHolder; populate ignores any other holder type, so a mismatched
 * holder is left unfilled.
 */
package quabevio.melvovio.fragments.search.data

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.fragments.search.viewHolders.DescriptionViewHolder

abstract class Description : CommandItem() {
    abstract fun populateDescription(holder: DescriptionViewHolder)

    override fun populate(holder: RecyclerView.ViewHolder) {
        if (holder is DescriptionViewHolder) populateDescription(holder)
    }
}
