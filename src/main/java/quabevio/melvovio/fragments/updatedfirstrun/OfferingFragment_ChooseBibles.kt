/*
 * Runs a first-run screen where the user picks which Bibles to keep and download. onCreate starts
 * library initialization and registers for events. The list stays empty behind a progress view
 * until InitializeLibraryDone arrives, unless initialization had already finished by onCreateView.
 * The list comes from getOfferedBibles, which depends on locale and app flavour and also fills the
 * two id sets products and notproducts. Taps reported through itemClicked move ids between those
 * sets and may queue downloads after a network check. Continue navigates to the privacy screen and
 * then persists both sets through FirstRunUtil.
 */
package quabevio.melvovio.fragments.updatedfirstrun

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.library.data.Resource
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.updatedfirstrun.adapters.FirstRunChooserAdapter
import quabevio.melvovio.fragments.updatedfirstrun.adapters.FirstRunChooserItem
import quabevio.melvovio.fragments.updatedfirstrun.adapters.IFirstRunChooserItem
import quabevio.melvovio.fragments.updatedfirstrun.adapters.MoreBiblesItem
import quabevio.melvovio.fragments.updatedfirstrun.events.FirstRunEventBus
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunLogProductsUtil
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.util.InitializeLibraryUtil
import quabevio.melvovio.util.NetworkUtils
import quabevio.melvovio.util.events.InitializeLibraryDone
import quabevio.melvovio.util.locale.PlatformLocale

import com.google.android.exoplayer2.util.LongArray
import com.google.common.collect.Lists
import com.google.common.eventbus.Subscribe

import core.otBook.library.otLibrary

import unnamed.ProductDownloadManager

/**
 * Each FirstRunChooserItem is built with this as its callback, so taps on offered Bibles come back
 * to itemClicked.
 */
class OfferingFragment_ChooseBibles : Fragment(), FirstRunChooserItem.Callback {
    private val columns = 2
    /**
     * Starts empty in onCreate. onContinueClicked moves each non-negative productId in it that is
     * absent from products into notproducts.
     */
    private lateinit var mDataSet: MutableList<Resource>

    private lateinit var mContinueButton: Button
    private lateinit var mProgress: View
    private lateinit var mAdapter: FirstRunChooserAdapter
    private lateinit var mRecyclerView: RecyclerView
    /**
     * True only between onResume and onPause; the back-press callback reads it.
     */
    private var mResumed = false
    /**
     * Ids the user keeps: already installed full copies, or ones selected for download.
     * itemClicked and the mobile-data dialog remove an id from one set when they add it to the
     * other. onContinueClicked stores both sets.
     */
    private var products: MutableSet<Long> = HashSet()
    private var notproducts: MutableSet<Long> = HashSet()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // onCreateView reads InitializeLibraryUtil.isRunning to decide whether to wait for
        // InitializeLibraryDone or build the list at once.
        InitializeLibraryUtil.startTask()

        // Paired with the unregister calls in onDestroy, so onEvent can be delivered for the whole
        // fragment life.
        FirstRunEventBus.getDefault().register(this)
        EventBusLibrary.getDefault().register(this)

        sendStartFlurryData()

        mDataSet = ArrayList()

        // The callback is active while this fragment is started, so back presses never pop this screen. They only send
        // the task to the back while the fragment is resumed, and otherwise nothing happens.
        requireActivity().onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (mResumed) {
                    activity?.moveTaskToBack(true)
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.offering_fragment_bibles_chooser, container, false)

        mRecyclerView = rootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view)
        mContinueButton = rootView.findViewById(R.id.continue_button)
        mProgress = rootView.findViewById<View>(R.id.button_progress)

        mContinueButton.setOnClickListener { onContinueClicked() }

        // The adapter is only attached in showUI, so the list shows nothing while initialization
        // is running.
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = FirstRunChooserAdapter()

        // While initialization runs, Continue stays disabled and the progress view stays visible
        // until onEvent calls showUI.
        if (InitializeLibraryUtil.isRunning) {
            mContinueButton.isEnabled = false
            mProgress.visibility = View.VISIBLE
        } else {
            showUI()
        }

        return rootView
    }

    override fun onResume() {
        super.onResume()
        mResumed = true
    }

    override fun onPause() {
        super.onPause()
        mResumed = false
    }

    override fun onDestroy() {
        EventBusLibrary.getDefault().unregister(this)
        FirstRunEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered through the Guava event bus. Only this path calls saveInstalledProducts; when
     * initialization finished before onCreateView, the chosen-product flags are not set here.
     */
    @Subscribe
    fun onEvent(event: InitializeLibraryDone) {
        saveInstalledProducts()

        showUI()
    }

    /**
     * Each call rebuilds the list through getOfferedBibles, which also adds ids to products or
     * notproducts.
     */
    private fun showUI() {
        mContinueButton.isEnabled = true
        mProgress.visibility = View.GONE

        // Initialization done. Populate with DataSet
        mAdapter.swapList(getOfferedBibles())

        // Add adapter to RecyclerView
        mRecyclerView.adapter = mAdapter
    }

    /**
     * Locale is checked before app flavour, so a Spanish locale always gets the single-item
     * Spanish list. Example: in an app where isNkjvApplication is true with another locale, the
     * list starts as 16633, 17562. If library ids 16615 and 99 exist, 16615 is appended
     * preselected and 99 is skipped. The partition loop then sorts each chooser item by
     * installed-and-not-minified state.
     */
    private fun getOfferedBibles(): MutableList<IFirstRunChooserItem> {
        val offeredBibles = if (PlatformLocale.getInstance().Spanish())
            spanishOfferedBibles
        else if (PlatformLocale.getInstance().Portuguese())
            portugueseOfferedBibles
        else if(FirstRunUtil.isNkjvApplication()) {
            nkjvOfferedBibles
        } else if(FirstRunUtil.isNivApplication()) {
            nivOfferedBibles
        } else {
            freeOfferedBibles
        }

        for (productId in otLibrary.getInstance().getDocumentIds()) {
            var found = false
            // Only FirstRunChooserItem entries carry a productId, so other row types are skipped
            // in the match.
            for (item in offeredBibles) {
                //see if the product is in the list of offered bibles already
                if (item !is FirstRunChooserItem) {
                    continue
                }
                if (item.productId == productId) {
                    found = true
                    break
                }
            }

            //found product that is installed that isn't in our list of offered bibles
            if (!found) {
                // Installed ids outside the six first-run products are never shown.
                val item = FirstRunChooserItem(productId, this)
                if (isFirstRunProduct(productId)) {
                    item.selected = true
                    offeredBibles.add(item)
                }
            }
        }
        // This partition runs before MoreBiblesItem is added, so only real products reach the two
        // sets.
        for (item in offeredBibles) {
            if (item !is FirstRunChooserItem) {
                continue
            }
            if (FirstRunUtil.isInstalled(item.productId) && !Resource.isMinified(item.productId)) {
                products.add(item.productId)
            } else {
                notproducts.add(item.productId)
            }
        }

        // Added last, so the more-Bibles row is always the final entry.
        offeredBibles.add(MoreBiblesItem())

        return offeredBibles
    }

    /**
     * Each read builds a fresh list. An item starts selected only if its product is installed and
     * not minified.
     */
    private val spanishOfferedBibles: MutableList<IFirstRunChooserItem>
        get() {
            val ret = Lists.newArrayList<IFirstRunChooserItem>()
            val productId = 16663L

            val selected = FirstRunUtil.isInstalled(productId) && !Resource.isMinified(productId)

            val chooserItem = FirstRunChooserItem(productId, this)
            chooserItem.selected = selected

            ret.add(chooserItem)
            return ret
        }

    private val portugueseOfferedBibles: MutableList<IFirstRunChooserItem>
        get() {
            val ret = Lists.newArrayList<IFirstRunChooserItem>()
            val productId = 16648L

            val selected = FirstRunUtil.isInstalled(productId) && !Resource.isMinified(productId)

            val chooserItem = FirstRunChooserItem(productId, this)
            chooserItem.selected = selected

            ret.add(chooserItem)
            return ret
        }

    private val freeOfferedBibles: MutableList<IFirstRunChooserItem>
        get() {
            val ret = Lists.newArrayList<IFirstRunChooserItem>()

            // List order here sets the display order of the rows.
            val productIds = listOf(16615L, 16583L, 17562L, 16633L)  //KJV, ESV, NIV, NKJV

            for (productId in productIds) {
                val selected = FirstRunUtil.isInstalled(productId) && !Resource.isMinified(productId)

                val chooserItem = FirstRunChooserItem(productId, this)
                chooserItem.selected = selected

                ret.add(chooserItem)
            }

            return ret
        }

    private val nkjvOfferedBibles: MutableList<IFirstRunChooserItem>
        get() {
            val ret = Lists.newArrayList<IFirstRunChooserItem>()

            val productIds = listOf(16633L, 17562L)  //NKJV, NIV

            for (productId in productIds) {
                val selected = FirstRunUtil.isInstalled(productId) && !Resource.isMinified(productId)

                val chooserItem = FirstRunChooserItem(productId, this)
                chooserItem.selected = selected

                ret.add(chooserItem)
            }

            return ret
        }

    private val nivOfferedBibles: MutableList<IFirstRunChooserItem>
        get() {
            val ret = Lists.newArrayList<IFirstRunChooserItem>()

            val productIds = listOf(17562L, 16633L) //NIV, NKJV

            for (productId in productIds) {
                val selected = FirstRunUtil.isInstalled(productId) && !Resource.isMinified(productId)

                val chooserItem = FirstRunChooserItem(productId, this)
                chooserItem.selected = selected

                ret.add(chooserItem)
            }

            return ret
        }

    /**
     * Sets a flag only for installed ids that checkChosenBooks recognises. Other ids change
     * nothing, and no flag is cleared.
     */
    private fun saveInstalledProducts() {
        val productIds = otLibrary.getInstance().getDocumentIds()
        // The !! throws if getDocumentIds returns null.
        for (productId in productIds!!) {
            checkChosenBooks(productId)
        }
    }

    /**
     * Only sets flags to true. It is used both for installed products and for each product the
     * user chooses to download.
     */
    private fun checkChosenBooks(product_id: Long){

        if (product_id == 16648L ) {//portuguese ARA
            FirstRunLogProductsUtil.mAraChosen = true
        }
        if (product_id == 16663L ) {//spanish RVR60
            FirstRunLogProductsUtil.mRvr60Chosen = true
        }
        if (product_id == 17562L ) {//NIV bible
            FirstRunLogProductsUtil.mNivChosen = true
        }
        if (product_id == 16633L ) {//NKJV bible
            FirstRunLogProductsUtil.mNkjvChosen = true
        }
        if (product_id == 16583L ) {//ESV bible
            FirstRunLogProductsUtil.mEsvChosen = true
        }
        if (product_id == 16615L ) {//KJV bible
            FirstRunLogProductsUtil.mKjvChosen = true
        }
    }

    /**
     * Navigation happens before the two sets are stored, so both stores still run after the
     * privacy screen is requested. Both LongArrays follow HashSet iteration order, which is
     * unspecified.
     */
    private fun onContinueClicked() {
        for (resource in mDataSet) {
            if (resource.productId >= 0 && !products.contains(resource.productId)) {
                notproducts.add(resource.productId)
            }
        }

        val bundle = Bundle()
        // The privacy destination receives its title through the "Title" argument.
        bundle.putString("Title", getString(R.string.app_consent_your_privacy))

        findNavController().navigate(R.id.choose_bibles_to_privacy, bundle)

        val np = LongArray()

        for (key in notproducts) {
            np.add(key)
        }

        val pr = LongArray()

        for (key in products) {
            pr.add(key)
        }

        FirstRunUtil.storeNotProducts(np)
        FirstRunUtil.storeProducts(pr)
    }

    /**
     * Does nothing if the fragment has no activity. Because wasFree and paid both come from
     * appIsFree, they are always opposite: a free app logs app_was_free "1" and paid_for_app "0".
     */
    private fun sendStartFlurryData() {
        val activity = activity

        if (activity != null) {
            val boolStr = "1"

            val wasFree = if (FirstRunUtil.appIsFree(activity))
                "1"
            else
                "0"
            val hasNiv = if (FirstRunUtil.appHasNiv(activity)) "1" else "0"
            val hasNkjv = if (FirstRunUtil.appHasNkjv(activity)) "1" else "0"
            val paid = if (FirstRunUtil.appIsFree(activity)) "0" else boolStr

            val event = HashMap<String, String>()
            event["app_id"] = activity.packageName
            event["app_was_free"] = wasFree
            event["has_niv"] = hasNiv
            event["has_nkjv"] = hasNkjv
            event["paid_for_app"] = paid
            FlurryDelegate.logEvent("First Run Bible Chooser Shown", event)
        }
    }

    /**
     * Records the product as kept and flags it as chosen before queuing its download.
     */
    private fun downloadEbook(productId: Long) {
        if (!products.contains(productId)) {
            products.add(productId)
        }
        checkChosenBooks(productId)
        doDownload(productId)
    }

    /**
     * Queues the entity database first if it is not cached or has no content. It then queues the
     * product itself when it is not cached, is empty, or is minified. An installed full copy
     * therefore triggers no product download.
     */
    private fun doDownload(productId: Long) {
        val entity = otLibrary.getInstance()
            .getDocumentCached(FirstRunUtil.ENTITY_DATABASE_ID)
        if (entity == null || !entity.hasContent()) {
            ProductDownloadManager.getInstance().enqueueProduct(FirstRunUtil.ENTITY_DATABASE_ID, true, false)
        }
        val document = otLibrary.getInstance().getDocumentCached(productId)
        if (document == null || !document.hasContent() || Resource.isMinified(productId)) {
            ProductDownloadManager.getInstance().enqueueProduct(productId, false, true)
        }
    }

    /**
     * The OK path repeats the selection steps of itemClicked, but it first stores permission to
     * use mobile data. Later taps then pass the canUseMobileData check without this dialog. Cancel
     * only dismisses, leaving the adapter and both sets unchanged.
     */
    private fun showMobileOnlyDialog(item: FirstRunChooserItem) {
        // context!! throws if the fragment has been detached when the dialog is built.
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle(resources.getString(R.string.first_run_download_over_data_title))
            .setMessage(resources.getString(R.string.download_over_data_message))
            .setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
            .setPositiveButton(R.string.ok) { dialog, which ->
                mAdapter.notifySelected(item.productId, true)
                if (notproducts.contains(item.productId)) {
                    notproducts.remove(item.productId)
                }
                if (!products.contains(item.productId)) {
                    products.add(item.productId)
                }
                FirstRunUtil.setCanUseMobileData(builder.getContext(), true)
                downloadEbook(item.productId)
                dialog.dismiss()
            }.create().show()
    }

    /**
     * Only informs the user; the item is not marked selected and nothing is queued.
     */
    private fun showNoConnectionDialog() {
        AlertDialog.Builder(context!!)
            .setTitle(R.string.first_run_dialog_no_connection_title)
            .setMessage(R.string.first_run_dialog_no_connection_message)
            .setPositiveButton(R.string.ok) { dialog, which -> dialog.dismiss() }
            .create().show()
    }

    /**
     * item.selected holds the state the tap asks for. Example: a tap to select a product that is
     * not installed, on network type 0 without mobile-data permission, opens the mobile dialog.
     * Any other non-wifi type opens the no-connection dialog. Type 1, or stored permission with
     * any type, selects the item and downloads.
     */
    override fun itemClicked(item: FirstRunChooserItem) {
        if (item.selected) {
            // A full copy that is already installed needs no download when selected.
            if (!FirstRunUtil.isInstalled(item.productId) || Resource.isMinified(item.productId)) {
                val networkType = NetworkUtils.getNetworkType(activity)
                val canUseMobileData = FirstRunUtil.canUseMobileData(context!!)

                //If the network is not wifi (1), we need to see if we need to prompt the user or not
                if (networkType != 1 && !canUseMobileData) {
                    // 0 is a mobile data connection
                    if (networkType == 0) {
                        showMobileOnlyDialog(item)
                    } else {
                        showNoConnectionDialog()
                    }
                    return
                }


                mAdapter.notifySelected(item.productId, true)

                if (notproducts.contains(item.productId)) {
                    notproducts.remove(item.productId)
                }

                if (!products.contains(item.productId)) {
                    products.add(item.productId)
                }

                downloadEbook(item.productId)
            } else {
                // Installed full copy: it is selected with no network check and no download.
                mAdapter.notifySelected(item.productId, true)
                notproducts.remove(item.productId)
                products.add(item.productId)
            }
        } else {
            // Deselecting cancels any queued or running download record for the product before
            // moving it to notproducts.
            val record = ProductDownloadManager.getInstance().findDocument(item.productId)
            if (record != null) {
                ProductDownloadManager.getInstance().cancelDocument(record)
            }

            if (products.contains(item.productId)) {
                products.remove(item.productId)
            }

            if (!notproducts.contains(item.productId)) {
                notproducts.add(item.productId)
            }

            mAdapter.notifySelected(item.productId, false)
        }
    }

    /**
     * Accepts the same six ids that checkChosenBooks recognises. getOfferedBibles uses it to
     * decide which extra installed products to offer preselected.
     */
    private fun isFirstRunProduct(productId: Long): Boolean {
        if (productId == 16648L) { //portuguese
            return true
        }
        if (productId == 16663L) { //spanish
            return true
        }
        if (productId == 17562L) { //NIV bible
            return true
        }
        if (productId == 16633L) { //NKJV bible
            return true
        }
        if (productId == 16583L) { //ESV bible
            return true
        }
        if (productId == 16615L) { //KJV bible
            return true
        }
        return false
    }

    companion object {

        /**
         * Sets an empty arguments bundle; the fragment reads no arguments.
         */
        fun newInstance(): OfferingFragment_ChooseBibles {
            val fragment = OfferingFragment_ChooseBibles()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
