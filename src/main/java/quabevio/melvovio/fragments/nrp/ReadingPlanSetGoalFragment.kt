/*
 * Lets the user give a reading plan a goal, either daily reading or finishing by a chosen date,
 * and saves it before moving on. onCreateView reads the plan id, template id and image URL from
 * the arguments, loads the plan, looks up the template on an IO coroutine under mLock, and
 * preselects an option from the plan's goal type. The "yes" button, initButtonStates and onDateSet
 * all go through setGoal, which turns a calendar date into whole days from now, stores that on the
 * plan and refreshes the days label. Continue saves the plan off the main thread, then sends a new
 * plan to reminders or opens it, or reloads the plan list and pops back for an existing one. The
 * fragment stays registered on EventBusRP from onCreate to onDestroy, so a ReadingPlanStarted
 * event pops it.
 */
package quabevio.melvovio.fragments.nrp

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.ReadingPlanCreated
import quabevio.melvovio.fragments.nrp.events.ReadingPlanStarted
import quabevio.melvovio.fragments.nrp.events.ReadingPlansReloadEvent
import quabevio.melvovio.fragments.nrp.loaders.CheckTemplateTask
import quabevio.melvovio.fragments.nrp.util.ImageListener
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.tasks.AsyncRunnable
import quabevio.melvovio.tasks.GenericAsyncTask
import quabevio.melvovio.tasks.ResultRunnable

import com.google.common.eventbus.Subscribe

import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.ReadingPlan
import unnamed.ReadingTemplateInfo
import unnamed.ReadingTemplateRecord

/**
 * Also serves as the date picker's listener, so the dialog built in showDatePicker reports the
 * chosen date back to onDateSet.
 */
class ReadingPlanSetGoalFragment : Fragment(), DatePickerDialog.OnDateSetListener {
    private lateinit var mLabelNo: TextView
    private lateinit var mLabelYes: TextView
    private lateinit var mCheckNo: CheckBox
    private lateinit var mCheckYes: CheckBox
    private lateinit var mButtonNo: View
    private lateinit var mButtonYes: View
    private lateinit var mEditDate: TextView
    private lateinit var mDaysLabel: TextView
    private lateinit var mContinueButton: Button
    private lateinit var mProgressBar: View

    /**
     * May be null; most uses go through ?., so with no plan the buttons only change the views and
     * the save yields false.
     */
    private var mPlan: ReadingPlan? = null
    /**
     * Held while the background coroutine looks up and assigns mTemplate.
     */
    private val mLock = ReentrantLock()
    /**
     * Stays true only when there are no arguments; with arguments, a missing NEW_PLAN key reads as
     * false and Continue takes the reload-and-pop path.
     */
    private var mNewPlan = true
    /**
     * Filled asynchronously; openPlan posts ReadingPlanCreated and starts a template check only
     * when it is non-null.
     */
    private var mTemplate: ReadingTemplateInfo? = null
    /**
     * The last check started by openPlan; a previous one is cancelled before a new one replaces
     * it.
     */
    private var mCheckTemplate: CheckTemplateTask? = null
    private var mImageUrl: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy, so events reach the fragment across view
        // recreation.
        EventBusRP.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_rp_set_goal, container, false)
        val background = root.findViewById<ImageView>(R.id.image_background)
        val back = root.findViewById<View>(R.id.back)
        mContinueButton = root.findViewById(R.id.continue_button)
        mLabelNo = root.findViewById(R.id.label_no)
        mLabelYes = root.findViewById(R.id.label_yes)
        mCheckNo = root.findViewById(R.id.check_no)
        mCheckYes = root.findViewById(R.id.check_yes)
        mButtonNo = root.findViewById(R.id.button_no)
        mButtonYes = root.findViewById(R.id.button_yes)
        mEditDate = root.findViewById(R.id.edit_date)
        mDaysLabel = root.findViewById(R.id.days_label)
        mProgressBar = root.findViewById(niv.quabevio.melvovio.R.id.progress_bar)

        val args = arguments
        // -1 means not given and is also the default when a key is missing.
        var templateId: Long = -1
        var planId: Long = -1
        if (args != null) {
            mImageUrl = args.getString("IMAGE_URL")
            mNewPlan = args.getBoolean("NEW_PLAN")
            planId = args.getLong("PLAN_ID", -1)
            templateId = args.getLong("TEMPLATE_ID", -1)
        }
        mPlan = ReadingPlan.getPlanById(planId)
        mDaysLabel.visibility = View.GONE
        mEditDate.visibility = View.GONE

        // Must run after mPlan is loaded, since it reads the plan's goal type to preselect an
        // option.
        initButtonStates()

        // The lookup runs off the main thread; a missing template is only logged, so the screen
        // still works but openPlan skips its template steps.
        GlobalScope.launch (Dispatchers.IO) {
            synchronized(mLock) {
                mTemplate = ReadingTemplateRecord.findById(templateId)
                if (mTemplate == null) {
                    CrashlyticsDelegate.log("Couldn't create existing reading template, templateId=$templateId")
                    CrashlyticsDelegate.logException(NullPointerException())
                }
            }
        }

        back.setOnClickListener { findNavController().popBackStack() }
        mButtonNo.setOnClickListener {
            val outValue = TypedValue()
            // Resolves the themed color for the selected label; the other label gets a fixed
            // color.
            activity?.theme?.resolveAttribute(R.attr.otStyledBackground, outValue, true)
            mLabelNo.setTextColor(outValue.data)
            mLabelYes.setTextColor(-0x1)
            mCheckNo.isChecked = true
            mCheckYes.isChecked = false
            mDaysLabel.visibility = View.GONE
            mEditDate.visibility = View.GONE
            mContinueButton.isEnabled = true
            // A daily goal needs no date, so the date row is hidden.
            mPlan?.setGoalTypeDaily()
        }
        mButtonYes.setOnClickListener {
            val outValue = TypedValue()
            activity?.theme?.resolveAttribute(R.attr.otStyledBackground, outValue, true)
            mLabelNo.setTextColor(-0x1)
            mLabelYes.setTextColor(outValue.data)
            mCheckNo.isChecked = false
            mCheckYes.isChecked = true
            val cal = Calendar.getInstance()
            // Proposes today plus the plan length, e.g. a 30-day plan gives an end date 30 days
            // ahead; with no plan it is one day ahead.
            cal.add(Calendar.DAY_OF_YEAR, mPlan?.totalDays ?: 1)
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)
            setGoal(year, month, day)
            mDaysLabel.visibility = View.VISIBLE
            mEditDate.visibility = View.VISIBLE
            mContinueButton.isEnabled = true
        }
        mContinueButton.setOnClickListener {
            mProgressBar.visibility = View.VISIBLE
            // save this plan and continue
            GenericAsyncTask.runAsync<Void, Void, Boolean>(object : AsyncRunnable<Boolean> {
                override fun run(): Boolean {
                    return mPlan?.Save() ?: false
                }
            }, object : ResultRunnable<Boolean> {
                override fun run(result: Boolean) {
                    mProgressBar!!.visibility = View.GONE
                    if (mNewPlan) {
                        continuePlanCreation()
                    } else {
                        // Existing plan: listeners reload their plans, then the previous screen
                        // returns.
                        EventBusRP.getDefault().post(ReadingPlansReloadEvent())
                        findNavController().popBackStack()
                    }
                }
            })
        }
        mEditDate.setOnClickListener(View.OnClickListener { showDatePicker() })

        // remove top toolbar
        val activity = getActivity()
        // Only these two host types lose their toolbar; the popup host is also forced dark and
        // loses its container padding.
        if (activity is OTFragmentActivity) {
            activity.hideToolbar()
            activity.hideToolbarShadow()
        } else if (activity is OTFragmentPopup) {
            activity.hideToolbar()
            activity.hideToolbarShadow()
            activity.forceDarkTheme()
            activity.removeContainerPadding()
        }

        // consume clicks so they don't reach the views behind this fragment
        root.setOnClickListener{}
        loadBackgroundImage(mImageUrl?:"", background)
        mProgressBar!!.visibility = View.GONE

        return root
    }

    override fun onDestroy() {
        EventBusRP.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Whenever ReadingPlanStarted arrives on EventBusRP, this screen leaves by popping the back
     * stack.
     */
    @Subscribe
    fun onEvent(event: ReadingPlanStarted) {
        findNavController().popBackStack()
    }

    private fun showDatePicker() {
        val context = getContext()
        if (context == null) return
        val outValue = TypedValue()
        activity?.theme?.resolveAttribute(R.attr.otStyledBackground, outValue, true)
        mLabelNo.setTextColor(-0x1)
        mLabelYes.setTextColor(outValue.data)
        mCheckNo.isChecked = false
        mCheckYes.isChecked = true
        val cal = Calendar.getInstance()
        // goal type 2 is a plan with a set end date
        val days = if (mPlan?.goalType == 2) mPlan?.readingGoal?.toInt() ?: 1 else mPlan?.totalDays ?: 1
        cal.add(Calendar.DAY_OF_YEAR, days)
        val year = cal.get(Calendar.YEAR)
        val month = cal.get(Calendar.MONTH)
        val day = cal.get(Calendar.DAY_OF_MONTH)

        val picker = DatePickerDialog(context!!, this, year, month, day)
        val datePicker = picker.datePicker
        // Dates before today cannot be picked.
        datePicker.minDate = System.currentTimeMillis() - 2000
        // The neutral button sets the goal back to the plan's full length instead of a picked
        // date.
        picker.setButton(DialogInterface.BUTTON_NEUTRAL, getContext()?.getString(R.string.settings_reset),
                DialogInterface.OnClickListener { dialog, which ->
                    resetGoal()
                    picker.dismiss()
                })
        picker.show()
        mDaysLabel.visibility = View.VISIBLE
        mEditDate.visibility = View.VISIBLE
        mContinueButton.isEnabled = true
    }

    private fun loadBackgroundImage(imageUrl: String, container: ImageView) {
        if (imageUrl.isBlank()) return
        // Held weakly so a slow image load does not keep the view alive; if the view is gone, the
        // bitmap is dropped.
        val imageView = WeakReference(container)
        val context = context ?: return
        ReadingPlanBlurCache.getBlurredImageAsync(context, imageUrl, object : ImageListener {
            override fun onLoadFinished(bitmap: Bitmap?) {
                val iv = imageView.get()?:return
                iv.setImageBitmap(bitmap)
            }
        })
    }

    /**
     * Month is zero-based here, matching Calendar.MONTH, so it passes straight to setGoal.
     */
    override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, day: Int) {
        setGoal(year, month, day)
        mEditDate.visibility = View.VISIBLE
    }

    private fun initButtonStates() {
        val outValue = TypedValue()
        activity?.theme?.resolveAttribute(R.attr.otStyledBackground, outValue, true)
        // goal type 2: set end date, goal type 1: daily reading
        if (mPlan != null && mPlan!!.goalType == 2) {
            mLabelNo.setTextColor(-0x1)
            mLabelYes.setTextColor(outValue.data)
            mCheckNo.isChecked = false
            mCheckYes.isChecked = true
            // The saved end date counts the goal days from the goal's start date.
            val cal = Calendar.getInstance()
            // goalStartDate is in seconds, hence the factor 1000; setGoal then stores the days
            // still left from today, not the original goal length.
            cal.timeInMillis = mPlan!!.goalStartDate * 1000L
            cal.add(Calendar.DAY_OF_YEAR, mPlan!!.readingGoal.toInt())
            val year = cal.get(Calendar.YEAR)
            val month = cal.get(Calendar.MONTH)
            val day = cal.get(Calendar.DAY_OF_MONTH)
            mDaysLabel.visibility = View.VISIBLE
            mEditDate.visibility = View.VISIBLE
            setGoal(year, month, day)
            mContinueButton.isEnabled = true
        } else if (mPlan != null && mPlan!!.goalType == 1) {
            mLabelNo.setTextColor(outValue.data)
            mLabelYes.setTextColor(-0x1)
            mCheckNo.isChecked = true
            mCheckYes.isChecked = false
            mDaysLabel.visibility = View.GONE
            mEditDate.visibility = View.GONE
            mContinueButton.isEnabled = true
        }
    }

    private fun setGoal(year: Int, month: Int, day: Int) {
        // If user pick a date, calculate how many days until the set point from today
        val today = GregorianCalendar.getInstance() as GregorianCalendar
        // The goal date keeps the current time of day, since only year, month and day are
        // replaced.
        val goalDay = createGoalFromDate(year, month, day)
        // Whole days only: a date 3 days ahead at the same time of day gives 3, and any part-day
        // is dropped.
        val daysRemaining = getDaysRemaining(goalDay, today)

        val planLength = getDaysInPlan()
        setDaysLabelText(planLength, daysRemaining.toInt())
        // The plan stores the number of days remaining, not the date.
        mPlan?.setGoal(daysRemaining)
    }

    private fun createGoalFromDate(year: Int, month: Int, day: Int): GregorianCalendar {
        val date = GregorianCalendar()
        date[Calendar.YEAR] = year
        date[Calendar.MONTH] = month
        date[Calendar.DAY_OF_MONTH] = day
        return date
    }

    /**
     * @return the whole days between start and end
     */
    private fun getDaysRemaining(end: GregorianCalendar, start: GregorianCalendar): Long {
        val diff = end.timeInMillis - start.timeInMillis
        // Truncates toward zero, so a negative difference of less than a day gives 0.
        return TimeUnit.MILLISECONDS.toDays(diff)
    }

    private fun getDaysInPlan(): Int {
        return mPlan?.totalDays ?: 0
    }

    private fun resetGoal() {
        val planLength = mPlan?.totalDays ?: 0
        // The label then shows the plan's readingGoal as read back after the reset.
        mPlan?.setGoal(planLength.toLong())
        setDaysLabelText(planLength, (mPlan?.readingGoal ?: 0L).toInt())
    }

    private fun setDaysLabelText(daysInPlan: Int, daysRemaining: Int) {
        val format: String
        // Only exactly one day uses the singular string; zero and all other counts use the plural.
        if (daysRemaining == 1) {
            // Without a context the label is left unchanged.
            format = getContext()?.getString(R.string.int_day_plan_in_single_day)?:return
        } else {
            format = getContext()?.getString(R.string.int_day_plan_in_int_days)?:return
        }
        // Arguments go in as plan length, then days remaining, e.g. 30 and 20.
        mDaysLabel.text = String.format(Locale.getDefault(), format, daysInPlan, daysRemaining)
    }

    fun continuePlanCreation() {
        val context = getContext()
        if (context == null) return
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // With notifications allowed, the reminders step comes next with the same template, plan
        // and image arguments; otherwise the plan is opened and the whole activity finishes.
        if (notificationManagerCompat.areNotificationsEnabled()) {
            val arguments = Bundle()
            // -1 marks a missing plan, matching the -1 default used when these keys are read in
            // onCreateView.
            arguments.putLong("TEMPLATE_ID", mPlan?.readingTemplateId ?: -1L)
            arguments.putLong("PLAN_ID", mPlan?.GetObjectId() ?: -1L)
            arguments.putString("IMAGE_URL", mImageUrl)
            findNavController().navigate(R.id.set_goal_to_reminders, arguments)
        } else {
            openPlan()
            activity?.finish()
        }
    }

    private fun openPlan() {
        val event = HashMap<String, String>()
        // With no plan, toString logs the text "null" as the template id.
        event["templateId"] = mPlan?.readingTemplateId.toString()
        FlurryDelegate.logEvent("Daily Reading - Started A New Reading Plan", event)
        if (mTemplate != null) {
            EventBusRP.getDefault().post(ReadingPlanCreated())
            // At most one check is tracked at a time, and the task holds the fragment only through
            // a weak reference.
            if (mCheckTemplate != null) mCheckTemplate!!.cancel(true)
            mCheckTemplate = CheckTemplateTask(WeakReference(this))
            mCheckTemplate!!.execute(mPlan)
        }
    }
}
