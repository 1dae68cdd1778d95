/*
 * Puts one query resource into the holder's searchText and three resources, separated by blank
 * lines, into its match view.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class AndItemsExample2 : Example() {
    override fun populateExample(holder: ExampleViewHolder) {
        val searchString = holder.itemView.context.getString(R.string.search_and_example_01)
        holder.searchText.text = searchString

        val example1 = holder.itemView.context.getString(R.string.search_and_example_02)
        // These two shared match strings are the same ones AllItemsExample2 shows, so a change to
        // them appears in both examples.
        val example2 = holder.itemView.context.getString(R.string.shared_search_match_example_01)
        val example3 = holder.itemView.context.getString(R.string.shared_search_match_example_02)

        val matchString = String.format("%s\n\n%s\n\n%s", example1, example2, example3)
        holder.match.text = matchString
    }
}
