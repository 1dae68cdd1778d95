/*
 * Shows the cover, title, authors and current verse text of one audio book, chosen by the
 * "ProductID" argument. It tracks the book's download from two event-bus events and from core
 * notifications received through an OTBridgeObject. During a running daily reading it also shows
 * plan progress, a timed "continuing" toast, and fade-in overlays for a finished reading or plan,
 * driven through the IAudioDailyReadingFragment methods. Navigation goes through the host
 * IPlaybackFragment passed to newInstance; while it is null those calls are skipped. Event-bus
 * registration follows the view's lifetime, and core notifications stay registered until
 * onDestroy.
 */
package quabevio.melvovio.fragments.audio

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatus
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.AudioPubDownloadStatusEvent
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent
import quabevio.melvovio.audio.dash.downloaders.service.util.ProcessStatusUtil
import quabevio.melvovio.audio.events.AudioStatus
import quabevio.melvovio.audio.events.EventBusAudio
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController
import quabevio.melvovio.audio.service.MediaService
import quabevio.melvovio.audio.service.PlayerInstance
import quabevio.melvovio.audio.util.AudioStatusPersistor
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.util.DownloadProductUtils
import quabevio.melvovio.audio.util.LastAudioProduct
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.fragments.library.views.DownloadProgressView
import quabevio.melvovio.fragments.nrp.events.AudioVerseChosen
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import com.google.common.eventbus.Subscribe
import unnamed.AudioBook
import unnamed.DownloadableFile
import unnamed.ComparableObject
import unnamed.ReadingPlan
import unnamed.TemplateDay
import unnamed.SettingsManager

/**
 * Core notification names registered and unregistered as a group. HandleNotification compares
 * against the same two strings, so a name must change in both places.
 */
private val NOTIFICATIONS = arrayOf(
        "FileDownloadProgress",
        "ProductDownloadFinished")

class VersifiedPlaybackInfoFragment : Fragment(), IAudioDailyReadingFragment {

    lateinit var mVersifiedProgress: DownloadProgressView
    lateinit var mVersifiedCancelDownload: View
    private lateinit var mVersifiedCover: ImageView
    private lateinit var mVersifiedTitle: BaseTextView
    private lateinit var mVersifiedSubtitle: BaseTextView
    private lateinit var mVersifiedContent: BaseTextView
    private lateinit var mVerseViewDetails: BaseTextView
    private lateinit var mVersifiedRibbon: ImageView
    private lateinit var mVersifiedDownloadArrow: ImageView
    private lateinit var mVersifiedDivider: View
    private lateinit var mVersifiedRPProgress: ProgressBar
    private lateinit var mVersifiedToastBackground: View
    private lateinit var mVersifiedToastTextContainer: View
    private lateinit var mVersifiedContinuingToVerse: TextView
    private lateinit var mVersifiedRPName: TextView
    private lateinit var mVersifiedReadingComplete: TextView
    private lateinit var mVersifiedDoneReading: TextView
    private lateinit var mVersifiedNextReading: TextView
    private lateinit var mVersifiedNextReadingContainer: View
    private lateinit var mVersifiedCompletePlan: Button
    private lateinit var mVersifiedButtonBar: View
    // Handler() binds to the looper of the thread that constructs the fragment;
    // showContinuingToast posts its delayed fade-out there.
    private val mHandler: Handler
    private var mPlan: ReadingPlan? = null
    private var mDay: TemplateDay? = null
    var playbackFragment: IPlaybackFragment? = null

    // -1 means no product: the download arrow and the core-notification setup act only on values
    // above -1. A missing "ProductID" key still reads as 0 from the Bundle, which passes that
    // check.
    var mProductId: Long = -1
    // Read from the reading-plan controller in onCreate. It is cleared when the user ends the
    // reading or picks another verse, and it gates the daily-reading UI and animations.
    private var isDailyReading: Boolean = false
    private var mBridge: OTBridgeObject? = null
    private var mBridgableObject: OTBridgeableObject? = null
    // Set only by the done-reading button; onDestroy then stops the media service.
    private var stopPlaybackOnDestroy: Boolean = false

    private lateinit var mAudioBook: AudioBook

    init {
        mHandler = Handler()
    }

    // Arguments are read here, before onCreateView, because setupDownloadStatus and the layout
    // listener there use mAudioBook.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mProductId = if (arguments != null) arguments!!.getLong("ProductID") else -1
        mAudioBook = AudioUtil.GetAudioBook(mProductId)
        isDailyReading = AudioReadingPlanController.getInstance().isRunning
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val audioView = inflater.inflate(R.layout.nux_playback_versified, container, false)

        mVersifiedCover = audioView.findViewById<View>(R.id.versified_cover) as ImageView
        mVersifiedTitle = audioView.findViewById<View>(R.id.versified_title) as BaseTextView
        mVersifiedSubtitle = audioView.findViewById<View>(R.id.versified_subtitle) as BaseTextView
        mVersifiedContent = audioView.findViewById<View>(R.id.verse_content) as BaseTextView
        mVerseViewDetails = audioView.findViewById<View>(R.id.versified_view_details) as BaseTextView
        mVersifiedRibbon = audioView.findViewById<View>(R.id.versified_ribbon) as ImageView
        mVersifiedDownloadArrow = audioView.findViewById<View>(R.id.versified_download_arrow) as ImageView
        mVersifiedProgress = audioView.findViewById<View>(R.id.versified_download_progress) as DownloadProgressView
        mVersifiedCancelDownload = audioView.findViewById(R.id.versified_cancel_download)
        mVersifiedDivider = audioView.findViewById(R.id.versified_divider)

        mVersifiedRPProgress = audioView.findViewById<View>(R.id.versified_rp_progress) as ProgressBar
        mVersifiedToastBackground = audioView.findViewById(R.id.versified_toast_background)
        mVersifiedToastTextContainer = audioView.findViewById(R.id.versified_toast_text_container)

        mVersifiedContinuingToVerse = audioView.findViewById<View>(R.id.versified_continuing_to_verse) as TextView
        mVersifiedRPName = audioView.findViewById<View>(R.id.versified_rp_name) as TextView
        mVersifiedReadingComplete = audioView.findViewById<View>(R.id.reading_complete) as TextView
        mVersifiedDoneReading = audioView.findViewById<View>(R.id.done_reading) as TextView
        mVersifiedNextReading = audioView.findViewById<View>(R.id.next_reading) as TextView
        mVersifiedNextReadingContainer = audioView.findViewById(R.id.reading_complete_button_bar)
        mVersifiedCompletePlan = audioView.findViewById<View>(R.id.complete_plan) as Button
        mVersifiedButtonBar = audioView.findViewById(R.id.versified_next_reading_buttons)

        setBibleTextSize()
        setupDownloadStatus()
        updateDailyReadingVisibility()

        mVersifiedProgress.setImageResource(R.drawable.ic_audio_book_download_overlay_nox)
        mVerseViewDetails.setOnClickListener { showProductDetails() }
        // Opens the download details for this product inside the host, only when a product id is
        // set.
        mVersifiedDownloadArrow.setOnClickListener {
            if (mProductId > -1) {
                val bArgs = Bundle()
                bArgs.putLong("ProductID", mProductId)
                val downloadDetailsFragment = AudioDownloadFragment.newInstance(bArgs)
                playbackFragment?.pushFragment(downloadDetailsFragment, bArgs, R.anim.slide_left_into_focus, R.anim.slide_right_out_of_focus)
            }
        }
        // Cancels the download and switches back to the arrow at once, without waiting for a
        // cancel event.
        mVersifiedCancelDownload.setOnClickListener {
            DownloadProductUtils.cancelDownloadProduct(context, mProductId)
            mVersifiedProgress.visibility = View.GONE
            mVersifiedCancelDownload.visibility = View.GONE
            mVersifiedDownloadArrow.visibility = View.VISIBLE
        }

        mVersifiedRibbon.setOnClickListener { playbackFragment?.onRibbonClicked() }
        // Stops the plan controller and marks playback to be stopped when this fragment is
        // destroyed, then leaves through the host.
        mVersifiedDoneReading.setOnClickListener {
            stopPlaybackOnDestroy = true
            isDailyReading = false
            AudioReadingPlanController.getInstance().stop()
            playbackFragment?.pop()
        }
        // Uses the plan and day saved by showReadingComplete. Before that call both are null and a
        // tap does nothing. A completed plan hides the overlay and leaves; otherwise the next
        // reading is logged and started with the same plan id and the saved day.
        mVersifiedNextReading.setOnClickListener {
            val p = mPlan
            val d = mDay
            if (p == null || d == null) return@setOnClickListener
            if (p.isCompleted) {
                animateReadingComplete(false)
                playbackFragment?.pop()
            } else {
                val flurryAttributes = NrpUtil.createFlurryAttributes(p)

                FlurryDelegate.logEvent("Daily Reading - Continue Next Audio Reading", flurryAttributes)
                AudioReadingPlanController.getInstance().start(p.GetObjectId(), d, false)
            }
        }
        // Unlike the done-reading button, this does not set stopPlaybackOnDestroy, so playback is
        // not stopped by onDestroy.
        mVersifiedCompletePlan.setOnClickListener {
            AudioReadingPlanController.getInstance().stop()
            playbackFragment?.pop()
        }

        // Fill in cover, titles and last verse once the view has been laid out
        audioView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // Removing the listener first makes the fill run only on the first layout pass.
                v.removeOnLayoutChangeListener(this)
                val i = mAudioBook.getCoverImage(false).image
                val sourceData = i!!.GetSourceData()
                val bitmap = BitmapFactory.decodeByteArray(sourceData, 0, sourceData.size)
                mVersifiedCover.setImageBitmap(bitmap)
                mVersifiedTitle.text = mAudioBook.title
                mVersifiedSubtitle.text = LibraryUtil.createAuthorLabel(mAudioBook.authors)
                // The saved verse text for this product is shown until a live AudioStatus event
                // replaces it.
                val status = AudioStatusPersistor.getInstance()[mProductId]
                if (status != null && status.verseText != null) {
                    mVersifiedContent.text = status.verseText
                }
            }
        })

        // onDestroyView does not unregister core notifications, so a view created again would
        // otherwise leave the earlier bridge registered. Unregistering first drops that bridge
        // before a new one is built and registered.
        if (mProductId > -1) {
            unregisterForCoreNotifications()
            setupDownloadListener()
            registerForCoreNotifications()
        }
        // Registered per view and unregistered in onDestroyView, so bus events are not delivered
        // to views that have been destroyed.
        UXEventBus.getDefault().register(this)
        EventBusAudio.getDefault().register(this)
        return audioView
    }

    override fun onDestroyView() {
        UXEventBus.getDefault().unregister(this)
        EventBusAudio.getDefault().unregister(this)
        super.onDestroyView()
    }

    // If the done-reading button was used, a STOP_ACTION intent goes to MediaService and the
    // player instance is cleared. Without a context the intent is skipped, but the clear still
    // runs.
    override fun onDestroy() {
        unregisterForCoreNotifications()
        super.onDestroy()
        if (stopPlaybackOnDestroy) {
            val serviceIntent = Intent(context, MediaService::class.java)
            serviceIntent.action = "STOP_ACTION"
            context?.startService(serviceIntent)
            PlayerInstance.getInstance().clear()
        }
    }

    // Outside a daily reading the plan name is INVISIBLE rather than GONE, so it keeps its space
    // in the layout. The divider takes the progress bar's place.
    private fun updateDailyReadingVisibility() {
        if (isDailyReading) {
            mVersifiedRPProgress.visibility = View.VISIBLE
            mVersifiedRPName.visibility = View.VISIBLE
            mVersifiedDivider.visibility = View.GONE
        } else {
            mVersifiedRPProgress.visibility = View.GONE
            mVersifiedRPName.visibility = View.INVISIBLE
            mVersifiedDivider.visibility = View.VISIBLE
        }
    }

    // Events for other products are ignored. Each matching event shows the bar at the new percent
    // and hides the cancel button. At 100 the bar is hidden again, and a canceled event also
    // brings back the download arrow.
    @Subscribe
    fun onEvent(event: AudioPubDownloadStatusEvent) {
        if (event.product == mProductId) {
            mVersifiedProgress.visibility = View.VISIBLE
            mVersifiedCancelDownload.visibility = View.GONE
            mVersifiedProgress.setProgress(event.percent)
            if (event.percent == 100) {
                mVersifiedProgress.visibility = View.GONE
            }
            if (event.isCanceled) {
                mVersifiedProgress.visibility = View.GONE
                mVersifiedCancelDownload.visibility = View.GONE
                mVersifiedDownloadArrow.visibility = View.VISIBLE
            }
        }
    }

    // Same handling as the event above, fed from percentDownloaded. The cancel and 100 checks run
    // in the other order but reach the same end state.
    @Subscribe
    fun onEvent(event: ProductDownloadStatusEvent) {
        if (event.product == mProductId) {
            val percentDownloaded = event.percentDownloaded
            mVersifiedProgress.visibility = View.VISIBLE
            mVersifiedProgress.setProgress(percentDownloaded)
            mVersifiedCancelDownload.visibility = View.GONE
            if (event.isCanceled) {
                mVersifiedProgress.visibility = View.GONE
                mVersifiedCancelDownload.visibility = View.GONE
                mVersifiedDownloadArrow.visibility = View.VISIBLE
            }
            if (percentDownloaded == 100) {
                mVersifiedProgress.visibility = View.GONE
            }
        }
    }

    // Applies only while the last played product is this one; a null verse text keeps the current
    // text.
    @Subscribe
    fun onEvent(e: AudioStatus) {
        if (LastAudioProduct.getInstance().product == mProductId) {
            if (e.verseText != null) {
                mVersifiedContent.text = e.verseText
            }
        }
    }

    // Choosing a verse always takes this fragment out of daily-reading mode. The toast and the
    // visibility update happen only while the plan controller is running, and the controller is
    // not stopped here.
    @Subscribe
    fun onEvent(versechoseninfo: AudioVerseChosen) {
        isDailyReading = false
        if (AudioReadingPlanController.getInstance().isRunning) {
            Toast.makeText(context, R.string.dr_exited_assignment, Toast.LENGTH_SHORT).show()
            updateDailyReadingVisibility()
        }
    }

    // Builds the receiver for core notifications and wraps it in a new bridge. Callbacks move onto
    // the UI thread and are dropped once the fragment has no activity. For both notifications,
    // only a DownloadableFile whose primary product id matches this product changes the view.
    private fun setupDownloadListener() {
        mBridgableObject = object : OTBridgeableObject {
            override fun HandleNotification(sender: ComparableObject, notification: String, data: ComparableObject) {
                val act = activity ?: return
                act.runOnUiThread {
                    if ("FileDownloadProgress" == notification) {
                        if (data is DownloadableFile && data.primaryProductId == mProductId) {
                            val file = data as DownloadableFile?
                            mVersifiedProgress.setProgress(file!!.percentComplete)
                        }
                    } else if ("ProductDownloadFinished" == notification) {
                        if (data is DownloadableFile && data.primaryProductId == mProductId) {
                            mVersifiedProgress.visibility = View.GONE
                            mVersifiedCancelDownload.visibility = View.GONE
                        }
                    }
                }
            }

            override fun getCoreBridge(): OTBridgeObject? {
                return null
            }
        }
        mBridge = OTBridgeObject(mBridgableObject!!)
    }

    // Does nothing until setupDownloadListener has created a bridge.
    private fun registerForCoreNotifications() {
        if (mBridge != null) {
            for (notification in NOTIFICATIONS) {
                mBridge?.RegisterForNotification(notification)
            }
        }
    }

    private fun unregisterForCoreNotifications() {
        if (mBridge != null) {
            for (notification in NOTIFICATIONS) {
                mBridge?.UnregisterForNotification(notification)
            }
            // Clearing the bridge makes a second unregister a no-op.
            mBridge = null
        }
    }

    // Hides the download arrow when every track is already downloaded (for example 12 of 12) or
    // when this product appears in the current download state. The loop stops at the first match.
    private fun setupDownloadStatus() {
        val productStatus = ProductDownloadStatus(mProductId)
        val tracksDownloaded = productStatus.tracksDownloaded()
        if (tracksDownloaded == mAudioBook.getTracks().Length().toLong()) {
            mVersifiedDownloadArrow.visibility = View.GONE
        }
        for (processingStatus in ProcessStatusUtil(activity).currentDownloadState) {
            if (processingStatus.getProduct() != mProductId) {
                continue
            }
            mVersifiedDownloadArrow.visibility = View.GONE
            break
        }
    }

    // The verse text is one sp larger than the size of the font returned for setting 110, so a
    // stored 16 gives 17sp. Without a stored font it falls back to 14sp.
    private fun setBibleTextSize() {
        val bible = SettingsManager.getInstance().getFont(110)
        val textSize = if (bible == null) 14f else (bible.size + 1).toFloat()
        mVersifiedContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    // Opens the book's details through the host, with the same slide animations as the download
    // screen.
    private fun showProductDetails() {
        val bundle = Bundle()
        bundle.putLong("ProductID", mProductId)
        val details = AudioDetailsFragment.newInstance(bundle)

        playbackFragment?.pushFragment(details, bundle, R.anim.slide_left_into_focus, R.anim.slide_right_out_of_focus)
    }

    // Fades the toast background and text together over 1.5 s. When showing, they become visible
    // at alpha 0 as the fade starts. When hiding, they are hidden only after the fade ends, so the
    // fade-out stays on screen.
    private fun animateToast(visible: Boolean) {
        val fade = ValueAnimator.ofFloat(if (visible) 0f else 1f, if (visible) 1f else 0f)
        fade.duration = 1500
        fade.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            mVersifiedToastBackground.alpha = alpha
            mVersifiedToastTextContainer.alpha = alpha
        }
        fade.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (visible) {
                    mVersifiedToastBackground.visibility = View.VISIBLE
                    mVersifiedToastTextContainer.visibility = View.VISIBLE
                    mVersifiedToastBackground.alpha = 0f
                    mVersifiedToastTextContainer.alpha = 0f
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!visible) {
                    mVersifiedToastBackground.visibility = View.INVISIBLE
                    mVersifiedToastTextContainer.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        val set = AnimatorSet()
        set.playTogether(fade)
        set.start()
    }

    // Plan-finished variant: the complete-plan button replaces the next-reading button bar.
    private fun animateReadingPlanComplete(visible: Boolean) {
        mVersifiedButtonBar.visibility = View.GONE
        mVersifiedCompletePlan.visibility = View.VISIBLE
        animateComplete(visible)
    }

    // Reading-finished variant: the next-reading button bar is shown and the complete-plan button
    // is hidden.
    private fun animateReadingComplete(visible: Boolean) {
        mVersifiedButtonBar.visibility = View.VISIBLE
        mVersifiedCompletePlan.visibility = View.GONE
        animateComplete(visible)
    }

    // Cross-fades over 300 ms. The overlay goes to alpha 1 while the verse text goes to 0, or the
    // reverse when hiding. Both animators write the verse alpha with matching values; midway
    // through a show, the overlay and the text are both at 0.5. The overlay becomes visible when a
    // show starts. When a hide ends, the overlay becomes gone and the verse text visible.
    private fun animateComplete(visible: Boolean) {
        val show = ValueAnimator.ofFloat(if (visible) 0f else 1f, if (visible) 1f else 0f)
        show.duration = 300
        show.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            mVersifiedNextReadingContainer.alpha = alpha
            mVersifiedContent.alpha = 1 - alpha
        }
        val hide = ValueAnimator.ofFloat(if (visible) 1f else 0f, if (visible) 0f else 1f)
        hide.duration = 300
        hide.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            mVersifiedContent.alpha = alpha
        }
        val set = AnimatorSet()
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (visible) {
                    mVersifiedNextReadingContainer.visibility = View.VISIBLE
                    mVersifiedNextReadingContainer.alpha = 0f
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                if (!visible) {
                    mVersifiedNextReadingContainer.visibility = View.GONE
                    mVersifiedContent.visibility = View.VISIBLE
                }
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {}
        })
        set.playTogether(show, hide)
        set.start()
    }

    // Takes a fraction from 0 to 1 and truncates it to a whole percent: 0.375 gives 37.
    override fun updateProgress(percent: Float) {
        val pct = (percent * 100).toInt()
        mVersifiedRPProgress.progress = pct
    }

    override fun updateContinuingTo(readingName: String) {
        mVersifiedContinuingToVerse.text = readingName
    }

    // Fades the toast in, then posts the fade-out 5 s later on mHandler. Outside a daily reading
    // nothing happens.
    override fun showContinuingToast() {
        if (isDailyReading) {
            animateToast(true)
            mHandler.postDelayed({
                animateToast(false)
            }, 5000)
        }
    }

    // Joins the two as "title: reading"; "Plan" and "Day 3" give "Plan: Day 3".
    override fun updatePlanTitleAndReading(title: String, reading: String) {
        val planReading = String.format("%s: %s", title, reading)
        mVersifiedRPName.text = planReading
    }

    // Plan and day are saved even outside a daily reading, so the next-reading button can use them
    // once shown. The literal strings are used only when the fragment has no context.
    override fun showReadingComplete(plan: ReadingPlan, day: TemplateDay) {
        mPlan = plan
        mDay = day
        mVersifiedReadingComplete.text = context?.getString(R.string.dr_reading_complete) ?: "Reading Complete"
        mVersifiedNextReading.text = context?.getString(R.string.dr_continue_to_next_reading) ?: "Continue to Next Reading"
        if (isDailyReading) {
            animateReadingComplete(true)
        }
    }

    override fun hideReadingComplete() {
        animateReadingComplete(false)
    }

    // Reuses the reading-complete overlay with plan-complete text and the complete-plan button.
    // Outside a daily reading nothing changes.
    override fun showReadingPlanComplete() {
        if (isDailyReading) {
            mVersifiedReadingComplete.text = context?.getString(R.string.dr_reading_plan_is_complete) ?: "Reading Plan is complete!"
            mVersifiedNextReading.text = context?.getString(R.string.ok) ?: "OK"
            animateReadingPlanComplete(true)
        }
    }

    companion object {
        /**
         * The only place playbackFragment is set. A fragment recreated by the system through its
         * no-argument constructor has no host, and its navigation calls are skipped.
         */
        fun newInstance(playbackFragment: IPlaybackFragment, args: Bundle): VersifiedPlaybackInfoFragment {
            val audioDailyReadingFragment = VersifiedPlaybackInfoFragment()
            audioDailyReadingFragment.playbackFragment = playbackFragment
            audioDailyReadingFragment.arguments = args
            return audioDailyReadingFragment
        }
    }

}
