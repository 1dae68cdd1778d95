/*
 * Fills the row with another then-search query and two shared match strings, shown as two
 * paragraphs.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class ThenExample3 : Example() {
    override fun populateExample(holder:ExampleViewHolder){
        holder.searchText.text = holder.itemView.context.getString(R.string.search_then_example_04)
        // Shared match resources 09 and 10 fill the two %s slots in that order.
        holder.match.text = String.format("%s\n\n%s",
            holder.itemView.context.getString(R.string.shared_search_match_example_09),
            holder.itemView.context.getString(R.string.shared_search_match_example_10),
        )
    }
}
