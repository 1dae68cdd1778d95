/*
 * Shows one reading template's details and lets the user start a plan from it. onCreate binds a
 * ViewModel to TEMPLATE_ID, and onCreateView binds the views and calls reload. The ViewModel
 * answers through loadFinished, which fills the text, ribbon, day count and assignment list, then
 * loads images. The hero image is fetched, fetched again as a bitmap, blurred off the main thread,
 * cached by URL and cross-faded in. The start button creates a plan and navToNewPlan picks one of
 * three next screens.
 */
package quabevio.melvovio.fragments.nrp

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.fragments.nrp.adapters.DetailAssignmentsAdapter
import quabevio.melvovio.fragments.nrp.data.TemplateDetails
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.fragments.nrp.viewmodels.ReadingPlanDetailsViewModel
import quabevio.melvovio.util.BlurUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.text.DecimalFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.OTString
import unnamed.ReadingPlan
import unnamed.ReadingTemplateRecord

/**
 * Length in milliseconds of the cross-fade in crossFadeImages.
 */
const val IMAGE_CROSS_FADE_DURATION = 400L

const val IS_CALENDAR_LOCKED = "IS_CALENDAR_LOCKED"

class ReadingPlanDetailsFragment : Fragment(), ReadingPlanDetailsViewModel.Callback {

    private lateinit var mBackground: ImageView
    private lateinit var hero: ImageView
    private lateinit var heroPlaceholder: ImageView
    private lateinit var planName: TextView
    private lateinit var mNumberDays: TextView
    /**
     * This default is replaced from R.string.number_days in onCreateView. Its %1$@ placeholder is
     * filled by OTString.format in loadFinished.
     */
    private var mNumberDaysLabel = "%1\$@ Days"
    private lateinit var publishedBy: TextView
    private lateinit var description: TextView
    private lateinit var mSpinner: View
    private lateinit var mReadingsRecyclerView: RecyclerView
    private lateinit var viewModel: ReadingPlanDetailsViewModel
    private lateinit var mStartButton: Button
    private var mAssignmentsAdapter = DetailAssignmentsAdapter()
    private lateinit var mTitleView: TextView
    private lateinit var mRibbon: View
    private lateinit var mRibbonIcon: ImageView
    private lateinit var mCompleted: TextView
    private lateinit var mBack: View
    /**
     * Holds the running start coroutine so repeated taps cannot create a second plan while one is
     * in flight.
     */
    private var mStartJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ViewModel is scoped to this fragment. A missing TEMPLATE_ID or missing arguments
        // give -1. fragmentOnCreate is paired with fragmentOnDestroy in onDestroy.
        viewModel = ViewModelProviders.of(this).get(ReadingPlanDetailsViewModel::class.java)
        viewModel.templateId = arguments?.getLong("TEMPLATE_ID", -1L) ?: -1L

        viewModel.fragmentOnCreate(this)
        val source = arguments?.getString("source", "unknown") ?: "unknown"
        viewModel.logSourceToFlurry(source)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.nux_readingplans_details_scrolling, container, false)
        mTitleView = root.findViewById(androidx.media.R.id.title)
        heroPlaceholder = root.findViewById(R.id.hero_placeholder)
        hero = root.findViewById(R.id.hero)
        hero.adjustViewBounds = true

        mRibbon = root.findViewById(R.id.ribbon)
        mRibbonIcon = root.findViewById(R.id.ribbon_icon)
        mCompleted = root.findViewById(R.id.completed)

        mBackground = root.findViewById(R.id.blurred_background)
        planName = root.findViewById(R.id.plan_name)
        mNumberDays = root.findViewById(R.id.number_of_days)
        publishedBy = root.findViewById(R.id.published_by)
        description = root.findViewById(R.id.description)
        mSpinner = root.findViewById(R.id.spinner)
        mReadingsRecyclerView = root.findViewById(R.id.readings_recycler_view)
        mStartButton = root.findViewById(R.id.start)
        mStartButton.setOnClickListener {
            // Taps are ignored while the previous job is active. Once it ends, a new tap starts
            // another job.
            if (mStartJob?.isActive == true) return@setOnClickListener
            // Runs on the main thread so the title can be read from planName. A null plan from
            // createReadingPlan means no navigation.
            mStartJob = GlobalScope.launch(Dispatchers.Main) {
                val planTitle = planName.text.toString()
                viewModel.createReadingPlan(planTitle)?.let { readingPlan ->
                    navToNewPlan(readingPlan)
                }
            }
        }

        // The ribbon stays hidden until loadFinished knows the completion count.
        mRibbon.visibility = View.GONE

        mBack = root.findViewById(R.id.back)
        mBack.setOnClickListener {
            findNavController().popBackStack()
        }

        // Toolbar changes depend on the hosting activity type, and any other host is left
        // unchanged.
        if (activity is OTFragmentActivity) {
            val activity = activity as OTFragmentActivity
            activity.hideToolbar()
            activity.hideToolbarShadow()
        } else if (activity is OTFragmentPopup) {
            val activity = activity as OTFragmentPopup
            activity.hideToolbar()
            activity.hideToolbarShadow()
            activity.forceDarkTheme()
            activity.removeContainerPadding()
        }

        mNumberDaysLabel = getString(R.string.number_days)

        // The spinner stays visible until loadFinished hides it.
        mSpinner.visibility = View.VISIBLE
        viewModel.reload()

        return root
    }

    override fun onDestroyView() {
        // The start job is cancelled with the view because it reads planName and navigates.
        mStartJob?.cancel()
        mStartJob = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        viewModel.fragmentOnDestroy()
        super.onDestroy()
    }

    override fun loadFinished(result: TemplateDetails) {
        viewModel.imageUrl = result.imageUrl
        mTitleView.text = result.title
        planName.text = result.title
        // The title is set on both the toolbar title and the plan name.
        if (planName.text.isEmpty()) {
            planName.text = result.title
        }
        publishedBy.text = result.publisher
        description.text = result.description

        // Example: completed 3 shows "3x" with the blue ribbon, 1 or 2 use the standard ribbon,
        // and 0 hides it.
        if (result.completed > 0) {
            mRibbon.visibility = View.VISIBLE
            mCompleted.text = "${result.completed}x"
            if (result.completed > 2) {
                mRibbonIcon.setImageResource(R.drawable.ic_completion_ribbon_blue)
            } else {
                mRibbonIcon.setImageResource(R.drawable.ic_completion_ribbon)
            }
        } else {
            mRibbon.visibility = View.GONE
        }

        // Groups thousands, so 1234 becomes "1,234" (separator per default locale), and that text
        // fills the day-count label.
        val totalDaysString = DecimalFormat("#,###,###").format(result.totalDays)
        val daysString = OTString.format(mNumberDaysLabel, totalDaysString)
                .toString2()
        mNumberDays.text = daysString
        // A fresh adapter per load replaces the whole assignment list.
        mAssignmentsAdapter = DetailAssignmentsAdapter()
        mAssignmentsAdapter.swapList(result.assignments)
        mReadingsRecyclerView.layoutManager = LinearLayoutManager(context)
        mReadingsRecyclerView.adapter = mAssignmentsAdapter
        mSpinner.visibility = View.GONE
        loadImages(result.imageUrl)
    }

    // Shows the hero image first, then loads its bitmap again to build the blurred background.
    private fun loadImages(url: String) {
        val imageUrl = url
        val placeholderRequestCreator = Picasso
                .get()
                .load(imageUrl)
                .noFade()
        // Picasso's own fade is disabled because crossFadeImages handles the transition.
        placeholderRequestCreator
                .into(hero, object : Callback {
                    override fun onSuccess() {
                        // After the hero loads, the same URL is loaded again into a Target to get
                        // a Bitmap for blurring.
                        Picasso
                                .get()
                                .load(imageUrl)
                                .into(object : Target {
                                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                                        if (bitmap != null) {
                                            hero.setImageBitmap(bitmap)
                                            GlobalScope.launch(Dispatchers.Main) {
                                                loadBlurredImage(bitmap, imageUrl)
                                            }
                                        }
                                    }

                                    // Failures are only logged. The hero keeps whatever it already
                                    // shows and no blur happens.
                                    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                                        e?.let {
                                            CrashlyticsDelegate.logException(it)
                                            it.printStackTrace()
                                        }
                                    }

                                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                                    }

                                })
                    }

                    override fun onError(e: Exception?) {
                        e?.let {
                            CrashlyticsDelegate.logException(it)
                            it.printStackTrace()
                        }
                    }
                })
    }

    /**
     * Returns early without a context. Blurring runs on Dispatchers.Default on a mutable ARGB_8888
     * copy, leaving unBlurred as passed in.
     */
    suspend fun loadBlurredImage(unBlurred: Bitmap, url: String) {
        val context = context ?: return
        val blurredImage = withContext(Dispatchers.Default) {
            val workingBitmap = unBlurred.copy(Bitmap.Config.ARGB_8888, true)
            BlurUtils.getBlurredBitmap5x(context, workingBitmap)
        }

        // If blurring yields null, nothing is set or cached, but the cross-fade still runs.
        blurredImage?.let {
            hero.setImageBitmap(unBlurred)
            mBackground.setImageBitmap(blurredImage)
            // The blurred bitmap is stored under its image URL in ReadingPlanBlurCache.
            ReadingPlanBlurCache.setBlurredImage(url, blurredImage)
        }
        crossFadeImages()
    }

    /**
     * The animated value goes from 0 to 1. At 0.25, for example, the placeholder has alpha 0.75
     * and the hero and background 0.25. Frames are skipped once the fragment is detached.
     */
    private fun crossFadeImages() {
        val animator = ValueAnimator.ofFloat(0f, 1.0f)
        animator.duration = IMAGE_CROSS_FADE_DURATION
        animator.addUpdateListener {
            if (context != null && !isDetached) {
                val value = it.animatedValue as Float
                heroPlaceholder.alpha = 1f - value
                hero.alpha = value
                mBackground.alpha = value
            }
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                // Views are made visible at alpha 0 so they do not flash at full opacity before
                // the first frame.
                mBackground.visibility = View.VISIBLE
                mBackground.alpha = 0f

                hero.visibility = View.VISIBLE
                hero.alpha = 0f
            }

            override fun onAnimationEnd(animation: Animator?) {
                // The placeholder is removed only when the fade completes.
                heroPlaceholder.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationRepeat(animation: Animator?) {
            }

        })
        animator.start()
    }

    /**
     * Passes plan and template ids, title, image URL and calendar lock to the next screen. The
     * template record is looked up on the IO dispatcher.
     */
    suspend fun navToNewPlan(readingPlan: ReadingPlan) {
        val imageUrl = viewModel.imageUrl
        val templateId = readingPlan.readingTemplateId
        val args = Bundle()
        args.putLong("TEMPLATE_ID", templateId)
        args.putLong("PLAN_ID", readingPlan.GetObjectId())
        args.putString("TITLE_ID", readingPlan.name.toString2())
        args.putString("IMAGE_URL", imageUrl)
        args.putBoolean("NEW_PLAN", true)
        args.putBoolean("IS_CALENDAR_LOCKED", readingPlan.isCalendarLocked)
        val templateInfo = withContext(Dispatchers.IO) {
            ReadingTemplateRecord.findById(templateId)
        }
        // A template with no record is treated as not deleted.
        val isDeleted = templateInfo?.isDeleted ?: false

        // Example: preferredProductId 0 with a deleted template goes to translations. Otherwise a
        // locked calendar goes to reminders, and anything else goes to goal.
        if (readingPlan.preferredProductId <= 0 && isDeleted) {
            findNavController().navigate(R.id.details_to_preferred_translations, args)
        } else if (readingPlan.isCalendarLocked) {
            findNavController().navigate(R.id.details_to_reminders, args)
        } else {
            findNavController().navigate(R.id.details_to_goal, args)
        }
    }

    companion object {
        /**
         * The bundle must carry TEMPLATE_ID and may carry "source", both read in onCreate.
         */
        fun newInstance(args: Bundle): ReadingPlanDetailsFragment {
            val readingPlansListFragment = ReadingPlanDetailsFragment()
            readingPlansListFragment.arguments = args

            return readingPlansListFragment
        }
    }
}
