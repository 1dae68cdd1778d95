/*
 * Backs a reading plan status screen by loading template details and building a summary of the
 * user's plan. load() fetches template details on an IO thread, sets heroUrl on Main and hands the
 * data to the fragment callback. refresh() runs doRefresh() on IO, which turns one plan into a
 * ReadingPlan holding the day rows, dates, progress and a featured image, and then posts it to
 * planLiveData. onCreate() must run first, since it stores the callback and templateId and
 * registers for bus events. onDestroy() unregisters and drops the callback, so results or events
 * arriving later no longer reach a fragment.
 */
package quabevio.melvovio.fragments.nrp

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.fragments.nrp.data.ReadingPlanDay
import quabevio.melvovio.fragments.nrp.data.TemplateDetailsData
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.GoalSet
import quabevio.melvovio.fragments.nrp.events.RPTitleChanged
import quabevio.melvovio.fragments.nrp.events.data.TemplateDetailsDataEvent
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import quabevio.melvovio.util.BlurUtils
import core.otBook.library.otLibrary
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.DailyReadingManager
import unnamed.FeaturedRow
import unnamed.IndexedIterable
import unnamed.ReadingPlanDay2
import unnamed.ReadingTemplateInfo as ReadingTemplate
import unnamed.ServiceUrls
import unnamed.TemplateDay
import unnamed.TemplateDetail
import unnamed.TemplateDownloadNotifier
import unnamed.TypedArray2
import unnamed.TypedList
import unnamed.ReadingPlan as UserReadingPlan
import unnamed.OTString

class ReadingPlanStatusViewModel : ViewModel() {

    /**
     * Cleared in onDestroy, so every use goes through a safe call and becomes a no-op once the
     * fragment is gone.
     */
    private var fragment: FragmentCallback? = null
    /**
     * Stays -1 until onCreate; load() uses whatever value is here when it runs.
     */
    var templateId: Long = -1L
        private set
    val planLiveData: MutableLiveData<ReadingPlan> by lazy { MutableLiveData() }

    /** Hero image URL set after template load. */
    var heroUrl: String? = null
        private set

    /** Title of the first featured row, set by [doRefresh]. */
    var categoryTitle: String = ""
        private set

    /**
     * Used by getSelectedDayIndex to keep the user's selection across refreshes; it is matched by
     * object id, not by reference.
     */
    var lastSelectedDay: ReadingPlanDay2? = null
        set(value) {
            field = value
        }

    /**
     * Registering here lets the onEvent methods below receive bus events until onDestroy
     * unregisters this instance.
     */
    fun onCreate(fragmentCallback: FragmentCallback, templateID: Long) {
        this.fragment = fragmentCallback
        this.templateId = templateID
        EventBusRP.getDefault().register(this)
    }

    fun onDestroy() {
        EventBusRP.getDefault().unregister(this)
        fragment = null
    }

    /**
     * Fetches the template details on a background thread,
     * then switches to Main to update [heroUrl] and notifies the fragment.
     */
    fun load() {
        // The coroutine is not tied to the ViewModel, so it can finish after onDestroy; the
        // null-safe fragment call at the end then does nothing.
        GlobalScope.launch(Dispatchers.Main) {
            val data: TemplateDetailsData = withContext(Dispatchers.IO) {
                val app = QuabeVioApplication.getInstance()
                val manager = DailyReadingManager.getInstance()
                // Trigger template download if not yet cached
                if (manager.findDayById(templateId) == null) {
                    // The download request is made whether or not the device is online.
                    TemplateDownloadNotifier.advanceQueue().requestDownload(templateId)
                }
                // Only fetch the details if online
                if (app.networkConnected()) {
                    val template = TemplateDetail.fetchWithRelated(templateId, 10)
                    TemplateDetailsData(template)
                } else {
                    // Empty details when offline
                    TemplateDetailsData(TemplateDetail(null))
                }
            }

            // heroUrl: use the details' image URL first,
            // then fall back to the service hero image URL
            val detailsUrl = data.details.getImageURL(4099)
            // Details without an image URL fall back to the service URL with variant 0; doRefresh
            // asks for variant 1 for the featured image.
            heroUrl = detailsUrl ?: ServiceUrls.planImageUrl(templateId, 0)        // service fallback

            fragment?.onDataLoaded(TemplateDetailsDataEvent(0, data, templateId, 10))
        }
    }

    fun refresh(context: Context, planId: Long) {
        GlobalScope.launch(Dispatchers.Main) {
            val plan = withContext(Dispatchers.IO) {
                doRefresh(context, planId)
            }
            // Assigned on Main; the value is null when no plan matches planId.
            planLiveData.value = plan
        }
    }

    internal fun doRefresh(context: Context, planId: Long): ReadingPlan? {
        // An unknown planId returns null, and refresh() then posts null.
        val currentPlan = UserReadingPlan.getPlanById(planId) ?: return null

        // ------- Build day list -------
        val template: ReadingTemplate? = currentPlan.getTemplate()
        val days: IndexedIterable<TemplateDay> =
            template?.getSessions() ?: TypedList(TemplateDay::class.java)

        // An empty template is only logged, and processing continues, so dayList ends up holding
        // just the footer row.
        if (days.Length() == 0) {
            val planName: CharSequence = currentPlan.getName() ?: "Unknown"
            CrashlyticsDelegate.log("Couldn't find any days for plan: $planName")
            CrashlyticsDelegate.logException(Exception())
        }

        val dayList = ArrayList<ReadingPlanDay>(days.Length())
        var nextIncompleteDay: ReadingPlanDay2? = null
        var nextIncompleteDayIndex = -1

        for (i in 0 until days.Length()) {
            val readingDay = days.GetAt(i.toLong())
            val day: ReadingPlanDay2? = readingDay.findDayCompletion(currentPlan.GetObjectId())
            // Only the first day whose completion record exists and is not completed becomes next;
            // days without a record are never chosen.
            val isNext = day != null && !day.isCompleted && nextIncompleteDayIndex == -1
            if (isNext) {
                nextIncompleteDayIndex = i
                nextIncompleteDay = day
            }
            // Rows keep the template's day order, so a row index equals the day index. For
            // example, with 3 days where only the second is incomplete, the list has 4 rows and
            // nextIncompleteDayIndex is 1.
            dayList.add(ReadingPlanDay(day, 0, isNext))
        }
        // Trailing footer entry
        dayList.add(ReadingPlanDay(null, 1, false))

        // ------- Handle template updates -------
        val currentVersion = currentPlan.getTemplateRevisionNumber()
        val updatedTemplate = DailyReadingManager.getInstance().findDayById(currentPlan.getReadingTemplateId())
        // A revision mismatch flags plans for updating and repairs assignments, but this result is
        // still built from the day list read above.
        if (currentVersion != updatedTemplate!!.getVersion()) {
            DailyReadingManager.getInstance().setReadingPlansNeedUpdating(true)
            DailyReadingManager.getInstance().repairPlanAssignments()
        }

        // ------- Compute plan metadata -------
        val center: Long = currentPlan.getDateStarted() * 1000L
        val dateLastRead: Long = currentPlan.getDateLastRead() * 1000L

        var max: Long = 0
        var completedDays: Long = 0
        var expectedEndDate: Long = 0
        var i = 0
        while (i < 5) {
            max = currentPlan.getTotalDays().toLong()
            completedDays = currentPlan.getCompletedDays().toLong()
            // The projected end is now plus the remaining days in milliseconds, e.g. 30 total and
            // 10 completed gives now + 20 days.
            expectedEndDate = System.currentTimeMillis() - completedDays * 24L * 60L * 60L * 1000L +
                    max * 24L * 60L * 60L * 1000L
            ++i
        }

        // When offline an empty array is used, so categoryTitle keeps its old value and no bitmap
        // is loaded.
        val featured: TypedArray2<FeaturedRow>? =
            if (QuabeVioApplication.getInstance().networkConnected())
                FeaturedRow.fetchFeatured()
            else
                TypedArray2.newArray(FeaturedRow::class.java, 0)

        var blurredBitmap: Bitmap? = null
        if (featured != null && featured.Length() > 0) {
            val fr = featured.GetAt(0L)
            // This is written from the IO thread that runs doRefresh.
            categoryTitle = fr.getTitle()
            val frTemplates = fr.getTemplates()
            if (frTemplates != null && frTemplates.Length() > 0) {
                val blurUrl = ServiceUrls.planImageUrl(frTemplates.GetAt(0L).getTemplateId(), 1)
                // The bitmap is fetched synchronously on the calling thread, using the first
                // template of the first featured row.
                blurredBitmap = BlurUtils.requestBitmapFromUrl(blurUrl)
            }
        }

        val locale = context.resources.configuration.locale
        // Dates render as full month name, day and four-digit year in the device configuration's
        // locale.
        val formatter = SimpleDateFormat("MMMM d, yyyy", locale)

        val result = ReadingPlan()
        result.readingPlan = currentPlan
        result.nextIncompleteDay = nextIncompleteDay
        result.nextIncompleteDayIndex = nextIncompleteDayIndex
        result.isCompleted = currentPlan.isCompleted()
        result.planName = currentPlan.getName().toString()
        result.daysCompleted = getDaysCompleteString(context, currentPlan)
        result.dateStarted = formatter.format(center)
        // A last-read time of 0 means the plan was never read, so the not-started text is shown
        // instead of a date.
        result.lastRead = if (dateLastRead == 0L)
            context.getString(R.string.dr_not_started)
        else
            formatter.format(dateLastRead) ?: ""
        result.projectedEnd = formatter.format(expectedEndDate)
        result.days = dayList
        // Integer percentage truncates, e.g. 10 of 30 gives 33; a plan with zero total days
        // reports 0.
        result.percentComplete = if (max > 0L) (100L * completedDays / max).toInt() else 0
        result.featuredImage = blurredBitmap
        // This must come after result.days is set, because getSelectedDayIndex reads the day rows.
        result.selectedDayIndex = getSelectedDayIndex(result)

        return result
    }

    private fun getSelectedDayIndex(readingPlan: ReadingPlan): Int {
        return when {
            readingPlan.days == null -> 0
            // Without a prior selection this yields the next incomplete index, which is -1 when no
            // day qualifies.
            lastSelectedDay == null -> readingPlan.nextIncompleteDayIndex
            else -> {
                for ((i, day) in readingPlan.days!!.withIndex()) {
                    // The footer row has no day and never matches; if the selected day is no
                    // longer in the list, the loop falls through to 0.
                    if (day.day?.GetObjectId() == lastSelectedDay!!.GetObjectId()) return i
                }
                0
            }
        }
    }

    fun getDaysCompleteString(context: Context, rp: UserReadingPlan?): String {
        // rp must be non-null. Goal type 2 derives text from goalStatus, where count 3 means
        // ahead, 0 means behind and anything else means on track, and index is the number of
        // readings. Exactly 1 uses the singular string; for example, count 0 with index 3 formats
        // the plural behind text with 3.
        return if (rp!!.goalType != 2) {
            rp.getStatusText().toString()
        } else {
            val statusCode = rp.goalStatus.count
            val difference = rp.goalStatus.index
            when (statusCode) {
                3 -> {
                    if (difference == 1) context.getString(R.string.dr_reading_ahead)
                    else OTString.formatted(context.getString(R.string.dr_readings_ahead), difference).toString2()
                }
                0 -> {
                    if (difference == 1) context.getString(R.string.dr_reading_behind)
                    else OTString.formatted(context.getString(R.string.dr_readings_behind), difference).toString2()
                }
                else -> context.getString(R.string.dr_on_track)
            }
        }
    }

    /**
     * A removed plan pops the screen, while a new goal asks the fragment to refresh its status.
     */
    fun onEvent(event: ReadingPlanInfoFragment.ReadingPlanRemoved) {
        fragment?.pop()
    }

    fun onEvent(event: GoalSet) {
        fragment?.refreshStatus()
    }

    fun onEvent(event: ReadingPlanCompleted) {
        fragment?.showPlanCompleteDialog(event.id)
    }

    fun onEvent(event: RPTitleChanged) {
        // A title change reloads the template details rather than the plan summary.
        load()
    }

    /**
     * Returns an empty string when day is null or the plan has no next incomplete reading.
     * Documents of type 2 get the play text plus minutes rounded up, e.g. 90000 ms becomes 2
     * minutes; other documents get only the read-day text.
     */
    fun getNextAssignmentName(context: Context, readingPlan: UserReadingPlan?, day: TemplateDay?): String {
        if (day != null && day.findNextIncomplete(readingPlan!!.GetObjectId()) != null) {
            val document = otLibrary.getInstance().getDocumentCached(readingPlan.preferredProductId)
            return if (document != null && document.getDocumentType() == 2) {
                val format = context.getString(R.string.dr_play_day)
                val dayText = String.format(Locale.getDefault(), format, day.dayNumber.toString())
                val duration = Math.ceil(NrpUtil.incompleteDayDuration(readingPlan, day) / 60000.0).toLong()
                val minutesFormat = String.format(context.getString(R.string.minutes_formatted), duration)
                String.format("%s %s", dayText, String.format("\u2022 %s", minutesFormat))
            } else {
                val dayNumberFormat = context.getString(R.string.dr_read_day)
                String.format(Locale.getDefault(), dayNumberFormat, day.dayNumber.toString())
            }
        }
        return ""
    }

    /**
     * Implemented by the screen; load() and the event handlers call these methods through the
     * nullable fragment reference.
     */
    interface FragmentCallback {
        fun onDataLoaded(event: TemplateDetailsDataEvent)
        fun showPlanCompleteDialog(planId: Long)
        fun pop()
        fun refreshStatus()
    }
}
