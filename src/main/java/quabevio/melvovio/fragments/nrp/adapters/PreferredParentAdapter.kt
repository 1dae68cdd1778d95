/*
 * Shows NamedGroup sections, each with an optional title and a nested vertical list of its
 * products, and keeps one selection across all groups. One PreferredChildAdapter per group is
 * created up front and reused on every bind. Every child reports taps here, and onItemClicked
 * marks the tapped item, forwards the tap, clears all other items and redraws every child. The row
 * at position 1 uses its own layout and view pool.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.fragments.nrp.data.AudioStoreLink
import quabevio.melvovio.fragments.nrp.data.NamedGroup
import quabevio.melvovio.fragments.nrp.data.PreferredBible

class PreferredParentAdapter(private val dataSet: List<NamedGroup>,
                             private val callback: PreferredChildAdapter.Callback) :
        RecyclerView.Adapter<PreferredParentAdapter.PreferredParentViewHolder>(),
        PreferredChildAdapter.Callback {

    /**
     * Holds one child adapter per group in dataSet order, so a parent position indexes both lists.
     */
    private val adapters= ArrayList<PreferredChildAdapter>(dataSet.size)
    private val defaultPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()
    /**
     * The type-1 row gets its own pool, so child rows are never recycled between the two parent
     * layouts.
     */
    private val preferredPool: RecyclerView.RecycledViewPool = RecyclerView.RecycledViewPool()

    init {
        for (item in dataSet.indices) {
            adapters.add(PreferredChildAdapter(this))
        }
    }

    class PreferredParentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView: RecyclerView
        /**
         * Nullable because findViewById returns null when the inflated layout has no title_view;
         * the ?. calls below then skip the title.
         */
        val titleView: TextView?
        init {
            recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
            titleView = view.findViewById<TextView>(R.id.title_view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PreferredParentViewHolder {
        var layout: Int
        when(viewType) {
            0->layout = R.layout.recycler_view
            1->layout = R.layout.recycler_view_preferred_resources
            else->layout = R.layout.recycler_view
        }
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        val holder = PreferredParentViewHolder(view)
        setupRecyclerView(viewType, holder.recyclerView)
        return holder
    }

    override fun onBindViewHolder(holder: PreferredParentViewHolder, position: Int) {
        val adapter = adapters[position]
        val item = dataSet[position]
        adapter.swapList(item.products)
        holder.recyclerView.setAdapter(adapter)
        holder.titleView?.text = item.title
        // Only the type-1 row collapses when empty. For example, a group with zero products at
        // position 1 hides its list, title and whole row, while any other empty group stays
        // visible.
        val visibility = if (getItemViewType(position) == 1 && item.products.isEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        holder.recyclerView.visibility = visibility
        holder.titleView?.visibility = visibility
        holder.itemView.visibility = visibility
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    private fun setupRecyclerView(viewType: Int, recyclerView: RecyclerView) {
        if (viewType == 0) {
            recyclerView.setRecycledViewPool(defaultPool)
        } else {
            recyclerView.setRecycledViewPool(preferredPool)
        }
        recyclerView.setLayoutManager(LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false))
    }

    override fun onItemClicked(adapter: PreferredChildAdapter, preferredBible: PreferredBible) {
        if (preferredBible !is AudioStoreLink) {
            // AudioStoreLink items are never marked selected here, though they are still forwarded
            // to the callback.
            preferredBible.isSelected = true
        }
        // The callback runs before other items are cleared, so during it an item from an earlier
        // tap may still read as selected.
        callback.onItemClicked(adapter, preferredBible)
        for (item in dataSet) {
            for (bible in item.products) {
                if (bible != preferredBible) {
                    bible.isSelected = false
                }
            }
        }
        // Every child adapter is redrawn because the previously selected item may sit in a
        // different group.
        for (item in adapters) {
            item.notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 1) {
            return 1
        }
        return 0
    }
}
