/*
 * Shows the user's favorite library items in a RecyclerView, as either a grid or a list, with an
 * edit mode that turns on drag reordering. load() restarts a loader driven by
 * FavoriteDocumentsLoaderCallback, and its results come back as a FavoriteDataEvent on the Guava
 * event bus. The handler for that event marks each item as open or editing, hands the list to the
 * adapter and hides the progress indicator. Download, audio-progress and cover-image notifications
 * are passed on to the adapter by product id. The first load waits for the recycler's first
 * layout, because the grid column count depends on its measured width. The fragment registers on
 * three event buses in onCreate and unregisters from them in onDestroy.
 */
package quabevio.melvovio.fragments.library

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.util.LastAudioProduct
import quabevio.melvovio.events.LoginEventBus
import quabevio.melvovio.fragments.CopyrightDialogFragment
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.OTFragmentContainerInterface
import quabevio.melvovio.fragments.library.adapters.FavoritesAdapter
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.fragments.library.callbacks.FavoriteDocumentsLoaderCallback
import quabevio.melvovio.fragments.library.callbacks.FavoritesTouchHelperCallback
import quabevio.melvovio.fragments.library.callbacks.StartDragListener
import quabevio.melvovio.fragments.library.data.Resource
import quabevio.melvovio.fragments.library.events.CoverImageLoaded
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent
import quabevio.melvovio.fragments.library.events.ReadingProgressEvent
import quabevio.melvovio.fragments.library.events.data.FavoriteDataEvent
import quabevio.melvovio.fragments.library.events.data.ToggledFavoriteEvent
import quabevio.melvovio.fragments.library.interfaces.LibraryCallbacks
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import quabevio.melvovio.fragments.library.util.DownloadProgressListener
import quabevio.melvovio.fragments.library.util.LibraryPopupMenuUtil
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.util.FragmentStackManager
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.UidUtil
import quabevio.melvovio.views.util.otFragmentViewWrapper

import com.google.common.eventbus.Subscribe
import com.melvovio.bible.adapters.BetterArrayAdapter

import core.otBook.library.otLibrary
import core.otFoundation.logging.otSessionStatus

import de.keyboardsurfer.android.widget.crouton.Crouton
import de.keyboardsurfer.android.widget.crouton.Style

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.LibraryDocument
import unnamed.SettingsManager

class LibraryFavoritesFragment : OTFragment(), StartDragListener, Resource.Callback,
        AudioProgressListener.Callback, DownloadProgressListener.Callback,
        LibraryPopupMenuUtil.Callback, BetterArrayAdapter.ElementSwapListener {

    /**
     * Created once with the fragment as its callback target. updateAdapter swaps only the layout
     * manager and touch helper, so this same adapter and its list carry over across grid/list
     * toggles.
     */
    private val adapter = FavoritesAdapter(this)

    private lateinit var progress: LinearLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyIndicator: View
    private lateinit var editView: BaseTextView

    /**
     * Null until the first layout pass runs updateAdapter. addScrollListener and the grid span
     * lookup both rely on it having been set.
     */
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Replaced on every updateAdapter call, after the previous helper has been detached.
     */
    private var mItemTouchHelper: ItemTouchHelper? = null

    /**
     * Holds the last list delivered by a FavoriteDataEvent and starts out empty.
     */
    private var mDataset = emptyList<Resource>()
    @Volatile
    private var showRecentlyExpired: Boolean = true

    private var standalone: Boolean = false
    private var isEditing: Boolean = false

    private var mMainTextViewColor: Int = 0
    private var mAuthorTextViewColor: Int = 0

    private lateinit var data: FavoriteDocumentsLoaderCallback
    private var mLibraryCallbacks: LibraryCallbacks? = null

    private var mProgressListener = DownloadProgressListener(this)
    /**
     * Wraps the download listener for the core side. It is attached in onCreateView and set to
     * null in onDestroy after notifications are unregistered.
     */
    private var mProgressBridge: OTBridgeObject? = OTBridgeObject(mProgressListener)

    private var mAudioProgressListener = AudioProgressListener(this)

    override fun getOverrideToolBar(): RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBusLibrary.getDefault().register(this)
        LoginEventBus.getDefault().register(this)
        UXEventBus.getDefault().register(this)

        // data is lateinit, so load() and onPause depend on onCreate having run first.
        data = FavoriteDocumentsLoaderCallback(context, this, textEngineID)

        val authorColorTypedValue = TypedValue()
        val titleColorTypedValue = TypedValue()
        // With resolveRefs set to true, TypedValue.data holds the final color value rather than a
        // reference to it.
        context!!.theme.resolveAttribute(R.attr.otMainForeground, titleColorTypedValue, true)
        mMainTextViewColor = titleColorTypedValue.data
        context!!.theme.resolveAttribute(R.attr.otTertiaryForeground, authorColorTypedValue, true)
        mAuthorTextViewColor = authorColorTypedValue.data

        // The setting is read off the main thread
        GlobalScope.launch(Dispatchers.IO) {
            showRecentlyExpired = SettingsManager.getSettingsManager().getBool(1365)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The !! throws if no arguments bundle was set; newInstance always sets one. StandAlone
        // defaults to false.
        standalone = arguments!!.getBoolean("StandAlone", false)

        mRootView = inflater.inflate(R.layout.nux_library_favorites_fragment, container, false)

        progress = mRootView.findViewById(R.id.progressIndicator)
        // Stays visible until the first FavoriteDataEvent hides it.
        progress.visibility = View.VISIBLE

        recyclerView = mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view)
        emptyIndicator = mRootView.findViewById(R.id.empty_indicator)

        editView = mRootView.findViewById(R.id.edit)
        // Runs only once, because the listener removes itself. By then recyclerView.width is
        // measured, which computeColumns needs; the layout manager must exist before the scroll
        // listener is added and the data is loaded.
        recyclerView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                                        oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                val isGrid = LibraryUtil.isGrid(context)
                updateAdapter(isGrid)
                LibraryUtil.addScrollListener(recyclerView, mLayoutManager!!)
                load()
            }
        })
        recyclerView.adapter = adapter
        recyclerView.setHasFixedSize(true)

        // Flipping edit mode rebuilds the touch helper with the new flag. It then posts a reload,
        // whose handler restarts the loader with isEditing in its arguments.
        editView.setOnClickListener {
            isEditing = !isEditing

            val resourceId = if (isEditing) R.string.done else R.string.edit
            editView.setText(resourceId)
            updateAdapter(LibraryUtil.isGrid(context))
            reload()
        }

        setupToolbar(inflater)

        // The bridge is handed over before notifications are registered.
        mProgressListener.setCoreBridge(mProgressBridge)
        mProgressListener.registerForNotifications()
        mAudioProgressListener.register()

        // The wrapper, not mRootView, is what this method returns as the fragment's view.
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
        // In split layout the loader is torn down on pause; load() restarts it later.
        if (inSplit()) {
            loaderManager.destroyLoader(data.threadID)
        }
    }

    fun onEvent(event: LibraryOptionsFragment.RecentlyExpiredSettingChanged) {
        load() //reload
    }

    private fun setupToolbar(inflater: LayoutInflater) {
        if (standalone) {
            // A toolbar layout that is already set is kept; otherwise the dialog toolbar with a
            // back button is used.
            val id = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_library_dialog_with_back

            mToolbarID = id
            mToolbarView =  inflater.inflate(mToolbarID, null)

            // Any failure while wiring the store button or the title is swallowed, so the
            // back-button wiring below still runs.
            try {
                mToolbarView.findViewById<View>(R.id.store_button).setOnClickListener {
                    // With a network connection, opens the store with a fresh UID and this
                    // window's id and logs the library as the source; without one, shows an alert
                    // Crouton.
                    if (QuabeVioApplication.getInstance().networkConnected()) {
                        val storeUID = UidUtil.createUID()
                        val params = Bundle()
                        params.putLong("UID", storeUID)
                        params.putInt("WindowID", mTextEngineId)
                        OTFragmentActivity.launch(activity, StoreFragment::class.java, params)
                        otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "library")
                    } else {
                        Crouton.makeText(activity!!, R.string.network_access_is_unavailable, Style.ALERT).show()
                    }
                }
                val titleTV = mToolbarView.findViewById<BaseTextView>(androidx.media.R.id.title)
                titleTV.text = mTitle

            } catch (e: Throwable) {
            }

            // The safe call skips the wiring when the inflated toolbar has no back view.
            mToolbarView.findViewById<View>(R.id.back)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onBackPressed()
                }
            })
        }
    }

    fun setLibraryCallbacks(interacted: LibraryCallbacks) {
        mLibraryCallbacks = interacted
    }

    private fun updateAdapter(isGrid: Boolean) {
        // Detaches the old helper first so it stops handling touches on the recycler before its
        // replacement is attached.
        mItemTouchHelper?.attachToRecyclerView(null)

        if (isGrid) {
            var columns = LibraryUtil.computeColumns(recyclerView.width)
            // Clamps a zero or negative column count to 1, for example when the width is too small
            // for even one column.
            columns = if (columns <= 0) 1 else columns

            mLayoutManager = GridLayoutManager(context, columns)
            (mLayoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // With 3 columns, an item of view type 8 takes the whole row of 3 spans, while
                // every other item takes 1. Positions at or past adapter.mDataSet.size also take
                // 1.
                override fun getSpanSize(position: Int): Int {
                    // Positions beyond the data set take a single column.
                    if (position >= adapter.mDataSet.size)
                        return 1

                    // View type 8 spans the full row, all others one column
                    if (adapter.getItemViewType(position) != 8)
                        return 1
                    return columns
                }
            }
        } else {
            mLayoutManager = LinearLayoutManager(context)
        }

        recyclerView.setLayoutManager(mLayoutManager)

        // isEditing is fixed when the callback is built, so a change in edit mode takes effect
        // only after updateAdapter runs again.
        val callback = FavoritesTouchHelperCallback(adapter, isEditing)
        mItemTouchHelper = ItemTouchHelper(callback)

        mItemTouchHelper!!.attachToRecyclerView(recyclerView)
    }

    override fun onElementsSwapped(indexOne: Int, indexTwo: Int) {
        // Forwards the swapped adapter indices to the library's shelf order as Long values.
        otLibrary.getInstance().reorderShelfItem(indexOne.toLong(), indexTwo.toLong())
    }

    @Subscribe
    fun onEvent(event: ReadingProgressEvent) {
        // Bus events can arrive off the main thread, so the adapter update is moved to the UI
        // thread. It is dropped when the fragment has no activity or the progress string is null
        // or empty.
        activity?.runOnUiThread {
            if (event.progressString != null && event.progressString != "") {
                adapter.notifyReadingProgressChanged(event.productId, event.progressString!!)
            }
        }
    }

    @Subscribe
    fun onEvent(toggleGrid: LibraryFragment.ToggleLibraryGrid) {
        // Uses the grid flag carried by the event rather than reading it through
        // LibraryUtil.isGrid.
        updateAdapter(toggleGrid.isGrid)
        reload()
    }

    @Subscribe
    fun onEvent(toggleShowMultimedia: LibraryFragment.ToggleEbookAudio) {
        updateAdapter(LibraryUtil.isGrid(context))
        reload()
    }

    @Subscribe
    fun onEvent(favoriteDataEvent: FavoriteDataEvent) {
        // Re-reads the setting asynchronously, so the new value affects later loads, not the batch
        // being delivered now.
        GlobalScope.launch(Dispatchers.IO) {
            showRecentlyExpired = SettingsManager.getSettingsManager().getBool(1365)
        }

        // The !! throws if no text-engine fragment is registered for mTextEngineId.
        val cachedDocProdId = FragmentStackManager.Instance().getTextEngineFragment(mTextEngineId)!!.document.productId
        val lastedAudioProductId = LastAudioProduct.getInstance().product

        // Each resource takes the current edit mode. It is marked open when its cached document
        // matches either the open document or the last audio product; resources that match neither
        // keep whatever isOpen value they already had.
        for (resource in favoriteDataEvent.data) {
            resource.isEditingFavorites = isEditing
            val doc = otLibrary.getInstance().getDocumentCached(resource.productId)
            if (doc != null && (doc.productId == cachedDocProdId || doc.productId == lastedAudioProductId)) {
                resource.isOpen = true
            }
        }

        mDataset = favoriteDataEvent.data

        if (mDataset.isNotEmpty()) {
            emptyIndicator.visibility = View.GONE
        } else {
            emptyIndicator.visibility = View.VISIBLE
        }

        // The empty indicator is updated before swapping in the list, so an empty result shows the
        // indicator together with an empty recycler.
        adapter.swapList(mDataset)

        progress.visibility = View.INVISIBLE

        // In split layout the loader is also destroyed once its data has been delivered.
        if (inSplit()) {
            loaderManager.destroyLoader(data.threadID)
        }
    }

    @Subscribe
    fun onEvent(libraryReloadEvent: LibraryReloadEvent) {
        // Only a reload for every item, signalled by productId 0, restarts the loader; reloads
        // aimed at a single product are ignored here.
        if (libraryReloadEvent.productId != 0L) {
            return
        }
        load()
    }

    @Subscribe
    fun onEvent(imageLoadedEvent: CoverImageLoaded) {
        adapter.notifyProductChanged(imageLoadedEvent.productId)
    }

    @Subscribe
    fun onEvent (toggledFavoriteEvent: ToggledFavoriteEvent) {
        load()
    }

    /**
     * Synchronized on the fragment, because events from different threads can call this. The
     * loader is destroyed and then restarted, so it always runs again with the current isEditing
     * value.
     */
    @Synchronized
    private fun load() {
        // Skips loading when an event arrives after the fragment has been detached or has no
        // context.
        if (isDetached || context == null) {
            return
        }

        loaderManager.destroyLoader(data.threadID)

        val args = Bundle()
        args.putBoolean("isEditing", isEditing)
        loaderManager.restartLoader(data.threadID, args, data)
    }

    override fun onBackPressed() {
        // The container can come from the parent through getContainer.
        if (container != null) container!!.pop(this)
    }

    override fun getContainer(): OTFragmentContainerInterface? {
        var container = mContainer
        // Fall back to the parent's container when none is set here
        if (container == null && parent != null) {
            container = parent.container
        }
        return container
    }

    /**
     * Requires updateAdapter to have run already, because the helper is dereferenced with !!.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        mItemTouchHelper!!.startDrag(viewHolder)
    }

    override fun onStartDrag(holder: LibraryViewHolder) {}
    override fun containerClicked(context: Context, resource: Resource) {
        // Audio items that AudioUtil says cannot be opened are ignored. Otherwise the product is
        // opened or downloaded, and its row is refreshed.
        if (resource.isAudio && !AudioUtil.canOpenAudio(resource.productId)) {
            return
        }

        LibraryUtil.openOrDownloadProduct(context, mTextEngineId, this, resource)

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
        LibraryPopupMenuUtil.showItemPopupMenu(target, resource.productId, this)
    }

    override fun viewPurchasedClicked(resource: Resource) {
        val params = Bundle()
        params.putInt("page", 3)
        OTFragmentActivity.launch(activity, StoreFragment::class.java, params)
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
        val copyRightFrag = CopyrightDialogFragment.newInstance(doc.productId)
        // Returns without showing the dialog when the fragment has no fragment manager.
        val fragmentManager = fragmentManager ?: return
        copyRightFrag.show(fragmentManager, "dialog")
    }

    private fun reload () {
        EventBusLibrary.getDefault().post(LibraryReloadEvent())
    }

    override fun updateItem(productId: Long) {
        adapter.notifyProductChanged(productId)
    }

    override fun removeItem(productId: Long) {
        adapter.notifyProductRemoved(productId)
    }

    override fun reset() {}

    companion object {

        /**
         * When the parent implements LibraryCallbacks, it becomes this fragment's callback target.
         */
        fun newInstance(args: Bundle, parent: OTFragment): LibraryFavoritesFragment {
            val fragment = LibraryFavoritesFragment()

            fragment.arguments = args
            fragment.setParent(parent)

            if (parent is LibraryCallbacks) {
                fragment.setLibraryCallbacks(parent)
            }

            return fragment
        }
    }

    override fun readyToPlay(productId: Long) {
        adapter.notifyProductReadyToPlay(productId)
    }

    override fun downloadStarted(productId: Long) {}

    override fun updateDownloadProgress(productId: Long, progressPercent: Int) {
        adapter.notifyDownloadProgressChanged(productId, progressPercent)
    }

    override fun downloadFinished(productId: Long) {
        adapter.notifyDownloadFinished(productId)
    }

    /**
     * A cancelled download is reported to the adapter as finished, so the row leaves its progress
     * state; otherwise the new percentage is shown.
     */
    override fun updateDownloadProgress(productId: Long, percentProgress: Int, isCanceled: Boolean) {
        if (isCanceled) {
            adapter.notifyDownloadFinished(productId)
        } else {
            adapter.notifyDownloadProgressChanged(productId, percentProgress)
        }
    }

    override fun installFinished(productId: Long) {
        adapter.notifyProductChanged(productId)
    }

    /**
     * Returns the volatile flag, which is true until the settings read finishes.
     */
    override fun shouldShowRecentlyExpired(): Boolean {
        return showRecentlyExpired
    }
}
