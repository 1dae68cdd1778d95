/*
 * Fills an example row with a search string and three matching lines, each match separated by a
 * blank line.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class StarExample2 : Example() {
    override fun populateExample(holder:ExampleViewHolder){
        holder.searchText.text = holder.itemView.context.getString(R.string.search_wildcard_star_example_01)
        // Resources enter as %s arguments, so their percent signs stay literal.
        holder.match.text = String.format("%s\n\n%s\n\n%s",
            holder.itemView.context.getString(R.string.search_wildcard_star_example_02),
            holder.itemView.context.getString(R.string.search_wildcard_star_example_03),
            holder.itemView.context.getString(R.string.search_wildcard_star_example_04),
        )
    }
}
