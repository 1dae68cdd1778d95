/*
 * Lets each row type bind its own view holder.
 */
package quabevio.melvovio.fragments.updatedfirstrun.adapters

import androidx.recyclerview.widget.RecyclerView

interface IFirstRunChooserItem {
    fun bindView(holder: RecyclerView.ViewHolder)
}
