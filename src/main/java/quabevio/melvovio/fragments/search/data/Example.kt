/*
 * Rows that fill an ExampleViewHolder; populate skips holders of any other type and leaves them as
 * they were.
 */
package quabevio.melvovio.fragments.search.data

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

abstract class Example : CommandItem() {
    abstract fun populateExample(holder: ExampleViewHolder)

    override fun populate(holder: RecyclerView.ViewHolder) {
        if (holder is ExampleViewHolder) populateExample(holder)
    }

}
