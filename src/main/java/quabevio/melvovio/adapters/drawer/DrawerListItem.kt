/*
 * A drawer row that can unfold a horizontal RecyclerView of sub-items beneath it. Subclasses set
 * list and showList, then call setupRecyclerView to bind the shared DrawerChildAdapter. That call
 * also adds a scroll listener that copies the first visible sub-item's section title into the
 * subtitle. populateView(holder) then shows or clears the list views and sets the arrow. While the
 * list is shown, its RecyclerView is assigned to the callback's drawerLayout.
 */
package quabevio.melvovio.adapters.drawer

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.adapters.DrawerChildAdapter
import quabevio.melvovio.adapters.IDrawerSubItem

abstract class DrawerListItem(subItemCallback: ISubItemCallback?) : DrawerItem(subItemCallback), IDrawerItem {
    /**
     * One adapter per item, reused across binds; clearList empties it and setupRecyclerView
     * refills it from list.
     */
    protected val adapter: DrawerChildAdapter = DrawerChildAdapter()
    /**
     * Null is treated as an empty list by setupRecyclerView, the scroll listener and
     * handleArrowVisibility.
     */
    var list: List<IDrawerSubItem>? = null
    var showList: Boolean = false

    /**
     * An overload beside the base populateView, not an override; it never calls the base version,
     * so title, icon and badge are not set here.
     */
    fun populateView(holder: DrawerListViewHolder) {
        if (showList) {
            showList(holder)
        } else {
            clearList(holder)
        }
        handleArrowVisibility(holder)
    }

    private fun showList(holder: DrawerListViewHolder) {
        holder.recyclerView.visibility = View.VISIBLE
        holder.itemTopDivider.visibility = View.VISIBLE
        holder.bottomDivider.visibility = View.VISIBLE
        holder.subTitleView.visibility = View.VISIBLE
        // If the callback or its drawerLayout is null, the assignment is skipped.
        callback?.drawerLayout?.drawerChildRecyclerView = holder.recyclerView
    }

    private fun clearList(holder: DrawerListViewHolder) {
        adapter.items = emptyList()
        holder.recyclerView.visibility = View.GONE
        holder.itemTopDivider.visibility = View.GONE
        // The bottom divider stays visible in both the shown and the cleared state.
        holder.bottomDivider.visibility = View.VISIBLE
        holder.subTitleView.visibility = View.GONE
    }

    protected fun hideBottomMargin(holder: DrawerListViewHolder) {
        // The cast throws if rootView's layout params are not MarginLayoutParams; reassigning them
        // makes the view pick up the changed margin.
        val marginLayoutParams = holder.rootView.layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.bottomMargin = 0
        holder.rootView.layoutParams = marginLayoutParams
    }

    protected fun setupRecyclerView(holder: DrawerListViewHolder) {
        adapter.items = this.list ?: emptyList()
        holder.recyclerView.adapter = adapter
        val layoutManager = LinearLayoutManager(holder.itemView.context, LinearLayoutManager.HORIZONTAL, false)
        holder.recyclerView.layoutManager = layoutManager
        holder.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // findFirstVisibleItemPosition returns -1 when nothing is visible. The range check
                // skips that case, and also any position past a shorter list: with 3 sub-items,
                // position 3 is ignored.
                val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                val dataSize = this@DrawerListItem.list?.size ?: 0
                if (firstVisiblePosition >= 0 && firstVisiblePosition < dataSize) {
                    val title = this@DrawerListItem.list?.get(firstVisiblePosition)?.getSectionTitle(holder.itemView.context) ?: ""
                    holder.subTitleView.text = title
                }
            }
        })
    }

    protected fun handleArrowVisibility(holder: DrawerListViewHolder) {
        // The arrow shows only when the list is open and has at least one entry. For example,
        // showList true with an empty list gives GONE.
        val visibility = if (showList && !list.isNullOrEmpty()) View.VISIBLE else View.GONE
        holder.arrowView.visibility = visibility
    }
}
