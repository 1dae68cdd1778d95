/*
 * Loads a reading template's details for a details screen and creates reading plans from that
 * template. reload returns cached details. If the manager does not yet know the template's day,
 * reload requests a download and stops there; TemplateDownloadListener later calls
 * onDownloadSuccess, which builds the details on the IO dispatcher and hands them to the fragment
 * callback. templateId must be set before fragmentOnCreate, and fragmentOnDestroy must be called
 * to unregister and drop the callback. Coroutines run on GlobalScope, so they are not cancelled
 * together with the ViewModel.
 */
package quabevio.melvovio.fragments.nrp.viewmodels

import androidx.lifecycle.ViewModel
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.nrp.data.TemplateDetails
import quabevio.melvovio.fragments.nrp.data.TemplateDetailsData
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.ReadingPlanCreated
import quabevio.melvovio.fragments.nrp.util.TemplateDownloadListener
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AppFolders
import unnamed.DailyReadingManager
import unnamed.OTString
import unnamed.ReadingPlan
import unnamed.TemplateAssignment
import unnamed.TemplateDetail
import unnamed.TemplateDownloadNotifier

private const val TEMPLATE_NAME_PATTERN = "readingtemplate_%d.sqlite"

class ReadingPlanDetailsViewModel : ViewModel(), TemplateDownloadListener.Callback {

    interface Callback {
        fun loadFinished(result: TemplateDetails)
    }

    private var callback: Callback? = null
    private var templateDetails: TemplateDetails? = null
    /**
     * Stays 0 until the fragment sets it; every lookup, download request and file check in this
     * class reads this value.
     */
    var templateId: Long = 0
    var imageUrl: String? = null

    private var downloadListener: TemplateDownloadListener? = null

    /**
     * The listener captures templateId now, so changing templateId later does not change which
     * template's notifications count.
     */
    fun fragmentOnCreate(callback: Callback) {
        this.callback = callback

        downloadListener = TemplateDownloadListener(templateId, this)
        downloadListener?.register()
    }

    fun fragmentOnDestroy() {
        callback = null

        downloadListener?.unregister()
        downloadListener = null
    }

    /**
     * Cached details are returned at once, without touching disk. Otherwise the day lookup runs on
     * IO and the result is delivered on the main thread.
     */
    fun reload() {
        val loaded = templateDetails
        if (loaded != null) {
            callback?.loadFinished(loaded)
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            val day = withContext(Dispatchers.IO) {
                DailyReadingManager.getInstance().findDayById(templateId)
            }

            // In this case the coroutine ends without calling back; the details arrive later
            // through onDownloadSuccess.
            if (day == null) {
                // template not available locally yet
                TemplateDownloadNotifier.advanceQueue().requestDownload(templateId)
                return@launch
            }

            // Only this path stores the result in templateDetails; onDownloadSuccess hands its
            // result straight to the callback without caching it.
            templateDetails = withContext(Dispatchers.IO) {
                continueReload()
            }

            val details = templateDetails
            if (details != null) {
                callback?.loadFinished(details)
            }
        }
    }

    /**
     * Makes blocking lookups, so both callers run it on Dispatchers.IO. When values are missing it
     * falls back: the title to the day's sqlName and then "Reading Plan", the publisher to
     * "Unknown", the description to empty, and totalDays to 0.
     */
    private fun continueReload(): TemplateDetails {
        val dt = TemplateDetail.fetchWithRelated(templateId, 10)
        val data = TemplateDetailsData(dt)

        val assignments = loadAssignments()
        val planCount = DailyReadingManager.getInstance().countIncompletePlans(templateId)

        val htDay = DailyReadingManager.getInstance().findDayById(templateId)
        val revision = if (htDay != null) htDay.revision else 0

        val title = data.details.title ?: (if (htDay != null) htDay.sqlName?.toString2() else null) ?: "Reading Plan"
        val imageURL = data.details.getImageURL(4099)
        val publisher = data.details.publisher ?: "Unknown"
        val description = data.details.description ?: ""

        return TemplateDetails(
            imageUrl = imageURL,
            title = title,
            publisher = publisher,
            description = description,
            completed = planCount,
            totalDays = htDay?.dayCount ?: 0,
            assignments = assignments)
    }

    /**
     * Returns only the first session's assignments. The list is empty when the day, its sessions
     * or those assignments are missing or empty.
     */
    private fun loadAssignments(): List<TemplateAssignment> {
        val dayAssignments = mutableListOf<TemplateAssignment>()

        val day = DailyReadingManager.getInstance().findDayById(templateId) ?: return dayAssignments
        val sessions = day.sessions ?: return dayAssignments
        if (sessions.Length() <= 0) return dayAssignments

        val first = sessions.GetAt(0L)
        val ra = first.assignments ?: return dayAssignments

        if (ra.Length() <= 0) return dayAssignments

        for (tna in ra)
            dayAssignments.add(tna)

        return dayAssignments
    }

    /**
     * Looks for the template's sqlite file in the reading plans folder; for example, id 42 checks
     * readingtemplate_42.sqlite. The call is synchronized on this ViewModel.
     */
    @Synchronized
    fun isTemplateReallyInstalled(templateId: Long): Boolean {
        val filename = String.format("readingtemplate_%d.sqlite", templateId)
        val path = AppFolders.getReadingPlansFolder().path + "/" + filename
        val file = File(path)
        return file.exists()
    }

    fun logSourceToFlurry(source: String) {
        val params = HashMap<String, String>()
        params["source"] = source
        params["templateId"] = templateId.toString()
        FlurryDelegate.logEvent("Open Reading Template Details", params)
    }

    /**
     * Logs the event first, so it is recorded even when no plan comes back. Returns null when the
     * day is unknown, when creation yields null, or when the new plan's template file is absent.
     */
    suspend fun createReadingPlan(planName: String): ReadingPlan? {
        val params = HashMap<String, String>()
        params["templateId"] = templateId.toString()
        FlurryDelegate.logEvent("Daily Reading - Started A New Reading Plan", params)

        val day = withContext(Dispatchers.IO) {
            DailyReadingManager.getInstance().findDayById(templateId)
        }
        if (day == null)
            return null

        val plan = withContext(Dispatchers.IO) {
            ReadingPlan.createPlan(OTString(planName), day)
        }

        // Posted before the null check, so subscribers hear it even when createPlan returned null.
        EventBusRP.getDefault().post(ReadingPlanCreated())

        if (plan == null) {
            return null
        }

        // Checks the plan's own readingTemplateId, not this ViewModel's templateId.
        val isReallyInstalled = withContext(Dispatchers.IO) {
            isTemplateReallyInstalled(plan.readingTemplateId)
        }

        if (!isReallyInstalled) {
            return null
        }

        return plan
    }

    /**
     * Runs when the listener sees the install. It re-checks the file on IO and skips the work if
     * reload has already cached details.
     */
    override fun onDownloadSuccess() {
        GlobalScope.launch(Dispatchers.Main) {
            val isReallyInstalled = withContext(Dispatchers.IO) {
                isTemplateReallyInstalled(templateId)
            }

            if (!isReallyInstalled)
                return@launch

            if (templateDetails != null)
                return@launch

            val templateData = withContext(Dispatchers.IO) {
                continueReload()
            }

            callback?.loadFinished(templateData)
        }
    }

    override fun onDownloadFailure() {
    }
}
