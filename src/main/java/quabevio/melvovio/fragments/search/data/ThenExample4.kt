/*
 * Fills the row with a third then-search query and two shared match strings set one blank line
 * apart.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class ThenExample4 : Example() {
    override fun populateExample(holder:ExampleViewHolder){
        holder.searchText.text = holder.itemView.context.getString(R.string.search_then_example_07)
        // Resource 12 is shown first, above 11.
        holder.match.text = String.format("%s\n\n%s",
            holder.itemView.context.getString(R.string.shared_search_match_example_12),
            holder.itemView.context.getString(R.string.shared_search_match_example_11),
        )
    }
}
