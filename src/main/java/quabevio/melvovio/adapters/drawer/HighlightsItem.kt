/*
 * Drawer row for highlights. Binding sets its title, icon and nested list, and a click marks the
 * row selected and opens the highlighter screen: full screen on phones, or beside the drawer on
 * larger screens. onEvent caches filter values from a CategoryLoaded event. load, also tied to
 * ON_RESUME, uses those values only while this row is selected and the drawer is open. It fetches
 * sub-categories and annotation ids on the IO dispatcher, then hands the merged list to the
 * adapter on the main thread.
 */
package quabevio.melvovio.adapters.drawer

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentBurgerMenu
import quabevio.melvovio.adapters.HighlightSubItem
import quabevio.melvovio.adapters.IDrawerSubItem
import quabevio.melvovio.fragments.annotations.HighlighterFragment
import quabevio.melvovio.fragments.util.DrawerDataLoader
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HighlightsItem(
    context: Context,
    callback: ISubItemCallback,
    private val index: Int
) : DrawerListItem(callback), IDrawerItem {
    override fun getIndex() = index

    private val title = context.getString(R.string.highlights)
    private val icon =
        context.getDrawable(R.drawable.ic_highlights_icon_drawer) ?: ColorDrawable(Color.TRANSPARENT)
    /**
     * The filter fields keep these defaults until onEvent first sets them, so a load before any
     * event queries category -1.
     */
    private var categoryId = -1L
    private var typeId = -1L
    private var highlighterId = -1L
    private var sort = 0
    private var sortAsc = false

    override fun populateView(holder: DrawerViewHolder, position: Int) {
        (holder as DrawerListViewHolder).also {
            super.populateView(it)
            super.hideBottomMargin(it)
        }
        // The shared title and icon are bound after the base list setup and the bottom-margin
        // removal.
        super.populateView(holder, title, icon, false)
        holder.rootView.setOnClickListener {
            // The index is recorded before navigating, so a later load sees this row as the
            // selected one.
            callback?.setSelectedIndex(getIndex())
            navToHighlights(holder.itemView.context as Activity)
        }
        setupRecyclerView(holder)
    }

    private fun navToHighlights(activity: Activity) {
        if (UIUtils.isPhone()) {
            val bundle = Bundle()
            bundle.putInt("WindowID", 4)
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            bundle.putBoolean("is_from_drawer", true)
            OTFragmentActivity.launch(
                activity,
                HighlighterFragment::class.java,
                bundle
            )
        } else {
            // With no callback, the burger menu is launched with a width of 0.
            val width = callback?.drawerWidth ?: 0
            val bundle = Bundle()
            bundle.putInt("WindowID", 4)
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container)
            bundle.putBoolean("is_from_drawer", true)
            OTFragmentBurgerMenu.launch(
                activity,
                HighlighterFragment::class.java,
                bundle,
                width
            )
        }
    }

    fun onEvent(event: CategoryLoaded) {
        this.categoryId = event.categoryId
        this.typeId = event.typeId
        this.highlighterId = event.highlighterId
        this.sort = event.sort
        this.sortAsc = event.sortAscending
    }

    /**
     * Runs when the observed lifecycle resumes, as well as on direct calls from the drawer.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun load() {
        // With no callback there is no selection to check, so nothing loads.
        val selectedIndex = callback?.selectedIndex ?: return
        // Loading is skipped unless this row is selected and the drawer reports open, for example
        // when selectedIndex is 2 and this row's index is 3.
        if (selectedIndex == getIndex() && callback?.isDrawerOpen() == true) {
            GlobalScope.launch(Dispatchers.IO) {
                val subCategories =
                    DrawerDataLoader.loadSubCategoriesFromCategory(categoryId)
                val annotationIds =
                    DrawerDataLoader.loadAnnotationIdsFromCategory(
                        categoryId,
                        typeId,
                        highlighterId,
                        sort,
                        sortAsc
                    )
                // Each annotation id becomes one HighlightSubItem, keeping the order the loader
                // returned.
                val highlightItems =
                    annotationIds.map { annotationId -> HighlightSubItem(annotationId) }
                // Sub-categories come before highlights, so three sub-categories and two ids give
                // five entries with the categories on top.
                val ret = mutableListOf<IDrawerSubItem>()
                ret.addAll(subCategories)
                ret.addAll(highlightItems)
                // The list, the adapter and the row refresh are all set on the main thread.
                launch(Dispatchers.Main) {
                    list = ret
                    adapter.items = list!!
                    // The callback is asked to redraw just this row, after the adapter already
                    // holds the new items.
                    callback!!.refreshListItem(this@HighlightsItem)
                }
            }
        } }
}
