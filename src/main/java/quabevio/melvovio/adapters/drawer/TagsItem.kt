/*
 * Drawer row for tags that, when tapped, marks its index as selected and opens TagsFragment,
 * either as a full activity on phones or, elsewhere, in a burger-menu container sized to the
 * drawer width. A TagLoaded event stores the tag, type and sort settings, and load later passes
 * them to DrawerDataLoader. load is tied to ON_RESUME and fetches on the IO dispatcher only when
 * this row is selected and the drawer is open. It then sets the list, hands it to the adapter and
 * asks the callback to refresh this row on the main thread. If onEvent has not run before load,
 * the fetch uses the -1, 0 and true defaults.
 */
package quabevio.melvovio.adapters.drawer

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentBurgerMenu
import quabevio.melvovio.fragments.TagsFragment
import quabevio.melvovio.fragments.util.DrawerDataLoader
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TagsItem(
    context: Context,
    subItemCallback: ISubItemCallback?,
    private val index: Int
) : DrawerListItem(subItemCallback), IDrawerItem {

    override fun getIndex() = index

    private val title: String = context.getString(R.string.tags)

    private val icon: Drawable = context.getDrawable(R.drawable.ic_tags_icon_drawer) ?: ColorDrawable(Color.TRANSPARENT)

    /**
     * Both ids stay -1 until a TagLoaded event arrives, and load passes whatever is stored at that
     * moment.
     */
    private var tagId: Long = -1

    private var typeId: Long = -1

    private var sort = 0

    private var sortAscending = true

    override fun populateView(holder: DrawerViewHolder, position: Int) {
        // A Kotlin `as` cast throws ClassCastException if this item is bound to any other holder
        // type.
        val listHolder: DrawerListViewHolder = holder as DrawerListViewHolder
        super.populateView(listHolder)
        hideBottomMargin(listHolder)
        populateView(holder, title, icon, false)
        holder.bottomDivider.visibility = View.GONE

        holder.rootView.setOnClickListener {
            // Setting selectedIndex before navigating is what lets a later load pass its selection
            // check for this row.
            callback?.selectedIndex = index
            navToTags(holder.itemView.context as Activity)
        }

        super.setupRecyclerView(listHolder)
    }

    private fun navToTags(activity: Activity) {
        val args = Bundle()
        args.putBoolean("is_from_drawer", true)

        if (UIUtils.isPhone()) {
            args.putInt("WindowID", 3)
            args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            args.putString("fragment_source", "DrawerFragment")
            OTFragmentActivity.launch(activity, TagsFragment::class.java, args)
        } else {
            // With no callback, the width passed to the burger menu falls back to 0.
            val targetWidth = callback?.drawerWidth ?: 0

            args.putInt("WindowID", 3)
            args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container)
            args.putString("fragment_source", "DrawerFragment")
            OTFragmentBurgerMenu.launch(
                activity,
                TagsFragment::class.java,
                args,
                targetWidth
            )
        }
    }

    fun onEvent(event: TagLoaded) {
        tagId = event.tagId
        typeId = event.typeId
        sort = event.sort
        sortAscending = event.sortAscending
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun load() {
        GlobalScope.launch(Dispatchers.IO) {
            // Both conditions are read on the IO thread; if either fails, nothing is fetched and
            // the current list stays as it was.
            if (callback?.selectedIndex == index && callback?.isDrawerOpen == true) {
                val loaded = DrawerDataLoader.loadAnnotationsFromTag(tagId, typeId, sort, sortAscending)

                // The fetch ran on the IO dispatcher; storing the list and the refresh are posted
                // back to the main thread.
                launch(Dispatchers.Main) {
                    // The list is set before the adapter gets it, so the adapter and the refreshed
                    // row see the same data.
                    list = loaded
                    adapter.items = list!!
                    callback?.refreshListItem(this@TagsItem)
                }
            }
        }
    }
}
