/*
 * Drawer row for reading history. Binding sets the title, icon and nested list, and a click marks
 * the row selected, logs an analytics event and opens the history pager. That pager opens full
 * screen on phones or in the burger menu at the drawer's width otherwise. load, also tied to
 * ON_RESUME, runs only while this row is selected and the drawer is open. It reads history on the
 * IO dispatcher and then sets the list and adapter on the main thread. CategoryLoaded events are
 * accepted but change nothing.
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
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.HistoryPagerFragment
import quabevio.melvovio.fragments.util.DrawerDataLoader
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HistoryItem(
    context: Context,
    callback: ISubItemCallback,
    private val index: Int
) : DrawerListItem(callback), IDrawerItem {
    override fun getIndex() = index

    private val title = context.getString(R.string.reading_history)
    private val icon =
        context.getDrawable(R.drawable.ic_history_icon_drawer) ?: ColorDrawable(Color.TRANSPARENT)

    override fun populateView(holder: DrawerViewHolder, position: Int) {
        (holder as DrawerListViewHolder).also {
            super.populateView(it)
            super.hideBottomMargin(it)
        }
        super.populateView(holder, title, icon, false)
        holder.rootView.setOnClickListener {
            // Storing the index first lets load recognise this row as the selected one when the
            // screen resumes.
            callback?.setSelectedIndex(getIndex())
            navToHistory(holder.itemView.context as Activity)
        }
        setupRecyclerView(holder)
    }

    private fun navToHistory(activity: Activity) {
        // The analytics event is logged before either launch path, so it is recorded on phones and
        // larger screens alike.
        FlurryDelegate.logEvent("My Stuff - Open History from My Stuff")
        if (UIUtils.isPhone()) {
            val bundle = Bundle()
            bundle.putInt("WindowID", 4)
            // Both branches pass the same window and source ids and differ only in target
            // container and launcher.
            bundle.putInt("SourceWindowID", 1)
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            bundle.putBoolean("is_from_drawer", true)
            OTFragmentActivity.launch(
                activity,
                HistoryPagerFragment::class.java,
                bundle
            )
        } else {
            // A missing callback makes the menu width 0.
            val width = callback?.drawerWidth ?: 0
            val bundle = Bundle()
            bundle.putInt("WindowID", 4)
            bundle.putInt("SourceWindowID", 1)
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container)
            bundle.putBoolean("is_from_drawer", true)
            OTFragmentBurgerMenu.launch(
                activity,
                HistoryPagerFragment::class.java,
                bundle,
                width
            )
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun load() {
        // Returns with no work when there is no callback.
        val selectedIndex = callback?.selectedIndex ?: return
        // Both conditions must hold; a closed drawer or another selected row means history is not
        // read.
        if (selectedIndex == getIndex() && callback?.isDrawerOpen() == true) {
            GlobalScope.launch(Dispatchers.IO) {
                val history = DrawerDataLoader.loadHistory()
                // Loaded on the IO thread; the list, adapter items and row refresh are set on the main thread.
                launch(Dispatchers.Main) {
                    list = history
                    adapter.items = list!!
                    // The refresh comes last, so the redrawn row shows the new history.
                    callback!!.refreshListItem(this@HistoryItem)
                }
            }
        } }

    fun onEvent(event: CategoryLoaded) { }
}
