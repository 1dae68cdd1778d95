/*
 * Shows a full-screen congratulations screen for a finished reading plan, hosted in DialogActivity
 * through the companion launch, which passes the plan id and whether to offer new plans as
 * arguments. onCreate reads those arguments and starts a timed analytics event that onDestroy
 * ends. onViewCreated binds the views, starts the ring, fade and scale animations, defers confetti
 * until layout, wires the buttons and calls loadData. loadData reads the plan on the IO
 * dispatcher, then switches to the main dispatcher to fill in the title, portrait and day count,
 * skipping that step once the fragment has no context or is detached.
 */
package quabevio.melvovio.fragments.nrp.util

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import quabevio.melvovio.R
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.audio.views.CircularProgressBar
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.views.util.otFragmentViewWrapper

import com.squareup.picasso.Picasso

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

import org.joda.time.DateTime
import org.joda.time.Days

import unnamed.OTString
import unnamed.ReadingPlan

import kotlin.math.max

/**
 * Argument keys written by launch and read back in onCreate; both sides must use the same names.
 */
private const val KEY_PLAN_ID = "PlanId"
private const val KEY_OFFER_NEW_PLANS = "OfferNewPlans"

class ReadingPlanCompleteDialog : OTFragment() {
    companion object {
        fun launch(context: Context, planId: Long, offerNewPlans: Boolean) {
            val bundle = Bundle()
            bundle.putLong(KEY_PLAN_ID, planId)
            bundle.putBoolean(KEY_OFFER_NEW_PLANS, offerNewPlans)

            DialogActivity.launch(context, ReadingPlanCompleteDialog::class.java, bundle)
        }
    }

    private lateinit var titleTextView: TextView
    private lateinit var subTitleTextView: TextView
    private lateinit var portraitView: ImageView
    /**
     * Stays -1 when no id argument was given; loadData still queries with that value.
     */
    private var planId: Long = -1L
    private var portraitUrl: String? = null
    private var planTitle: String? = null
    /**
     * After loadData this holds the days actually taken, clamped to at least 1, not the plan's
     * length; formatTotalDays reads it.
     */
    private var totalDays = 1
    private var offerNewPlans = false

    private lateinit var circularProgress: CircularProgressBar
    private lateinit var innerGradient: View
    private lateinit var outerGradient: View
    private lateinit var konfettiView: KonfettiView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing arguments bundle falls back to the same defaults as a missing key.
        planId = arguments?.getLong(KEY_PLAN_ID, -1L) ?: -1L
        offerNewPlans = arguments?.getBoolean(KEY_OFFER_NEW_PLANS, false) ?: false

        // The true flag makes this a timed event, closed by endTimedEvent under the identical name
        // in onDestroy.
        FlurryDelegate.logEvent("Daily Reading - Show Congrats Screen", true)
    }

    override fun reset() { }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated layout is wrapped and the wrapper is returned, so the view given to
        // onViewCreated is the wrapper and lookups there search inside it.
        mRootView = inflater.inflate(R.layout.reading_plan_complete_dialog, container, false)
        val wrapper = otFragmentViewWrapper(context, this)
        wrapper.addView(mRootView)
        return wrapper
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        konfettiView = view.findViewById(R.id.konfetti_back)
        portraitView = view.findViewById(R.id.portrait)
        val closeButton = view.findViewById<View>(R.id.close)
        titleTextView = view.findViewById(R.id.title)
        subTitleTextView = view.findViewById(R.id.sub_title)
        val completeButton = view.findViewById<Button>(R.id.complete_button)
        circularProgress = view.findViewById(R.id.progress_circular)
        innerGradient = view.findViewById(R.id.inner_gradient)
        outerGradient = view.findViewById(R.id.rp_outer_gradient)

        // Confetti positions use konfettiView.width, which is zero before layout, so streaming
        // waits for the first layout pass; the listener removes itself so confetti starts only
        // once.
        konfettiView.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v?.removeOnLayoutChangeListener(this)
                streamFromTop(konfettiView)
            }

        })
        animateCircularProgress()
        animateInnerGradient()
        animateOuterGradient()

        closeButton.setOnClickListener {
            container.pop(this)
        }

        // Closes the screen in either mode; only when offerNewPlans is set does it also open the
        // reading plans list.
        completeButton.setOnClickListener {
            container.pop(this)
            if (offerNewPlans) {
                navToFeaturedPlans()
            }
        }

        //prevent mRootView click from passing through
        view.setOnClickListener { }

        subTitleTextView.visibility = View.GONE
        // If there is no context, English literals are used in place of the string resources.
        completeButton.text = if (offerNewPlans) context?.getString(R.string.rp_discover_new_plan) ?: "Discover a New Plan" else context?.getString(R.string.dr_complete_plan) ?: "Complete Plan"

        loadData()
    }

    override fun onDestroy() {
        FlurryDelegate.endTimedEvent("Daily Reading - Show Congrats Screen")
        super.onDestroy()
    }

    private fun loadData() {
        // The id is copied into a local so the background block reads the value at call time.
        // GlobalScope is not tied to the fragment's lifecycle, so the main-thread block checks
        // context and isDetached before touching views.
        val id = planId
        GlobalScope.launch ( Dispatchers.IO ) {
            val plan = ReadingPlan.getPlanById(id)
            plan?.also {
                val planName = plan.getName()?.toString2() ?: "Unknown"
                val portraitUrl = NrpUtil.createUrlPortrait(plan.readingTemplateId)
                val totalDays = plan.totalDays
                // Stored times are seconds, so they are scaled to milliseconds; truncating to
                // midnight makes daysBetween count calendar days, e.g. started 23:00 on day 1 and
                // finished 01:00 on day 3 gives 2.
                val dateStarted = DateTime(plan.dateStarted * 1000L).withTimeAtStartOfDay()
                val dateCompleted = DateTime(plan.dateCompleted * 1000L).withTimeAtStartOfDay()
                val days = Days.daysBetween(dateStarted, dateCompleted).days
                launch(Dispatchers.Main) {
                    if (context != null && !isDetached) {
                        this@ReadingPlanCompleteDialog.portraitUrl = portraitUrl
                        planTitle = planName
                        // Finishing on the start day gives 0 days, stored as 1 so the subtitle
                        // reads one day.
                        this@ReadingPlanCompleteDialog.totalDays = max(days, 1)

                        loadImage(portraitView)
                        titleTextView.text = planTitle
                        // Here totalDays is the local plan length, not the field, so the subtitle
                        // only appears when the plan was finished within its length: a 30-day plan
                        // done in 28 days shows 28, done in 40 days shows nothing.
                        if (days <= totalDays) {
                            subTitleTextView.text = formatTotalDays()
                            subTitleTextView.visibility = View.VISIBLE
                        }
                        else {
                            subTitleTextView.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }


    /**
     * Chooses the plural or singular format by the stored day count; a count of 1 uses the
     * singular string.
     */
    private fun formatTotalDays(): String {
        val targetString = when (totalDays > 1) {
            true -> context?.getString(R.string.rp_completed_in_days_formatted)
            false -> context?.getString(R.string.rp_completed_in_day_formatted)
        }
        return OTString.formatted(targetString, totalDays).toString2()
    }

    internal fun loadImage(portraitView: ImageView) {
        // Dimension resources are truncated to whole pixels; without a context both sizes fall
        // back to 0.
        val width = context?.resources?.getDimension(R.dimen.rp_portrait_width)?.toInt() ?: 0
        val height = context?.resources?.getDimension(R.dimen.rp_portrait_height)?.toInt() ?: 0

        Picasso.get()
            .load(portraitUrl)
            .centerCrop()
            .resize(width, height)
            .into(portraitView)
    }

    /**
     * Streams 50 particles per second for 5 seconds from a line just above the view that reaches
     * 50 px past each side, flying in any direction; each particle lives 5 seconds without fading.
     */
    private fun streamFromTop(konfettiView: KonfettiView) {
        val color1 = resources.getColor(R.color.congrats_confetti1)
        val color2 = resources.getColor(R.color.congrats_confetti2)
        val color3 = resources.getColor(R.color.congrats_confetti3)
        konfettiView.build()
            .addColors(color1, color2, color3)
            .setDirection(0.0, 359.0)
            .setSpeed(4F, 7F)
            .setFadeOutEnabled(false)
            .setTimeToLive(5000L)
            .addShapes(Shape.Square, Shape.Circle)
            .addSizes(Size(12), Size(16, 6f))
            .setPosition(-50f, konfettiView.width + 50f, -50f, -50f)
            .streamFor(50, 5000L)
    }

    private fun navToFeaturedPlans() {
        FlurryDelegate.logEvent("Daily Reading - Discover New Plan from Congrats Screen")

        // The analytics event is logged even if there is no context and navigation is skipped.
        val context = context ?: return
        val bundle = Bundle()
        // Window id and navigation graph are passed to NrpUtil.navToReadingPlans inside the
        // bundle.
        bundle.putInt("WindowID", 1)
        bundle.putInt("KEY_NAVIGATION_RESOURCE", R.navigation.reading_plans_navigation)
        NrpUtil.navToReadingPlans(context, null, bundle)
    }

    private fun animateCircularProgress() {
        val directionHorizontal = resources.getColor(R.color.progress_reading_plan_circular)
        val directionVertical = resources.getColor(R.color.congrats_ring)
        val evaluator = ArgbEvaluator()
        // ArgbEvaluator blends each color channel over 2 seconds; animatedValue is untyped, so the
        // Int check guards setColor.
        val colorAnimator = ValueAnimator.ofObject(evaluator, directionHorizontal, directionVertical)
        colorAnimator.duration = 2000L
        colorAnimator.addUpdateListener { animator ->
            val color = animator.animatedValue
            if (color is Int)
                circularProgress.setColor(color)
        }
        colorAnimator.start()
    }

    private fun animateInnerGradient() {
        val fadeInAnim = AlphaAnimation(0f, 1f)
        fadeInAnim.duration = 1000L
        innerGradient.startAnimation(fadeInAnim)
    }

    private fun animateOuterGradient() {
        // Grows from nothing to full size around the view's center on both axes, over the same 1
        // second as the inner fade.
        val growAnim = ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        growAnim.duration = 1000L
        outerGradient.startAnimation(growAnim)
    }

    /**
     * Back behaves like the close button and pops only this screen.
     */
    override fun onBackPressed() {
        container.pop(this)
    }


}
