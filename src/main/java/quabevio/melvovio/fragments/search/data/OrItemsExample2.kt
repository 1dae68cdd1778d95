/*
 * Puts a query resource into the holder's searchText and three resources, separated by blank
 * lines, into match.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class OrItemsExample2 : Example() {
    override fun populateExample(holder: ExampleViewHolder) {
        // Each getString resolves against the item view's context, so the text follows that
        // context's current resources, such as its locale.
        val searchString = holder.itemView.context.getString(R.string.search_or_example_01)
        holder.searchText.text = searchString

        val example1 = holder.itemView.context.getString(R.string.search_or_example_02)
        val example2 = holder.itemView.context.getString(R.string.shared_search_match_example_01)
        val example3 = holder.itemView.context.getString(R.string.shared_search_match_example_06)

        val matchString = String.format("%s\n\n%s\n\n%s", example1, example2, example3)
        holder.match.text = matchString
    }
}
