/*
 * Fills an ExampleViewHolder with a query resource in searchText and four resources joined by
 * blank lines in match, all resolved through the item view's context.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class AllItemsExample3 : Example() {
    override fun populateExample(holder: ExampleViewHolder) {
        val searchString = holder.itemView.context.getString(R.string.search_all_example_05)
        holder.searchText.text = searchString

        val example1 = holder.itemView.context.getString(R.string.search_all_example_06)
        val example2 = holder.itemView.context.getString(R.string.shared_search_match_example_03)
        val example3 = holder.itemView.context.getString(R.string.shared_search_match_example_04)
        val example4 = holder.itemView.context.getString(R.string.shared_search_match_example_05)

        // The text order follows the argument order. Shared resources 03 to 05 also appear in
        // AndItemsExample3, so editing them changes both examples.
        val matchString = String.format("%s\n\n%s\n\n%s\n\n%s", example1, example2, example3, example4)
        holder.match.text = matchString
    }
}
