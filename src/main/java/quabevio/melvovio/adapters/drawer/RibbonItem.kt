/*
 * Drawer row for book ribbons that works like the notes row: tapping it stores its index in the
 * callback and opens the annotations pager. The pager opens as an activity on phones, or otherwise
 * in a burger-menu container sized to the drawer width. The launch arguments carry their own
 * window and annotation type values. load builds the nested list from ribbons only, using the sort
 * settings that onEvent copies from a BookRibbonsLoaded event. It does nothing unless this row is
 * selected and the drawer is open.
 */
package quabevio.melvovio.adapters.drawer

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentBurgerMenu
import quabevio.melvovio.adapters.RibbonSubItem
import quabevio.melvovio.fragments.annotations.AnnotationsPagerFragment
import quabevio.melvovio.fragments.util.DrawerDataLoader
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RibbonItem(context: Context, callback: ISubItemCallback, private val index: Int)
    : DrawerListItem(callback), IDrawerItem {

    override fun getIndex() = index

    private val title: String = context.getString(R.string.ann_type_name_book_ribbons)
    /**
     * A null drawable lookup is replaced by a transparent ColorDrawable.
     */
    private val icon: Drawable = context.getDrawable(R.drawable.ic_ribbon_icon)?: ColorDrawable(Color.TRANSPARENT)

    /**
     * Until onEvent runs, load sorts with -1 ascending.
     */
    internal var sort = -1
    internal var sortAsc = true

    override fun populateView(holder: DrawerViewHolder, position: Int) {
        val h = holder as DrawerListViewHolder
        super.populateView(h)
        super.hideBottomMargin(h)
        populateView(holder, title, icon, false)

        holder.rootView.setOnClickListener {
            // Recorded first so load's index check passes for this row after navigation.
            callback?.selectedIndex = index

            val activity = holder.itemView.context as Activity

            navToRibbons(activity)
        }

        setupRecyclerView(h)
    }

    private fun navToRibbons(activity: Activity) {
        /** Annotations Pager Fragment **/
        if (UIUtils.isPhone()) {
            val args = Bundle()
            args.putInt("WindowID", 4)
            args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            args.putString("fragment_source", "DrawerFragment")
            args.putLong("AnnotationTypeId", 4096L)
            args.putBoolean("is_from_drawer", true)
            OTFragmentActivity.launch(activity, AnnotationsPagerFragment::class.java, args)
        } else {
            val width = callback?.drawerWidth ?: 0

            val args = Bundle()
            args.putInt("WindowID", 4)
            args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container)
            args.putString("fragment_source", "DrawerFragment")
            args.putLong("AnnotationTypeId", 4096L)
            args.putBoolean("is_from_drawer", true)
            OTFragmentBurgerMenu.launch(activity, AnnotationsPagerFragment::class.java, args, width)
        }
    }

    fun onEvent(event: BookRibbonsLoaded) {
        sort = event.sort
        sortAsc = event.sortAsc
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun load() {
        // A null callback or selectedIndex returns early, and so does an index that belongs to
        // another row.
        if (callback?.selectedIndex?: return != index)
            return

        if (callback?.isDrawerOpen != true)
            return

        // Ribbons are read on IO, while the list, the adapter items and the row refresh are set on
        // Main.
        GlobalScope.launch(Dispatchers.IO) {
            val loaded = DrawerDataLoader.loadRibbons(sort, sortAsc).map {
                RibbonSubItem(it)
            }

            this.launch(Dispatchers.Main) {
                list = loaded
                // list was assigned on the line above, so the non-null assertion holds here.
                adapter.items = list!!
                callback!!.refreshListItem(this@RibbonItem)
            }
        }
    }
}
