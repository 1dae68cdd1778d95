/*
 * Base for one search command list row; each subclass fills the holder it is given.
 */
package quabevio.melvovio.fragments.search.data

import androidx.recyclerview.widget.RecyclerView

abstract class CommandItem() {
    abstract fun populate(holder: RecyclerView.ViewHolder)
}
