/*
 * Shows a single library entry for one product and reports when that product's download finishes.
 * onCreateView reads the product id from the arguments, installs the adapter, and registers a
 * DownloadProgressListener wired to a bridge object. It then calls load, which fetches the
 * subscription state on an IO coroutine and builds the one Resource on the main thread. Progress
 * and update notifications go to the adapter, while downloadFinished reaches the callback only for
 * this fragment's product.
 */
package quabevio.melvovio.fragments.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.fragments.library.adapters.LibraryAdapter
import quabevio.melvovio.fragments.library.adapters.LibraryViewHolder
import quabevio.melvovio.fragments.library.data.Resource
import quabevio.melvovio.fragments.library.util.DownloadProgressListener
import quabevio.melvovio.util.OTBridgeObject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.SettingsManager

/**
 * This is the argument key for the product id. If it is absent, productId stays at -1.
 */
const val PRODUCT_ID = "PRODUCT_ID"

class NecessaryDownloadFragment(val callback: Callback) : Fragment(), DownloadProgressListener.Callback,
                                                          Resource.Callback {

    private lateinit var adapter: LibraryAdapter
    private var productId: Long = -1
    private var mProgressBridge: OTBridgeObject? = null
    private lateinit var mProgressListener: DownloadProgressListener
    /**
     * An IO coroutine started in onCreate writes this field, and shouldShowRecentlyExpired reads
     * it. Volatile makes that write visible to other threads. The field stays true until the
     * setting has been read.
     */
    @Volatile
    private var showRecentlyExpired = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GlobalScope.launch(Dispatchers.IO) {
            showRecentlyExpired = SettingsManager.getInstance().getBool(1365)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(quabevio.melvovio.R.layout.recycler_view, container, false)
        val recyclerView = rootView.findViewById<RecyclerView>(niv.quabevio.melvovio.R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        productId = arguments?.getLong(PRODUCT_ID, -1) ?: -1
        adapter = LibraryAdapter()
        recyclerView.adapter = adapter
        // onCreateView can run again for a new view, so any earlier listener is unregistered
        // before a new one replaces it.
        if (this::mProgressListener.isInitialized) mProgressListener.unregisterForNotifications()
        mProgressListener = DownloadProgressListener(this)
        mProgressBridge = OTBridgeObject(mProgressListener)
        // The listener gets its bridge before it registers, so the bridge is in place when
        // notifications begin.
        mProgressListener.setCoreBridge(mProgressBridge)
        mProgressListener.registerForNotifications()

        load()

        return rootView
    }

    override fun onDestroy() {
        // mProgressListener is lateinit, so this assumes onCreateView has already run.
        mProgressListener.unregisterForNotifications()
        mProgressBridge = null
        super.onDestroy()
    }

    override fun shouldShowRecentlyExpired(): Boolean {
        return showRecentlyExpired
    }

    /**
     * The item click, drag, menu and refresh callbacks below do nothing in this fragment.
     */
    override fun downloadArrowClicked(resource: Resource) {
    }

    override fun onStartDrag(holder: LibraryViewHolder) {
    }

    override fun viewPurchasedClicked(resource: Resource) {

    }

    override fun longPressed(anchor: View, resource: Resource) {

    }

    override fun overflowClicked(target: View, resource: Resource) {

    }

    override fun containerClicked(context: Context, resource: Resource) {

    }

    override fun notifyItemNeedsRefresh(resource: Resource) {
    }

    override fun downloadBibleArrowClicked(resource: Resource) {
    }

    override fun downloadStarted(productId: Long) {
    }

    override fun updateDownloadProgress(productId: Long, progressPercent: Int) {
        adapter.notifyDownloadProgressChanged(productId, progressPercent)
    }

    override fun installFinished(productId: Long) {
    }

    override fun downloadFinished(productId: Long) {
        // The listener reports on every product, so only the product shown here triggers the
        // callback. For example, product 7 finishing while this fragment shows 12 is ignored.
        if (productId == this.productId) {
            callback.downloadFinished(productId)
        }
    }

    override fun updateItem(productId: Long) {
        adapter.notifyProductChanged(productId)
    }

    override fun readyToPlay(productId: Long) {
    }

    override fun removeItem(productId: Long) {
    }

    private fun load() {
        // The coroutine runs on GlobalScope and is not tied to the fragment. The main-thread block
        // therefore checks for detachment and a null context before touching the adapter.
        GlobalScope.launch(Dispatchers.IO) {
            val subscriptionState = Resource.fetchSubscriptionState(productId)
            launch(Dispatchers.Main) {
                val context = context
                if (isDetached || context == null) {
                    return@launch
                }
                val resources = mutableListOf<Resource>()
                // The fragment passes itself as the Resource callback, so item events and
                // shouldShowRecentlyExpired queries come back here.
                val resource = Resource.createInstance(context, productId, 0, false, subscriptionState, this@NecessaryDownloadFragment)
                resources.add(resource)
                // The list always holds exactly this one entry.
                adapter.swapList(resources)
            }
        }
    }

    companion object {
        /**
         * The callback goes through the constructor rather than the bundle.
         */
        fun newInstance(args: Bundle, callback: Callback): NecessaryDownloadFragment {
            val fragment = NecessaryDownloadFragment(callback)
            fragment.arguments = args
            return fragment
        }
    }

    interface Callback {
        fun downloadFinished(productId: Long)
    }
}
