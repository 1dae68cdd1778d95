/*
 * Shows the user's unfinished reading plans in a RecyclerView that switches between a horizontal
 * paging layout and a vertical list, and sends each plan's button presses to reading, listening,
 * schedule or goal screens. Data arrives by observing FeaturedTemplatesData: update passes the
 * observable to reloaded, which drops completed plans, builds CurrentPlan display rows through
 * getCurrentPlans, and refreshes the adapter only when a view exists. The chosen layout is saved
 * through NrpUtil and read back by initToggles and refreshMyPlansAdapter, so the toggles and the
 * adapter's list type agree. A main-thread handler reposts a swipe runnable every 4000 ms until
 * onDestroyView removes it. Plan actions first check that the plan's template product is
 * installed, and if it is not they queue a background download instead.
 */
package quabevio.melvovio.fragments.nrp

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import android.content.res.Configuration
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.util.StudyBarUIUtil
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.ToolbarFragment
import quabevio.melvovio.fragments.nrp.adapters.MyPlansAdapter
import quabevio.melvovio.fragments.nrp.data.CurrentPlan
import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData
import quabevio.melvovio.fragments.nrp.data.UserReadingPlansData
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.infinitePager.InfiniteViewPager
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator
import core.otBook.library.otLibrary
import java.util.Locale
import java.util.Observable
import java.util.Observer
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.DailyReadingManager
import unnamed.ReadingPlan
import unnamed.TemplateDay
import unnamed.TemplateDownloadNotifier

/**
 * Serves as the adapter's callback for card buttons and as an Observer of FeaturedTemplatesData.
 * It registers in onCreate and unregisters in onDestroy, so notifications can arrive while no view
 * exists.
 */
class MyPlansFragment : Fragment(), MyPlansAdapter.Callback, Observer {

    /**
     * Set only by newInstance in the code shown; while it is null, the navigate calls in
     * onViewScheduleClicked and onCreateGoal do nothing.
     */
    var navController: NavController? = null
    private var mHandler = Handler(Looper.getMainLooper())
    /**
     * -1 means no orientation has been recorded yet, and onConfigurationChanged ignores changes
     * until onCreate has set a real value.
     */
    private var prevOrientation:Int = -1;

    /**
     * Created in onCreateView and dereferenced with !! everywhere, so it must not be used before
     * onCreateView runs.
     */
    private var mViewPager: InfiniteViewPager? = null
    private lateinit var mIndicator: IndefinitePagerIndicator
    private lateinit var mListToggle: View
    private lateinit var mPagingToggle: View
    private lateinit var mMyPlansContainer: ViewGroup
    private lateinit var mMyPlansRecyclerView: RecyclerView
    private var mMyPlansAdapter: MyPlansAdapter? = null
    /**
     * Stays null until the first reloaded call, and refreshMyPlansAdapter returns early while it
     * is null.
     */
    private var mCurrentPlans: List<CurrentPlan>? = null

    /**
     * Reposts itself every 4000 ms, so once it is posted it keeps running until removeCallbacks is
     * called on mHandler.
     */
    internal val mSwipeRunnable: Runnable = object : Runnable {
        override fun run() {
            mViewPager!!.setCurrentItem(4);
            mHandler.postDelayed(this, 4000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Records the starting orientation so onConfigurationChanged can tell a real rotation from
        // other configuration changes.
        prevOrientation = resources.configuration.orientation;
        // Registering here rather than in onViewCreated means update can fire before the view
        // exists or after it is gone, which is why reloaded checks view for null.
        FeaturedTemplatesData.addObserver(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootview = inflater.inflate(R.layout.fragment_my_plans, container, false)
        val rpvp = inflater.inflate(R.layout.nux_readingplans_featured_pager, container, false) as InfiniteViewPager
        mViewPager = rpvp;
        return rootview;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Returns when the fragment has no context; the click listeners below capture this
        // non-null context.
        val context = context ?: return

        mIndicator = view.findViewById(R.id.recyclerview_pager_indicator)
        mListToggle = view.findViewById(R.id.list_toggle)
        mPagingToggle = view.findViewById(R.id.paging_toggle)
        mMyPlansRecyclerView = view.findViewById(R.id.my_plans_recycler_view)
        mMyPlansContainer = view.findViewById(R.id.current_plans_container)


        mListToggle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Type 1 is the list layout. It is saved before refreshMyPlansAdapter runs because
                // that method reads the saved type back to choose a vertical layout manager.
                NrpUtil.persistFeaturedListType(context, 1);
                refreshMyPlansAdapter();
                mListToggle.setVisibility(View.GONE);
                mPagingToggle.setVisibility(View.VISIBLE);
                mIndicator.setVisibility(View.INVISIBLE);
                // List mode always stretches the RecyclerView to full width, however many cards
                // there are.
                val params = mMyPlansRecyclerView.layoutParams as LinearLayout.LayoutParams;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mMyPlansRecyclerView.layoutParams = params;
            }
        })

        mPagingToggle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                NrpUtil.persistFeaturedListType(context, 0);
                refreshMyPlansAdapter();
                mPagingToggle.setVisibility(View.GONE);
                mListToggle.setVisibility(View.VISIBLE);
                mIndicator.setVisibility(View.VISIBLE);
                val params = mMyPlansRecyclerView.layoutParams as LinearLayout.LayoutParams;
                // In paging mode a lone card keeps the fixed mPlanItemWidth instead of stretching;
                // two or more cards use full width. mPlanItemWidth is assigned later in this
                // method, but before any click can happen.
                if (mMyPlansAdapter!!.itemCount == 1) {
                    params.width = mPlanItemWidth;
                } else {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                mMyPlansRecyclerView.layoutParams = params;

            }
        })

        // Centers a 206dp pager item on the first layout. For example, at a density of 2.625,
        // 206dp is about 540px, and a 1080px-wide view gives (1080 - 540) / 2 = 270px of padding
        // on each side. The listener removes itself, so it runs once.
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                val viewPagetItem =  UIUtils.convertDpToPixels(206f).toInt();
                // A view narrower than the 206dp item gives negative padding.
                val padding = (view.measuredWidth -viewPagetItem) / 2;
                mViewPager!!.setPadding(padding, 0, padding, 0);
                mViewPager!!.invalidate();
                view.removeOnLayoutChangeListener(this);
            }
        })
        mViewPager!!.setOnInfinitePageChangeListener(object : InfiniteViewPager.OnInfinitePageChangeListener {
            // Every scroll restarts the 4000 ms countdown, so auto-advance only fires after four
            // seconds without scrolling.
            override fun onPageScrolled(indicator: Any, positionOffset: Float, positionOffsetPixels: Int) {
                mHandler.removeCallbacks(mSwipeRunnable);
                mHandler.postDelayed(mSwipeRunnable, 4000);
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageSelected(indicator: Any) {
            }
        });

        // initialize UI elements that are state-specific.
        initToggles()

        // Stored in the companion object, so the value is shared by every instance and read by
        // both the paging toggle and reloaded.
        mPlanItemWidth = context.resources.getDimensionPixelSize(R.dimen.my_plans_width)

        // create the adapter for the "My Plans" RecyclerView
        mMyPlansAdapter = MyPlansAdapter(this)
        // This is the first post of the self-repeating runnable, paired with removeCallbacks in
        // onDestroyView.
        mHandler.postDelayed(mSwipeRunnable, 4000);
        // hide the plans container until there is something to display
        mMyPlansContainer.setVisibility(View.GONE)
    }

    override fun onDestroyView() {
        // Without this removal, the runnable would keep reposting itself and touching mViewPager
        // after the view is gone.
        mHandler.removeCallbacks(mSwipeRunnable)
        super.onDestroyView()
    }

    override fun onDestroy() {
        EventBusRP.getDefault().unregister(this)
        // Undoes the registration made in onCreate.
        FeaturedTemplatesData.deleteObserver(this)
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig);

        // Acts only on a real orientation change after onCreate has recorded one. It then
        // recalculates the pager padding once on the next layout, using the same formula as
        // onViewCreated.
        if (prevOrientation != -1 && prevOrientation != newConfig.orientation) {
            prevOrientation = newConfig.orientation;
            //we'll need to redo the card spacing during the re-layout.
            view?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    val viewPagetItem = UIUtils.convertDpToPixels(206f).toInt();
                    // If the view is already gone, the width counts as 0, which gives negative
                    // padding.
                    val padding = ((view?.measuredWidth ?: 0) - viewPagetItem) / 2;
                    mViewPager!!.setPadding(padding, 0, padding, 0);
                    mViewPager!!.invalidate();
                    view?.removeOnLayoutChangeListener(this);
                }
            })
        }
    }


    /*
    * Initializes the toggle button and related indicators based on the most
    * recently used user settings in NrpUtil.featuredListType()
     */
    private fun initToggles() {
        val type: Int = NrpUtil.featuredListType(context)
        // 0 is the paging layout, so only the list toggle is offered; any other saved value shows
        // the paging toggle.
        if (type == 0) {
            mPagingToggle.setVisibility(View.GONE)
            mListToggle.setVisibility(View.VISIBLE)
        } else {
            // any other list layout type is treated as LIST
            mListToggle.setVisibility(View.GONE)
            mPagingToggle.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Rebuilds the layout manager on every call from the saved list type and does nothing until
     * mCurrentPlans has been set. The list type is applied before the plans are swapped in, and
     * then the adapter and indicator are reattached.
     */
    private fun refreshMyPlansAdapter() {
        val context = context ?: return
        var rv = mMyPlansRecyclerView;
        var currentPlans = mCurrentPlans ?: return
        var linearLayoutManager: LinearLayoutManager;
        val type: Int = NrpUtil.featuredListType(context)

        if (type == 1) {
            linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            mListToggle.setVisibility(View.GONE);
            mPagingToggle.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the indicator's space in the layout.
            mIndicator.setVisibility(View.INVISIBLE);
        } else {
            //assume PAGING is the only other option!
            linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            mPagingToggle.setVisibility(View.GONE);
            mListToggle.setVisibility(View.VISIBLE);
            mIndicator.setVisibility(View.VISIBLE);
        }
        rv.layoutManager = linearLayoutManager;
        mMyPlansAdapter!!.setListType(type);
        mMyPlansAdapter!!.swapList(currentPlans);
        rv.adapter = mMyPlansAdapter;
        // Reattached each time so the indicator follows the newly set layout manager.
        mIndicator.attachToRecyclerView(rv);
    }


    /**
     * Returns silently when the plan cannot be found, the template is missing, or no incomplete
     * reading remains. Otherwise it starts either the text assignment or audio playback.
     */
    override fun onContinueReadingClicked(currPlan: CurrentPlan?) {
        currPlan ?: return

        // need a fully installed plan object to query available reading assignments

        val planId = currPlan.plan.GetObjectId()
        val plan: ReadingPlan = ReadingPlan.getPlanById(planId) ?: return
        val templateProductId = plan.templateProductId

        if (!isInstalled(templateProductId))
            // Queues the download and returns without opening anything, so the user has to tap
            // again once the template is installed.
            return download(templateProductId)

        val assignment = plan.findNextTemplateDay() ?: return
        val assignedReading = assignment.findNextIncomplete(currPlan.plan.GetObjectId()) ?: return

        // audio plans continue listening; text plans start the assignment and close the plans view

        val bookId = currPlan.plan.preferredProductId
        val userLibBook = otLibrary.getInstance().getDocumentCached(bookId)
        // documentType 2 is the case the code treats as audio, matching isAudio in
        // getCurrentPlans. A book missing from the cache takes the text path.
        if (userLibBook == null || userLibBook.documentType != 2) {
            UXEventBus.getDefault().post(ToolbarFragment.CloseToolbar())
            StudyBarUIUtil.getInstance().animateCollapseFull()

            //just start the reading assignment, close the plans view and go to the book
            DailyReadingManager.getInstance().startAssignment(currPlan.plan.GetObjectId(), assignedReading)
            FlurryDelegate.logEvent("Daily Reading - Manually Started Reading Assignment")
            // Finishing the host activity is what closes the plans view after the assignment
            // starts.
            activity?.finish()
        } else {
            val reader = otLibrary.getInstance().openDocumentReader(bookId)
            // A null reader is the only failure this branch reports to the user, through a toast.
            if (reader != null) {
                continueListening(planId, assignment);
            } else {
                Toast.makeText(context, R.string.error_an_unknown_err_occurred, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onViewScheduleClicked(item: CurrentPlan?) {
        item ?: return

        val params = HashMap<String, String>()
        params.put("templateId", item.plan.readingTemplateId.toString())
        // The analytics event is logged before any of the checks below, so it is recorded even
        // when the method returns early.
        FlurryDelegate.logEvent("Daily Reading - Selected Reading Plan", params)

        val l_plans = DailyReadingManager.getInstance().plans
        // Does nothing unless DailyReadingManager holds at least one plan.
        if (l_plans == null || l_plans.size() <= 0)
            return

        // need a fully installed plan object to query available reading assignments
        val plan: ReadingPlan = ReadingPlan.getPlanById(item.plan.GetObjectId()) ?: return
        val templateProductId = plan.templateProductId

        if (!isInstalled(templateProductId))
            return download(templateProductId)

        val bundle = Bundle()
        if (UIUtils.isTablet()) {
            // WindowID is added only on tablets.
            bundle.putInt("WindowID", 2)
        }
        bundle.putLong("PLAN_ID", plan.GetObjectId());
        bundle.putLong("TEMPLATE_ID", plan.readingTemplateId);
        bundle.putString("Title", plan.name.text);
        //navigate to the plan's status screen.
        navController?.navigate(R.id.featured_to_status, bundle);
    }

    override fun onCreateGoal(currPlan: CurrentPlan?) {
        // Unlike the other two actions, this one does no install check; it passes the plan's ids
        // and cover URL with NEW_PLAN set to false.
        currPlan ?: return

        val bundle = Bundle()

        bundle.putLong("PLAN_ID", currPlan.plan.GetObjectId());
        bundle.putLong("TEMPLATE_ID", currPlan.plan.readingTemplateId);
        bundle.putString("IMAGE_URL", currPlan.coverUrl);
        bundle.putBoolean("NEW_PLAN", false);
        //navigate to the plan's goal screen.
        navController?.navigate(R.id.featured_to_goal, bundle);
    }

    private fun continueListening(planId: Long, assignment: TemplateDay) {

        // close the plans list panel
        activity?.finish()

        // start audio for the plan's next assignment
        val controller = AudioReadingPlanController.getInstance()
        controller.start(planId, assignment, true)
    }

    /**
     * An id of 0 counts as installed, so no download is requested for it. Any other id is found by
     * a linear scan of the library's document ids, skipping null entries.
     */
    private fun isInstalled(_id: Long): Boolean {
        if (_id == 0L) {
            return true
        }

        val ids = otLibrary.getInstance().documentIds
        for (bookId in ids) {
            if (bookId == null) {
                continue
            }
            if (_id == bookId) {
                return true
            }
        }
        return false
    }

    /**
     * Builds one CurrentPlan display row per plan and again skips completed plans, so the result
     * can be shorter than the input.
     */
    private fun getCurrentPlans(myPlans: List<UserReadingPlansData>): List<CurrentPlan> {
        val plans = ArrayList<CurrentPlan>(myPlans.size)
        //populate the list of CurrentPlans
        for (array in myPlans) {
            val coverUrl = String.format(Locale.US, "https://images.example/store/images/reading_plans/%d_list.jpg", array.plan.readingTemplateId)
            val progress = NrpUtil.calculatePercentComplete(array.plan)
            // Truncates rather than rounds; for example, a goalProgress of 0.456 gives 45.6, which
            // becomes 45.
            val percentForGoal = (array.plan.goalProgress.toFloat() * 100f).toInt()
            val title = array.plan.name.text
            val nextAssignmentDescription = getNextAssignmentName(array.plan, array.plan.findNextTemplateDay())
            val behind = NrpUtil.calculateDaysBehind(array.plan)
            val bookId = array.plan.preferredProductId
            val userLibBook = otLibrary.getInstance().getDocumentCached(bookId)
            // Uses the same documentType 2 audio test as onContinueReadingClicked.
            val isAudio = userLibBook != null && userLibBook.documentType == 2

            val discCover: Bitmap? = null // no disc cover art for NRP
            val plan = CurrentPlan(array.plan, coverUrl, discCover, progress, percentForGoal, title, nextAssignmentDescription, behind, isAudio)
            if (!array.plan.isCompleted) {
                plans.add(plan)
            }
        }
        return plans
    }

    /**
     * Returns an empty string when there is no context, the fragment is detached, there is no
     * template day, or no incomplete reading is found.
     */
    private fun getNextAssignmentName(plan: ReadingPlan, templateDay: TemplateDay?) : String {
        context ?: return ""
        if (isDetached || templateDay == null) return ""

        var title = ""

        val next = templateDay.findNextIncomplete(plan.GetObjectId())
        if (next != null) {
            val bookId = plan.preferredProductId
            val userLibBook = otLibrary.getInstance().getDocumentCached(bookId)

            val nextReading = getString(R.string.next_reading)
            val scripture = next.getDisplayTitle(false)


            if (userLibBook != null && userLibBook.documentType == 2) {
                val ms = NrpUtil.incompleteDayDuration(plan, templateDay)
                // Rounds up to whole minutes: 60000 ms gives exactly 1, while 61000 ms gives
                // 1.017, which becomes 2.
                val mins = ceil(ms / (1000.0 * 60.0)).toLong()
                val minsStr = getString(R.string.minutes_formatted)
                val timeString = String.format(minsStr, mins)
                // Prefixes the duration with a bullet, giving a title like "<next>: <scripture> •
                // <n minutes>" for audio plans.
                val timeSubtext = String.format("\u2022 %s", timeString)

                title = String.format("%s: %s %s", nextReading, scripture, timeSubtext)
            } else {
                title = String.format("%s: %s", nextReading, scripture)
            }
        }

        return title
    }

    // request a download of the given product in the background
    private fun download(product: Long) {
        // GlobalScope is not tied to the fragment's lifecycle, so the request continues after the
        // fragment is destroyed.
        GlobalScope.launch(Dispatchers.IO) {
            TemplateDownloadNotifier.advanceQueue().requestDownload(product)
        }
    }

    private fun reloaded(rawData: FeaturedTemplatesData) {
        // A null plan list returns early and leaves the current state unchanged.
        val myPlans = rawData.myPlans ?: return
        if (myPlans.isNotEmpty()) {
            // checks whether every plan is completed; the result is not used
            var completed = true
            for (data in myPlans) {
                if (!data.plan.isCompleted) {
                    completed = false
                    break
                }
            }
        }

        // don't show completed plans in the MyPlans view
        val myCurrentPlans = ArrayList<UserReadingPlansData>()
        for (data in myPlans) {
            if (!data.plan.isCompleted) {
                myCurrentPlans.add(data)
            }
        }

        // Stored before the view check so that later toggle clicks rebuild the list from the
        // latest data even if the update arrived without a view.
        mCurrentPlans = getCurrentPlans(myCurrentPlans)
        if (view == null) return

        // The container is shown only when at least one unfinished plan remains; otherwise it is
        // hidden.
        if (mCurrentPlans!!.isNotEmpty()) {
            mMyPlansContainer.setVisibility(View.VISIBLE)
            refreshMyPlansAdapter()
            val params = mMyPlansRecyclerView.layoutParams as LinearLayout.LayoutParams
            if (myCurrentPlans.size == 1) {
                //single card set to fixed CARD_WIDTH.
                if (NrpUtil.featuredListType(context) == 0) {
                    params.width = mPlanItemWidth
                } else {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
                mMyPlansRecyclerView.layoutParams = params
            } else {
                //let it be!
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                mMyPlansRecyclerView.layoutParams = params
            }
        } else {
            //nothing to see here.
            mMyPlansContainer.setVisibility(View.GONE)
        }
    }


    /**
     * Called when an observed FeaturedTemplatesData notifies its observers.
     *
     * @param o   The Observable object.
     * @param arg an argument passed to the notifyObservers method, if any.
     */
    override fun update(o: Observable?, arg: Any?) {
        // Notifications from any other Observable are ignored.
        if (o is FeaturedTemplatesData) {
            reloaded((o as FeaturedTemplatesData))
        }
    }

    companion object {
        /**
         * Holds 0 until the first onViewCreated of any instance sets it.
         */
        private var mPlanItemWidth: Int = 0

        fun newInstance(navController: NavController) : MyPlansFragment {
            val fragment = MyPlansFragment()
            fragment.navController = navController;
            return fragment
        }
    }
}
