package quabevio.melvovio.store.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.iap.AmazonAndGooglePlayPriceTracker
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.store.adapters.ProductRecommendedAdapter
import quabevio.melvovio.store.adapters.RecommendedAdapter
import quabevio.melvovio.store.data.FeaturedProducts
import quabevio.melvovio.store.fragments.IUrlHandler
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject

import core.otBook.library.otLibrary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.ComparableObject
import unnamed.LibraryDocument
import unnamed.LongValue
import unnamed.PcList
import unnamed.ProductRecord

/**
 * View that represents a row of products that are featured; the count of the row depends on the
 * width of the device or view.
 */
class FeaturedProductsView : ConstraintLayout, LifecycleObserver, OTBridgeableObject {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private val notifications = listOf(
        "DocumentDownloadCancelled",
        "ProductDownloadFinished",
        "ProductInstallComplete"
    )

    /**
     * This is the product list adapter to handle the data for the products.
     */
    private var adapter: ProductRecommendedAdapter? = null

    private var bridge: OTBridgeObject? = null
    private var productIdToIndex: MutableMap<Long, Int> = HashMap()

    /**
     * Initializes the view with the callback and data. Views cannot have missing or null data
     * to avoid these checks.
     *
     * @param callback call back triggered when a item is tapped
     * @param data information about the FeaturedProducts to display
     */
    fun initView(
        urlHandler: IUrlHandler,
        callback: RecommendedAdapter.Callback, data: FeaturedProducts
    ) {
        // Before the first layout the width is 0, and the column count is computed from it, so
        // setup waits for the first layout change when no width is known yet.
        if (width > 0) {
            setupView(urlHandler, callback, data)
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // The listener removes itself so setup runs once, not again on every later
                    // relayout.
                    v?.removeOnLayoutChangeListener(this)
                    setupView(urlHandler, callback, data)
                }
            })
        }
    }

    /**
     * Once a view is attached the calls through this method after the width is known.
     *
     * @param callback data callback when images items in the row are tapped
     * @param data information about the FeaturedProducts to display
     */
    private fun setupView(
        urlHandler: IUrlHandler,
        callback: RecommendedAdapter.Callback, data: FeaturedProducts
    ) {
        findViewById<TextView>(R.id.category_title).text = data.title
        findViewById<TextView>(R.id.see_all).setOnClickListener { urlHandler.handleTargetUrl(data.seeAllTarget) }
        GlobalScope.launch(Dispatchers.Main) {
            // Builds the owned set on Dispatchers.Default, because it reads the receipts and the
            // whole library.
            val ownedProducts = withContext(Dispatchers.Default) {
                loadOwnedProductIds()
            }
            val storeAdapter = ProductRecommendedAdapter(callback, ownedProducts)
            findViewById<RecyclerView>(R.id.recycler_view).also { view ->
                val rowCount = StoreUtils.computeColumns(width)
                view.layoutManager = GridLayoutManager(context, rowCount)
                view.adapter = storeAdapter
                val items = data.items
                // Trims data.items itself, not a copy, so the row never holds more items than
                // rowCount, the grid's span count. For example, a width giving 4 spans with 6
                // items drops the last 2.
                while (items.size > rowCount) {
                    items.removeAt(items.size - 1)
                }

                // remember the indices of the products
                productIdToIndex = HashMap()
                // Bundle ids map to the same index as their product, so a notification for any
                // bundled id refreshes that cell. If an id appears twice, the later item's index
                // wins.
                items.forEachIndexed { index, element ->
                    productIdToIndex[element.productId] = index
                    for (id in element.bundleIds) {
                        productIdToIndex[id] = index
                    }
                }

                // The field is set only after the list is in place. Events that arrive before this
                // find a null adapter and do nothing.
                storeAdapter.swapList(items)
                adapter = storeAdapter
            }
        }
    }

    /**
     * Gets a list of owned product ids that came from the owned products and the library.
     * @return A set of product ids that belong to the user.
     */
    internal fun loadOwnedProductIds(): Set<Long> {
        val ownedProducts = mutableSetOf<Long>()
        // owned products (in-app purchase receipts)
        val priceTracker = AmazonAndGooglePlayPriceTracker.getInstance()
        for (productId in priceTracker.ownedProducts) {
            try {
                // Receipt ids that are not numeric are skipped.
                ownedProducts.add(productId.toLong())
            } catch (e: NumberFormatException) {
            }
        }
        // documents that are in the library, owned by the user.
        val library: PcList<LibraryDocument> = try {
            // If the library throws, the error is logged and the library is treated as empty, so
            // ownership then comes only from purchase receipts.
            otLibrary.getInstance().filterDocuments { it.isListable }
        } catch (t: Throwable) {
            CrashlyticsDelegate.logException(t)
            PcList()
        }
        library.forEach { doc ->
            if (doc != null) {
                ownedProducts.add(doc.productId)
            }
        }
        return ownedProducts
    }

    /**
     * Refreshes the items in the row when the in-app purchase prices are updated.
     */
    fun onEvent(event: IapPriceUpdateEvent) {
        // A price change can affect every cell, so the whole list is redrawn.
        adapter?.notifyDataSetChanged()
    }

    /**
     * These callbacks run only once this object is added as an observer to a lifecycle. Event bus
     * and bridge registration last from create to destroy.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun created() {
        EventBusIap.getDefault().register(this)
        bridge = OTBridgeObject(this)
        notifications.forEach { name ->
            bridge?.RegisterForNotification(name)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroyed() {
        EventBusIap.getDefault().unregister(this)
        notifications.forEach { name ->
            bridge?.UnregisterForNotification(name)
        }
        // After destroy, getCoreBridge returns null.
        bridge = null
    }

    override fun getCoreBridge(): OTBridgeObject? {
        return bridge
    }

    override fun HandleNotification(sender: ComparableObject?, name: String?, message: ComparableObject?) {
        // A notification with a null name is ignored.
        when (name ?: return) {
            "ProductDownloadFinished" -> {
                if (message is ProductRecord) {
                    notifyProductChanged(message.primaryProductId)
                }
            }
            "ProductInstallComplete",
            "DocumentDownloadCancelled" -> {
                if (message is LongValue) {
                    val id = message.value
                    // Runs for any id, even one not shown in this row.
                    adapter?.refreshInstalled()
                    notifyProductChanged(id)
                }
            }
        }
    }

    private fun notifyProductChanged(productId: Long) {
        // Ids outside this row are ignored. The change is always made on Dispatchers.Main,
        // whichever thread delivers the notification.
        productIdToIndex[productId]?.let { index ->
            GlobalScope.launch(Dispatchers.Main) {
                adapter?.notifyItemChanged(index)
            }
        }
    }
}
