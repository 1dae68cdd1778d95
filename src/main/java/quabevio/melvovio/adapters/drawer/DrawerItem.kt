/*
 * Base drawer row that fills a DrawerViewHolder's title, icon, arrow and badge from theme
 * attributes, and subscribes itself to UXEventBus while an observed lifecycle is alive. Subclasses
 * call populateView directly or through super, and may set the override flags first to keep tints
 * they applied themselves. The register and unregister hooks run only after the item is added as
 * an observer to a Lifecycle.
 */
package quabevio.melvovio.adapters.drawer

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import quabevio.olivetree.R
import quabevio.melvovio.UXControl.events.UXEventBus

abstract class DrawerItem(val callback: ISubItemCallback?) : LifecycleObserver, IDrawerItem {
    /**
     * When true, populateView leaves iconView's tint list as it is; overrideArrowColor does the
     * same for arrowView.
     */
    var overrideIconColor: Boolean = false
    var overrideArrowColor: Boolean = false

    open fun populateView(holder: DrawerViewHolder, title: String, icon: Drawable, badged: Boolean) {
        val typedValue = TypedValue()
        holder.itemView.context.theme.resolveAttribute(R.attr.otThemedText, typedValue, true)
        holder.titleView.setTextColor(typedValue.data)
        holder.titleView.text = title
        // The icon and arrow tints use the same themed text color as the title.
        holder.itemView.context.theme.resolveAttribute(R.attr.otThemedText, typedValue, true)
        if (!overrideIconColor) {
            holder.iconView.imageTintList = ColorStateList.valueOf(typedValue.data)
        }
        holder.iconView.setImageDrawable(icon)
        if (!overrideArrowColor) {
            holder.arrowView.imageTintList = ColorStateList.valueOf(typedValue.data)
        }
        // The arrow image is taken from this attribute's resourceId only after the tint has been
        // read from the earlier otThemedText lookup, because this call overwrites the shared
        // TypedValue.
        holder.itemView.context.theme.resolveAttribute(R.attr.otRPListArrow, typedValue, true)
        holder.arrowView.setImageResource(typedValue.resourceId)
        // GONE rather than INVISIBLE, so an unbadged row leaves no gap where the badge would be.
        val visibility = if (badged) View.VISIBLE else View.GONE
        holder.badgeView.visibility = visibility
    }

    /**
     * Paired with unregister on ON_DESTROY, so the item stays on the bus only between those two
     * events of the observed lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun register() {
        UXEventBus.getDefault().register(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun unregister() {
        UXEventBus.getDefault().unregister(this)
    }
}
