/*
 * Fills an ExampleViewHolder with a query resource in searchText and three resources, separated by
 * blank lines, in match.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class AnyItemsExample2 : Example() {
    override fun populateExample(holder: ExampleViewHolder) {
        val searchString = holder.itemView.context.getString(R.string.search_any_example_01)
        holder.searchText.text = searchString

        val example1 = holder.itemView.context.getString(R.string.search_any_example_02)
        val example2 = holder.itemView.context.getString(R.string.shared_search_match_example_01)
        // Match example 06 is also used by OrItemsExample2. That class differs only in its own
        // query and first line.
        val example3 = holder.itemView.context.getString(R.string.shared_search_match_example_06)

        val matchString = String.format("%s\n\n%s\n\n%s", example1, example2, example3)
        holder.match.text = matchString
    }
}
