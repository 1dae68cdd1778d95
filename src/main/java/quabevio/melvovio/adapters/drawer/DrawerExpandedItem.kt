/*
 * Themes and fills drawer rows drawn in the expanded card layout, building on the row population
 * in DrawerItem and the views held by DrawerExpandedViewHolder.
 */
package quabevio.melvovio.adapters.drawer

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View

import quabevio.olivetree.R

abstract class DrawerExpandedItem(subItemCallback: ISubItemCallback?) : DrawerItem(subItemCallback) {
    /**
     * One TypedValue is reused for every lookup, so each resolved color is read from data right
     * after its resolveAttribute call, before the next lookup overwrites it.
     */
    fun themeViews(holder: DrawerExpandedViewHolder) {
        val typedValue = TypedValue()
        holder.itemView.context.theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, typedValue, true)
        holder.rootView.background = ColorDrawable(typedValue.data)
        holder.itemView.context.theme.resolveAttribute(R.attr.otThemedText, typedValue, true)
        holder.expandedTitle.setTextColor(typedValue.data)
        holder.expandedTitle.setTextColor(typedValue.data)
        holder.expandedSubTitle.setTextColor(typedValue.data)
    }

    /**
     * Runs the base title, icon, arrow and badge setup first, then hides the splash and front
     * image; the cast throws ClassCastException if the holder is not a DrawerExpandedViewHolder.
     */
    override fun populateView(holder: DrawerViewHolder, title: String, icon: Drawable, badged: Boolean) {
        super.populateView(holder, title, icon, badged)
        val expandedHolder: DrawerExpandedViewHolder = holder as DrawerExpandedViewHolder
        expandedHolder.paintSplash.visibility = View.GONE
        expandedHolder.featuredImageFront.visibility = View.GONE
    }
}
