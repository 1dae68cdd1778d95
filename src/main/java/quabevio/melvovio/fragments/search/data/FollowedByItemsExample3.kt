/*
 * Writes a query resource into searchText and two shared match resources, joined by one blank
 * line, into match on the given holder.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class FollowedByItemsExample3 : Example() {
    override fun populateExample(holder: ExampleViewHolder) {
        val searchString = holder.itemView.context.getString(R.string.search_followed_by_example_02)
        holder.searchText.text = searchString

        val example1 = holder.itemView.context.getString(R.string.shared_search_match_example_09)
        val example2 = holder.itemView.context.getString(R.string.shared_search_match_example_10)

        // If a resource is empty, the "\n\n" still appears and leaves a stray blank line, for
        // example "\n\nX".
        val matchString = String.format("%s\n\n%s", example1, example2)
        holder.match.text = matchString
    }
}
