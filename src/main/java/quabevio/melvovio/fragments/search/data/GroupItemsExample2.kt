/*
 * Fills an ExampleViewHolder with a query resource in searchText and four resources, separated by
 * blank lines, in match.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class GroupItemsExample2 : Example() {
    override fun populateExample(holder: ExampleViewHolder) {
        val searchString = holder.itemView.context.getString(R.string.search_group_example_01)
        holder.searchText.text = searchString

        // The search_group strings 02 and 04 alternate with shared strings 01 and 05, so match
        // reads 02, 01, 04, 05 from top to bottom.
        val example1 = holder.itemView.context.getString(R.string.search_group_example_02)
        val example2 = holder.itemView.context.getString(R.string.shared_search_match_example_01)
        val example3 = holder.itemView.context.getString(R.string.search_group_example_04)
        val example4 = holder.itemView.context.getString(R.string.shared_search_match_example_05)

        val matchString = String.format("%s\n\n%s\n\n%s\n\n%s", example1, example2, example3, example4)
        holder.match.text = matchString
    }
}
