/*
 * Shows a list of store products whose integer ids arrive in the fragment's "products" argument,
 * loading each product's detail off the main thread into a StoreListAdapter. onViewCreated sets up
 * the list and title, shows the progress bar and starts a main-thread coroutine that runs reload.
 * reload awaits loadProductDetails on the IO dispatcher, then sets the result count, swaps the
 * adapter list and hides the progress bar. The fragment stays on UXEventBus from onCreate to
 * onDestroy, so a posted Finish event pops it. Taps from the adapter either open a cached library
 * document as text or audio, or push a product page when the network is up.
 */
package quabevio.melvovio.store.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTAudioActivity
import quabevio.melvovio.activities.OTAudioTabletActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController
import quabevio.melvovio.audio.util.LastAudioProduct
import quabevio.melvovio.fragments.audio.PlaybackFragment
import quabevio.melvovio.fragments.library.adapters.OpenDocumentTask
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.adapters.StoreListAdapter
import quabevio.melvovio.store.data.Product
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.store.util.StoreUtils
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.views.util.otFragmentViewWrapper

import com.google.common.eventbus.Subscribe

import core.otBook.library.otLibrary

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.OTString

class EquivalentProductsFragment : OTFragment(), StoreListAdapter.Callback {
    private lateinit var mAdapter: StoreListAdapter
    /**
     * Filled in onViewCreated; an empty list when the argument is missing, which leads reload to
     * show zero results.
     */
    private lateinit var mEquivalentProducts: java.util.ArrayList<Int>
    /**
     * Started in onViewCreated, then cancelled and cleared in onDestroyView so a late load does
     * not touch a destroyed view.
     */
    private var mLoadJob: Job? = null

    /**
     * Null means no toolbar of its own; onViewCreated hides the activity's toolbar and shadow
     * instead.
     */
    override fun getOverrideToolBar(): RelativeLayout?
        {
            return null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unregister in onDestroy, so Finish events reach onEvent for the whole
        // fragment lifetime, not only while the view exists.
        UXEventBus.getDefault().register(this)
        // this fragment receives the adapter's callbacks
        mAdapter = StoreListAdapter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is kept in mRootView but returned inside the wrapper, so requireView() later
        // yields the wrapper, whose descendants carry the ids looked up below.
        mRootView = inflater.inflate(R.layout.store_equivalent_products, container, false)
        val wrapper = otFragmentViewWrapper(context, this)
        wrapper.addView(mRootView)
        return wrapper
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val imgBack = requireView().findViewById<ImageView>(R.id.back_arrow)
        imgBack.setOnClickListener { onBackPressed() }
        val rvListView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        rvListView.layoutManager = LinearLayoutManager(context)
        rvListView.adapter = mAdapter
        mEquivalentProducts =
            arguments?.getIntegerArrayList("products") ?: java.util.ArrayList()
        // The default covers a missing key; the elvis covers a null arguments bundle.
        val title = arguments?.getString(
            "title",
            getString(R.string.unknown)
        ) ?: getString(R.string.unknown)
        val pageTitle = requireView().findViewById<BaseTextView>(R.id.title_view)
        pageTitle.setText(title)
        val progressBar = requireView().findViewById<FrameLayout>(R.id.progress_bar)
        progressBar.visibility = View.VISIBLE
        // Launched on Main so reload can update views once the IO work inside loadProductDetails
        // returns.
        mLoadJob = CoroutineScope(Dispatchers.Main).launch { reload(mEquivalentProducts) }
        val activity = activity
        if (activity is OTFragmentActivity) {
            (activity as OTFragmentActivity?)!!.hideToolbarShadow()
            activity.hideToolbar()
        }
    }

    override fun onDestroyView() {
        mLoadJob?.cancel()
        mLoadJob = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        UXEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Marker event; posting one on UXEventBus makes a registered instance pop itself through
     * onEvent.
     */
    class Finish
    internal suspend fun reload(equivalentProducts: List<Int>) {
        val productList = loadProductDetails(equivalentProducts)
        // The load can end after the fragment has lost its context; returning here keeps getString
        // and requireView from failing.
        if (context == null || isDetached) return
        // The count is of loaded products, not of ids: five ids with two null details show 3.
        val formattedTotal = OTString.formatted(
            getString(R.string.number_results),
            productList.size
        ).toString2()
        val totalFoundLabel = requireView().findViewById<BaseTextView>(R.id.total_results)
        totalFoundLabel.text = formattedTotal
        mAdapter.swapList(productList)
        val progressBar = requireView().findViewById<FrameLayout>(R.id.progress_bar)
        progressBar.visibility = View.GONE
    }

    internal suspend fun loadProductDetails(productIdList: List<Int>): List<Product> {
        // Capacity equals the id count, though skipped ids make the final list shorter.
        val productList: MutableList<Product> = ArrayList(productIdList.size)
        withContext(Dispatchers.IO) {
            for (productId in productIdList) {
                // Checks for cancellation before each request, so cancelling mLoadJob stops the
                // loop between products.
                ensureActive()
                // One request per id in order, so the list keeps the id order minus skipped
                // entries.
                val detail = StoreUtils.requestProductDetail(false, productId.toLong(), null)
                if (detail == null) continue  // products without details are skipped
                val product = Product.createFromProductDetail(detail)
                productList.add(product)
            }
        }
        return productList
    }

    @Subscribe
    fun onEvent(event: Finish) {
        onBackPressed()
    }

    override fun openBook(product: Product) {
        // Runs before the lookup, so the back stack is cleared even when no cached document is
        // found and nothing opens.
        OTFragmentActivity.clearBackStack()
        val libraryDocument = otLibrary.getInstance().getDocumentCached(product.productId)
        if (libraryDocument == null) {
            return
        }
        // document type 2 is played as audio
        if (libraryDocument.documentType != 2) {
            OpenDocumentTask.openDocument(libraryDocument, mTextEngineId, this)
        } else {
            val lastProductOpened = LastAudioProduct.getInstance()
            // Opening a different product than the last audio one stops any running audio reading
            // plan first.
            if (lastProductOpened.product != product.productId) {
                AudioReadingPlanController.getInstance().stop()
            }
            val args = Bundle()
            args.putLong("ProductID", libraryDocument.productId)
            // Tablets show playback in the activity's fragment container; phones use the dialog
            // container with slide animations.
            if (UIUtils.isTablet()) {
                args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                OTAudioTabletActivity.launch(activity, PlaybackFragment::class.java, args)
            } else {
                args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
                OTAudioActivity.launch(
                    activity, PlaybackFragment::class.java, args,
                    R.anim.slide_up_into_focus,
                    R.anim.slide_down_out_of_focus
                )
            }
        }
    }

    override fun openStoreProduct(product: Product) {
        // Without a connection only a short toast appears and nothing is pushed.
        if (QuabeVioApplication.getInstance().networkConnected()) {
            val args = Bundle()
            args.putLong("ProductID", product.productId)
            args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            args.putInt("WindowID", 1)
            args.putBoolean("is_stacked", true)
            // Pushed onto this fragment's own container, with this fragment passed as the caller.
            container.push(ProductFragment::class.java, args, this)
        } else {
            Toast.makeText(
                context,
                getString(R.string.library_network_unavailable),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The whole id list loads at once, so reaching the end and reset need no work.
     */
    override fun lastItemReached() {}
    override fun reset() {}
    override fun onBackPressed() {
        // Used by both the back arrow and Finish events.
        container.pop(this)
    }
}
