/*
 * Shows a searchable list of library resources in a RecyclerView that can switch between list and
 * grid layouts. The list data arrives through LibrarySearchDataEvent into mDataCache. Queries from
 * queryText run a FilterTask over that cache on a thread pool, and a matching FilterEvent then
 * swaps the adapter's list and toggles the empty indicator. Download and audio progress listeners
 * are created in onCreate, registered in onCreateView and unregistered in onDestroy, and their
 * callbacks forward per-product changes to the adapter. The first load waits for the root view's
 * first layout, so grid columns can be computed from the measured width.
 */
package quabevio.melvovio.fragments.library

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.fragments.CopyrightDialogFragment
import quabevio.melvovio.fragments.library.adapters.LibraryAdapter
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.fragments.library.callbacks.LibrarySearchCallback
import quabevio.melvovio.fragments.library.data.Resource
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.FilterEvent
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent
import quabevio.melvovio.fragments.library.events.ReadingProgressEvent
import quabevio.melvovio.fragments.library.events.data.LibrarySearchDataEvent
import quabevio.melvovio.fragments.library.interfaces.LibraryFilterable
import quabevio.melvovio.fragments.library.tasks.FilterTask
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import quabevio.melvovio.fragments.library.util.DownloadProgressListener
import quabevio.melvovio.fragments.library.util.LibraryPopupMenuUtil
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.UIUtils

import com.google.common.eventbus.Subscribe

import core.otBook.library.otLibrary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.LibraryDocument
import unnamed.ProductDownloadManager
import unnamed.SettingsManager
import unnamed.TypedArray2

class LibrarySearchFragment : Fragment(),
    Resource.Callback,
    LibraryFilterable,
    AudioProgressListener.Callback,
    DownloadProgressListener.Callback,
    LibraryPopupMenuUtil.Callback {

    /**
     * Set only by newInstance. While it is null, containerClicked ignores every click.
     */
    private var mContainer: LibraryFragment? = null
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: LibraryAdapter
    private lateinit var mEmptyIndicator: View
    private lateinit var mRootView: ViewGroup
    /**
     * Starts as the empty list from setupAdapter and is replaced by each LibrarySearchDataEvent.
     * It is the source list for every filter and is scanned by the reload handler.
     */
    private var mDataCache: MutableList<Resource>? = null
    private var mCallback: LibrarySearchCallback? = null
    /**
     * Read from the "TextEngineID" argument, with 1 as the default, and passed on when a product
     * is opened.
     */
    private var mTextEngineId = 0
    /**
     * Marked volatile because the IO coroutine in onCreate writes it while other threads read it.
     * It stays true until the setting has been read.
     */
    @Volatile
    private var showRecentlyExpired = true
    /**
     * At most one filter task is kept: filterList cancels the previous one before starting
     * another.
     */
    private var mFilterTask: FilterTask? = null
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    private lateinit var mProgressListener: DownloadProgressListener
    private var mProgressBridge: OTBridgeObject? = null
    private lateinit var mAudioProgressListener: AudioProgressListener

    companion object {
        fun newInstance(args: Bundle, container: LibraryFragment): LibrarySearchFragment {
            val fragment = LibrarySearchFragment()
            fragment.arguments = args
            fragment.mContainer = container
            return fragment
        }
    }

    /**
     * The listeners are built before the view exists because onCreateView registers them. The
     * setting is read on the IO dispatcher so the main thread does not wait on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        mProgressListener = DownloadProgressListener(this)
        mProgressBridge = OTBridgeObject(mProgressListener)
        mAudioProgressListener = AudioProgressListener(this)
        super.onCreate(savedInstanceState)

        EventBusLibrary.getDefault().register(this)

        GlobalScope.launch(Dispatchers.IO) {
            showRecentlyExpired = SettingsManager.getInstance().getBool(1365)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.nux_fragment_library_search, container, false) as ViewGroup
        mRecyclerView = mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view)
        mEmptyIndicator = mRootView.findViewById(R.id.empty_indicator)
        // The !! throws if the fragment was created without an arguments bundle.
        mTextEngineId = arguments!!.getInt("TextEngineID", 1)
        mCallback = LibrarySearchCallback(context, this)
        mAdapter = LibraryAdapter()
        setupAdapter()

        // The RecyclerView width is zero before layout, and computeColumns needs the real width.
        // The listener removes itself, so it runs only once.
        mRootView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                mRootView.removeOnLayoutChangeListener(this)
                updateAdapter(LibraryUtil.isGrid(context))
                load()
            }
        })
        // The bridge is attached before the listener registers, so notifications have a bridge to
        // arrive on.
        mProgressListener.setCoreBridge(mProgressBridge)
        mProgressListener.registerForNotifications()
        mAudioProgressListener.register()
        return mRootView
    }

    @Subscribe
    fun onEvent(event: ReadingProgressEvent) {
        // Adapter changes must happen on the UI thread. Null or empty progress strings are dropped
        // so they never overwrite shown progress.
        activity?.runOnUiThread {
            if (event.progressString != null && event.progressString != "") {
                mAdapter.notifyReadingProgressChanged(event.productId, event.progressString)
            }
        }
    }

    fun onEvent(event: LibraryReloadEvent) {
        // Skip the reload if a cached document already exists for the changed product
        val productId = event.productId
        // A productId of 0, or no cache yet, goes straight to load(). Otherwise each cached
        // resource's document is looked up. For example, a reload for product 42 returns early if
        // any cached document has productId 42.
        if (productId != 0L && mDataCache != null) {
            for (resource in mDataCache!!) {
                val doc = otLibrary.getInstance().getDocumentCached(resource.productId)
                if (doc != null && doc.productId.toLong() == productId) {
                    return
                }
            }
        }
        load()
    }

    @Subscribe
    fun onEvent(event: LibrarySearchDataEvent) {
        // Keeps the event's list reference as the new filter source. The adapter is not refreshed
        // until the next filter runs.
        mDataCache = event.data
    }

    @Subscribe
    fun onEvent(event: FilterEvent) {
        // Only events whose type is 3 are handled; that is the same value filterList passes to
        // FilterTask. An empty result shows the empty indicator and hides nothing else.
        if (event.type == 3) {
            val newItems = event.list

            mAdapter.swapList(newItems)
            if (event.list.size == 0) {
                mEmptyIndicator.visibility = View.VISIBLE
            } else {
                mEmptyIndicator.visibility = View.GONE
            }
        }
    }

    @Subscribe
    fun onEvent(event: LibraryFragment.ToggleLibraryGrid) {
        updateAdapter(event.isGrid)
    }

    override fun onDestroy() {
        // Undoes the registrations from onCreate and onCreateView, so the listeners and the bus
        // stop calling into this fragment.
        mProgressListener.unregisterForNotifications()
        mProgressBridge = null
        mAudioProgressListener.unregister()
        EventBusLibrary.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun queryText(newText: String) {
        filterList(newText)
    }

    private fun load() {
        if (mCallback != null) {
            // Destroying before restarting makes the callback run a fresh load under its threadID
            // instead of reusing a previous loader's results.
            loaderManager.destroyLoader(mCallback!!.threadID)
            loaderManager.restartLoader(mCallback!!.threadID, null, mCallback!!)
        }
    }

    private fun setupAdapter() {
        // Gives the adapter an empty list, and a linear layout, before the first load, so the
        // RecyclerView can lay out immediately.
        mDataCache = arrayListOf()
        mAdapter.swapList(mDataCache!!)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mRecyclerView.adapter = mAdapter
    }

    private fun updateAdapter(isGrid: Boolean) {
        if (isGrid) {
            // For example, if computeColumns returns 3, view type 8 spans all 3 columns and every
            // other item takes one.
            val columns = LibraryUtil.computeColumns(mRecyclerView.width)

            mLayoutManager = GridLayoutManager(context, columns)
            (mLayoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // View type 8 spans the full row
                    return if (mAdapter.getItemViewType(position) != 8) 1 else columns
                }
            }
        } else {
            mLayoutManager = LinearLayoutManager(context)
        }
        mRecyclerView.layoutManager = mLayoutManager
    }

    private fun filterList(newText: String?) {
        if (newText == null) return
        // Lowercased with the default locale, so FilterTask receives a case-normalized query. A
        // null query leaves the current results unchanged.
        val query = newText.lowercase(java.util.Locale.getDefault())

        if (mFilterTask != null) {
            mFilterTask!!.cancel(true)
            mFilterTask = null
        }

        // The task receives the current mDataCache reference. A cache replaced later only affects
        // the next query.
        mFilterTask = FilterTask(3, mDataCache)
        mFilterTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query)
    }

    private fun downloadEbook(resource: Resource) {
        // Wraps the single product id in a TypedArray2 because the download manager takes an array
        // of products.
        val arr = TypedArray2<Long>(Long::class.java, *arrayOf(resource.productId))
        ProductDownloadManager.advanceQueue().enqueueProducts(arr, false, true)
        // Set locally so the adapter refresh that the callers perform afterwards can show the
        // download state.
        resource.isDownloading = true
    }

    override fun containerClicked(context: Context, resource: Resource) {
        if (mContainer != null) {
            // Audio products that can't be opened are ignored
            if (resource.isAudio && !AudioUtil.canOpenAudio(resource.productId)) return

            // Hides the keyboard before opening, then refreshes the row so its state reflects the
            // open or the download.
            UIUtils.hideSoftKeyboard(mContainer?.searchView)
            LibraryUtil.openOrDownloadProduct(context, mTextEngineId, mContainer!!, resource)
            mAdapter.notifyProductChanged(resource.productId)
        }
    }

    override fun downloadArrowClicked(resource: Resource) {
        downloadEbook(resource)
        mAdapter.notifyProductChanged(resource.productId)
    }

    /**
     * Bible downloads follow exactly the same path as other ebooks.
     */
    override fun downloadBibleArrowClicked(resource: Resource) {
        downloadEbook(resource)
        mAdapter.notifyProductChanged(resource.productId)
    }

    override fun overflowClicked(anchor: View, resource: Resource) {
        // Overflow taps and long presses open the same popup, with this fragment receiving its
        // callbacks.
        LibraryPopupMenuUtil.showItemPopupMenu(anchor, resource.productId, this)
    }

    override fun viewPurchasedClicked(resource: Resource) {
        val args = Bundle()
        // The store fragment receives page 3 through its arguments.
        args.putInt("page", 3)
        OTFragmentActivity.launch(activity, StoreFragment::class.java, args)
    }

    override fun notifyItemNeedsRefresh(resource: Resource) {
        mAdapter.notifyProductChanged(resource.productId)
    }

    /**
     * Dragging is not handled in search results.
     */
    override fun onStartDrag(holder: LibraryViewHolder) {
    }

    override fun longPressed(anchor: View, resource: Resource) {
        LibraryPopupMenuUtil.showItemPopupMenu(anchor, resource.productId, this)
    }

    override fun toggledFavorites(productId: Long) {
        mAdapter.notifyProductChanged(productId)
    }

    override fun showCopyrightDialog(doc: LibraryDocument) {
        val fragment = CopyrightDialogFragment.newInstance(doc.productId)
        // With no fragment manager, as when the fragment is detached, no dialog is shown.
        val fragmentManager = fragmentManager ?: return
        fragment.show(fragmentManager, "dialog")
    }

    override fun updateItem(productId: Long) {
        mAdapter.notifyProductChanged(productId)
    }

    override fun removeItem(productId: Long) {
        mAdapter.notifyProductRemoved(productId)
    }

    override fun readyToPlay(productId: Long) {
        mAdapter.notifyProductReadyToPlay(productId)
    }

    override fun updateDownloadProgress(productId: Long, progressPercent: Int) {
        mAdapter.notifyDownloadProgressChanged(productId, progressPercent)
    }

    override fun downloadFinished(productId: Long) {
        mAdapter.notifyDownloadFinished(productId)
    }

    /**
     * There is no adapter update on start; rows change once progress or completion callbacks
     * arrive.
     */
    override fun downloadStarted(productId: Long) {

    }

    override fun installFinished(productId: Long) {
        mAdapter.notifyProductChanged(productId)
    }

    override fun shouldShowRecentlyExpired(): Boolean {
        // Returns the stored setting, or true if the background read has not finished.
        return showRecentlyExpired
    }

    override fun updateDownloadProgress(productId: Long, percentProgress: Int, isCanceled: Boolean) {
        // A canceled download is reported to the adapter as finished, so the row leaves its
        // progress state instead of keeping the last percentage.
        if (isCanceled) {
            mAdapter.notifyDownloadFinished(productId)
        } else {
            mAdapter.notifyDownloadProgressChanged(productId, percentProgress)
        }
    }
}
