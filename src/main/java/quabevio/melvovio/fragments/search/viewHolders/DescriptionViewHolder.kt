/*
 * Holds the command name and description text views of one description row, looked up once when
 * the holder is built.
 */
package quabevio.melvovio.fragments.search.viewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R

class DescriptionViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val commandName: TextView = view.findViewById(R.id.command_name)
    val description: TextView = view.findViewById(R.id.description)
}
