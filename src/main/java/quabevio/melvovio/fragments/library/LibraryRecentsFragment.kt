/*
 * Shows the library's recently used documents in a RecyclerView, as either a list or a grid.
 * Loading goes through the fragment's LoaderManager, keyed by the loader callback's thread id. The
 * result is applied when a RecentDataEvent for this fragment's text engine arrives: it is cached,
 * swapped into the adapter, and then reported to the parent's LibraryCallbacks. Event-bus
 * subscriptions, registered in onCreate and removed in onDestroy, drive reloads, layout switches
 * and single-item refreshes. Download and audio progress listeners push per-product progress into
 * the adapter, and the first load waits for the list's first layout because grid columns depend on
 * its width.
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

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.events.LoginEventBus
import quabevio.melvovio.fragments.CopyrightDialogFragment
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.OTFragmentContainerInterface
import quabevio.melvovio.fragments.library.adapters.LibraryAdapter
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.fragments.library.adapters.TYPE_FOOTER
import quabevio.melvovio.fragments.library.callbacks.RecentDocumentsLoaderCallback
import quabevio.melvovio.fragments.library.data.Resource
import quabevio.melvovio.fragments.library.events.CoverImageLoaded
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent
import quabevio.melvovio.fragments.library.events.ReadingProgressEvent
import quabevio.melvovio.fragments.library.events.data.RecentDataEvent
import quabevio.melvovio.fragments.library.interfaces.LibraryCallbacks
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import quabevio.melvovio.fragments.library.util.DownloadProgressListener
import quabevio.melvovio.fragments.library.util.LibraryPopupMenuUtil
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import quabevio.melvovio.util.UidUtil
import quabevio.melvovio.views.util.otFragmentViewWrapper

import com.google.common.eventbus.Subscribe
import com.melvovio.bible.adapters.BetterArrayAdapter

import core.otFoundation.logging.otSessionStatus

import de.keyboardsurfer.android.widget.crouton.Crouton
import de.keyboardsurfer.android.widget.crouton.Style

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.LibraryDocument
import unnamed.SettingsManager

/**
 * Implements resource, progress and popup-menu callbacks that mostly turn into adapter refreshes
 * keyed by product id; drag and swap callbacks are left empty.
 */
class LibraryRecentsFragment : OTFragment(),
    Resource.Callback,
    AudioProgressListener.Callback,
    DownloadProgressListener.Callback,
    LibraryPopupMenuUtil.Callback,
    BetterArrayAdapter.ElementSwapListener {

    /**
     * Read from the "StandAlone" argument in onCreateView; only when true does handleToolbar
     * inflate and wire a toolbar.
     */
    private var standalone = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var progress: LinearLayout
    /**
     * Created in onCreate; its threadID is the loader id used by load, onPause and the data
     * handler, so it must exist before any of them run.
     */
    private lateinit var data: RecentDocumentsLoaderCallback
    private val adapter = LibraryAdapter()
    /**
     * Stays null until updateAdapter first runs; a grid toggle replaces it with a new manager.
     */
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Holds the last list delivered by a RecentDataEvent, including null, so the grid span lookup
     * can read view types by position.
     */
    private var dataCache: List<Resource>? = null
    /**
     * Written from an IO coroutine and read through shouldShowRecentlyExpired, so it is volatile;
     * it stays true until the first settings read completes.
     */
    @Volatile
    private var showRecentlyExpired = true

    private val mProgressListener: DownloadProgressListener = DownloadProgressListener(this)
    /**
     * Wraps the download listener for the core bridge; it is handed to the listener in
     * onCreateView and cleared in onDestroy after notifications are unregistered.
     */
    private var mProgressBridge: OTBridgeObject? = OTBridgeObject(mProgressListener as OTBridgeableObject)
    private val mAudioProgressListener = AudioProgressListener(this)
    private var mLibraryCallbacks: LibraryCallbacks? = null

    companion object {
        /**
         * The parent becomes the load-finished receiver only if it implements LibraryCallbacks;
         * otherwise setLibraryCallbacks must be called before the first data event is handled.
         */
        fun newInstance(args: Bundle, parent: OTFragment): LibraryRecentsFragment {
            val fragment = LibraryRecentsFragment()
            fragment.arguments = args
            fragment.setParent(parent)
            if (parent is LibraryCallbacks) {
                fragment.setLibraryCallbacks(parent)
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each of these three registrations is undone in onDestroy, so handlers can fire while the
        // view is not created.
        EventBusLibrary.getDefault().register(this)
        LoginEventBus.getDefault().register(this)
        UXEventBus.getDefault().register(this)

        // The text engine id given here is the one incoming RecentDataEvents are compared against.
        data = RecentDocumentsLoaderCallback(context, this, textEngineID)

        // The setting is read off the main thread, so shouldShowRecentlyExpired may briefly return
        // the previous value.
        GlobalScope.launch(Dispatchers.IO) {
            showRecentlyExpired = SettingsManager.getInstance().getBool(1365)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Requires arguments to have been set, as newInstance does; a missing bundle throws here.
        standalone = arguments!!.getBoolean("StandAlone", false)
        mRootView = inflater.inflate(R.layout.nux_library_recents_fragment, container, false)

        progress = mRootView.findViewById(R.id.progressIndicator)
        recyclerView = mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view)

        // The indicator stays visible until the first matching, non-null data event hides it.
        progress.visibility = View.VISIBLE

        // Runs once, on the first layout, when recyclerView.width is known for the column count;
        // it removes itself so later layout passes do not reload.
        recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                load()
                v.removeOnLayoutChangeListener(this)

                val isGrid =
                    LibraryUtil.isGrid(context)
                updateAdapter(isGrid)

                // Uses the layout manager that updateAdapter just assigned.
                LibraryUtil.addScrollListener(recyclerView, mLayoutManager!!)
            }
        })

        // The bridge is attached before registering so notifications have a bridge to arrive
        // through.
        mProgressListener.setCoreBridge(mProgressBridge)
        mProgressListener.registerForNotifications()
        mAudioProgressListener.register()

        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)

        handleToolbar(inflater)

        // The wrapper, not the inflated root, becomes the fragment's view.
        val wrapper = otFragmentViewWrapper(context, this)
        wrapper.addView(mRootView)

        return wrapper
    }


    override fun onDestroy() {
        mProgressListener.unregisterForNotifications()
        mProgressBridge = null

        mAudioProgressListener.unregister()

        EventBusLibrary.getDefault().unregister(this)
        LoginEventBus.getDefault().unregister(this)
        UXEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()

        // In split layouts the loader is dropped on pause; a later load() restarts it.
        if (inSplit()) {
            loaderManager.destroyLoader(data.threadID)
        }
    }

    fun onEvent(event: LibraryOptionsFragment.RecentlyExpiredSettingChanged) {
        load()
    }

    @Subscribe fun onEvent(event: LibraryReloadEvent) {
        // Reload events that carry a product id are ignored here; only an id of zero reloads the
        // whole list.
        if (event.productId != 0L) {
            return
        }

        load()
    }

    @Subscribe fun onEvent(event: LibraryFragment.ToggleLibraryGrid) {
        // The layout manager is rebuilt before the reload so the new data lays out in the chosen
        // mode.
        updateAdapter(event.isGrid)
        reload()
    }

    @Subscribe fun onEvent(event: LibraryFragment.ToggleEbookAudio) {
        updateAdapter(LibraryUtil.isGrid(context))
        reload()
    }


    @Subscribe fun onEvent(event: RecentDataEvent) {
        // The setting is refreshed on every data event, before the text-engine check, whichever
        // engine the event is for.
        GlobalScope.launch(Dispatchers.IO) {
            showRecentlyExpired = SettingsManager.getInstance().getBool(1365)
        }
        // Data for other text engines, such as other windows, is ignored.
        if (event.textEngineId != textEngineID)
            return

        val data = event.getData()
        // The cache is updated before the null check, so a null result also empties what the span
        // lookup sees.
        dataCache = data

        if (data == null) {
            return
        }

        adapter.swapList(data)
        adapter.notifyDataSetChanged()

        progress.visibility = View.INVISIBLE

        // In split layouts the loader is destroyed once its data has been applied.
        if (inSplit()) {
            loaderManager.destroyLoader(this.data.threadID)
        }
        // Throws if no LibraryCallbacks was set.
        mLibraryCallbacks!!.onFinishedLoad(this)
    }

    @Subscribe fun onEvent(eventProgress: ReadingProgressEvent) {
        // Adapter changes are moved to the UI thread; nothing happens when the fragment has no
        // activity, and null or empty progress strings are skipped.
        activity?.runOnUiThread {
            if (eventProgress.progressString != null && eventProgress.progressString != "") {
                adapter.notifyReadingProgressChanged(eventProgress.productId, eventProgress.progressString)
            }
        }
    }

    @Subscribe
    fun onEvent(e: CoverImageLoaded) {
        // Redraws the rows for that product so its newly loaded cover shows.
        adapter.notifyProductChanged(e.productId)
    }

    private fun handleToolbar(inflater: LayoutInflater) {
        if (standalone) {
            // Keeps a toolbar id that is already set and only falls back to the dialog layout with
            // a back button when it is zero.
            mToolbarID =
                if (mToolbarID != 0) mToolbarID
                else R.layout.nux_toolbar_library_dialog_with_back
            mToolbarView = inflater.inflate(mToolbarID, null)

            // Any exception while wiring the store button or the title is swallowed, so the back
            // button below is still wired.
            try {
                mToolbarView.findViewById<View>(R.id.store_button).setOnClickListener { v: View? ->
                    if (!QuabeVioApplication.getInstance().networkConnected()) {
                        Crouton.makeText(activity!!, R.string.network_access_is_unavailable, Style.ALERT).show()
                        return@setOnClickListener
                    }
                    // Each store launch gets a new UID plus this window's text engine id, and the
                    // button source is logged before launching.
                    val uid = UidUtil.createUID()

                    val b = Bundle()
                    b.putLong("UID", uid)
                    b.putInt("WindowID", mTextEngineId)

                    otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "library")
                    OTFragmentActivity.launch(activity, StoreFragment::class.java, b)
                }
                mToolbarView.findViewById<BaseTextView>(androidx.media.R.id.title).text = mTitle
            } catch (t: Throwable) {
            }

            // The back view is optional in the inflated layout, hence the safe call.
            mToolbarView.findViewById<View>(R.id.back)?.setOnClickListener { onBackPressed() }
        }
    }

    /**
     * Returning null means no replacement toolbar is supplied.
     */
    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onElementsSwapped(indexOne: Int, indexTwo: Int) {}


    fun setLibraryCallbacks(interacted: LibraryCallbacks) {
        mLibraryCallbacks = interacted
    }

    private fun updateAdapter(isGrid: Boolean) {
        if (isGrid) {
            // Columns come from the current width; if the width gives zero or fewer, for example
            // before layout, one column is used.
            var columns = LibraryUtil.computeColumns(recyclerView.width)
            if (columns <= 0) {
                columns = 1
            }

            mLayoutManager = GridLayoutManager(context, columns)

            (mLayoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Positions past the adapter's data take a single column.
                    if (position >= adapter.mDataSet.size) {
                        return 1
                    }

                    // The view type is read from dataCache rather than the adapter; a missing
                    // entry gives -1 and so one column, for example one of three cells in a
                    // 3-column grid.
                    val resource = dataCache?.get(position)
                    val vt = resource?.getViewType() ?: -1

                    // footer items span the whole row
                    if (vt == TYPE_FOOTER) {
                        // A footer takes every column; with 3 columns it returns 3 and fills
                        // its own row.
                        return columns
                    }

                    return 1
                }
            }
        }
        else {
            mLayoutManager = LinearLayoutManager(context)
        }

        recyclerView.layoutManager = mLayoutManager
    }

    /**
     * Synchronized because the layout listener and event handlers can call it; it returns when
     * detached or without a context.
     */
    @Synchronized
    private fun load() {
        if (isDetached || context == null) {
            return
        }

        // Destroying before restarting makes a fresh load replace any loader already running under
        // the same id.
        loaderManager.destroyLoader(data.threadID)

        loaderManager.restartLoader(data.threadID, null, data)
    }

    override fun onBackPressed() {
        if (container != null) {
            container!!.pop(this)
        }
    }

    /**
     * Falls back to the parent's container when this fragment has none; returns null when neither
     * exists.
     */
    override fun getContainer(): OTFragmentContainerInterface? {
        var container = mContainer
        if (container == null && parent != null) {
            container = parent.container
        }
        return container
    }

    override fun reset() {}

    private fun reload() {
        EventBusLibrary.getDefault().post(LibraryReloadEvent())
    }

    override fun onStartDrag(holder: LibraryViewHolder) {}

    override fun containerClicked(context: Context, resource: Resource) {
        // Audio items open only when AudioUtil allows it; other items always continue.
        if (resource.isAudio) {
            if (!AudioUtil.canOpenAudio(resource.productId)) {
                return
            }
        }
        LibraryUtil.openOrDownloadProduct(context, mTextEngineId, this, resource)
        // The row is refreshed afterwards so it reflects the open or download state.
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

    override fun overflowClicked(anchor: View, resource: Resource) {
        LibraryPopupMenuUtil.showItemPopupMenu(anchor, resource.productId, this)
    }

    /**
     * Opens the store with a page argument and, unlike the toolbar button, with no UID or window
     * id.
     */
    override fun viewPurchasedClicked(resource: Resource) {
        val b = Bundle()
        b.putInt("page", 3)
        OTFragmentActivity.launch(activity, StoreFragment::class.java, b)
    }

    override fun notifyItemNeedsRefresh(resource: Resource) {
        adapter.notifyProductChanged(resource.productId)
    }

    override fun longPressed(anchor: View, resource: Resource) {
        LibraryPopupMenuUtil.showItemPopupMenu(anchor, resource.productId, this)
    }

    override fun toggledFavorites(productId: Long) {
        adapter.notifyProductChanged(productId)
    }

    override fun showCopyrightDialog(doc: LibraryDocument) {
        val dlg = CopyrightDialogFragment.newInstance(doc.productId)

        // Without a fragment manager, as when detached, no dialog is shown.
        val fragmentManager = fragmentManager
        if (fragmentManager == null) {
            return
        }

        dlg.show(fragmentManager, "dialog")
    }

    override fun updateItem(productId: Long) {
        adapter.notifyProductChanged(productId)
    }

    override fun removeItem(productId: Long) {
        adapter.notifyProductRemoved(productId)
    }

    override fun readyToPlay(productId: Long) {
        adapter.notifyProductReadyToPlay(productId)
    }

    /**
     * Nothing is drawn on start; progress updates update the row.
     */
    override fun downloadStarted(productId: Long) {}

    override fun updateDownloadProgress(productId: Long, progressPercent: Int) {
        adapter.notifyDownloadProgressChanged(productId, progressPercent)
    }

    override fun downloadFinished(productId: Long) {
        adapter.notifyDownloadFinished(productId)
    }

    override fun installFinished(productId: Long) {
        adapter.notifyProductChanged(productId)
    }

    /**
     * Read by the resource callbacks; it returns true until the setting has been loaded.
     */
    override fun shouldShowRecentlyExpired(): Boolean {
        return showRecentlyExpired
    }

    /**
     * A cancelled download ends the row's progress state the same way a finished one does;
     * otherwise the percentage is shown.
     */
    override fun updateDownloadProgress(productId: Long, percentProgress: Int, isCanceled: Boolean) {
        if (isCanceled) {
            adapter.notifyDownloadFinished(productId)
        }
        else {
            adapter.notifyDownloadProgressChanged(productId, percentProgress)
        }
    }
}
