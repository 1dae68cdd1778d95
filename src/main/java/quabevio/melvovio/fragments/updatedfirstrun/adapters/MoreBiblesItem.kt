/*
 * Row whose bind does nothing, so its inflated layout shows unchanged.
 */
package quabevio.melvovio.fragments.updatedfirstrun.adapters

import androidx.recyclerview.widget.RecyclerView

class MoreBiblesItem: IFirstRunChooserItem {
    override fun bindView(holder: RecyclerView.ViewHolder) {
    }
}
