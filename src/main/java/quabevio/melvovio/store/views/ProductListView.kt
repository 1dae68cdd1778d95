/*
 * Shows a titled product list. initView sets the heading, wires "see all" to the URL handler and
 * fills a vertical RecyclerView through StoreListAdapter. As a LifecycleObserver, the view
 * registers with EventBusIap on create and unregisters on destroy. A price update then redraws
 * every row, but only after initView has created an adapter.
 */
package quabevio.melvovio.store.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.olivetree.R
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.IapPriceUpdateEvent
import quabevio.melvovio.store.adapters.StoreListAdapter
import quabevio.melvovio.store.data.ProductList
import quabevio.melvovio.store.fragments.IUrlHandler

class ProductListView : ConstraintLayout, LifecycleObserver {
    /**
     * Null until initView runs; onEvent does nothing while it is null.
     */
    private var adapter: StoreListAdapter? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun initView(urlHandler: IUrlHandler, callback: StoreListAdapter.Callback, data: ProductList) {
        val title = findViewById<TextView>(R.id.category_title)
        title.setText(data.title)
        val seeAll = findViewById<TextView>(R.id.see_all)
        seeAll.setOnClickListener(object: OnClickListener {
            override fun onClick(view: View?) {
                urlHandler.handleTargetUrl(data.seeAllTarget)
            }
        })

        // Each call builds a fresh adapter, replacing any earlier one that onEvent would have
        // refreshed.
        adapter = StoreListAdapter(callback)
        val layout = LinearLayoutManager(context)
        val listView: RecyclerView = findViewById(niv.biblereader.olivetree.R.id.recycler_view)
        listView.layoutManager = layout
        listView.adapter = adapter
        adapter?.swapList(data.items)
        adapter?.registerStoreEvents()
    }

    /**
     * These run only if the view is added as an observer of some lifecycle; otherwise it never
     * registers for price events.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun created() {
        EventBusIap.getDefault().register(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroyed() {
        EventBusIap.getDefault().unregister(this)
    }
    fun onEvent(event: IapPriceUpdateEvent) {
        adapter?.notifyDataSetChanged()
    }
}
