/*
 * Gathers the reading-plan feature's shared helpers in one singleton object. It defines Bundle
 * keys and list-layout constants, and schedules and cancels weekly repeating reminder alarms
 * through AlarmManager, recording each one in AlarmNotifications. It also builds the user's plan
 * list from DailyReadingManager, persists the featured-list layout choice in default preferences,
 * computes progress figures, and assembles analytics attributes. The remaining helpers copy
 * bundled templates out of the app assets and open the reading-plan screen. scheduleAlarm and
 * cancelAlarm must compute the same PendingIntent request code from plan id, day and reminder id,
 * or a cancel will miss the alarm it targets.
 */
package quabevio.melvovio.fragments.nrp.util

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.os.Bundle
import android.view.View
import android.os.Build

import androidx.preference.PreferenceManager

import quabevio.melvovio.activities.NavActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.fragments.nrp.ReadingPlanNavFragment
import quabevio.melvovio.fragments.nrp.data.UserReadingPlansData
import quabevio.melvovio.fragments.nrp.receiver.ReadingPlansAlarmReceiver
import quabevio.melvovio.fragments.util.LoaderCallbacksUtil
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.calendar.AlarmNotification
import quabevio.melvovio.util.calendar.AlarmNotifications
import quabevio.melvovio.util.calendar.CalendarUtil

import core.otBook.library.otLibrary
import core.otFoundation.application.android.ConsoleLogger

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

import kotlin.math.ceil

import unnamed.AppFolders
import unnamed.DaySegment
import unnamed.DailyReadingManager
import unnamed.ReadingPlan
import unnamed.ReadingTemplateInfo
import unnamed.TemplateDay

object NrpUtil {

    const val NUMBER_SUGGESTIONS : Int = 10;

    /**
     * String keys for Bundle and Intent extras; PLAN_ID also stores the plan id in every alarm
     * scheduled below.
     */
    const val TITLE_ID : String = "TITLE_ID"
    const val IMAGE_URL : String = "IMAGE_URL"
    const val PLAN_ID : String = "PLAN_ID"
    const val TEMPLATE_ID : String = "TEMPLATE_ID"
    const val NAV_READINGPLAN_ID : String = "NAV_READINGPLAN_ID"
    const val CATEGORY_ID : String = "CATEGORY_ID"
    const val NEW_PLAN : String = "NEW_PLAN"
    /**
     * Used as the extra key under which scheduleAlarm stores "NRP"; because it is a mutable var,
     * reassigning it changes the key for alarms scheduled afterwards.
     */
    @JvmField var INTENT_TYPE_NRP = "INTENT_TYPE_NRP"
    var WACKY_WORK_AROUND = "WACKY_WORK_AROUND"

    /**
     * The only two values persistFeaturedListType stores; TYPE_PAGING is also the fallback when
     * nothing has been saved.
     */
    const val TYPE_PAGING = 0
    const val TYPE_LIST = 1
    private const val TYPE_LIST_KEY = "NRP_FEATURED_TYPE_LIST_OR_PAGING"

    private val debug = false

    /**
     * Delegates directly, so ids come from the same source as LoaderCallbacksUtil's own.
     */
    fun generateID(): Int {
        return LoaderCallbacksUtil.generateID()
    }

    fun scheduleAlarm(day : Int, hour : Int, min : Int, context : Context, planid: Long, reminderId: Int) {
        // Resolves the next calendar moment matching the weekday, hour and minute; that moment
        // becomes both the first trigger and the stored start time.
        var mCalendar = CalendarUtil.GetNextCalendarForDay(day, hour, min )
        val selectedTime = mCalendar.timeInMillis
        val nowTime = System.currentTimeMillis()
        // add the selected time to the bundle
        val dayIntervalMsc = 1000 * 60 * 60 * 24 * 7.toLong()// one week
        val startTimeMsc = selectedTime

        // The extras copy the day, plan, times, interval and reminder id onto the alarm intent, so
        // they travel with each broadcast.
        val bundle = Bundle()
        bundle.putString(INTENT_TYPE_NRP, "NRP")
        bundle.putString(CalendarUtil.DAY_OF_WEEK_STRING, CalendarUtil.lookupDay(day))
        bundle.putLong(CalendarUtil.DAY_OF_WEEK_ID, day.toLong())

        bundle.putLong(NrpUtil.PLAN_ID, planid)
        bundle.putLong(CalendarUtil.TRIGGER_TIME, startTimeMsc)
        bundle.putLong(CalendarUtil.INTERVAL_TIME, dayIntervalMsc)
        bundle.putInt(CalendarUtil.TRIGGER_HOUR, hour)
        bundle.putInt(CalendarUtil.TRIGGER_MIN, min)
        bundle.putInt(CalendarUtil.TRIGGER_REMINDER_ID, reminderId)
        val intent = Intent(context, ReadingPlansAlarmReceiver::class.java)
        intent.putExtras(bundle)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // the plan id should always be unique
        val pendingIntentId = planid.div(day.toLong()).toInt() + reminderId
        // not add this id to any kind of remotely synchrnoize or save in a database somewhere
        val pendingIntent = PendingIntent.getBroadcast(context, pendingIntentId, intent, PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0))
        // RTC_WAKEUP uses wall-clock time and wakes the device; scheduling again with an equal
        // PendingIntent replaces the previous alarm instead of adding a second one.
        am.setRepeating(AlarmManager.RTC_WAKEUP, startTimeMsc, dayIntervalMsc, pendingIntent)

        // now lets remember what we just set
        val notif = AlarmNotification(
                day,
                hour,
                min,
                planid,
                reminderId,
                pendingIntentId.toLong(),
                startTimeMsc,
                dayIntervalMsc,
                nowTime)

        AlarmNotifications.getInstance().addNotification(pendingIntentId.toLong(), notif);

    }

    fun cancelAlarm(day: Int, planid : Long, activity : Context, reminderId: Int) {
        // Bundle must be an exact match
        val intent = Intent(activity, ReadingPlansAlarmReceiver::class.java)
        val cancelBundle = intent.extras
        val am = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Same formula as in scheduleAlarm; any change to one must be mirrored in the other, and
        // day must again be nonzero.
        val pendingIntentId = planid.div(day).toInt() + reminderId
        val cancelPendingIntent = PendingIntent.getBroadcast(activity, pendingIntentId, intent, PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0))
        am.cancel(cancelPendingIntent)
        // find the existing notification by its pending intent id and cancel it
        AlarmNotifications.getInstance().removeNotification(pendingIntentId.toLong());
    }

    /**
     * Every plan is wrapped together with the full list of template infos, not only its own, and a
     * null plan collection yields an empty list.
     */
    fun requestMyPlans(): List<UserReadingPlansData> {
        var dayDescriptions = ArrayList<ReadingTemplateInfo>();
        var templates = DailyReadingManager.getInstance().days

        if (templates != null) {
            val qsize = templates.Length()
            for (index in 0 until qsize) {
                // Each element is cast to ReadingTemplateInfo, so an element of any other type
                // throws ClassCastException here.
                var templateInfo = templates.GetAt(index.toLong()) as ReadingTemplateInfo
                dayDescriptions.add(templateInfo)
            }
        }

        // a list of plans the user has
        var myplans = ArrayList<UserReadingPlansData>()
        val qplans = DailyReadingManager.getInstance().plans
        if (qplans != null) {
            val psize = qplans.size()
            // turn this in to a list of UserReadingPlansData
            for (idx in 0 until psize) {
                val plan = qplans.getAt(idx.toLong())
                val myplan = UserReadingPlansData(
                        plan,
                        dayDescriptions)
                myplans.add(myplan)
            }
        }
        DailyReadingManager.getInstance().plans
        return myplans
    }

    /**
     * Values other than TYPE_PAGING and TYPE_LIST are ignored; for a valid type the context must
     * be non-null, or the !! throws.
     */
    fun persistFeaturedListType(context: Context?, type: Int) {
        // 0 or 1
        if (type == TYPE_PAGING || type == TYPE_LIST) {
            PreferenceManager.getDefaultSharedPreferences(context!!)
                    .edit()
                    .putInt(TYPE_LIST_KEY, type)
                    .apply()

        }
    }

    /**
     * A null context or a value never saved both give TYPE_PAGING.
     */
    fun featuredListType(context: Context?): Int {
        if (context == null) {
            return TYPE_PAGING
        }
        return PreferenceManager.getDefaultSharedPreferences(context!!)
                .getInt(TYPE_LIST_KEY, TYPE_PAGING)
    }

    /**
     * The number of days player is behind by for the current
     * reading plan
     * plan.completedDays = number of completed days
     * plan.getGoalProgress() = the current goal progress as a %
     * plan.getTotalDays() = total days of the plan
     */
    fun calculateDaysBehind(plan: ReadingPlan): Int {
        val dT = plan.totalDays
        val dC = plan.completedDays
        // Multiplies total days by goal progress directly; for example totalDays 30 with
        // goalProgress 0.5 gives 15 expected days.
        var expectedComplete = dT.times(plan.goalProgress)
        var daysBehind = 0
        // toInt truncates, so 14.9 expected days counts as 14, and being ahead of schedule yields
        // 0, never a negative number.
        if (dC < expectedComplete.toInt()) {
            daysBehind = expectedComplete.toInt() - dC
        }
        return daysBehind
    }

    /**
     * Rounds the completion up, so .01% will round to 1% and we have something to display in the UI
     */
    fun calculatePercentComplete(plan: ReadingPlan): Int {
        // For example, a progress of 0.123 becomes 12.3 and rounds up to 13.
        var roundedPrecent = ceil(plan.getProgress().times(100.0)).toInt();
        // A progress that still rounds to 0 is shown as 1 only when at least one day id is
        // recorded as completed.
        if (roundedPrecent == 0) {
            var ids = plan.getCompletedDayIds()
            if (ids != null && ids.size() > 0){
                roundedPrecent = 1;
            }
        }
        return roundedPrecent;
    }

    /**
     * return a duration of the current incomplete day
     */
    fun incompleteDayDuration(plan : ReadingPlan, nextIncompleteDay: TemplateDay): Long {
        var count : Long = 0;
        // A day with no assignments returns 0 immediately.
        var assignments = nextIncompleteDay.assignments ?: return 0;
        // Menu items are later paired with assignments by position, so the result relies on the
        // menu listing its segments in the same order as the assignments.
        val menu = DailyReadingManager.getInstance().buildPlanSelectionMenu(plan, nextIncompleteDay.assignments)
        if (menu != null) {
            val menuIds = menu.items
            if (menuIds != null) {
                var msize = menuIds.Length()
                for (idx in 0 until msize) {
                    val menuDay = menuIds.GetAt(idx.toLong()) as DaySegment
                    val td = nextIncompleteDay.assignments.GetAt(idx.toLong())
                    // avoid completed days
                    if (td.isCompletedOn(plan.GetObjectId())) {
                        continue
                    }
                    for (r in menuDay.segments) {
                        // Adds each range's length (end minus start) in whatever unit the segments
                        // carry; for ranges 10–40 and 50–70 the total grows by 50.
                        count += r.end - r.start
                    }
                }
            }
        }
        return count;
    }

    /**
     * Builds string attributes for analytics: "hasGoal" is "True" only for goal type 2, and the
     * product type is "none" when the document is not cached or is neither type 1 nor type 2.
     */
    fun createFlurryAttributes(plan: ReadingPlan) : MutableMap<String, String>{
        val logParams = HashMap<String, String>()
        val hasGoal = if (plan.goalType == 2)
            "True"
        else "False"

        // document type 1 is text, 2 is audio
        var productType = "none"
        val doc = otLibrary.getInstance().getDocumentCached(plan.preferredProductId)
        if (doc != null) {
            if (doc.getDocumentType() == 1) {
                productType = "text"
            } else if (doc.getDocumentType() == 2) {
                productType = "audio"
            }
        }

        logParams.put("templateId", plan.getReadingTemplateId().toString())
        logParams.put("hasGoal", hasGoal)
        logParams.put("preferredProduct", plan.getPreferredProductId().toString())
        logParams.put("preferredProductType", productType)
        return logParams
    }


    /**
     * Appends the template id and the suffix "_portrait.jpg" to a fixed image base path; for
     * example id 7 ends in "7_portrait.jpg".
     */
    fun createUrlPortrait(readingTemplateId: Long): String {
        return "https://cdn.readerapp.example/images/reading_plans/$readingTemplateId"+"_portrait.jpg";
    }

    /**
     * Copies each file in the assets readingplans folder into the reading-plans folder, records
     * that this was done, and then asks DailyReadingManager to rescan.
     */
    fun rescanReadingTemplates(context: Context) {
        // could be run in background thread
        // copy all in the assets/readingplans folder
        val assets = context.assets
        try {
            val templates = assets.list("readingplans")
            for(template in templates) {
                val fromPath = "readingplans" + File.separator + template
                val plansFolder = AppFolders.getReadingPlansFolder()
                val toPath = plansFolder.path
                val toFile = File(toPath, template)
                // Files already present are left untouched, so existing templates are never
                // overwritten.
                if (!toFile.exists()) {
                    // Creates the target folder on first use so that opening the output stream
                    // does not fail.
                    toFile.parentFile.mkdirs();
                    var afdInput: AssetFileDescriptor? = null
                    var outPut: FileOutputStream? = null
                    var inPut: FileInputStream? = null
                    try {
                        // openFd gives a descriptor into the packaged app file, so the copy must
                        // start at startOffset and read only length bytes.
                        afdInput = assets.openFd(fromPath)
                        inPut = FileInputStream(afdInput.getFileDescriptor())
                        outPut = FileOutputStream(toFile)
                        val `in` = inPut.channel
                        val out = outPut.channel
                        `in`.transferTo(afdInput.startOffset, afdInput.length, out)
                    } finally {
                        if (inPut != null) {
                            inPut.close()
                        }
                        outPut?.close()
                        afdInput?.close()
                    }
                }
            }
        } catch (ioe: IOException) {
            ConsoleLogger.loge(NrpUtil::class.java.simpleName, "error while installing reading plan templates", ioe)
        }
        // make sure we dont do this again
        PreferenceManager.getDefaultSharedPreferences(context!!)
                .edit()
                .putBoolean("added-default-templates", true)
                .apply()
        // Runs after copying so the manager sees the newly installed template files.
        DailyReadingManager.getInstance().rescanTemplates()
    }

    fun navToReadingPlans(context: Context, popupAnchor: View?, args: Bundle) {
        // On tablets the fragment opens as a popup over the main activity, anchored to the view
        // when one is given; the context parameter is used only on phones.
        if (UIUtils.isTablet()) {
            // launch as a popup in a new Activity
            if (popupAnchor == null) {
                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity() as Activity?,
                        ReadingPlanNavFragment::class.java, args)
            } else {
                OTFragmentPopup.launch(ActivityManager.Instance().GetAsQuabeVioMainActivity() as Activity?,
                        ReadingPlanNavFragment::class.java, args, popupAnchor)
            }
        } else {
            // launch as full screen in a new Activity
            val intent = Intent(context, NavActivity::class.java)
            intent.putExtras(args)
            context.startActivity(intent)
        }

    }
}
