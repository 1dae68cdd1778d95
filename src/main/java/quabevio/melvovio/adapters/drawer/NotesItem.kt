/*
 * Drawer row for notes that, when tapped, opens the annotations pager, either as a full activity
 * on phones or in a burger-menu container sized to the drawer width on other devices. populateView
 * binds the title and icon, wires the click and sets up the nested list. load then fills that list
 * with sub-categories followed by note entries for the current filter. The filter fields are set
 * by onEvent from a CategoryLoaded event and only take effect on a later load. Clicking stores
 * this row's index in the callback, and load checks that index before doing any work.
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
import quabevio.melvovio.adapters.NoteSubItem
import quabevio.melvovio.fragments.annotations.AnnotationsPagerFragment
import quabevio.melvovio.fragments.util.DrawerDataLoader
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UIUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NotesItem(context: Context, callback: ISubItemCallback, private val index: Int) : DrawerListItem(callback), IDrawerItem {

    override fun getIndex() = index

    private val title: String = context.getString(R.string.notes)
    /**
     * Falls back to a transparent drawable when the resource lookup returns null, so icon is never
     * null.
     */
    private val icon: Drawable = context.getDrawable(R.drawable.ic_notes_icon_drawer)?: ColorDrawable(Color.TRANSPARENT)

    /**
     * Defaults of -1, -1, 0 and false stay in effect for load until onEvent replaces them.
     */
    internal var categoryId = -1L
    internal var typeId = -1L
    internal var sort = 0
    internal var sortAsc = false

    override fun populateView(holder: DrawerViewHolder, position: Int) {
        val h = holder as DrawerListViewHolder
        super.populateView(h)
        super.hideBottomMargin(h)
        populateView(holder, title, icon, false)

        holder.rootView.setOnClickListener {
            // Set before navigating so that a later load passes its selected-index check for this
            // row.
            callback?.selectedIndex = index

            val activity = holder.itemView.context as Activity
            navToNotes(activity)
        }

        setupRecyclerView(h)
    }

    private fun navToNotes(activity: Activity) {
        /** Annotations Pager Fragment **/
        if (UIUtils.isPhone()) {
            val args = Bundle()
            args.putInt("WindowID", 3)
            args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            args.putString("fragment_source", "DrawerFragment")
            args.putLong("AnnotationTypeId", 1L)
            args.putBoolean("is_from_drawer", true)
            OTFragmentActivity.launch(activity, AnnotationsPagerFragment::class.java, args)
        } else {
            // Falls back to 0 when there is no callback.
            val width = callback?.drawerWidth ?: 0

            val args = Bundle()
            args.putInt("WindowID", 3)
            args.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container)
            args.putString("fragment_source", "DrawerFragment")
            args.putLong("AnnotationTypeId", 1L)
            args.putBoolean("is_from_drawer", true)
            OTFragmentBurgerMenu.launch(activity, AnnotationsPagerFragment::class.java, args, width)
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
        // Elvis binds tighter than !=, so this returns on a null callback or null selectedIndex,
        // as well as when another row is selected.
        if (callback?.selectedIndex?: return != index)
            return

        // Comparing with true treats a null callback or null flag as a closed drawer.
        if (callback?.isDrawerOpen != true)
            return

        // Data is read on the IO dispatcher; the list, adapter items and row refresh are set on
        // the main thread.
        GlobalScope.launch(Dispatchers.IO) {
            val categories = DrawerDataLoader.loadSubCategoriesFromCategory(categoryId)

            // The third argument is a fixed -1L, and the notes keep the order the loader returns
            // them in.
            val notes = DrawerDataLoader.loadAnnotationIdsFromCategory(categoryId, typeId, -1L, sort, sortAsc).map {
                NoteSubItem(it)
            }

            // Sub-categories come first, then notes: with 2 categories and 3 notes, positions 0-1
            // are categories and 2-4 are notes.
            val l = ArrayList<IDrawerSubItem>()
            l.addAll(categories)
            l.addAll(notes)

            // This nested launch runs as a child of the IO coroutine but on the main dispatcher,
            // where the adapter may be touched.
            this.launch(Dispatchers.Main) {
                list = l
                adapter.items = list!!
                callback!!.refreshListItem(this@NotesItem)
            }
        }
    }
}
