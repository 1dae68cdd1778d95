/*
 * Fills an ExampleViewHolder with a query resource in searchText and two shared match resources,
 * separated by a blank line, in match.
 */
package quabevio.melvovio.fragments.search.data

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class FollowedByItemsExample2 : Example() {
    override fun populateExample(holder: ExampleViewHolder) {
        val searchString = holder.itemView.context.getString(R.string.search_followed_by_example_01)
        holder.searchText.text = searchString

        val example1 = holder.itemView.context.getString(R.string.shared_search_match_example_07)
        val example2 = holder.itemView.context.getString(R.string.shared_search_match_example_08)

        // Unlike AllItemsExample2 or AndItemsExample2, no search-specific line comes before the
        // two shared strings.
        val matchString = String.format("%s\n\n%s", example1, example2)
        holder.match.text = matchString
    }
}
