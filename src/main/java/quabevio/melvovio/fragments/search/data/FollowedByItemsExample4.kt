/*
 * Fills the holder's searchText with a query resource and its match view with two shared match
 * resources split by a blank line.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class FollowedByItemsExample4 : Example() {
    override fun populateExample(holder: ExampleViewHolder) {
        val searchString = holder.itemView.context.getString(R.string.search_followed_by_example_03)
        holder.searchText.text = searchString

        // Example 12 is read before 11, and the text shows them in that order.
        val example1 = holder.itemView.context.getString(R.string.shared_search_match_example_12)
        val example2 = holder.itemView.context.getString(R.string.shared_search_match_example_11)

        val matchString = String.format("%s\n\n%s", example1, example2)
        holder.match.text = matchString
    }
}
