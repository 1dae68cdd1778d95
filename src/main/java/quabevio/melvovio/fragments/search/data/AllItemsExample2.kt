/*
 * Shows one search example in an ExampleViewHolder: a query resource goes into searchText, and
 * three more resources, separated by blank lines, go into match.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class AllItemsExample2 : Example() {
    override fun populateExample(holder: ExampleViewHolder) {
        val searchString = holder.itemView.context.getString(R.string.search_all_example_01)
        holder.searchText.text = searchString

        val example1 = holder.itemView.context.getString(R.string.search_all_example_02)
        val example2 = holder.itemView.context.getString(R.string.shared_search_match_example_01)
        val example3 = holder.itemView.context.getString(R.string.shared_search_match_example_02)

        // Resource text enters as arguments, never as the pattern, so a percent sign inside it
        // prints as is.
        val matchString = String.format("%s\n\n%s\n\n%s", example1, example2, example3)
        holder.match.text = matchString
    }
}
