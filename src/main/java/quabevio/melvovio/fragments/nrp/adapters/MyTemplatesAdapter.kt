/*
 * Shows a list of CurrentTemplate rows and reports taps through Callback. Each row loads imageUrl
 * with Picasso, shows the template's sqlName as the title and a subtitle formatted from the
 * number_days string with the template's revision as its argument.
 */
package quabevio.melvovio.fragments.nrp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.fragments.nrp.data.CurrentTemplate

import com.squareup.picasso.Picasso

import java.util.ArrayList
import java.util.Locale

import unnamed.ReadingTemplateInfo

class MyTemplatesAdapter(private val mCallback: Callback) : RecyclerView.Adapter<MyTemplatesAdapter.ViewHolder>() {

    interface Callback {
        fun templateClicked(template: ReadingTemplateInfo)
    }

    /**
     * Starts empty, so getItemCount is 0 until swapList is called.
     */
    private var dataSet: List<CurrentTemplate> = ArrayList()
    private var type: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_reading_plan_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataSet[position]
        // fit() scales the image to the ImageView's measured size, so Picasso defers loading until
        // the view has been laid out.
        Picasso.get().load(item.imageUrl).fit().into(holder.imageView)
        holder.titleView.text = item.template.sqlName
        formatDaysCompleted(holder, item)
        // The listener captures the item bound now and is replaced on every bind, so a recycled
        // holder reports the template it currently shows.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mCallback.templateClicked(item.template)
            }
        })
    }

    override fun getItemViewType(position: Int): Int {
        return type
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    fun swapList(list: List<CurrentTemplate>) {
        // Keeps the given list itself rather than a copy, and notifyDataSetChanged rebinds every
        // visible row.
        dataSet = list
        notifyDataSetChanged()
    }

    private fun formatDaysCompleted(holder: ViewHolder, item: CurrentTemplate) {
        val res = holder.itemView.context.getString(R.string.number_days)
        // Locale.getDefault() makes the number follow the device's locale formatting.
        val toSet = String.format(Locale.getDefault(), res, item.template.revision)
        holder.subTitle.text = toSet
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.image)
        val titleView: TextView = view.findViewById(androidx.media.R.id.title)
        val subTitle: TextView = view.findViewById(R.id.subtitle)
    }
}
