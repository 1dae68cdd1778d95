/*
 * Shows the content items of one Command as a RecyclerView list, using a description layout for
 * Description items and an example layout for the rest. The view type from getItemViewType picks
 * the holder class, and each item then fills whatever holder it was given.
 */
package quabevio.melvovio.fragments.search.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.data.Command
import quabevio.melvovio.fragments.search.data.Description
import quabevio.melvovio.fragments.search.viewHolders.DescriptionViewHolder
import quabevio.melvovio.fragments.search.viewHolders.ExampleViewHolder

class CommandInfoAdapter(private val command: Command) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read once when the adapter is built; nothing here reloads the list afterwards.
     */
    private val items = command.getItems()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        // Any view type other than 1 gets the example layout and ExampleViewHolder.
        if (viewType == 1) {
            val view = inflater.inflate(R.layout.search_command_description, parent, false)
            return DescriptionViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.search_command_example, parent, false)
            return ExampleViewHolder(view)
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        // The holder class matches the item because getItemViewType maps Description to 1 and
        // every other item to 2, as onCreateViewHolder expects.
        item.populate(holder)
    }

    // View types: 1 for descriptions, 2 for examples
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if (item is Description) {
            return 1
        } else {
            return 2
        }
    }
}
