/*
 * Displays a read-only list of TemplateAssignment titles, one text view per row, with no checkbox
 * and no click handling. Rows come only from swapList, which replaces the list and refreshes all
 * rows. Titles are built with getDisplayTitle(false).
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

import unnamed.TemplateAssignment

class DetailAssignmentsAdapter : RecyclerView.Adapter<DetailAssignmentsAdapter.ViewHolder>() {

    private var mDataSet: List<TemplateAssignment> = ArrayList()

    /**
     * There is a single row type, so onCreateViewHolder does not need to look at viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_rp_assignment, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val assignment = mDataSet[position]
        holder.textView.text = assignment.getDisplayTitle(false)
    }

    override fun getItemCount(): Int {
        return mDataSet.size
    }

    class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        var textView: TextView

        init {
            textView = view.findViewById(R.id.text_view)
        }
    }

    /**
     * The caller's list is kept as given and every row is redrawn, and an empty list shows no
     * rows.
     */
    fun swapList(dataSet: List<TemplateAssignment>) {
        mDataSet = dataSet
        notifyDataSetChanged()
    }
}
