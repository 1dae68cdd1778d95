/*
 * Lists a fixed set of eleven search commands in a RecyclerView and passes taps back through
 * Callback: tapping a row calls addCommand, tapping its info icon calls showInfo.
 */
package quabevio.melvovio.fragments.search.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.fragments.search.data.Command

class CommandAdapter(private val callback: Callback) : RecyclerView.Adapter<CommandAdapter.ViewHolder>() {

    /**
     * Array order is the display order, since onBindViewHolder indexes this array by adapter
     * position.
     */
    private val commands = arrayOf(Command.AND,
            Command.ALL,
            Command.OR,
            Command.ANY,
            Command.GROUP,
            Command.THEN,
            Command.FOLLOWED_BY,
            Command.WITHIN_VV_VERSES,
            Command.WITHIN_NN_WORDS,
            Command.WILDCARD,
            Command.STAR)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.search_command_item, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int = commands.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val command = commands[position]

        holder.textView.text = command.command
        // Listeners are set again on every bind because holders are recycled; each lambda captures
        // the command for the current position.
        holder.itemView.setOnClickListener { callback.addCommand(command) }
        holder.infoView.setOnClickListener { callback.showInfo(command) }

        // Only the last row hides its divider, e.g. position 10 of the eleven; the else branch is
        // needed because a recycled holder may still have the divider hidden.
        if (position == commands.size - 1) {
            holder.divider.visibility = View.GONE
        } else {
            holder.divider.visibility = View.VISIBLE
        }
    }

    /**
     * Child views are looked up once per holder, not on each bind.
     */
    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById<TextView>(R.id.text_view)
        val infoView: View = view.findViewById<View>(R.id.info)
        val divider: View = view.findViewById<View>(R.id.divider)
    }

    interface Callback {
        fun addCommand(command: Command)

        fun showInfo(command: Command)
    }
}
