/*
 * Drawer row for one ribbon annotation, fetched by id. It shows a tinted ribbon icon on the styled
 * background and a spinner until the annotation arrives, then shows its title. Loading and
 * repainting use the same tag-checked IO-to-main pattern, and a click navigates to the ribbon once
 * it has loaded.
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

class RibbonSubItem constructor(private val ribbonId: Long) : DrawerSubItem() {
    private var ribbon: Annotation? = null

    override fun populateView(holder: SubItemViewHolder) {
        val value = TypedValue()
        holder.itemView.context.theme.resolveAttribute(R.attr.otStyledBackground, value, true)
        val backgroundColor = value.data
        holder.backgroundView.background = DrawerChildHelper.createBackground(backgroundColor)
        holder.borderView.visibility = View.GONE
        holder.itemView.context.theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, value, true)
        // This one resolved colour tints both the icon and the title text.
        val foregroundColor = value.data
        holder.iconView.setImageResource(R.drawable.ic_ribbon_icon)
        holder.iconView.setImageTintList(ColorStateList.valueOf(foregroundColor))
        holder.titleView.setTextColor(foregroundColor)
        holder.itemView.setOnClickListener { onClick(holder.itemView.context) }
        holder.itemView.tag = this
        // While unloaded, show the spinner and start a fetch; the repaint after a successful fetch
        // takes the else branch, so a loaded ribbon starts no further fetch.
        if (ribbon == null) {
            holder.progressView.visibility = View.VISIBLE
            holder.titleView.visibility = View.GONE
            loadRibbon(holder)
        } else {
            holder.progressView.visibility = View.GONE
            holder.titleView.visibility = View.VISIBLE
            holder.titleView.text = ribbon?.title
        }
    }

    private fun loadRibbon(holder: SubItemViewHolder) {
        GlobalScope.launch(Dispatchers.IO) {
            ribbon = AppData.getInstance()
                .getAnnotation(ribbonId)
            if (ribbon != null && holder.itemView.context != null) {
                launch(Dispatchers.Main) {
                    // Repaint only if the row was not rebound to another item while the fetch ran.
                    if (holder.itemView.tag === this@RibbonSubItem) {
                        populateView(holder)
                    }
                }
            }
        }
    }

    override fun onClick(context: Context) {
        // Clicks that come before the ribbon has loaded do nothing.
        ribbon?.apply {
            DrawerChildHelper.navToAnnotation(context as Activity, this)
        }
    }
}
