/*
 * Shows the search string and two matches that StarExample4 also reads, one blank line between the
 * matches.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class WildcardExample4 : Example() {
    override fun populateExample(holder:ExampleViewHolder){
        holder.searchText.text = holder.itemView.context.getString(R.string.search_wildcard_star_example_09)
        // Two %s slots hold resources 10 and 11.
        holder.match.text = String.format("%s\n\n%s",
            holder.itemView.context.getString(R.string.search_wildcard_star_example_10),
            holder.itemView.context.getString(R.string.search_wildcard_star_example_11),
        )
    }
}
