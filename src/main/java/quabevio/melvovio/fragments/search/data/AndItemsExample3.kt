/*
 * Writes a query resource to searchText and four resources, each pair split by a blank line, to
 * match on the given ExampleViewHolder.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class AndItemsExample3 : Example() {
    override fun populateExample(holder: ExampleViewHolder) {
        val searchString = holder.itemView.context.getString(R.string.search_and_example_05)
        holder.searchText.text = searchString

        val example1 = holder.itemView.context.getString(R.string.search_and_example_06)
        val example2 = holder.itemView.context.getString(R.string.shared_search_match_example_03)
        val example3 = holder.itemView.context.getString(R.string.shared_search_match_example_04)
        val example4 = holder.itemView.context.getString(R.string.shared_search_match_example_05)

        // The pattern has four %s slots. Adding a fifth string also needs another "\n\n%s",
        // because String.format ignores extra arguments.
        val matchString = String.format("%s\n\n%s\n\n%s\n\n%s", example1, example2, example3, example4)
        holder.match.text = matchString
    }
}
