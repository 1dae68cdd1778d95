/*
 * Shows one reading plan's details and lets the user rename it, set or remove a completion goal,
 * open translation or goal settings, and delete the plan. onCreate reads the template and plan IDs
 * from the arguments. After the first layout pass, reload loads the data on an IO coroutine and
 * fills the views on the main thread. mPlan is shared state: loadData assigns it, and the title,
 * goal, translation and removal handlers read it afterwards. Title edits are debounced through a
 * Handler and saved in the background, and goal changes and deletions are announced on EventBusRP.
 */
package quabevio.melvovio.fragments.nrp

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.content.DialogInterface
import android.app.DatePickerDialog

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.audio.readingplans.AudioHeaderCacheManager
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.GoalSet
import quabevio.melvovio.fragments.nrp.events.RPTitleChanged
import quabevio.melvovio.fragments.nrp.util.ImageListener
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.util.UIUtils

import core.otBook.library.otLibrary

import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.DailyReadingManager
import unnamed.ReadingPlan
import unnamed.ReadingTemplateInfo
import unnamed.TemplateDetail
import unnamed.OTString
import unnamed.ServiceUrls

/**
 * Implements OnDateSetListener so that the date picker opened by showGoalFragment reports the
 * chosen date back to onDateSet.
 */
class ReadingPlanInfoFragment : Fragment(), DatePickerDialog.OnDateSetListener {

    /**
     * If arguments is null, both IDs become -1. If the bundle exists but lacks a key, getLong
     * returns its default of 0.
     */
    private var mTemplateID: Long = 0
    private var mPlanID: Long = 0
    /**
     * Stays null until loadData runs. The goal, removal and date handlers dereference it with !!,
     * so they expect a load that found a plan to have finished first.
     */
    private var mPlan: ReadingPlan? = null
    /**
     * Visible from onCreateView until the main-thread block in reload finishes. It is hidden even
     * when loadData returned null.
     */
    private lateinit var mSpinner: View
    /**
     * Covers the screen only while removePlan's delete is running.
     */
    private lateinit var mTransparentSpinner: View
    /**
     * Set by reload and passed on to the translation, reminders or goal screens under the
     * IMAGE_URL key.
     */
    private var mImageUrl: String? = null
    private lateinit var mBackgroundImage: ImageView
    private lateinit var mRPToolbarBack: View
    /**
     * mTitleEdit and mTitleContainer are shown one at a time. Tapping the container swaps in the
     * editor, and the IME Done action swaps back through blurEditTitleView.
     */
    private lateinit var mTitleEdit: EditText
    private lateinit var mTitleView: TextView
    private lateinit var mTitleContainer: View
    private lateinit var mNumberOfDays: TextView
    private lateinit var mPublishedBy: TextView
    private lateinit var mCompiledBy: TextView
    private lateinit var mDescription: TextView
    private lateinit var mStarted: TextView
    private lateinit var mEnd: TextView
    private lateinit var mLastRead: TextView
    private lateinit var mToolbarRemovePlan: View
    private lateinit var mPreferredTranslation: View
    private lateinit var mPreferredTranslationLabel: TextView
    private lateinit var mNameOfTranslation: TextView
    private lateinit var mSetGoal: View
    private lateinit var mCompletionText: TextView

    /**
     * Posted on EventBusRP only after a successful delete, and only if the fragment is still
     * attached. It carries no data.
     */
    class ReadingPlanRemoved

    /**
     * Holds display strings built by loadData off the main thread and copied into the views by
     * reload. Any field may be null or empty.
     */
    class ReadingPlanInfo {
        internal var title: String? = null
        internal var numberOfDays: String? = null
        internal var publishedBy: String? = null
        internal var compiledBy: String? = null
        internal var description: String? = null
        internal var started: String? = null
        internal var endDate: String? = null
        internal var lastReadDate: String? = null
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. mSaveTitle runs on that
     * looper and updates views.
     */
    private var mHandler = Handler()

    /**
     * Copies the edited text into the read-only title view, then sets the name and saves the plan
     * on an IO coroutine. RPTitleChanged is posted from the main thread only after Save returns.
     * If mPlan is null, only the view changes.
     */
    private val mSaveTitle = Runnable {
        var string = mTitleEdit.text.toString()

        mTitleView.text = string

        GlobalScope.launch(Dispatchers.IO) {
            mPlan?.setName(string)
            mPlan?.Save()

            launch(Dispatchers.Main) {
                EventBusRP.getDefault().post(RPTitleChanged())
            }
        }
    }

    /**
     * Each text change cancels the pending save and schedules it again 1000 ms later. Typing three
     * characters within a second therefore triggers a single save, one second after the last
     * character.
     */
    private val mTextChangeListener = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            mHandler.removeCallbacks(mSaveTitle)
            mHandler.postDelayed(mSaveTitle, 1000)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun afterTextChanged(s: Editable) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTemplateID = arguments?.getLong("TEMPLATE_ID") ?: -1
        mPlanID = arguments?.getLong("PLAN_ID") ?: -1
        // Registered here and unregistered in onDestroy, which allows onEvent to trigger a reload.
        UXEventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.nux_reading_plan_info, container, false)

        mSpinner = view.findViewById(R.id.spinner)
        mTransparentSpinner = view.findViewById(R.id.spinner_transparent)
        mBackgroundImage = view.findViewById(niv.quabevio.melvovio.R.id.background_image)
        mRPToolbarBack = view.findViewById(R.id.toolbar_back)
        mToolbarRemovePlan = view.findViewById(R.id.toolbar_remove_plan)

        mTitleEdit = view.findViewById(R.id.title_edit_text)
        mTitleView = view.findViewById(niv.quabevio.melvovio.R.id.title_text_view)
        mTitleContainer = view.findViewById(R.id.title_container)
        mNumberOfDays = view.findViewById(R.id.number_of_days)
        mPublishedBy = view.findViewById(R.id.published_by)
        mCompiledBy = view.findViewById(R.id.compiled_by)
        mDescription = view.findViewById(R.id.description)
        mStarted = view.findViewById(R.id.started)
        mEnd = view.findViewById(R.id.end)
        mLastRead = view.findViewById(R.id.last_read)
        mPreferredTranslation = view.findViewById(R.id.preferred_translation)
        mPreferredTranslationLabel = view.findViewById(R.id.preferred_translation_label)
        mNameOfTranslation = view.findViewById(R.id.name_of_translation)
        mSetGoal = view.findViewById(R.id.completion_goal)
        mCompletionText = view.findViewById(R.id.completion_goal_text)

        // The spinner stays on until the loaded data has been applied in reload.
        mSpinner.visibility = View.VISIBLE

        mRPToolbarBack.setOnClickListener { findNavController().popBackStack() }

        // Both host types hide their toolbar and its shadow. A popup host also forces the dark
        // theme and removes its container padding.
        val activity = activity

        if (activity is OTFragmentActivity) {
            activity.hideToolbarShadow()
            activity.hideToolbar()
        } else if (activity is OTFragmentPopup) {
            activity.hideToolbarShadow()
            activity.hideToolbar()

            activity.forceDarkTheme()
            activity.removeContainerPadding()
        }

        // The data load waits for the first layout. The listener removes itself first, so later
        // layout changes do not reload again.
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener{
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int,
                                        oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                reload()
            }
        })

        // Returning false leaves the editor's default handling of the action in place after the
        // title view is restored.
        mTitleEdit.setOnEditorActionListener{ _, i, _ ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                blurEditTitleView()
            }
            return@setOnEditorActionListener false
        }

        // The editor starts hidden. Tapping the title container reveals it, focuses it and opens
        // the soft keyboard.
        mTitleEdit.visibility = View.GONE
        mTitleContainer.setOnClickListener {
            mTitleContainer.visibility = View.GONE
            mTitleEdit.visibility = View.VISIBLE
            mTitleEdit.requestFocus()
            UIUtils.showSoftKeyboard(mTitleEdit)
        }

        // eat touches
        view.setOnClickListener { }

        mToolbarRemovePlan.setOnClickListener { showRemovalDialog() }


        mPreferredTranslation.setOnClickListener {
            showPreferredTranslations()
        }
        mSetGoal.setOnClickListener { showGoalFragment() }

        // Builds the label in code by appending a colon to the shared translation string.
        val string = getString(R.string.votd_preferred_translation) + ":"
        mPreferredTranslationLabel.text = string

        // Before mPlan is loaded this shows the "none" string. reload calls it again once the data
        // is in.
        updateGoalText()

        return view
    }


    override fun onStart() {
        super.onStart()

        // Text set from code while the fragment is started, such as the setText in reload, also
        // triggers the debounced save.
        mTitleEdit.addTextChangedListener(mTextChangeListener)
    }

    override fun onStop() {
        mTitleEdit.removeTextChangedListener(mTextChangeListener)
        super.onStop()
    }

    override fun onDestroy() {
        UXEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Starts two independent loads: the blurred background through ReadingPlanBlurCache, and the
     * plan details through loadData on an IO coroutine whose result is applied on the main thread.
     * If info is null, every text view is cleared.
     */
    private fun reload() {
        val context = context

        mImageUrl = ServiceUrls.planImageUrl(mTemplateID, 0)

        if (context != null) {
            ReadingPlanBlurCache.getBlurredImageAsync(context, mImageUrl!!, object : ImageListener {
                override fun onLoadFinished(result: Bitmap) {
                    mBackgroundImage.setImageBitmap(result)
                }
            })
        }

        // Only a weak reference to the context is captured. The load is skipped if that context
        // has been collected by the time the coroutine runs.
        val contextRef = WeakReference(context)
        GlobalScope.launch(Dispatchers.IO) {
            if (contextRef.get() != null) {
                val info = loadData()
                GlobalScope.launch(Dispatchers.Main) {
                    mTitleEdit.setText(info?.title)
                    mTitleView.setText(info?.title)
                    mNumberOfDays.text = info?.numberOfDays
                    mPublishedBy.text = info?.publishedBy
                    mCompiledBy.text = info?.compiledBy
                    mDescription.text = info?.description
                    mStarted.text = info?.started
                    mEnd.text = info?.endDate
                    mLastRead.text = info?.lastReadDate
                    updateGoalText()
                    updateGoalVisibility()
                    updatePreferredTranslationName()

                    // Hides the translation row only when the plan has a template whose isDeleted
                    // is false. A null template or a deleted one leaves the row as it is.
                    if (mPlan?.template?.isDeleted == false) {
                        mPreferredTranslation.visibility = View.GONE
                    }
                    mSpinner.visibility = View.GONE
                }
            }
        }
    }

    // DATA

    internal fun loadData(): ReadingPlanInfo? {
        // Called from an IO coroutine. It assigns mPlan as a side effect and returns null if
        // either the template info or the plan is missing, even when mPlan itself was found.
        val planInfo = DailyReadingManager.getInstance().findDayById(mTemplateID)

        mPlan = ReadingPlan.getPlanById(mPlanID)

        if (planInfo == null || mPlan == null) {
            return null
        }

        val detail: TemplateDetail
        // Template details are fetched only while the network is connected. Otherwise an empty
        // TemplateDetail is built. A null publisher falls back to the localized unknown string, or
        // to the literal when there is no context.
        if (QuabeVioApplication.getInstance().networkConnected()) {
            detail = TemplateDetail.fetchWithRelated(mTemplateID, 0)
        } else {
            detail = TemplateDetail(null)
        }

        val info = ReadingPlanInfo()

        info.title = mPlan!!.name.toString2()
        info.numberOfDays = getNumberOfDays(planInfo)
        info.publishedBy = detail.publisher ?: context?.getString(R.string.unknown) ?: "Unknown"
        info.compiledBy = planInfo.description?.toString2() ?: ""
        info.description = planInfo.title?.toString2() ?: ""
        info.started = getStartedDate(mPlan!!)
        info.lastReadDate = getLastReadDate(mPlan!!)
        // goal type 2 counts the goal days from the goal's start date
        if (mPlan!!.goalType == 2) {
            // goalStartDate is scaled by 1000 because Calendar takes milliseconds. For example, a
            // start of 1,700,000,000 s with readingGoal 30 gives an end 30 calendar days after
            // that instant.
            val goalStartDate = mPlan!!.goalStartDate * 1000L
            val end = Calendar.getInstance()
            end.timeInMillis = goalStartDate
            end.add(Calendar.DAY_OF_YEAR, mPlan!!.readingGoal.toInt())
            info.endDate = getEndDate(end.timeInMillis)
        } else {
            // For other goal types, the end is projected from now using the plan's unread days.
            info.endDate = getEndDate(mPlan!!)
        }
        return info
    }

    /**
     * Only goal type 2 shows a date. Any other type, or a missing plan, shows the "none" string.
     */
    private fun updateGoalText() {
        if (mPlan != null) {
            if (mPlan!!.goalType == 2) {
                val days = mPlan!!.readingGoal
                // Counts the goal days from the goal's start date, matching the shown end date.
                val end = Calendar.getInstance()
                end.timeInMillis = mPlan!!.goalStartDate * 1000L
                end.add(Calendar.DAY_OF_YEAR, days.toInt())
                val date = end.time
                // The pattern is fixed, so month names follow the default locale but the field
                // order does not.
                val sdf = SimpleDateFormat("MMM d, yyyy")
                mCompletionText.text = sdf.format(date)
                return
            }
        }

        mCompletionText.setText(R.string.setting_none)
    }

    internal fun updateGoalVisibility() {
        if (mPlan == null) return
        // Hides the goal row for calendar-locked plans. Before a plan is loaded, the visibility is
        // left unchanged.
        val vis = (if (mPlan!!.isCalendarLocked) View.GONE else View.VISIBLE).toLong()
        mSetGoal.visibility = vis.toInt()
    }

    /**
     * Presets the picker to the current goal end. For type 2 that is the goal start plus
     * readingGoal days, for type 1 today plus remainingDays (12 remaining days gives today + 12),
     * and otherwise today plus readingGoal days.
     */
    private fun showGoalFragment() {
        val context = context ?: return
        val date = Calendar.getInstance()
        if (mPlan!!.goalType == 2) {
            date.timeInMillis = mPlan!!.goalStartDate * 1000L
            date.add(Calendar.DAY_OF_YEAR, mPlan!!.readingGoal.toInt())
        } else if (mPlan!!.goalType == 1) {
            date.add(Calendar.DAY_OF_YEAR, mPlan!!.remainingDays)
        } else {
            date.add(Calendar.DAY_OF_YEAR, mPlan!!.readingGoal.toInt())
        }

        val year = date.get(Calendar.YEAR)
        val month = date.get(Calendar.MONTH)
        val day = date.get(Calendar.DAY_OF_MONTH)
        val dialog = DatePickerDialog(context, this, year, month, day)

        val picker = dialog.datePicker
        // minDate is set two seconds before now, so today stays selectable and earlier days are
        // not.
        picker.minDate = System.currentTimeMillis() - 2000

        // The neutral Remove button switches the plan back to a daily goal and saves it on the
        // main thread. It then refreshes the end date and goal text and posts GoalSet through
        // goalRemoved.
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.remove),
                object: DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        mPlan!!.setGoalTypeDaily()
                        mPlan!!.Save()
                        mEnd.text = getEndDate(mPlan!!)
                        updateGoalText()
                        goalRemoved()
                        di.dismiss()
                    }
                })

        dialog.show()
    }

    private fun blurEditTitleView() {
        mTitleContainer.visibility = View.VISIBLE
        mTitleEdit.visibility = View.GONE
    }

    // measurement

    private fun getNumberOfDays(info: ReadingTemplateInfo): String? {
        // Returns an empty string when detached or without a context, because getString needs an
        // attached fragment.
        if (isDetached || context == null) {
            return ""
        }

        // The day count comes from the template's revision value. DecimalFormat groups it, so 1234
        // becomes "1,234" in a comma-grouping locale before being inserted into the number_days
        // string.
        val days = info.revision.toLong()

        val pattern = "#,###,###"

        val format = DecimalFormat(pattern)

        return OTString.formatted(getString(R.string.number_days), format.format(days)).toString2()
    }

    // started

    private fun getStartedDate(plan: ReadingPlan): String? {
        if (isDetached || context == null) {
            return ""
        }

        val date = plan.getStartedDateText(true).toString2()
        return getString(R.string.rp_date_started) + ": " + date
    }

    // end date
    private fun getEndDate(plan: ReadingPlan): String? {
        // Projects one day per uncompleted day from now. For example, 40 total and 25 completed
        // days gives now + 15 × 86,400,000 ms.
        val days = plan.totalDays - plan.completedDays
        val projectedTime = System.currentTimeMillis() + days * 86400000L
        return getEndDate(projectedTime)
    }

    private fun getEndDate(time: Long): String? {
        if (isDetached || context == null) {
            return ""
        }

        val date = Date(time)

        // Uses the device's short date format, unlike the fixed pattern in updateGoalText.
        val endDate = DateFormat.getDateFormat(context).format(date)

        return getString(R.string.rp_projected_end_date) + ": " + endDate
    }

    private fun getLastReadDate(plan: ReadingPlan): String? {
        if (isDetached || context == null) {
            return ""
        }

        val date = plan.getLastReadDateText(true).toString2()

        return getString(R.string.last_read_colon) + " " + date
    }

    // delete

    private fun removePlan() {
        // The toasts and navigation run only if the fragment still has a context and is not
        // detached once the delete returns. The spinner is hidden in either case.
        mTransparentSpinner.visibility = View.VISIBLE

        GlobalScope.launch(Dispatchers.IO) {
            // Log analytics event before the plan is removed
            FlurryDelegate.logEvent("Daily Reading - Deleted Reading Plan")

            // The boolean returned by deleteReadingPlan decides which toast is shown and whether
            // the screen pops.
            val success = DailyReadingManager.getInstance().deleteReadingPlan(mPlan)

            launch(Dispatchers.Main) {
                mTransparentSpinner.visibility = View.GONE
                // Navigation happens only on success while still attached; the back navigation
                // happens before ReadingPlanRemoved is posted.
                if (!success && context != null && !isDetached) {
                    Toast.makeText(context, "Reading plan could not be removed", Toast.LENGTH_SHORT).show()
                }
                if (success && context != null && !isDetached) {
                    Toast.makeText(context, "Reading plan removed", Toast.LENGTH_SHORT).show()

                    findNavController().popBackStack()

                    val plan = ReadingPlanRemoved()
                    EventBusRP.getDefault().post(plan)
                }
            }
        }
    }

    // preferred translation

    private fun showPreferredTranslations() {
        // The destination depends on the plan. A deleted template opens preferred translations, a
        // calendar-locked plan opens reminders, and anything else, including no loaded plan, opens
        // set goal.
        if (isDetached || context == null) {
            return
        }

        // Falls back to the unknown string as the title when no plan is loaded.
        var name: String? = getString(R.string.unknown)

        var isCalendarLocked = false
        var isDeleted = false
        if (mPlan != null) {
            isCalendarLocked = mPlan!!.isCalendarLocked
            name = mPlan!!.name.toString2()
            isDeleted = mPlan!!.template?.isDeleted ?: false
        }

        val args = Bundle()
        // TEMPLATE_ID and PLAN_ID use the same keys that onCreate reads.
        args.putLong("TEMPLATE_ID", mTemplateID)
        args.putString("IMAGE_URL", mImageUrl)
        args.putLong("PLAN_ID", mPlanID)
        args.putBoolean("IS_CALENDAR_LOCKED", isCalendarLocked)
        args.putString("TITLE_ID", name)
        args.putBoolean("PREFERRED_TRANSLATIONS_IS_EDITING", true)


        if (isDeleted) {
            findNavController().navigate(R.id.info_to_preferred_translations, args)
        } else if (isCalendarLocked) {
            findNavController().navigate(R.id.info_to_reminders, args)
        } else {
            findNavController().navigate(R.id.info_to_set_goal, args)
        }
    }

    // REMOVAL

    private fun showRemovalDialog() {
        // Remove dismisses the dialog, clears the plan's audio header cache, then starts
        // removePlan. Cancel only dismisses.
        val context = context ?: return

        val dialog = AlertDialog.Builder(context).create()

        // The dialog supplies the parent for this view, so it is inflated with a null root. The
        // annotation suppresses the lint warning about that.
        @SuppressLint("InflateParams")
        val dialogView = layoutInflater.inflate(R.layout.dialog_remove_plan, null)

        dialogView.findViewById<View>(R.id.remove).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()

                AudioHeaderCacheManager.getInstance().removeCacheFor(mPlan)

                removePlan()

            }
        })

        dialogView.findViewById<View>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })

        dialog.setView(dialogView)

        dialog.show()
    }

    /**
     * Shows the abbreviated title of the cached document for preferredProductId. If no cached
     * document is found, it shows the recently-opened-bible string.
     */
    private  fun updatePreferredTranslationName() {
        if (mPlan != null && context != null) {
            var productId = getString(R.string.recently_opened_bible)

            val id = mPlan!!.preferredProductId

            val doc = otLibrary.getInstance().getDocumentCached(id)

            if (doc != null) {
                productId = doc.abbreviatedTitle
            }

            mNameOfTranslation.text = productId
        }
    }

    /**
     * Runs when a preferred translation is saved. It reruns the whole reload, so the translation
     * name and all other fields refresh together.
     */
    fun onEvent(event: ReadingPlanPreferredTranslations.PreferredTranslationSaved) {
        reload()
    }

    /**
     * Converts the picked date into whole days from now. Both calendars keep the current time of
     * day, so a date 10 days ahead differs by 10 × 86,400,000 ms and gives 10. toDays drops any
     * fraction. The goal is then stored, the display refreshed, the plan saved on the main thread
     * and GoalSet posted.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val today = Calendar.getInstance()
        val end = Calendar.getInstance()
        end.set(Calendar.YEAR, year)
        end.set(Calendar.MONTH, month)
        end.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        val days = TimeUnit.MILLISECONDS.toDays(end.timeInMillis - today.timeInMillis).toInt()
        mPlan!!.setGoal(days.toLong())
        updateGoalText()
        mEnd.text = getEndDate(end.timeInMillis)
        mPlan?.Save()

        val event = GoalSet()
        EventBusRP.getDefault().post(event)
    }

    /**
     * Posts the same GoalSet event as onDateSet, so listeners handle a removed goal the same way
     * as a newly set one.
     */
    private fun goalRemoved() {
        val event = GoalSet()
        EventBusRP.getDefault().post(event)
    }
}
