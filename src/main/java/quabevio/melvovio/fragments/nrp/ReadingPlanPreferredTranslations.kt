/*
 * Lets the user choose the Bible product a reading plan uses. On a background coroutine it builds
 * grouped product choices from the plan's template, then shows them through nested adapters and
 * records the tapped product id. Continue (or OK when editing) saves that id on the plan and posts
 * PreferredTranslationSaved. It then pops back when editing, starts the plan at once when the plan
 * is calendar-locked, or moves on to reminders or goal setting. It also pops on ReadingPlanStarted
 * and rebuilds the list when the core reports "ProductDownloadFinished".
 */
package quabevio.melvovio.fragments.nrp

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController
import quabevio.melvovio.fragments.ToolbarFragment
import quabevio.melvovio.fragments.nrp.adapters.PreferredChildAdapter
import quabevio.melvovio.fragments.nrp.adapters.PreferredParentAdapter
import quabevio.melvovio.fragments.nrp.data.AudioStoreLink
import quabevio.melvovio.fragments.nrp.data.NamedGroup
import quabevio.melvovio.fragments.nrp.data.PreferredBible
import quabevio.melvovio.fragments.nrp.events.EventBusRP
import quabevio.melvovio.fragments.nrp.events.ReadingPlanStarted
import quabevio.melvovio.fragments.nrp.util.ImageListener
import quabevio.melvovio.fragments.nrp.util.ReadingPlanBlurCache
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import com.google.common.eventbus.Subscribe
import core.otBook.library.otLibrary
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.ComparableObject
import unnamed.DailyReadingManager
import unnamed.ReadingPlan
import unnamed.ReadingTemplateRecord

/**
 * Same text as the literal key read for isEditing in onCreateView.
 */
const val IS_EDITING = "PREFERRED_TRANSLATIONS_IS_EDITING"

class ReadingPlanPreferredTranslations : Fragment(), PreferredChildAdapter.Callback, OTBridgeableObject {
    private var mTemplateID = -1L
    private var mPlan: ReadingPlan? = null
    private var mImageUrl: String? = null
    private var isLockedToCalendar = false
    private var mPlanName: String? = null
    private var isEditing = false
    /**
     * Set only by onItemClicked. The default row marked selected in loadPreferredBibles does not
     * change it.
     */
    private var mPreferredBible: Long = -1L

    private lateinit var progressBar: ProgressBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var continueButton: Button
    /**
     * Moves core notifications onto the main thread before they touch views.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())

    /**
     * Routes core notifications for this fragment to HandleNotification; registration spans
     * onCreate to onDestroy.
     */
    private val mDownloadBridge = OTBridgeObject(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusRP.getDefault().register(this)
        mDownloadBridge.RegisterForNotification("ProductDownloadFinished")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_rp_preferred_translations, container, false)

        val backgroundImage = root.findViewById<ImageView>(R.id.image_background)
        val backButton = root.findViewById<View>(R.id.back)
        progressBar = root.findViewById(niv.quabevio.melvovio.R.id.progress_bar)
        recyclerView = root.findViewById(niv.quabevio.melvovio.R.id.recycler_view)
        continueButton = root.findViewById(R.id.continue_button)

        backButton.setOnClickListener {
            findNavController().popBackStack()
        }

        mTemplateID = arguments?.getLong("TEMPLATE_ID", -1L) ?: -1L
        mImageUrl = arguments?.getString("IMAGE_URL")
        // A missing PLAN_ID looks up id -1. If no plan is found, mPlan is null and the save on
        // Continue becomes a no-op through the safe calls.
        mPlan = ReadingPlan.getPlanById(arguments?.getLong("PLAN_ID", -1L) ?: -1L)
        isLockedToCalendar = arguments?.getBoolean("IS_CALENDAR_LOCKED", false) ?: false
        // Must come after mTemplateID is read, because getTemplateTitle looks up that id when
        // TITLE_ID is absent.
        mPlanName = arguments?.getString("TITLE_ID") ?: getTemplateTitle()
        isEditing = arguments?.getBoolean("PREFERRED_TRANSLATIONS_IS_EDITING", false) ?: false

        recyclerView.layoutManager = LinearLayoutManager(context)

        if (isEditing) {
            continueButton.text = getString(R.string.ok)
        } else {
            continueButton.text = getString(R.string.settings_continue)
        }

        loadPreferredBibles()

        continueButton.setOnClickListener {
            // Saved before any navigation, so later screens and the started plan see the chosen
            // product.
            mPlan?.preferredProductId = mPreferredBible
            mPlan?.Save()
            UXEventBus.getDefault().post(PreferredTranslationSaved())

            if (isEditing) {
                findNavController().popBackStack()
            } else {
                // This branch reads the plan's own isCalendarLocked; continuePlanCreation instead
                // uses the IS_CALENDAR_LOCKED argument.
                val planLocked = mPlan?.isCalendarLocked ?: false
                if (planLocked) {
                    startFirstAssignment()
                } else {
                    continuePlanCreation()
                }
            }
        }

        // Both hosts lose their toolbar, and a popup is also forced dark with its container
        // padding removed.
        val targetActivity = activity
        if (targetActivity is OTFragmentActivity) {
            targetActivity.hideToolbar()
            targetActivity.hideToolbarShadow()
        } else if (targetActivity is OTFragmentPopup) {
            targetActivity.hideToolbar()
            targetActivity.hideToolbarShadow()
            targetActivity.forceDarkTheme()
            targetActivity.removeContainerPadding()
        }

        // A null URL becomes "", and loadBackgroundImage then returns without loading.
        loadBackgroundImage(mImageUrl ?: "", backgroundImage)

        return root
    }

    override fun onDestroy() {
        EventBusRP.getDefault().unregister(this)
        mDownloadBridge.UnregisterForNotification("ProductDownloadFinished")
        super.onDestroy()
    }

    @Subscribe
    fun onEvent(event: ReadingPlanStarted) {
        // When the plan is started from elsewhere, this screen leaves the back stack.
        findNavController().popBackStack()
    }

    private fun loadBackgroundImage(url: String, background: ImageView) {
        val context = getContext() ?: return
        if (url.isBlank()) return
        // The pending blur callback holds the view only weakly; if the view is gone when the
        // bitmap arrives, nothing happens.
        val weakImageView = WeakReference(background)
        ReadingPlanBlurCache.getBlurredImageAsync(context, url, object : ImageListener {
            override fun onLoadFinished(bitmap: Bitmap?) {
                val imageView = weakImageView.get() ?: return
                imageView.setImageBitmap(bitmap)
            }
        })
    }

    private fun loadPreferredBibles() {
        progressBar.visibility = View.VISIBLE

        // "Plan Recommended" fallback
        val defaultGroupName = context?.getString(R.string.plan_recommended) ?: "Plan Recommended"

        // --- BACKGROUND TASK (IO) ---
        GlobalScope.launch(Dispatchers.IO) {
            val tempRecord = ReadingTemplateRecord.findById(mTemplateID)
            DailyReadingManager.getInstance()
            val menu = DailyReadingManager.buildPlanMenu(tempRecord)

            // The plan's stored product decides which row starts selected; mPreferredBible is not
            // consulted.
            val tmpPrefBible = mPlan?.preferredProductId ?: -1L
            var groups = ArrayList<NamedGroup>(menu.Length())
            var hasAudio = false
            var isSelected = false

            for (staticGroup in menu) {
                val preferredBibles = ArrayList<PreferredBible>(staticGroup.Length())

                for (innerIndex in 0 until staticGroup.Length()) {
                    val bible = staticGroup.GetAt(innerIndex.toLong())

                    // If no entry in any group has getCount() of 2, an AudioStoreLink is appended
                    // further down.
                    if (bible.getCount() == 2) {
                        hasAudio = true
                    }

                    val selected = bible.getOffset() == tmpPrefBible
                    if (selected) isSelected = true

                    preferredBibles.add(PreferredBible(bible.getTitle(), bible.getOffset(), selected))
                }

                // Groups without a title get the "Plan Recommended" label.
                val title = staticGroup.GetTitle() ?: defaultGroupName
                groups.add(NamedGroup(title, preferredBibles))
            }

            // The store link goes at the end of the last group, and only when the context is a
            // FragmentActivity.
            if (!hasAudio && groups.isNotEmpty() && context is FragmentActivity) {
                groups.last().products.add(AudioStoreLink(context!!))
            }

            // Default selection logic
            if (!isSelected && groups.isNotEmpty() && groups[0].products.isNotEmpty()) {
                groups[0].products[0].isSelected = true
            }

            // --- SWITCH TO MAIN THREAD FOR UI UPDATE ---
            launch(Dispatchers.Main) {
                val adapter = PreferredParentAdapter(groups, this@ReadingPlanPreferredTranslations)
                recyclerView.adapter = adapter
                progressBar.visibility = View.GONE
            }
        }
    }

    private fun continuePlanCreation() {
        val bundle = Bundle().apply {
            putLong("TEMPLATE_ID", mTemplateID)
            putLong("PLAN_ID", mPlan?.GetObjectId() ?: -1L)
            putString("TITLE_ID", mPlanName)
            putString("IMAGE_URL", mImageUrl)
            putBoolean("NEW_PLAN", true)
        }
        // The IS_CALENDAR_LOCKED argument picks reminders over goal setting; both get the same
        // bundle with NEW_PLAN true.
        val destinationId = if (isLockedToCalendar) R.id.preferred_translations_to_reminders else R.id.preferred_translations_to_set_goal
        findNavController().navigate(destinationId, bundle)
    }

    private fun continueListening(planId: Long) {
        // The activity is finished and the toolbar closed before audio playback of the plan
        // starts.
        activity?.finish()
        UXEventBus.getDefault().post(ToolbarFragment.CloseToolbarAndStudyBar())
        AudioReadingPlanController.getInstance().start(planId)
    }

    private fun startFirstAssignment() {
        val plan = mPlan ?: return
        val planId = plan.GetObjectId()
        val preferredProductId = plan.preferredProductId
        // The preferred product must be in the library cache, because the result is used without a
        // null check.
        val idealDocument = otLibrary.getInstance().getDocumentCached(preferredProductId)

        // Type 2 marks an audio document
        if (idealDocument.documentType == 2) {
            continueListening(planId)
        } else {
            val manager = DailyReadingManager.getInstance()
            // Starts the plan as text reading, then closes the activity and the toolbar, in the
            // same order as the audio path.
            manager.startPlanFromId(mPlan!!.GetObjectId())
            activity?.finish()
            UXEventBus.getDefault().post(ToolbarFragment.CloseToolbarAndStudyBar())
        }
    }

    private fun getTemplateTitle(): String {
        val tempRecord = ReadingTemplateRecord.findById(mTemplateID)
        // The template record must exist, because !! throws otherwise; a null name text falls back
        // to "Reading Plan".
        return tempRecord!!.getSqlName().text ?: "Reading Plan"
    }

    override fun onItemClicked(adapter: PreferredChildAdapter, preferredBible: PreferredBible) {
        // A store-link tap opens the store and changes no selection. Any other tap enables
        // Continue, whitens its text and records the product id.
        if (preferredBible is AudioStoreLink && activity != null && !isDetached) {
            preferredBible.showAudioStoreLink(activity!!)
        } else {
            continueButton.isEnabled = true
            continueButton.setTextColor(Color.WHITE)
            mPreferredBible = preferredBible.productId
        }
    }

    override fun getCoreBridge(): OTBridgeObject {
        return mDownloadBridge
    }

    override fun HandleNotification(sender: ComparableObject, notName: String, param: ComparableObject) {
        // Posted to the main looper, so loadPreferredBibles starts on the main thread, where it
        // shows progressBar.
        mMainHandler.post {
            if (notName == "ProductDownloadFinished") {
                loadPreferredBibles()
            }
        }
    }

    /**
     * Field-less marker posted on UXEventBus each time Continue is pressed.
     */
    class PreferredTranslationSaved
}
