/*
 * Shows a list of strings as filter buttons in a RecyclerView, one button per string. The list
 * starts empty unless one is passed in, and swapList replaces it as a whole.
 */
package quabevio.melvovio.fragments.search.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

class FilterAdapter(private var mDataSet: List<String> = emptyList()) : RecyclerView.Adapter<FilterAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.filter_button, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mDataSet.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textView.text = mDataSet[position]
    }

    /**
     * Stores the given list reference itself and calls notifyDataSetChanged, so every row is
     * rebound; passing an empty list clears all buttons.
     */
    fun swapList(dataSet: List<String>) {
        mDataSet = dataSet
        notifyDataSetChanged()
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById<TextView>(R.id.button)
    }

}
