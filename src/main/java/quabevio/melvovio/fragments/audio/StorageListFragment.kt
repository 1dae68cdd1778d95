/*
 * Lists stored items in a RecyclerView and offers one button that deletes the documents of expired
 * subscriptions. Each resume restarts a loader, and StorageListCallback reports back through
 * onLoadComplete, which fills the adapter, sets the offload button's size label and visibility,
 * and hides the progress bar. The offload action scans and deletes on an IO coroutine. It then
 * returns to the main thread to hide the progress bar and reload. Tapping a row opens
 * AudioDownloadFragment in offload mode, in a dialog activity on phones and a full activity
 * otherwise.
 */
package quabevio.melvovio.fragments.audio

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.audio.adapters.StorageAdapter
import quabevio.melvovio.audio.data.StorageItem
import quabevio.melvovio.audio.loaders.StorageListCallback
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.fragments.util.StorageListResult
import quabevio.melvovio.util.StorageUtils
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.util.otFragmentViewWrapper
import core.otBook.library.otLibrary
import java.util.HashSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.DocumentAccess
import unnamed.OTString
import unnamed.LibraryDocument
import unnamed.Subscription2

class StorageListFragment : OTFragment(), StorageAdapter.Handler, StorageListCallback.Callback {

    private lateinit var mInnerContainer: View
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mOffloadExpired: TextView
    private lateinit var mProgressBar: View

    private lateinit var mAdapter: StorageAdapter

    private lateinit var mCallback: StorageListCallback

    override fun getOverrideToolBar(): RelativeLayout? = null

    /**
     * Views are looked up before setupAdapter, which needs mRecyclerView. The offload button
     * starts hidden with a loading label until onLoadComplete decides whether to show it. The root
     * view is returned inside a full-size wrapper.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.nux_storage_list_fragment, container, false)

        mInnerContainer = mRootView.findViewById(R.id.inner_container)
        mOffloadExpired = mRootView.findViewById(R.id.offload_expired_resources)
        mRecyclerView = mRootView.findViewById(niv.quabevio.melvovio.R.id.recycler_view)
        mProgressBar = mRootView.findViewById(niv.quabevio.melvovio.R.id.progress_bar)

        setupAdapter()
        setupToolbar()
        mCallback = StorageListCallback(context, this)

        mOffloadExpired.setText(R.string.text_view_loading)

        mOffloadExpired.setOnClickListener { offloadExpiredResources() }
        mOffloadExpired.visibility = View.GONE

        adjustWidth()

        wrapper = otFragmentViewWrapper(activity, this)
        wrapper.addView(mRootView)
        wrapper.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        return wrapper
    }

    /**
     * Reloading on every resume refreshes the list after a screen such as AudioDownloadFragment
     * may have changed storage.
     */
    override fun onResume() {
        super.onResume()

        reload()
    }

    private fun setSpaceSavingsTextViewText(spaceSavings: Long) {
        val formattedSavings = StorageUtils.formatSize(spaceSavings)
        val text = OTString.format(getString(R.string.subscription_offload_btn), arrayOf<Any>(formattedSavings))
        mOffloadExpired.text = text
    }

    /**
     * On tablets the inner container is fixed at 550dp wide, and the cast assumes its parent is a
     * FrameLayout; phones keep the layout's own width.
     */
    private fun adjustWidth() {
        if (UIUtils.isTablet()) {
            val lp = mInnerContainer.layoutParams as FrameLayout.LayoutParams
            lp.width = UIUtils.convertDpToPixels(550f).toInt()
            mInnerContainer.layoutParams = lp
        }
    }

    private fun setupAdapter() {
        mAdapter = StorageAdapter(this)

        mRecyclerView.adapter = mAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(context)
    }

    /**
     * A nonzero mToolbarID is kept, so only a fragment without one gets the generic no-options
     * toolbar.
     */
    private fun setupToolbar() {
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_generic_no_options

        mToolbarView = LayoutInflater.from(context).inflate(mToolbarID, null)
        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener { onBackPressed() }

        val titleText = mToolbarView.findViewById<View>(R.id.note_title) as BaseTextView
        titleText.text = getString(R.string.storage)

        if (inActivity()) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            titleText.setFamilyAndStyle("SourceSansPro", "regular")
        }
    }

    /**
     * restartLoader drops any load in progress for LOADER_ID and starts a new one with mCallback.
     */
    fun reload() {
        loaderManager.restartLoader(LOADER_ID, Bundle(), mCallback)
    }

    private fun offloadExpiredResources() {
        // The bar stays visible until the main-thread block below or onLoadComplete hides it.
        mProgressBar.visibility = View.VISIBLE

        GlobalScope.launch(Dispatchers.IO) {
            val subscriptions = otLibrary.getInstance().subscriptions

            // A set, so a document reached through several subscriptions is deleted only once.
            val expiredResources: MutableSet<LibraryDocument> = HashSet()

            // Collect the documents of subscriptions in status 2 or 5 that match the access check below
            for (subscription in subscriptions) {
                val status = subscription.GetStatus()
                if (status == 2 || status == 5) {
                    // This cast throws if a subscription in status 2 or 5 is not a Subscription2.
                    val subscription2 = subscription as Subscription2
                    for (document in subscription2.documents) {
                        val document2 = DocumentAccess(document)

                        val accessType = document2.accessType
                        val downloadStatus = document2.subscriptionStatus
                        if (accessType != 1 && downloadStatus == 2) {
                            expiredResources.add(document)
                        }
                    }
                }
            }

            // Deletion starts only after the whole scan has finished.
            for (product in expiredResources) {
                otLibrary.getInstance().deleteDocument(product)
            }

            // View updates go back to the main thread; a fragment no longer added skips them,
            // leaving the progress bar as it was.
            launch(Dispatchers.Main) {
                if (!isAdded) {
                    return@launch
                }

                mProgressBar.visibility = View.GONE
                reload()
            }
        }
    }

    /**
     * The bundle carries the product id, an offload flag and the item's size. The target container
     * key matches the activity chosen for the device type.
     */
    override fun showStorageScreen(item: StorageItem) {
        val args = Bundle()
        args.putLong("ProductID", item.document.productId)
        args.putBoolean("isOffload", true)
        args.putLong("product_size", item.size)

        if (UIUtils.isPhone()) {
            args.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
            DialogActivity.launch(activity, AudioDownloadFragment::class.java, args)
        } else {
            args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
            OTFragmentActivity.launch(activity, AudioDownloadFragment::class.java, args)
        }
    }

    /**
     * After a file is deleted, the list and the expired-size label are reloaded.
     */
    override fun onFileDeleted() {
        reload()
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    /**
     * The label is set even when it stays hidden. The progress bar hidden here is the same one
     * shown by offloadExpiredResources.
     */
    override fun onLoadComplete(result: StorageListResult) {
        setSpaceSavingsTextViewText(result.totalExpiredSize)
        mOffloadExpired.visibility = if (result.hasExpiredResources) View.VISIBLE else View.GONE
        mAdapter.swapList(result.storageItems)
        mProgressBar.visibility = View.GONE
    }

    override fun reset() {

    }

    companion object {

        /**
         * Fixed id for the one loader this fragment starts, so each restart replaces the previous
         * load.
         */
        private const val LOADER_ID = -10
    }

}
