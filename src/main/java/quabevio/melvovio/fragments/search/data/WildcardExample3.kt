/*
 * Shows the same search string and three matches as StarExample3, reading the identical resources,
 * so a change to those strings alters both rows.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class WildcardExample3 : Example() {
    override fun populateExample(holder:ExampleViewHolder){
        holder.searchText.text = holder.itemView.context.getString(R.string.search_wildcard_star_example_05)
        // Matches are joined with blank lines between them.
        holder.match.text = String.format("%s\n\n%s\n\n%s",
            holder.itemView.context.getString(R.string.search_wildcard_star_example_06),
            holder.itemView.context.getString(R.string.search_wildcard_star_example_07),
            holder.itemView.context.getString(R.string.search_wildcard_star_example_08),
        )
    }
}
