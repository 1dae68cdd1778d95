/*
 * Lists the documents of one category in a list or grid. load() restarts a loader whose callback,
 * data, is keyed by its threadID; results come back as CategoryDataEvent on the library bus, where
 * onEvent drops any with another threadID and swaps the rest into the adapter. The fragment stays
 * registered on that bus from onCreate to onDestroy, and reload, grid-toggle and cover events
 * reach it there. The first load waits for the first layout, and the row callbacks open, download
 * or refresh single products.
 */
package quabevio.melvovio.fragments.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.fragments.CopyrightDialogFragment
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.library.adapters.LibraryAdapter
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.fragments.library.adapters.TYPE_FOOTER
import quabevio.melvovio.fragments.library.callbacks.CategoryDocumentsLoaderCallback
import quabevio.melvovio.fragments.library.data.LibraryCategory
import quabevio.melvovio.fragments.library.data.Resource
import quabevio.melvovio.fragments.library.events.CoverImageLoaded
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent
import quabevio.melvovio.fragments.library.events.data.CategoryDataEvent
import quabevio.melvovio.fragments.library.util.LibraryPopupMenuUtil
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.fragments.util.FragmentParamMailBox
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.views.util.otFragmentViewWrapper

import unnamed.LibraryDocument
import unnamed.SettingsManager

/**
 * The documents of one library category (a shelf collection, publisher or author). On tablets it
 * sits beside the category list; on phones it opens in its own activity and takes its category
 * from FragmentParamMailBox.
 */
class LibraryCategoryFragment : OTFragment(), Resource.Callback, LibraryPopupMenuUtil.Callback {

    /** What the category list hands over through FragmentParamMailBox. */
    class Params(val parent: OTFragment?, val category: LibraryCategory)

    /**
     * Set by newInstance or, failing that, taken from the mailbox in onCreate; while it is null no
     * loader callback exists and load() does nothing.
     */
    private var category: LibraryCategory? = null
    /**
     * Its threadID serves both as the loader id and as the tag that incoming CategoryDataEvents
     * must carry.
     */
    private var data: CategoryDocumentsLoaderCallback? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var progress: LinearLayout
    private val adapter = LibraryAdapter()
    /**
     * Last list delivered by the loader; the grid's span lookup reads it to find footer positions.
     */
    private var dataCache: List<Resource>? = null

    companion object {
        fun newInstance(args: Bundle, parent: LibraryFragment?, category: LibraryCategory): LibraryCategoryFragment {
            val fragment = LibraryCategoryFragment()
            fragment.arguments = args
            // The category goes into a field, not the argument bundle, so onCreate reaches for the
            // mailbox only when this is still null.
            fragment.category = category
            if (parent != null) fragment.setParent(parent)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusLibrary.getDefault().register(this)

        // Launched on its own, the category comes through the mailbox named in the arguments.
        val params = arguments?.let { FragmentParamMailBox.get(it.getLong(FragmentParamMailBox.PARAM_ID_KEY, -1L)) } as? Params
        if (params != null) {
            // A category given to newInstance wins over the mailbox's, and the mailbox's parent is
            // used only when no parent was set.
            if (category == null) category = params.category
            if (parent == null && params.parent != null) setParent(params.parent)
        }
        category?.let { data = CategoryDocumentsLoaderCallback(textEngineID, context, it, this) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.nux_library_recents_fragment, container, false)
        progress = mRootView.findViewById(R.id.progressIndicator)
        recyclerView = mRootView.findViewById(R.id.recycler_view)
        // The spinner stays until the first CategoryDataEvent carrying data arrives.
        progress.visibility = View.VISIBLE

        // The columns need the list's width, so the first load waits for the first layout.
        recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removed on its first call, so later layout passes do not trigger further loads.
                v.removeOnLayoutChangeListener(this)
                updateAdapter(LibraryUtil.isGrid(context))
                load()
            }
        })
        recyclerView.adapter = adapter

        val wrapper = otFragmentViewWrapper(context, this)
        wrapper.addView(mRootView)
        return wrapper
    }

    override fun onDestroy() {
        EventBusLibrary.getDefault().unregister(this)
        super.onDestroy()
    }

    fun onEvent(event: CategoryDataEvent) {
        val data = this.data ?: return
        // The library bus is shared, so results from loaders with a different threadID are ignored
        // here.
        if (event.threadID != data.threadID) return

        // A null list returns before the assignment, leaving the previous list and the spinner as
        // they were.
        dataCache = event.getData() ?: return
        adapter.swapList(dataCache!!)
        adapter.notifyDataSetChanged()
        progress.visibility = View.INVISIBLE
    }

    fun onEvent(event: LibraryReloadEvent) {
        // Only a reload for productId 0 reloads the whole category; events naming one product are
        // ignored.
        if (event.productId == 0L) load()
    }

    fun onEvent(event: LibraryFragment.ToggleLibraryGrid) {
        // Switching between grid and list swaps the layout manager first, so the reload lays out
        // with the new columns.
        updateAdapter(event.isGrid)
        load()
    }

    fun onEvent(e: CoverImageLoaded) {
        adapter.notifyProductChanged(e.productId)
    }

    private fun updateAdapter(isGrid: Boolean) {
        recyclerView.layoutManager = if (isGrid) {
            // At least one column: a width for which computeColumns returns 0, such as an
            // unmeasured list, still yields a one-column grid.
            val columns = LibraryUtil.computeColumns(recyclerView.width).coerceAtLeast(1)
            GridLayoutManager(context, columns).also {
                it.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // footer items span the whole row
                        val resource = dataCache?.getOrNull(position) ?: return 1
                        return if (resource.getViewType() == TYPE_FOOTER) columns else 1
                    }
                }
            }
        } else {
            LinearLayoutManager(context)
        }
    }

    @Synchronized
    private fun load() {
        val data = this.data ?: return
        // No loader is started once the fragment is detached or has lost its context.
        if (isDetached || context == null) return
        // Destroying the loader before restarting it forces a fresh query instead of reusing a
        // loader already under this id.
        loaderManager.destroyLoader(data.threadID)
        loaderManager.restartLoader(data.threadID, null, data)
    }

    override fun onBackPressed() {
        container?.pop(this)
    }

    override fun reset() {}

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun shouldShowRecentlyExpired(): Boolean {
        return SettingsManager.getInstance().getBool(1365)
    }

    override fun onStartDrag(holder: LibraryViewHolder) {}

    override fun containerClicked(context: Context, resource: Resource) {
        // An audio product that AudioUtil reports cannot be opened is ignored without any message.
        if (resource.isAudio && !AudioUtil.canOpenAudio(resource.productId)) return
        LibraryUtil.openOrDownloadProduct(context, mTextEngineId, this, resource)
        // Only this product's row is refreshed, so its open or download state shows without
        // reloading the list.
        adapter.notifyProductChanged(resource.productId)
    }

    override fun downloadArrowClicked(resource: Resource) {
        LibraryUtil.downloadProduct(context, resource)
        adapter.notifyProductChanged(resource.productId)
    }

    override fun downloadBibleArrowClicked(resource: Resource) {
        LibraryUtil.downloadProduct(context, resource)
        adapter.notifyProductChanged(resource.productId)
    }

    override fun overflowClicked(target: View, resource: Resource) {
        // Overflow taps and long presses open the same item popup for the product.
        LibraryPopupMenuUtil.showItemPopupMenu(target, resource.productId, this)
    }

    override fun longPressed(anchor: View, resource: Resource) {
        LibraryPopupMenuUtil.showItemPopupMenu(anchor, resource.productId, this)
    }

    override fun viewPurchasedClicked(resource: Resource) {
        val b = Bundle()
        b.putInt("page", 3)
        OTFragmentActivity.launch(activity, StoreFragment::class.java, b)
    }

    override fun notifyItemNeedsRefresh(resource: Resource) {
        adapter.notifyProductChanged(resource.productId)
    }

    override fun toggledFavorites(productId: Long) {
        adapter.notifyProductChanged(productId)
    }

    override fun showCopyrightDialog(documentData: LibraryDocument) {
        val fragmentManager = fragmentManager ?: return
        CopyrightDialogFragment.newInstance(documentData.productId).show(fragmentManager, "dialog")
    }
}
