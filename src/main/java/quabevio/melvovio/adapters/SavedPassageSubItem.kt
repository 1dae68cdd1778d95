/*
 * A drawer sub-row for one saved passage, looked up by its id. populateView styles the row from
 * theme attributes. If the passage is not loaded yet, it shows a spinner and starts a background
 * lookup; otherwise it shows the passage title. The lookup runs on the IO dispatcher, stores its
 * result in savedPassage, then calls populateView again on the main thread. Clicks do nothing
 * until the passage has loaded.
 */
package quabevio.melvovio.adapters

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import quabevio.melvovio.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.Annotation
import unnamed.AppData

class SavedPassageSubItem(private val passageId: Long): DrawerSubItem() {
    private var savedPassage: Annotation? = null

    override fun onClick(context: Context) {
        if (savedPassage != null)
            DrawerChildHelper.navToAnnotation(context as Activity, savedPassage!!)
    }

    override fun populateView(holder: SubItemViewHolder) {
        val value = TypedValue()
        // resolveAttribute writes into value, and the let block ignores its Boolean result and
        // reads value.data instead; the same TypedValue is reused for the icon tint below.
        holder.backgroundView.background = DrawerChildHelper.createBackground(holder.itemView.context.theme.resolveAttribute(R.attr.otStyledBackground, value, true)
            .let { value.data })
        holder.borderView.visibility = View.GONE
        val iconTint: Int = holder.itemView.context.theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, value, true)
            .let { value.data }
        holder.iconView.setImageResource(R.drawable.ic_saved_passages_icon_drawer)
        holder.iconView.imageTintList = ColorStateList.valueOf(iconTint)
        holder.titleView.setTextColor(iconTint)
        holder.itemView.setOnClickListener{ v -> onClick(holder.itemView.context) }
        // The tag records which item currently owns this recycled holder, so loadPassage can tell
        // whether the row still belongs to it.
        holder.itemView.tag = this

        if (savedPassage == null) {
            holder.progressView.visibility = View.VISIBLE
            holder.titleView.visibility = View.GONE
            loadPassage(holder)
        } else {
            holder.progressView.visibility = View.GONE
            holder.titleView.visibility = View.VISIBLE
            holder.titleView.text = savedPassage?.title
        }
    }

    private fun loadPassage(holder: SubItemViewHolder) {
        GlobalScope.launch(Dispatchers.IO) {
            // If the lookup returns null, the spinner stays visible and every later bind starts
            // another lookup.
            savedPassage = AppData.getInstance().getAnnotation(passageId)
            if (savedPassage != null && holder.itemView.context != null) {
                launch(Dispatchers.Main) {
                    // The holder may have been rebound to another item while loading; this
                    // identity check keeps the result from overwriting that item's row.
                    if (holder.itemView.tag === this@SavedPassageSubItem)
                        populateView(holder)
                }
            }
        }
    }
}
