/*
 * Builds the drawer's help row, which has a fixed title and icon, a 32 dp bottom margin, a hidden
 * subtitle and dividers, and a click that opens help through NavUtils.
 */
package quabevio.melvovio.adapters.drawer

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup

import quabevio.melvovio.R
import quabevio.melvovio.util.NavUtils
import quabevio.melvovio.util.UIUtils

class HelpItem(
    context: Context,
    subItemCallback: ISubItemCallback,
    private val index: Int
) : DrawerListItem(subItemCallback), IDrawerItem {
    override fun getIndex() = index
    private val title = context.getString(R.string.help)
    /**
     * If the drawable cannot be resolved, a transparent ColorDrawable takes its place, so binding
     * always has a non-null icon.
     */
    private val icon = context.getDrawable(R.drawable.ic_help_icon_drawer) ?: ColorDrawable(Color.TRANSPARENT)

    override fun populateView(holder: DrawerViewHolder, position: Int) {
        populateView(holder, title, icon, false)
        // The holder must be a DrawerListViewHolder, or the cast throws.
        val listHolder = holder as DrawerListViewHolder
        handleArrowVisibility(listHolder)
        // The root view's layout params must be MarginLayoutParams; they are changed and then set
        // back so the view picks up the new margin.
        val params: ViewGroup.MarginLayoutParams =
            holder.rootView?.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = UIUtils.convertDpToPixels(32F).toInt()
        holder.rootView?.layoutParams = params
        listHolder.subTitleView?.visibility = View.GONE
        holder.rootView?.setOnClickListener {
            // The click assumes the item view's context is an Activity.
            navToHelp(holder!!.itemView.context as Activity)
        }
        holder.itemTopDivider?.visibility = View.GONE
        holder.bottomDivider?.visibility = View.GONE
    }

    private fun navToHelp(activity: Activity) {
        NavUtils.showHelp(activity)
    }

    override fun load() { }

    fun onEvent(event: CategoryLoaded) { }
}
