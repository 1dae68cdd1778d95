/*
 * A navigation drawer entry for saved passages: it binds a title and icon to its row, opens the
 * annotations pager when tapped, and fills a nested list with the sub-categories and saved
 * passages of one category. onEvent records the category, type and sort order that load() later
 * reads, so a CategoryLoaded event must arrive before load() for the query to use a real category
 * rather than -1. load() is marked to run on ON_RESUME and acts only when this entry is selected
 * and the drawer is open. It queries on the IO dispatcher, then on the main thread it swaps in the
 * list, updates the adapter and asks the callback to refresh the row.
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
import quabevio.melvovio.adapters.IDrawerSubItem
import quabevio.melvovio.adapters.SavedPassageSubItem
import quabevio.melvovio.fragments.annotations.AnnotationsPagerFragment
import quabevio.melvovio.fragments.util.DrawerDataLoader
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SavedPassagesItem(context: Context, callback: ISubItemCallback, private val index: Int) : DrawerListItem(callback),
    IDrawerItem {
    /**
     * The sort column and direction stay 0 and false until onEvent supplies values from a
     * CategoryLoaded event.
     */
    private var sort = 0
    private var sortAsc = false
    private val title: String
    private val icon: Drawable

    override fun getIndex(): Int {
        return index
    }

    @Suppress("DEPRECATION")
    override fun populateView(holder: DrawerViewHolder, position: Int) {
        val viewHolder = holder as DrawerListViewHolder
        super.populateView(viewHolder)
        hideBottomMargin(viewHolder)
        populateView(holder, title, icon, false)

        // Set click listener
        holder.rootView.setOnClickListener {
            var c = callback
            // Marking this index as selected before navigating is what lets a later load() treat
            // this entry as the selected one and fetch its contents.
            c?.setSelectedIndex(index)
            navToSavedPassages(holder.itemView.context as Activity)

        }

        // Set up nested RecyclerView for sub-items
        setupRecyclerView((viewHolder))
    }

    /**
     * Both IDs stay -1 until onEvent runs, and load() passes them to the loaders unchanged.
     */
    private var categoryId: Long = -1
    private var typeId: Long = -1

    private fun navToSavedPassages(activity: Activity) {
        // On phones the pager opens as its own activity in activity_fragment_container. On other
        // devices it opens through the burger-menu host in fragment_container, sized by the drawer
        // width, which falls back to 0 when there is no callback.
        if (UIUtils.isPhone()){
            val args = Bundle()
            args.putInt("WindowID", 4)
            args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            args.putString("fragment_source", "DrawerFragment")
            args.putLong("AnnotationTypeId", 256L)
            args.putBoolean("is_from_drawer", true)
            OTFragmentActivity.launch(activity, AnnotationsPagerFragment::class.java, args)
        }else {
            val width = callback?.getDrawerWidth() ?: 0
            val args = Bundle()
            args.putInt("WindowID", 4)
            args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container)
            args.putString("fragment_source", "DrawerFragment")
            args.putLong("AnnotationTypeId", 256L)
            args.putBoolean("is_from_drawer", true)
            OTFragmentBurgerMenu.launch(
                activity,
                AnnotationsPagerFragment::class.java,
                args,
                width
            )
        }
    }

    fun onEvent(event: CategoryLoaded) {
        categoryId = event.categoryId
        typeId = event.typeId
        sort = event.sort
        sortAsc = event.sortAscending
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun load() {
        val selectedIndex = callback?.getSelectedIndex()
        val thisIndex = index
        // A null selection also covers a missing callback, since the safe call yields null in that
        // case.
        if (selectedIndex == null) {
            // No selection is known
            return
        }

        if (selectedIndex == thisIndex) {
            // This item is currently selected
            if (callback?.isDrawerOpen() == true) {
                // The database work runs on the IO dispatcher, and only the results are handed
                // back to the main thread.
                GlobalScope.launch(Dispatchers.IO) {
                    val subCategories =
                        DrawerDataLoader.loadSubCategoriesFromCategory(categoryId)
                    // Load annotation IDs and create list subitems
                    val annotationIds = DrawerDataLoader.loadAnnotationIdsFromCategory(categoryId,typeId,-1,sort, sortAsc)
                    val passageSubItems = annotationIds.map { annotationId ->
                        SavedPassageSubItem(annotationId.toLong())
                    }

                    // Sub-categories come first and passages follow them, each group in the order
                    // its loader returned it.
                    val newList = mutableListOf<IDrawerSubItem>()
                    newList.addAll(subCategories)
                    newList.addAll(passageSubItems)

                    // The list, the adapter and the row refresh are all set on the main thread.
                    launch(Dispatchers.Main) {
                        list = newList
                        adapter.items = list!!
                        callback!!.refreshListItem(this@SavedPassagesItem)
                    }
                }
            }
        }
    }

    init {
        title = context.getString(R.string.annotations_saved_passages)
        // If the drawable lookup returns null, a transparent ColorDrawable takes its place, so
        // icon is never null.
        icon = context.getDrawable(R.drawable.ic_saved_passages_icon_drawer) ?: ColorDrawable(Color.TRANSPARENT)
    }
}
