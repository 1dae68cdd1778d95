/*
 * Shows the progress screen for one reading plan: a circular gauge of actual against estimated
 * progress, a horizontal strip of days, and the assignments of the selected day, with buttons for
 * continuing, reminders and plan info. onCreate must run first, because it creates the view model,
 * passes it the template id from the arguments and starts loading. onViewCreated then binds the
 * views and observes planLiveData, and each loaded plan flows through populateReadingPlan into
 * both adapters, the gauge and the texts. The adapters call back into this fragment on day
 * selection and on assignment click, complete or uncomplete, which refreshes the gauge, the texts
 * and the continue button. The hero image is loaded first, then a blurred background, and
 * handleCircularBlur finally reveals the gauge.
 */
package quabevio.melvovio.fragments.nrp

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController
import quabevio.melvovio.audio.views.CircularProgressBar
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.nrp.adapters.AssignmentsAdapter
import quabevio.melvovio.fragments.nrp.adapters.StatusAdapter
import quabevio.melvovio.fragments.nrp.events.data.TemplateDetailsDataEvent
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.fragments.nrp.util.ReadingPlanCompleteDialog

import com.flurry.android.FlurryAgent
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import core.otBook.library.otLibrary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.DailyReadingManager
import unnamed.ReadingPlan as UserReadingPlan
import unnamed.ReadingPlanDay2
import unnamed.TemplateAssignment
import unnamed.TemplateDay
import unnamed.OTString

/**
 * Acts as the callback target for its view model and both adapters, so every view it touches must
 * already be bound in onViewCreated before those callbacks arrive.
 */
class ReadingPlanStatusFragment : Fragment(), ReadingPlanStatusViewModel.FragmentCallback, AssignmentsAdapter.Callback,
    StatusAdapter.Callback {

    private lateinit var mToolbarTitle: TextView
    private lateinit var mBack: View
    private lateinit var mReminders: View
    private lateinit var mInfo: View
    lateinit var mDaysRecylerView: RecyclerView
    private lateinit var mDaysLayoutManager: LinearLayoutManager
    private lateinit var mAssignmentsRecyclerView: RecyclerView
    lateinit var mProgressBackground: CircularProgressBar
    lateinit var mProgressCircular: CircularProgressBar
    /**
     * Draws the part of the gauge between actual and estimated progress; setCircularProgress makes
     * it begin where mProgressCircular ends.
     */
    lateinit var mProgressBehind: CircularProgressBar
    lateinit var mCircularProgressBackground: ImageView
    private lateinit var mPlanProgressText: TextView
    private lateinit var mProgressPercent: TextView
    private lateinit var mReturnToToday: TextView
    /**
     * Shown only while the next day of the strip is scrolled out of view; tapping it scrolls back
     * to that day.
     */
    private lateinit var mReturnToTodayContainer: View
    private lateinit var mDirectionBack: View
    private lateinit var mDirectionForward: View
    private lateinit var mHero: ImageView
    lateinit var mBackground: ImageView
    private lateinit var mContinue: Button
    /**
     * Loading indicator, turned on when the view is created and when a completed plan is
     * restarted; spinnerOff is internal so other classes can hide it.
     */
    private lateinit var mSpinner: View

    /**
     * Created with the fragment rather than with the view, so its list and selected day survive
     * view recreation while the fragment instance lives.
     */
    internal var mStatusAdapter = StatusAdapter(this)
    private val mAssignmentsAdapter = AssignmentsAdapter(this)

    internal lateinit var viewModel: ReadingPlanStatusViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When arguments is null the id falls back to -1; with arguments but no "TEMPLATE_ID" key,
        // Bundle.getLong returns 0 instead.
        val planId = (arguments?.getLong("TEMPLATE_ID") ?: -1L)
        // Scoped to this fragment, so the same view model instance, and its lastSelectedDay,
        // survives configuration changes.
        viewModel = ViewModelProviders.of(this).get(ReadingPlanStatusViewModel::class.java)
        viewModel.onCreate(this, planId)

        // Loading is asynchronous; results reach the screen only through planLiveData, which is
        // observed in onViewCreated.
        viewModel.load()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.nux_reading_plan_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without an attached activity this returns before any view is bound, leaving every
        // lateinit view field unset.
        val activity = activity ?: return
        mBack = view.findViewById(R.id.toolbar_back)
        mToolbarTitle = view.findViewById(R.id.toolbar_title) as TextView
        mReminders = view.findViewById(R.id.reminders)
        mInfo = view.findViewById(R.id.info)
        mDaysRecylerView = view.findViewById(R.id.days_recycler_view)
        mAssignmentsRecyclerView = view.findViewById(R.id.assignments_recycler_view)
        mCircularProgressBackground = view.findViewById(R.id.circular_progress_background)
        mProgressBackground = view.findViewById(R.id.progress_background)
        mProgressCircular = view.findViewById(R.id.progress_circular)
        mProgressBehind = view.findViewById(R.id.progress_behind)
        mProgressPercent = view.findViewById(R.id.percent)
        mPlanProgressText = view.findViewById(R.id.plan_progress_text)
        mReturnToToday = view.findViewById(R.id.return_to_today)
        mReturnToTodayContainer = view.findViewById(R.id.return_to_today_container)
        mDirectionBack = view.findViewById(R.id.direction_back)
        mDirectionForward = view.findViewById(R.id.direction_forward)
        mHero = view.findViewById(R.id.featured_image)
        mHero.adjustViewBounds = true
        mBackground = view.findViewById(niv.quabevio.melvovio.R.id.background_image)
        mSpinner = view.findViewById(niv.quabevio.melvovio.R.id.progress)
        mContinue = view.findViewById(R.id.continue_reading_button)

        // Tied to viewLifecycleOwner so the observer is dropped with the view; null plans are
        // ignored and leave the screen as it is.
        viewModel.planLiveData.observe(
            viewLifecycleOwner,
            Observer { plan ->
                if (plan != null) {
                    populateReadingPlan(plan)
                }
            })

        val data = viewModel.planLiveData.value
        if (data != null) {
            val plan = data.readingPlan
            if (plan != null && plan.isCompleted) {
                mContinue.setText(activity.getString(R.string.start_over))
            }
        }

        mContinue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                continueReading()
            }
        })

        mDaysRecylerView.setAdapter(mStatusAdapter)
        mDaysLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        mDaysRecylerView.setLayoutManager(mDaysLayoutManager)

        // On each scroll both arrows are hidden, then the next day's index is compared with the
        // visible range. Example: positions 3 to 7 visible, index 1 shows the back arrow, index 9
        // the forward arrow, index 5 hides the container. The first position must be completely
        // visible, while the last may be only partly visible.
        mDaysRecylerView.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val firstVisibleItem = mDaysLayoutManager.findFirstCompletelyVisibleItemPosition()
                val lastVisibleItem = mDaysLayoutManager.findLastVisibleItemPosition()
                val index = mStatusAdapter.getNextIndex()

                mDirectionBack.visibility = View.INVISIBLE
                mDirectionForward.visibility = View.INVISIBLE

                if (index < firstVisibleItem) {
                    mReturnToTodayContainer.visibility = View.VISIBLE
                    mDirectionBack.visibility = View.VISIBLE
                } else if (index > lastVisibleItem) {
                    mReturnToTodayContainer.visibility = View.VISIBLE
                    mDirectionForward.visibility = View.VISIBLE
                } else {
                    mReturnToTodayContainer.visibility = View.INVISIBLE
                }
            }
        })

        mAssignmentsRecyclerView.setLayoutManager(LinearLayoutManager(context))
        mAssignmentsRecyclerView.setAdapter(mAssignmentsAdapter)

        handleToolbar()

        mReminders.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showReminders()
            }
        })

        mInfo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Logs the tap with the template id as its only parameter, even if the plan is not
                // loaded yet.
                val params = HashMap<String, String>()
                params["templateId"] = viewModel.templateId.toString()
                FlurryAgent.logEvent("Daily Reading - Tapped Plan Info", params)

                val viewModelData = viewModel.planLiveData.value
                val plan = viewModelData?.readingPlan

                // Navigates only once a plan is loaded, passing both the template id and the
                // plan's object id.
                if (plan != null) {
                    val bundle = Bundle()
                    bundle.putLong("TEMPLATE_ID", viewModel.templateId)
                    bundle.putLong("PLAN_ID", plan.GetObjectId())
                    findNavController().navigate(R.id.status_to_info, bundle)
                }
            }
        })

        mReturnToTodayContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                mDaysRecylerView.smoothScrollToPosition(mStatusAdapter.getNextIndex())
            }
        })

        // Starting state: spinner on and gauge hidden. mCircularProgressBackground is INVISIBLE so
        // it keeps its layout space, and showProgressCircle later fades all four views in.
        spinnerOn()
        mProgressBackground.setVisibility(View.GONE)
        mProgressCircular.setVisibility(View.GONE)
        mProgressPercent.setVisibility(View.GONE)
        mCircularProgressBackground.setVisibility(View.INVISIBLE)
        updateButtonText()

        // Fills the screen at once when the view model already holds a plan, for instance after
        // the view is recreated. LiveData also delivers the current value to the new observer, so
        // populateReadingPlan can run twice for the same plan and must allow repeated calls.
        val viewModelData = viewModel.planLiveData.value
        if (viewModelData != null) {
            populateReadingPlan(viewModelData)
        }
    }

    override fun onDestroy() {
        // The view model is told before the fragment's own teardown runs.
        viewModel.onDestroy()
        super.onDestroy()
    }

    /**
     * Hides the host's toolbar for both known activity types; inside a popup host it also forces
     * the dark theme and removes container padding. Other hosts are left unchanged.
     */
    private fun handleToolbar() {
        val activity = activity
        if (activity is OTFragmentActivity) {
            activity.hideToolbar()
            activity.hideToolbarShadow()
        } else if (activity is OTFragmentPopup) {
            activity.hideToolbar()
            activity.hideToolbarShadow()
            activity.forceDarkTheme()
            activity.removeContainerPadding()
        }

        // The argument title is only a placeholder until populateReadingPlan replaces it with
        // plan.planName.
        val title = arguments?.getString("Title", getString(R.string.unknown)) ?: getString(R.string.unknown)
        mToolbarTitle.text = title

        mBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Skips navigation once the fragment has left its host.
                if (!isDetached && context != null) {
                    findNavController().popBackStack()
                }
            }
        })
    }

    /**
     * Picks the reminders screen or the enable-notifications screen. Below Android O only the
     * app-wide notification switch decides. From O on, a disabled app switch goes to the enable
     * screen; otherwise the channel whose id matches "READING_PLANS_CHANNEL_ID" (ignoring case) is
     * checked, and importance NONE goes to the enable screen while any other importance goes to
     * reminders. If no channel matches, it also goes to reminders. Without a context, activity,
     * loaded plan or channel list it does nothing.
     */
    private fun showReminders() {
        val context = context ?: return

        val viewModelData = viewModel.planLiveData.value
        val plan = viewModelData?.readingPlan ?: return

        val bundle = Bundle()
        bundle.putLong("TEMPLATE_ID", viewModel.templateId)
        bundle.putLong("PLAN_ID", plan.GetObjectId())
        // The hero URL travels with the ids so the next screen can show the same image.
        bundle.putString("IMAGE_URL", viewModel.heroUrl)

        val notificationManager = NotificationManagerCompat.from(context)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!notificationManager.areNotificationsEnabled()) {
                findNavController().navigate(R.id.status_to_enable_notifications, bundle)
            } else {
                findNavController().navigate(R.id.status_to_reminders, bundle)
            }
            return
        }

        // We're on Oreo or above and the user has notifications enabled
        if (notificationManager.areNotificationsEnabled()) {
            val activity = activity ?: return
            val globalManager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val listOfChannels = globalManager.notificationChannels ?: return
            for (channel in listOfChannels) {
                if (channel.id.equals("READING_PLANS_CHANNEL_ID", ignoreCase = true)) {
                    if (channel.importance == NotificationManager.IMPORTANCE_NONE) {
                        findNavController().navigate(R.id.status_to_enable_notifications, bundle)
                    } else {
                        findNavController().navigate(R.id.status_to_reminders, bundle)
                    }
                    return
                }
            }
            findNavController().navigate(R.id.status_to_reminders, bundle)
        } else {
            findNavController().navigate(R.id.status_to_enable_notifications, bundle)
        }
    }

    private fun updateProgressText(plan: UserReadingPlan) {
        val context = context ?: return
        // The wording comes entirely from the view model, given the current context and plan.
        val text = viewModel.getDaysCompleteString(context, plan)
        mPlanProgressText.text = text
    }

    private fun updatePercentText(plan: UserReadingPlan) {
        // Example: a result of 42 is shown as "42%".
        val percent = NrpUtil.calculatePercentComplete(plan)
        mProgressPercent.text = "$percent%"
    }

    /**
     * Checks plan completion first and then refreshes every progress element and the button. The
     * uncompleted handler below does the same work without the completion check.
     */
    override fun onAssignmentCompleted(assignment: TemplateAssignment) {
        val plan = viewModel.planLiveData.value?.readingPlan ?: return
        val planId = plan.GetObjectId()
        checkCompletedState(planId)
        updateProgressText(plan)
        setProgressTextColor()
        updateCircularProgress(plan)
        updatePercentText(plan)
        mStatusAdapter.updateSelectedDay()
        updateButtonText()
    }

    override fun onAssignmentUncompleted(assignment: TemplateAssignment) {
        val plan = viewModel.planLiveData.value?.readingPlan ?: return
        updateProgressText(plan)
        setProgressTextColor()
        updateCircularProgress(plan)
        updatePercentText(plan)
        mStatusAdapter.updateSelectedDay()
        updateButtonText()
    }

    // Starts reading/listening in the bible
    override fun onAssignmentClick(assignment: TemplateAssignment) {
        // The plan's preferred product decides between the audio and text paths. The audio path
        // opens a reader only to confirm the document is usable, starts playback at this
        // assignment's day and leaves this screen open. The text path logs the event, starts the
        // assignment and finishes the activity.
        val plan = viewModel.planLiveData.value?.readingPlan ?: return
        val productId = plan.preferredProductId

        val templateDocument = otLibrary.getInstance().getDocumentCached(productId)
        // Document type 2 is an audio bible
        val isAudio = templateDocument != null && templateDocument.getDocumentType() == 2

        val planId = plan.GetObjectId()
        if (isAudio) {
            val document = otLibrary.getInstance().openDocumentReader(productId)
            if (document != null) {
                val day = assignment.day
                AudioReadingPlanController.getInstance().start(planId, day, true, assignment)
            } else {
                Toast.makeText(context, R.string.error_an_unknown_err_occurred, Toast.LENGTH_LONG).show()
            }
            return
        }

        FlurryDelegate.logEvent("Daily Reading - Manually Started Reading Assignment")
        DailyReadingManager.getInstance().startAssignment(planId, assignment)
        activity?.finish()
    }

    /**
     * The plan argument is the view model's wrapper, and the user plan inside it is what the
     * adapters and text helpers need. The assignments adapter gets the plan even when the method
     * later returns because no day is available.
     */
    private fun populateReadingPlan(plan: ReadingPlan) {
        val readingPlan = plan.readingPlan ?: return
        mAssignmentsAdapter.plan = readingPlan

        // A day the user picked earlier wins over the next incomplete day, so a reload keeps the
        // user's place; with neither, the day strip and gauge are left untouched.
        val nextDay: ReadingPlanDay2 = viewModel.lastSelectedDay ?: (plan.nextIncompleteDay ?: return)

        mStatusAdapter.swapList(plan.days)
        mStatusAdapter.setPlan(readingPlan)
        mStatusAdapter.updateCurrentDayId()

        // Uses the view model's percentages including the estimate, whereas updateCircularProgress
        // later passes 0 for the estimate, which shrinks the behind bar to nothing.
        setCircularProgress(plan.percentComplete, plan.percentEstimated)
        updatePercentText(readingPlan)
        mStatusAdapter.setFeaturedImage(plan.featuredImage)

        updateProgressText(readingPlan)
        setProgressTextColor()

        mToolbarTitle.text = plan.planName

        // Filling in the day is dispatched to the main thread as a coroutine rather than run
        // inline within this call.
        GlobalScope.launch(Dispatchers.Main) {
            populateReadingPlanDay(plan, nextDay)
        }
    }

    /**
     * A blank URL starts no load at all, so neither the blur nor handleCircularBlur is triggered
     * from here.
     */
    fun populateHeroImage(heroImageUrl: String) {
        if (heroImageUrl.isNotBlank()) {
            Picasso.get().load(heroImageUrl).noFade().placeholder(R.drawable.ic_rp_status_placeholder)
                .into(mHero, object : Callback {
                    override fun onSuccess() {
                        // The blurred background is requested only after the hero image loads
                        // successfully. On error, the progress update still runs without the blur.
                        loadBlurredImage(heroImageUrl)
                    }

                    // On failure the gauge is still revealed, without a blurred background.
                    override fun onError(e: Exception?) {
                        e?.printStackTrace()
                        handleCircularBlur()
                    }
                })
        }
    }

    /**
     * A goal status count of 0 picks the behind-schedule colour, and any other count white. It
     * returns early when the plan or context is missing or the fragment is detached.
     */
    private fun setProgressTextColor() {
        val plan = viewModel.planLiveData.value?.readingPlan ?: return
        val readingPosition = plan.goalStatus
        val context = context ?: return
        if (isDetached) {
            return
        }

        val color = if (readingPosition.count == 0) {
            context.resources.getColor(R.color.dailyreading_behind_schedule)
        } else {
            Color.WHITE
        }
        mPlanProgressText.setTextColor(color)
    }

    /**
     * Example: 3 of 12 days gives 3 * 100 / 12 = 25. The product is computed as a Long, and
     * integer division truncates, so 2 of 3 gives 66.
     */
    private fun updateCircularProgress(plan: UserReadingPlan) {
        // Update the display with the actual number of completed substeps.
        val completed = plan.completedDays
        val total = plan.totalDays
        setCircularProgress((completed * 100L / total).toInt(), 0)
    }

    /**
     * Example: actual 40 and estimated 55 draw the behind bar from 40% over 15 points. Actual 60
     * and estimated 55 give -5, which is clamped to 0 so no behind bar shows.
     */
    private fun setCircularProgress(actualProgress: Int, estimatedProgress: Int) {
        var progress = estimatedProgress
        progress -= actualProgress

        if (progress < 0) {
            progress = 0
        }

        // The "behind" bar starts where the actual progress ends
        mProgressCircular.setProgress(actualProgress)
        mProgressBehind.setStartPercent(actualProgress.toFloat())
        mProgressBehind.setProgress(progress)
    }

    // When the user clicks a different day. Update views.
    override fun onReadingDaySelected(day: ReadingPlanDay2) {
        // Stored before the early returns, so populateReadingPlan reuses this day after a reload
        // even when it has no assignments.
        viewModel.lastSelectedDay = day
        val templateDay = day.templateDay ?: return
        val assignmentsList = ArrayList<TemplateAssignment>()
        val assignments = templateDay.assignments ?: return
        // The assignment collection is read by Length and GetAt with a Long index and copied into
        // an ArrayList the adapter can take.
        val count = assignments.Length()
        for (i in 0 until count) {
            assignmentsList.add(assignments.GetAt(i.toLong()))
        }
        mAssignmentsAdapter.swapList(assignmentsList)
        updateButtonText()
    }

    override fun onViewRelatedPlans() {
        // Navigate to related plans
        val bundle = Bundle()
        // Related plans are listed by the view model's category title.
        bundle.putString("TEMPLATE_TITLE", viewModel.categoryTitle)
        findNavController().navigate(R.id.status_to_list, bundle)
    }

    override fun onNewReturnText(text: String) {
        // The adapter supplies the label text for the return-to-today control.
        mReturnToToday.text = text
    }

    // Shows the next assignment's name on the button, or disables it when the selected day is complete
    private fun updateButtonText() {
        // Each call first resets the text to the start-reading string. If the selected day, plan
        // or template day is missing, that text stays and the enabled state is left as it was.
        if (isDetached) {
            return
        }
        val context = context ?: return
        mContinue.text = context.getString(R.string.rp_start_reading)

        val day = mStatusAdapter.selectedDay ?: return
        val plan = viewModel.planLiveData.value?.readingPlan ?: return
        val tDay = day.day.templateDay ?: return
        val incomplete = tDay.findNextIncomplete(plan.GetObjectId())

        // A finished day keeps the start-reading text but cannot be tapped.
        if (incomplete == null) {
            // Day is complete
            mContinue.isEnabled = false
        } else {
            // Next is a real assignment
            mContinue.text = viewModel.getNextAssignmentName(context, plan, tDay)
            mContinue.isEnabled = true
        }
    }

    /**
     * Finishes the host first, then starts audio for the whole day. No assignment is passed,
     * unlike onAssignmentClick.
     */
    private fun continueListening(planId: Long, day: TemplateDay) {
        activity?.finish()
        AudioReadingPlanController.getInstance().start(planId, day, true)
    }

    // Opens the bible on the next incomplete assignment of the selected day, or offers to restart a completed plan
    private fun continueReading() {
        val activity = activity ?: return

        val viewModelData = viewModel.planLiveData.value
        val plan = viewModelData?.readingPlan ?: return

        // A completed plan is not continued. After confirmation, the plan captured here is deleted
        // and a new one is created with the same name and template. The spinner is shown and the
        // view model reloads using the new plan's id.
        if (plan.isCompleted) {
            val typedValue = TypedValue()
            activity.theme.resolveAttribute(R.attr.otDialogAlertIcon, typedValue, true)

            AlertDialog.Builder(activity)
                .setMessage(R.string.reset_plan_warning)
                .setCancelable(true)
                .setIcon(typedValue.resourceId)
                .setPositiveButton(
                    R.string.about_ok,
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // The dialog can outlive the fragment's attachment; without a context
                            // nothing is deleted.
                            val context = context ?: return

                            val template = plan.template

                            DailyReadingManager.getInstance().deleteManagedObject(plan)
                            val newPlan = UserReadingPlan.createPlan(plan.name, template)

                            spinnerOn()
                            viewModel.refresh(context, newPlan.GetObjectId())
                        }
                    })
                .setNegativeButton(R.string.cancel, null)
                .create().show()
            return
        }

        FlurryDelegate.logEvent("Daily Reading - Selected Continue Reading")
        val planId = plan.GetObjectId()
        val status = mStatusAdapter.selectedDay ?: return
        val day = status.day.templateDay ?: return
        // Resolves the next incomplete assignment of the day selected in the strip, which is not
        // always today.
        val assignment = day.findNextIncomplete(planId)

        val productId = plan.preferredProductId
        val templateDocument = otLibrary.getInstance().getDocumentCached(productId)
        // Document type 2 is an audio bible
        val isAudio = templateDocument != null && templateDocument.documentType == 2

        // If our plan is audio, don't open the bible. Just play audio.
        if (isAudio) {
            continueListening(planId, day)
            return
        }

        // Hands the reading over to the manager and closes this screen.
        DailyReadingManager.getInstance().startAssignment(planId, assignment)
        activity.finish()
    }

    /**
     * Reloads using the "PLAN_ID" argument, or -1 when there are no arguments at all.
     */
    override fun onDataLoaded(event: TemplateDetailsDataEvent) {
        val context = context ?: return
        val planId = arguments?.getLong("PLAN_ID") ?: -1L
        viewModel.refresh(context, planId)
    }

    /**
     * The blur is computed off this call; the listener gets the fragment, the URL and the context
     * to apply the result. Without a context the gauge is revealed with no blur.
     */
    private fun loadBlurredImage(imageUrl: String) {
        val context = context
        if (context != null) {
            ReadingPlanBlurCache.getBlurredImageAsync(
                context, imageUrl,
                ReadingPlanStatusFragmentLoadBlurredImageListener(this, imageUrl, context)
            )
        } else {
            handleCircularBlur()
        }
    }

    override fun pop() {
        findNavController().popBackStack()
    }

    override fun refreshStatus() {
        mStatusAdapter.notifyDataSetChanged()
    }

    /**
     * Shows the completion dialog only while the fragment has a context and a fragment manager.
     */
    override fun showPlanCompleteDialog(planId: Long) {
        val context = context ?: return

        if (fragmentManager == null) {
            return
        }

        ReadingPlanCompleteDialog.launch(context, planId, false)
    }

    private fun spinnerOn() {
        mSpinner.visibility = View.VISIBLE
    }

    internal fun spinnerOff() {
        mSpinner.visibility = View.GONE
    }

    // Updates the background and progress circle after a short delay
    internal fun handleCircularBlur() {
        // Nothing is scheduled once the view is gone. The Handler uses the calling thread's
        // looper, and the runnable keeps the fragment and view for 100 ms.
        val view = view ?: return
        Handler().postDelayed(ReadingPlanStatusFragmentHandleCircularBlurRunnable(this, view), 100)
    }

    // Fades in the progress circle
    internal fun showProgressCircle() {
        // Fades from 0 to 1 over 200 ms. The four views are made visible when the set starts, so
        // they appear from full transparency. mProgressBehind is not part of the fade.
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 200
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val value = valueAnimator.animatedValue as Float
                mProgressBackground.alpha = value
                mProgressCircular.alpha = value
                mProgressPercent.alpha = value
                mCircularProgressBackground.alpha = value
            }
        })

        val listener = object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                mProgressBackground.visibility = View.VISIBLE
                mProgressCircular.visibility = View.VISIBLE
                mProgressPercent.visibility = View.VISIBLE
                mCircularProgressBackground.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {

            }

            override fun onAnimationRepeat(animator: Animator) {

            }
        }

        val set = AnimatorSet()
        set.playTogether(animator)
        set.addListener(listener)
        set.start()
    }

    /**
     * Called by onAssignmentCompleted; the work is launched on the IO dispatcher, so the caller
     * continues refreshing views without waiting.
     */
    private fun checkCompletedState(planId: Long) {
        GlobalScope.launch(Dispatchers.IO) {
            this.checkCompletedState(planId)
        }
    }
}
