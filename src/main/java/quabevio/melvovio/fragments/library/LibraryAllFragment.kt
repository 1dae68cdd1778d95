/*
 * Shows every library document in one RecyclerView, with a letter scrubber for jumping through it,
 * and keeps each row's download, audio and reading-progress state current. onCreate registers the
 * fragment on two event buses and the library change broadcaster, and creates the
 * AllDocumentsCallback that serves as the loader callbacks. onCreateView waits for the list's
 * first layout, then starts load() and builds the layout manager, because the grid column count
 * depends on the list width. When an AllDocumentsDataEvent arrives for this window, it rebuilds
 * the scrubber, marks open documents, swaps the adapter's list and hides the spinner. Progress
 * listeners and popup-menu callbacks send adapter notifications keyed by product id. Every
 * registration made in onCreate or onCreateView is undone in onDestroy or onDestroyView.
 */
package quabevio.melvovio.fragments.library

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.util.LastAudioProduct
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.CopyrightDialogFragment
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.OTFragmentContainerInterface
import quabevio.melvovio.fragments.library.adapters.LibraryAdapter
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.fragments.library.adapters.OpenDocumentTask
import quabevio.melvovio.fragments.library.adapters.TYPE_FOOTER
import quabevio.melvovio.fragments.library.callbacks.AllDocumentsCallback
import quabevio.melvovio.fragments.library.data.Resource
import quabevio.melvovio.fragments.library.events.CoverImageLoaded
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.FilterEvent
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent
import quabevio.melvovio.fragments.library.events.OpenDocumentEvent
import quabevio.melvovio.fragments.library.events.ReadingProgressEvent
import quabevio.melvovio.fragments.library.events.ScrollToCharacter
import quabevio.melvovio.fragments.library.events.data.AllDocumentsDataEvent
import quabevio.melvovio.fragments.library.interfaces.LibraryCallbacks
import quabevio.melvovio.fragments.library.util.AudioProgressListener
import quabevio.melvovio.fragments.library.util.DownloadProgressListener
import quabevio.melvovio.fragments.library.util.LibraryPopupMenuUtil
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.fragments.library.views.LetterView
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.util.FragmentStackManager
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.UidUtil
import quabevio.melvovio.views.util.otFragmentViewWrapper

import com.google.common.eventbus.Subscribe

import core.otBook.library.otLibrary
import core.otFoundation.logging.otSessionStatus

import de.keyboardsurfer.android.widget.crouton.Crouton
import de.keyboardsurfer.android.widget.crouton.Style

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.LibraryChangeBroadcaster
import unnamed.LibraryChangeEvent
import unnamed.LibraryChangeListener
import unnamed.LibraryDocument
import unnamed.SettingsManager

class LibraryAllFragment : OTFragment(),
    Resource.Callback,
    AudioProgressListener.Callback,
    DownloadProgressListener.Callback,
    LibraryPopupMenuUtil.Callback,
    LibraryChangeListener {

    private lateinit var list: RecyclerView
    private lateinit var scrubber: LinearLayout
    /**
     * Read from the "StandAlone" argument. When it is true, handleStandalone inflates and wires
     * this fragment's own toolbar.
     */
    private var standalone = false

    private val adapter = LibraryAdapter()
    private var mProgressListener = DownloadProgressListener(this)
    /**
     * onCreateView hands this bridge to mProgressListener before the listener registers. onDestroy
     * sets it to null.
     */
    private var mProgressBridge: OTBridgeObject? = OTBridgeObject(mProgressListener)

    private lateinit var progress: LinearLayout
    private var mLibraryCallbacks: LibraryCallbacks? = null

    /**
     * Maps each scrubber character to the adapter position to scroll to. It stays null until the
     * first matching data event, and until then ScrollToCharacter events are ignored.
     */
    private var mCharToPosition: Map<Char, Int>? = null
    private lateinit var data: AllDocumentsCallback

    private var mLayoutManager: LinearLayoutManager? = null
    private val mAudioProgressListener = AudioProgressListener(this)
    /**
     * Written from IO coroutines and read through shouldShowRecentlyExpired, so it is marked
     * Volatile to make the latest write visible. It stays true until the first settings read
     * finishes.
     */
    @Volatile
    private var showRecentlyExpired: Boolean = true

    /**
     * newInstance calls this when the parent implements LibraryCallbacks. The callbacks get
     * onFinishedLoad after each matching data load.
     */
    fun setLibraryCallbacks(interacted: LibraryCallbacks) {
        mLibraryCallbacks = interacted
    }

    //region lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusLibrary.getDefault().register(this)
        UXEventBus.getDefault().register(this)
        // This must be created before any load(), because load() uses data.threadID as the loader
        // id.
        data = AllDocumentsCallback(context, textEngineID, this)
        // Reads the boolean setting off the main thread, so the field may be updated after
        // onCreate returns.
        GlobalScope.launch(Dispatchers.IO) {
            showRecentlyExpired = SettingsManager.getInstance().getBool(1365)
        }
        // Registrations here must match the unregister calls in onDestroy, or the buses and
        // broadcaster keep delivering to a dead fragment.
        LibraryChangeBroadcaster.getInstance().addListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // newInstance supplies the arguments. A missing "StandAlone" key means the fragment is
        // embedded.
        standalone = arguments!!.getBoolean("StandAlone", false)
        mRootView = inflater.inflate(R.layout.nux_library_all_fragment, container, false)
        progress = mRootView.findViewById(R.id.progressIndicator)
        progress.visibility = View.VISIBLE
        list = mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view)
        scrubber = mRootView.findViewById(R.id.scrubber)
        // A one-shot listener: the first layout gives list.width a real value for the column
        // count. It then removes itself so later layouts neither reload nor rebuild the layout
        // manager.
        list.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                load()
                v.removeOnLayoutChangeListener(this)
                val grid = LibraryUtil.isGrid(context)
                updateAdapter(grid)
                (list.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
                list.itemAnimator!!.changeDuration = 0
                // mLayoutManager was just assigned by updateAdapter, so the non-null assertion
                // holds here.
                LibraryUtil.addScrollListener(list, mLayoutManager!!)
            }
        })
        // The bridge must be attached before registering. Both listeners are unregistered in
        // onDestroyView.
        mProgressListener.setCoreBridge(mProgressBridge)
        mProgressListener.registerForNotifications()
        mAudioProgressListener.register()
        list.adapter = adapter
        list.setHasFixedSize(true)

        val wrapper = otFragmentViewWrapper(
            context,
            this
        )
        wrapper.addView(mRootView)

        handleStandalone(inflater)

        return wrapper
    }

    override fun onDestroyView() {
        mProgressListener.unregisterForNotifications()
        mAudioProgressListener.unregister()
        super.onDestroyView()
    }

    override fun onDestroy() {
        mProgressBridge = null
        EventBusLibrary.getDefault().unregister(this)
        UXEventBus.getDefault().unregister(this)
        LibraryChangeBroadcaster.getInstance().removeListener(this)
        super.onDestroy()
    }

    fun onEvent(event: LibraryOptionsFragment.RecentlyExpiredSettingChanged) {
        load()
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    private fun handleStandalone(inflater: LayoutInflater) {
        if (standalone) {
            // Keeps a toolbar id that was already set; otherwise it uses the library dialog
            // toolbar with a back button.
            mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_library_dialog_with_back
            mToolbarView = inflater.inflate(mToolbarID, null)
            // Wiring stops at the first Throwable, which is swallowed, so onCreateView still
            // returns the view.
            try {
                mToolbarView.findViewById<View>(R.id.store_button).setOnClickListener {
                    if (QuabeVioApplication.getInstance().networkConnected()) {
                        // When online, it opens the store with a fresh UID and this window's id,
                        // and logs the library as the store button source. When offline, it shows
                        // an alert crouton instead.
                        val createUID = UidUtil.createUID()
                        val b = Bundle()
                        b.putLong("UID", createUID)
                        b.putInt("WindowID", mTextEngineId)
                        OTFragmentActivity.launch(activity as Activity, StoreFragment::class.java, b)
                        otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "library")
                    } else {
                        Crouton.makeText(activity!!, R.string.network_access_is_unavailable, Style.ALERT).show()
                    }
                }
                val title = mToolbarView.findViewById<BaseTextView>(androidx.media.R.id.title)
                title.text = mTitle
                mToolbarView.findViewById<View>(R.id.back)?.setOnClickListener { onBackPressed() }

            } catch (ignored: Throwable) {
                // do nothing
            }
        }
    }

    /**
     * Needs mCharToPosition to be set. It clears the strip, adds the search entry first, then one
     * letter per key in Char order. For example, keys {'M','A','#'} give the order search, '#',
     * 'A', 'M', because '#' sorts before 'A'.
     */
    private fun setupScrubber() {
        scrubber.removeAllViews()
        val chars = ArrayList<Char>(mCharToPosition!!.keys.size)
        chars.addAll(mCharToPosition!!.keys)
        val search = layoutInflater.inflate(R.layout.scrubber_search, null)
        scrubber.addView(search)
        chars.sort()
        for (character in chars) {
            val rootView = layoutInflater.inflate(R.layout.scrubber_letter, null)
            val letterView = rootView.findViewById<LetterView>(R.id.letter_view)
            letterView.setChar(character)
            scrubber.addView(letterView)
            letterView.setText(character.toString())
        }
    }
    //endregion lifecycle

    //region otbus
    @Subscribe
    fun onEvent(event: ReadingProgressEvent) {
        // Results are delivered on the UI thread. If the activity is gone, the event is dropped.
        // Null or empty progress strings leave the row unchanged.
        activity?.runOnUiThread {
            val progressString = event.progressString
            if (progressString != null && progressString != "") {
                adapter.notifyReadingProgressChanged(event.productId, progressString)
            }
        }
    }

    @Subscribe
    fun onEvent(event: FilterEvent) {
        // Only filter events of type 1 replace the list; all other types are ignored here.
        if (event.type == 1) {
            adapter.swapList(event.list)
        }
    }

    @Subscribe
    fun onEvent(event: AllDocumentsDataEvent) {
        // The setting is read again on every data event, so a changed value applies to later calls
        // of shouldShowRecentlyExpired.
        GlobalScope.launch(Dispatchers.IO) {
            showRecentlyExpired = SettingsManager.getInstance().getBool(1365)
        }
        // Data loaded for other windows is ignored, since other library fragments may share the
        // bus.
        if (event.textEngineId == textEngineID) {
            mCharToPosition = event.charToPosition
            setupScrubber()

            // mark resources open in this window or last played as audio
            val otFragment = FragmentStackManager.Instance().getTextEngineFragment(mTextEngineId)!!
            val product = otFragment.document.productId

            val openDocId = LastAudioProduct.getInstance().product
            // A resource is flagged open when its cached library document's product id equals the
            // document open in this window or the last audio product. For example, with 42 open,
            // resource 42 gets isOpen = true. Uncached resources keep their flag, and no flag is
            // cleared here.
            for (resource in event.data) {
                val libraryResource = otLibrary.getInstance().getDocumentCached(resource.productId)
                libraryResource?.let { doc ->
                    doc.productId?.let { id ->
                        if (id == product || id == openDocId) {
                            resource.isOpen = true
                        }
                    }
                }
            }
            adapter.swapList(event.data as ArrayList<Resource>)

            progress.visibility = View.INVISIBLE
            // In split mode the loader is torn down once its data arrives, as it also is in
            // onPause.
            if (inSplit()) {
                loaderManager.destroyLoader(data.threadID)
            }

            if (mLibraryCallbacks != null) {
                mLibraryCallbacks!!.onFinishedLoad(this)
            }
        }
    }

    fun onEvent(event: LibraryReloadEvent) {
        // A product id of 0, or one the adapter lacks, reloads everything. A product already shown
        // is left alone.
        if (event.productId == 0L || !adapter.hasItem(event.productId)) {
            load()
        }
    }

    @Subscribe
    fun onEvent(event: LibraryFragment.ToggleLibraryGrid) {
        // Rebuilds the layout manager for the chosen mode, then posts a reload event.
        updateAdapter(event.isGrid)
        reload()
    }

    @Subscribe
    fun onEvent(event: LibraryFragment.ToggleEbookAudio) {
        // Keeps the current grid or list mode, rebuilding the layout manager before posting a
        // reload.
        updateAdapter(LibraryUtil.isGrid(context))
        reload()
    }

    @Subscribe
    fun onEvent(event: OpenDocumentEvent) {
        OpenDocumentTask.openDocument(event.document, mTextEngineId, this)
    }

    @Subscribe
    fun onEvent(event: ScrollToCharacter) {
        // The null character means scroll to the very top.
        if (event.character == '\u0000') {
            mLayoutManager!!.scrollToPositionWithOffset(0, 0)
            return
        }
        if (mCharToPosition == null) return

        // The character must be a key of mCharToPosition, otherwise the assertion throws.
        val position = mCharToPosition!![event.character]!!
        mLayoutManager!!.scrollToPositionWithOffset(position, 0)
    }


    @Subscribe
    fun onEvent(event: CoverImageLoaded) {
        adapter.notifyProductChanged(event.productId)
    }
    //endregion otbus

    @Synchronized private fun load() {
        if (isDetached || context == null) return
        loaderManager.destroyLoader(data.threadID)
        loaderManager.restartLoader(data.threadID, null, data)
    }

    private fun updateAdapter(isGrid: Boolean) {
        if (isGrid) {
            // If computeColumns returns 0 or less, for example while the width is still unknown,
            // one column is used.
            var columns = LibraryUtil.computeColumns(list.width)
            if (columns <= 0) columns = 1
            mLayoutManager = GridLayoutManager(context, columns)
            val finalColumns = columns
            (mLayoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Positions past the data set span one column rather than indexing out of
                    // range.
                    if (position >= adapter.mDataSet.size) return 1
                    // A footer fills the whole row: with 4 columns it spans 4, and every other
                    // type spans 1.
                    return if (adapter.mDataSet[position].getViewType() != TYPE_FOOTER) 1 else finalColumns
                }
            }
        } else {
            mLayoutManager = LinearLayoutManager(context)
        }
        list.layoutManager = mLayoutManager
    }

    override fun onPause() {
        super.onPause()
        if (inSplit()) {
            loaderManager.destroyLoader(data.threadID)
        }
    }

    override fun onBackPressed() {
        getContainer()?.pop(this)
    }

    override fun getContainer(): OTFragmentContainerInterface? {
        // Uses this fragment's own container if set, otherwise asks the parent fragment.
        var container = mContainer
        if (container == null && parent != null) {
            container = parent!!.getContainer()
        }
        return container
    }

    override fun reset() {

    }

    private fun reload() {
        // Any subscriber on the library bus receives this, including this fragment's own reload
        // handler.
        EventBusLibrary.getDefault().post(LibraryReloadEvent())
    }

    //region Resource.Callback
    override fun containerClicked(context: Context, resource: Resource) {
        // An audio resource that AudioUtil cannot open is ignored. Otherwise the product is opened
        // or downloaded and its row refreshed.
        if (resource.isAudio) {
            if (!AudioUtil.canOpenAudio(resource.productId)) {
                return
            }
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

    override fun overflowClicked(anchor: View, resource: Resource) {
        LibraryPopupMenuUtil.showItemPopupMenu(anchor, resource.productId, this)
    }

    override fun viewPurchasedClicked(resource: Resource) {
        val b = Bundle()
        // The store opens at page 3 for purchased items.
        b.putInt("page", 3)
        OTFragmentActivity.launch(activity as Activity, StoreFragment::class.java, b)
    }

    override fun notifyItemNeedsRefresh(resource: Resource) {
        adapter.notifyProductChanged(resource.productId)
    }

    override fun longPressed(anchor: View, resource: Resource) {
        LibraryPopupMenuUtil.showItemPopupMenu(anchor, resource.productId, this)
    }
    //endregion

    override fun onStartDrag(holder: LibraryViewHolder) {
        // ignore
    }

    //region LibraryPopupMenuUtil.Callback
    override fun toggledFavorites(productId: Long) {
        adapter.notifyProductChanged(productId)
    }

    override fun showCopyrightDialog(doc: LibraryDocument) {
        val dialogFragment = CopyrightDialogFragment.newInstance(doc.productId)
        @Suppress("DEPRECATION")
        dialogFragment.show(fragmentManager ?: return, "dialog")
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
    //endregion LibraryPopupMenuUtil.Callback

    //region ProgressListener.Callback
    override fun downloadStarted(productId: Long) {

    }

    override fun updateDownloadProgress(productId: Long, progressPercent: Int) {
        // Updates a row's download percentage by product id; the adapter finds the row.
        adapter.notifyDownloadProgressChanged(productId, progressPercent)
    }

    override fun downloadFinished(productId: Long) {
        adapter.notifyDownloadFinished(productId)
    }

    override fun installFinished(productId: Long) {
        adapter.notifyProductChanged(productId)
    }
    //endregion ProgressListener.Callback


    override fun shouldShowRecentlyExpired(): Boolean {
        return showRecentlyExpired
    }

    override fun updateDownloadProgress(productId: Long, percentProgress: Int, isCanceled: Boolean) {
        when {
            // A canceled download is reported as finished, so the row drops its progress display.
            isCanceled -> adapter.notifyDownloadFinished(productId)
            else -> adapter.notifyDownloadProgressChanged(productId, percentProgress)
        }
    }

    override fun OnLibraryChange(event: LibraryChangeEvent?) {
        // A null event or null type is ignored, and only event type 2 triggers a reload. The
        // reload runs on the main looper 250 ms later.
        val type = event?.eventType ?: return
        if (type == 2) {
            Handler(Looper.getMainLooper()).postDelayed({
                load()
            }, 250)
        }
    }

    companion object {

        /**
         * Attaches args and parent. If the parent implements LibraryCallbacks, it is also wired as
         * the load-finished receiver.
         */
        fun newInstance(args: Bundle, parent: OTFragment): LibraryAllFragment {
            val fragment = LibraryAllFragment()
            fragment.arguments = args
            fragment.parent = parent
            if (parent is LibraryCallbacks) {
                fragment.setLibraryCallbacks(parent)
            }
            return fragment
        }

        /**
         * Logs the full-list view to Flurry with the window id as its only parameter.
         */
        fun logOpenFullLibraryList(windowId: Int) {
            val eventParameters = HashMap<String, String>()
            eventParameters["Window ID"] = windowId.toString()
            FlurryDelegate.logEvent("Library - Open Full List Library View", eventParameters)
        }
    }
}
