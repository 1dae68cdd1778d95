/*
 * Runs the reminders step of reading-plan creation. It reads a template id, title, image URL and
 * plan id from the arguments, builds the plan's reminder rows off the main thread into a
 * RecyclerView, and loads a blurred background. EventBusRP events for added reminders, removed
 * reminders and picked times update the list. The subscription is registered in onCreateView and
 * dropped in onDestroy. Continuing opens the plan at once when the template record exists.
 * Otherwise it requests a template download and waits for an install notification through the
 * inner listener before posting ReadingPlanCreated and opening the plan.
 */
package quabevio.melvovio.fragments.nrp

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.nrp.adapters.RemindersAdapter
import quabevio.melvovio.fragments.nrp.data.Reminder
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.ReadingPlanCreated
import quabevio.melvovio.fragments.nrp.events.ReminderAdded
import quabevio.melvovio.fragments.nrp.events.ReminderRemoved
import quabevio.melvovio.fragments.nrp.events.TimePickedEvent
import quabevio.melvovio.fragments.nrp.loaders.CheckTemplateTask
import quabevio.melvovio.fragments.nrp.util.ImageListener
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector
import quabevio.melvovio.tasks.AsyncRunnable
import quabevio.melvovio.tasks.GenericAsyncTask
import quabevio.melvovio.tasks.ResultRunnable

import com.google.common.eventbus.Subscribe

import core.otBook.library.otLibrary
import core.otFoundation.application.otNotificationCenter

import java.lang.ref.WeakReference

import unnamed.ComparableObject
import unnamed.PcList
import unnamed.ReadingPlan
import unnamed.ReadingPlanReminder
import unnamed.ReadingTemplateInfo
import unnamed.ReadingTemplateRecord
import unnamed.TemplateDownloadNotifier

class ReadingPlanRemindersFragment : Fragment(), ReadingPlanDaySelector.Callback {

    private lateinit var mSpinner: ProgressBar
    private lateinit var mImageBackgound: ImageView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mLayoutManager: LinearLayoutManager
    private var mAdapter: RemindersAdapter? = null
    private lateinit var mImageUrl: String
    private var checkTemplate: CheckTemplateTask? = null
    /**
     * Null means no local template record was found, so continuing must download the template
     * before the plan can be opened.
     */
    @JvmField var mTemplate: ReadingTemplateInfo? = null
    private lateinit var mPlan: ReadingPlan
    @JvmField var mPlanName: String = ""

    private var mListener: DownloadNotificationsListener? = null
    /**
     * This stays -1 only when the fragment has no arguments at all, because Bundle.getLong returns
     * 0 for a missing key in a present bundle.
     */
    @JvmField var mTemplateID: Long = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_rp_create_reminders, container, false)
        val continueButton = view.findViewById<View>(R.id.continue_button)
        val backButton = view.findViewById<View>(R.id.back)
        mImageBackgound = view.findViewById(R.id.image_background)
        mSpinner = view.findViewById(niv.quabevio.melvovio.R.id.progress_bar)
        mRecyclerView = view.findViewById(niv.quabevio.melvovio.R.id.recycler_view)

        mTemplateID = arguments?.getLong("TEMPLATE_ID") ?: -1L
        mTemplate = ReadingTemplateRecord.findById(mTemplateID)
        // The TITLE_ID argument wins; otherwise templateTitle is used, which reads mTemplate and
        // so must come after the lookup on the line above.
        mPlanName = arguments?.getString("TITLE_ID") ?: templateTitle
        mImageUrl = arguments?.getString("IMAGE_URL") ?: ""
        val planId = arguments?.getLong("PLAN_ID") ?: -1L
        mPlan = ReadingPlan.getPlanById(planId)

        continueButton.setOnClickListener { continueReadingPlanCreation() }

        backButton.setOnClickListener { findNavController().popBackStack() }

        mLayoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = mLayoutManager

        // The adapter exists only once the background load returns, so mAdapter stays null until
        // then and every event handler reaches it through a safe call.
        loadReminders(object : ResultRunnable<ArrayList<Reminder>> {
            override fun run(result: ArrayList<Reminder>) {
                mAdapter = RemindersAdapter(result, mPlan, this@ReadingPlanRemindersFragment)
                mRecyclerView.adapter = mAdapter
            }
        })


        loadBackgroundImage()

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
        // Consume clicks on the root view
        view.setOnClickListener { }
        // Events can arrive before the adapter is set; this registration is paired with the
        // unregister in onDestroy so the bus stops calling a destroyed fragment.
        EventBusRP.getDefault().register(this)
        return view
    }

    override fun onDestroy() {
        EventBusRP.getDefault().unregister(this)
        // Cancelling stops a pending download listener from opening the plan after destruction and
        // also hides the spinner.
        mListener?.cancel()
        mListener = null
        super.onDestroy()
    }

    /**
     * Falls back to "Reading Plan" when the template or its name is null.
     */
    private val templateTitle: String
        get() = mTemplate?.sqlName?.text ?: "Reading Plan"

    private fun loadBackgroundImage() {
        // The async blur callback holds the ImageView only weakly; if the view has been collected
        // by the time the bitmap arrives, the bitmap is simply dropped.
        val ref = WeakReference(mImageBackgound)
        context?.let {
            ReadingPlanBlurCache.getBlurredImageAsync(it, mImageUrl,
                    object : ImageListener {
                        override fun onLoadFinished(bitmap: Bitmap?) {
                            val image = ref.get() ?: return
                            image.setImageBitmap(bitmap)
                        }
                    })
        }
    }

    private fun continueReadingPlanCreation() {
        val eventAttributes: MutableMap<String, String> = HashMap()
        eventAttributes["templateId"] = mTemplateID.toString()
        FlurryDelegate.logEvent("Daily Reading - Started A New Reading Plan", eventAttributes)

        val planId = mPlan.preferredProductId
        otLibrary.getInstance().openDocumentReader(planId)

        // With a template, creation is announced and the plan opened immediately. Without one, any
        // earlier listener is cancelled first so only one waits, and the spinner stays visible
        // until that listener unregisters.
        if (mTemplate != null) {
            EventBusRP.getDefault().post(ReadingPlanCreated())
            openPlan(mPlan)
        } else {
            if (mListener != null) {
                mListener!!.cancel()
            }
            mListener = DownloadNotificationsListener()
            mSpinner.visibility = View.VISIBLE
            TemplateDownloadNotifier.advanceQueue().requestDownload(mTemplateID)
        }
    }

    /**
     * Builds the list in a background task and hands it to resultRunnable. For example, a plan
     * with two sessions yields three items: two type-0 rows carrying each session, then one type-1
     * row with no reminder.
     */
    private fun loadReminders(resultRunnable: ResultRunnable<ArrayList<Reminder>>) {

        // builds the reminder list from the reading plan in the background
        val asyncRunnable = AsyncRunnable<ArrayList<Reminder>> {
            val sessions: PcList<ReadingPlanReminder> = mPlan.sessions
            val size = sessions.size()
            // The capacity leaves room for the extra trailing row.
            val res: ArrayList<Reminder> = ArrayList(size + 1)
            sessions.forEach{
                res.add(Reminder(0, it))
            }
            // trailing entry for adding a new reminder
            res.add(Reminder(1, null))
            res
        }
        GenericAsyncTask.runAsync<Void, Void, ArrayList<Reminder>>(asyncRunnable, resultRunnable)
    }


    @Subscribe
    fun onEvent(event: ReminderAdded) {
        // The whole list is rebuilt from the plan's sessions and swapped in, rather than inserting
        // the single added reminder.
        loadReminders(object : ResultRunnable<ArrayList<Reminder>> {
            override fun run(result: ArrayList<Reminder>) {
                mAdapter?.swapList(result)
            }
        })
    }

    @Subscribe
    fun onEvent(event: TimePickedEvent) {
        // The position is -1 when the adapter isn't created yet or holds no row with that reminder
        // id, and then the event is ignored; otherwise the row's view receives the picked time.
        val pos = mAdapter?.findItemByReminderId(event.reminderId) ?: -1
        if (pos != -1) {
            (mLayoutManager.findViewByPosition(pos) as ReadingPlanDaySelector).handleTimePicked(event)
        }
    }

    @Subscribe
    fun onEvent(event: ReminderRemoved) {
        mAdapter?.removeItem(event.reminderId)
    }


    override fun showTimepicker(fragment: TimePickerFragment) {
        // If the fragment has no fragment manager, for example once detached, the picker is not
        // shown.
        val fm = fragmentManager?: return
        fragment.show(fm, "timepicker")
    }


    /**
     * Any running template check is cancelled before a new one starts, so only the latest call
     * proceeds; the task gets the fragment only through a weak reference.
     */
    fun openPlan(plan: ReadingPlan?) {
        if (null != checkTemplate) {
            checkTemplate!!.cancel(true)
        }
        checkTemplate = CheckTemplateTask(WeakReference(this))
        checkTemplate!!.execute(plan)
    }

    /**
     * Registers for the install-complete and download-failed notifications as soon as it is
     * constructed. Either notification unregisters it and hides the spinner, but only
     * install-complete reloads the template and opens the plan.
     */
    internal inner class DownloadNotificationsListener : ComparableObject() {

        init {
            register()
        }

        override fun HandleNotification(sender: ComparableObject, notificationName: String, notificationData: ComparableObject) {
            val act = activity
            // The work hops to the UI thread because it touches views and posts events. When the
            // activity is gone, the notification is ignored and the listener stays registered.
            act?.runOnUiThread {
                cancel()
                if (notificationName == "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION") {
                    // The template is now installed, so the record lookup that returned null
                    // earlier is repeated.
                    mTemplate = ReadingTemplateRecord.findById(mTemplateID)
                    EventBusRP.getDefault().post(ReadingPlanCreated())
                    openPlan(mPlan)
                }
            }
        }

        private fun register() {
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION")
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION")
        }

        fun unregister() {
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "TEMPLATE_INSTALL_COMPLETE_NOTIFICATION")
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "TEMPLATE_DOWNLOAD_FAILED_NOTIFICATION")
            mSpinner.visibility = View.INVISIBLE
        }

        fun cancel() {
            unregister()
        }
    }

}
