/*
 * Lists featured reading templates and turns taps into navigation. Once register() is called, the
 * fragment observes FeaturedTemplatesData, and each update rebuilds the container as a header
 * followed by one ReadingTemplatesView per accepted root element, alternating hero and portrait
 * layouts. "View all" first checks which element ids the local DailyReadingManager lacks. If any
 * are missing, it creates a TemplatesDownloadCollector, routes notifications to it through
 * HandleNotification, queues the downloads and shows progress until allProductsInstalled
 * navigates.
 */
package quabevio.melvovio.fragments.nrp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.NavController

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.nrp.adapters.ReadingTemplatesAdapter
import quabevio.melvovio.fragments.nrp.data.Element
import quabevio.melvovio.fragments.nrp.data.ElementRoot
import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData
import quabevio.melvovio.fragments.nrp.util.TemplatesDownloadCollector
import quabevio.melvovio.util.NetworkUtils
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.UIUtils

import java.util.Observable
import java.util.Observer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.ComparableObject
import unnamed.DailyReadingManager
import unnamed.TemplateDownloadNotifier

class FeaturedPlansFragment : Fragment(), ReadingTemplatesCallback, TemplatesDownloadCollector.Callback, Observer {
    private lateinit var mTemplateContainer: LinearLayout
    private lateinit var mUnavailable: RelativeLayout
    private lateinit var mNetworkNotification: RelativeLayout
    private lateinit var mInflater: LayoutInflater
    /**
     * These plain fields are filled in by newInstance, and every use goes through ?. so a null
     * value silently skips the navigation or progress display.
     */
    var navController: NavController? = null
    var progressCallback: IShowsProgress? = null
    var logSource: String? = null

    /**
     * Tracks the pending downloads of a single "view all" request. Only the latest request is
     * kept, because a new one unregisters the previous collector before replacing it.
     */
    private var mCollector: TemplatesDownloadCollector? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mInflater = inflater
        return inflater.inflate(R.layout.fragment_featured_plans, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mTemplateContainer = view.findViewById(R.id.container)
        mUnavailable = view.findViewById(R.id.unavailable)
        mNetworkNotification = view.findViewById<View>(R.id.network) as RelativeLayout

        // A network type of -1 is treated as offline and shows the banner right away, before any
        // data arrives.
        if (NetworkUtils.getNetworkType(context) == -1) { // no network
            mNetworkNotification.visibility = View.VISIBLE
        }
        // The whole view stays hidden until the first data update reaches reloaded, which makes it
        // visible.
        view.visibility = View.GONE
    }

    override fun onDestroy() {
        // Unregistering here stops a pending collector from reacting to download notifications
        // after the fragment is gone.
        mCollector?.unRegisterForNotifications()
        mCollector = null
        super.onDestroy()
    }

    /**
     * The owner must pair register with unregister. update is only called while the fragment is
     * registered as an Observer of FeaturedTemplatesData.
     */
    fun register() {
        FeaturedTemplatesData.addObserver(this)
    }

    fun unregister() {
        FeaturedTemplatesData.deleteObserver(this)
    }

    /**
     * Example: for element ids 5, 6 and 7, where only 6 is not found, missingElements becomes [6].
     * A collector is created for {6}, download(6) is queued and progress is shown, and navigation
     * waits for allProductsInstalled. An empty section, or one with nothing missing, navigates at
     * once.
     */
    override fun viewAllClicked(root: ElementRoot, title: String) {
        val allElements = root.elements
        if (allElements.size > 0) {
            val missingElements = ArrayList<Long>(allElements.size)
            for (element in allElements) {
                val iReadingPlan = DailyReadingManager.getInstance().findDayById(element.id)
                if (iReadingPlan == null) {
                    missingElements.add(element.id)
                }
            }
            if (missingElements.size > 0) {
                val productIds = HashSet(missingElements)
                // Any earlier collector is unregistered first, so only the newest request can
                // trigger navigation.
                mCollector?.unRegisterForNotifications()
                mCollector = TemplatesDownloadCollector(title, productIds, this).apply {
                    registerForNotifications()
                }
                missingElements.forEach { element ->
                    download(element)
                }
                progressCallback?.showProgress()
            } else {
                showViewAll(title)
            }
        } else {
            showViewAll(title)
        }
    }

    private fun showViewAll(templateTitle: String) {
        // Progress is hidden on every path, including the ones that never showed it. The section
        // title travels to the list screen under TEMPLATE_TITLE.
        progressCallback?.hideProgress()
        val bundle = Bundle().apply {
            putString("TEMPLATE_TITLE", templateTitle)
        }
        navController?.navigate(R.id.featured_to_list, bundle)
    }

    /**
     * The collector calls this once every product id in its set is installed. The collector is
     * then unregistered and dropped.
     */
    override fun allProductsInstalled(templateTitle: String) {
        showViewAll(templateTitle)
        mCollector!!.unRegisterForNotifications()
        mCollector = null
    }

    /**
     * Exposes the active collector as the bridge object, or null when no "view all" download is
     * pending.
     */
    override fun getCoreBridge(): OTBridgeObject? {
        return mCollector
    }

    override fun HandleNotification(sender: ComparableObject, notificationName: String, notificationData: ComparableObject) {
        // Notifications are forwarded to the active collector and ignored when there is none.
        mCollector?.HandleNotification(sender, notificationName, notificationData)
    }

    private fun download(product: Long) {
        // Runs on GlobalScope, so queued downloads outlive the fragment. Completion is learned
        // only through notifications, not from this call.
        GlobalScope.launch(Dispatchers.IO) {
         TemplateDownloadNotifier.advanceQueue().requestDownload(product)
        }
    }

    override fun showCreatePlan(element: Element) {
        // The details screen reads TEMPLATE_ID, and "source" is what it logs as the entry point.
        FlurryDelegate.logEvent("Daily Reading - Selected Reading Template")
        val bundle = Bundle().apply {
            putLong("TEMPLATE_ID", element.id)
            putString("Title", element.title)
            putString("source", "featured_template_list")
        }
        navController?.navigate(R.id.featured_to_details, bundle)
    }

    override fun showPlan(planId: Long, element: Element) {
        val bundle = Bundle().apply {
            if (UIUtils.isTablet()) {
                // WindowID 2 is added only on tablets, and phones get no window id.
                putInt("WindowID", 2)
            }
            putLong("PLAN_ID", planId)
            putLong("TEMPLATE_ID", element.id)
            putString("Title", element.title)
        }
        navController?.navigate(R.id.featured_to_status, bundle)
    }

    private fun reloaded(data: FeaturedTemplatesData) {
        // Visibility is set before the detached check, so even an ignored update shows the view.
        this.view?.visibility = View.VISIBLE
        val context = context
        if ((isDetached) || context == null) {
            // We are no longer running ignore this notification
            return
        }

        if (NetworkUtils.getNetworkType(context) == -1) { // no network
            mNetworkNotification.visibility = View.VISIBLE
        } else {
            mNetworkNotification.visibility = View.GONE
        }
        // Clearing first keeps repeated updates from stacking duplicate sections under a new
        // header.
        mTemplateContainer.removeAllViews()
        val discoverPlansTextView =
            mInflater.inflate(R.layout.discover_plans_text_view, null, false) as TextView
        mTemplateContainer.addView(discoverPlansTextView)
        var toggleTemplateType = false

        // When there are no root elements, only the header remains, and the visibility block below
        // is skipped, leaving the previous container state as it was.
        val rootElements = data.rootElements ?: return
        // Only the two listed types add a section, and the toggle flips only for those. Example:
        // roots of types 4096, other, 4098 give hero, skipped, portrait.
        for (rootElement in rootElements) {
            if (rootElement.getiType() == 4098 ||
                rootElement.getiType() == 4096) {
                toggleTemplateType = !toggleTemplateType
                addTemplateFragment(if (toggleTemplateType) ReadingTemplatesAdapter.Type.Hero else ReadingTemplatesAdapter.Type.Portrait, rootElement)
            }
        }
        // A second connectivity check decides between the list and the unavailable panel,
        // independently of the banner set above.
        if (!QuabeVioApplication.getInstance().networkConnected()) {
            mTemplateContainer.visibility = View.GONE
            mUnavailable.visibility = View.VISIBLE
        } else {
            mTemplateContainer.visibility = View.VISIBLE
            mUnavailable.visibility = View.GONE
        }
    }

    private fun addTemplateFragment(layoutType: ReadingTemplatesAdapter.Type, rootElement: ElementRoot) {
       val ctx = context ?: return
        val inflater = LayoutInflater.from(ctx)
        // The view is inflated with the container as parent for its layout params but not
        // attached, then added explicitly before init wires this fragment in as its callback.
        // Without a context, the section is silently skipped.
        val templateView =
            inflater.inflate(R.layout.reading_templates_view, mTemplateContainer, false) as ReadingTemplatesView
        mTemplateContainer.addView(templateView)
        templateView.init(this, layoutType, rootElement)
    }

    override fun update(observable: Observable?, arg: Any?) {
        // Notifications from any other Observable are ignored.
        if (observable is FeaturedTemplatesData) {
            reloaded(observable)
        }
    }

    companion object {
        /**
         * Navigation controller, progress callback and log source are assigned after construction,
         * not passed through fragment arguments.
         */
        fun newInstance(
                navController: NavController,
                progressCallback: IShowsProgress,
                logSource: String): FeaturedPlansFragment {
            return FeaturedPlansFragment().apply {
                this.navController = navController
                this.progressCallback = progressCallback
                this.logSource = logSource
            }
        }
    }
}
