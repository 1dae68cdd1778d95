/*
 * Drawer row that shows one highlight annotation, fetched by id the first time the row is bound.
 * populateView fills the background, icon and title from the cached highlight. While the highlight
 * is still null, it shows a progress view and starts a background fetch. When the fetch returns a
 * highlight, the row rebinds itself on the main thread, but only if the holder still belongs to
 * this item. Taps do nothing until the highlight has loaded.
 */
package quabevio.melvovio.adapters

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import quabevio.melvovio.R
import quabevio.melvovio.util.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.Annotation
import unnamed.AppData

class HighlightSubItem(private val highlightId: Long) : DrawerSubItem() {
    /**
     * Stays null until the fetch in loadHighlight returns an annotation; it is written on an IO
     * thread and read whenever the row is bound.
     */
    var highlight: Annotation? = null

    override fun populateView(holder: SubItemViewHolder) {
        holder.borderView.visibility = View.GONE

        populateBackground(holder)
        populateIcon(holder)
        populateTitle(holder)

        holder.itemView.setOnClickListener { onClick(holder.itemView.context) }
        // Marks this holder as bound by this item; loadHighlight checks this tag before it
        // rebinds, so a recycled holder is left alone.
        holder.itemView.tag = this

        // Once the highlight is set, rebinding skips the fetch; if the fetch returned null, every
        // later bind fetches again.
        if (highlight == null)
            loadHighlight(holder)
    }

    private fun populateBackground(holder: SubItemViewHolder) {
        val rgb = highlight?.highlighter?.color
        if (rgb != null) {
            // An alpha of 136 out of 255 is roughly half opacity, so the highlight colour shows as
            // a tint behind the row.
            rgb.setAlpha(136)
            holder.backgroundView.background = DrawerChildHelper.createBackground(rgb.toArgb())
        }
    }

    private fun populateIcon(holder: SubItemViewHolder) {
        if (highlight != null) {
            val resource = ImageUtils.getResourceForAnnotation(16L, highlight?.displayIcon?.toString2())
            holder.iconView.setImageResource(resource)
        }

        val otBlackOrWhiteForeground = TypedValue()
        // The tint comes from the theme and is applied even before the highlight loads, so the
        // placeholder icon matches the loaded one.
        holder.itemView.context.theme.resolveAttribute(R.attr.otBlackOrWhiteForeground, otBlackOrWhiteForeground, true)
        holder.iconView.imageTintList = ColorStateList.valueOf(otBlackOrWhiteForeground.data)
    }

    private fun populateTitle(holder: SubItemViewHolder) {
        if (highlight == null) {
            holder.progressView.visibility = View.VISIBLE
            holder.titleView.visibility = View.GONE
        }
        else {
            holder.progressView.visibility = View.GONE
            holder.titleView.visibility = View.VISIBLE
            holder.titleView.text = highlight?.title
        }

        val otBlackOrWhiteForeground = TypedValue()
        holder.itemView.context.theme.resolveAttribute(R.attr.otBlackOrWhiteForeground, otBlackOrWhiteForeground, true)
        holder.titleView.setTextColor(otBlackOrWhiteForeground.data)
    }

    private fun loadHighlight(holder: SubItemViewHolder) {
        // The lookup runs off the main thread; the result is stored in the field before any view
        // is touched.
        GlobalScope.launch(Dispatchers.IO) {
            highlight = AppData.getInstance().getAnnotation(highlightId)

            if (highlight != null && holder.itemView.context != null)
                // The rebind happens only if no other item has bound this holder meanwhile; the
                // now non-null highlight keeps populateView from fetching again.
                launch(Dispatchers.Main) { if (holder.itemView.tag === this@HighlightSubItem) populateView(holder) }
        }
    }

    override fun onClick(context: Context) {
        if (highlight != null)
            // The context must be an Activity, or the cast throws.
            DrawerChildHelper.navToAnnotation(context as Activity, highlight!!)
    }

    // Picks black or white text depending on how bright the highlight color is
    private fun getTextColor(highlightColor: Int): Int {
        var brightness = 0.0

        // Example: white 0xFFFFFF sums to 255 × 1.4 = 357, above 170, so the result is black; pure
        // blue 0x0000FF gives 0.214 × 255 ≈ 54.6, so the result is white.
        brightness += 0.399 * (highlightColor shr 16 and 255)
        brightness += 0.787 * (highlightColor shr 8 and 255)
        brightness += 0.214 * (highlightColor shr 0 and 255)

        return if (brightness > 170) Color.BLACK else Color.WHITE
    }
}
