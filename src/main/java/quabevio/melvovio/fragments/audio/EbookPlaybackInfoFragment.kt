/*
 * Shows the cover, title and narrators of one audiobook chosen by the product id in the arguments,
 * and drives its download controls. While an audio reading plan runs, it also overlays plan
 * progress and the reading-complete and plan-complete panels. onCreate resolves the AudioBook and
 * the Bible and daily-reading flags. onCreateView binds views and defers the plan overlay and
 * cover drawing to the first layout pass. Download state comes from two EventBusAudio status
 * events and from core notifications through an OTBridgeObject. The host IPlaybackFragment handles
 * push and pop, and a plan controller drives the overlay through the IAudioDailyReadingFragment
 * methods.
 */
package quabevio.melvovio.fragments.audio

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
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
import quabevio.melvovio.audio.events.EventBusAudio
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController
import quabevio.melvovio.audio.service.MediaService
import quabevio.melvovio.audio.service.PlayerInstance
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.audio.util.DownloadProductUtils
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.library.views.DownloadProgressView
import quabevio.melvovio.fragments.nrp.events.AudioVerseChosen
import quabevio.melvovio.fragments.nrp.util.NrpUtil
import quabevio.melvovio.util.BlurUtils
import quabevio.melvovio.util.OTBridgeObject
import quabevio.melvovio.util.OTBridgeableObject
import quabevio.melvovio.util.UIUtils
import com.google.common.eventbus.Subscribe
import unnamed.AudioBook
import unnamed.ComparableObject
import unnamed.DownloadableFile
import unnamed.Named
import unnamed.ReadingPlan
import unnamed.TemplateDay
import unnamed.TypedArray2
import unnamed.OTString

/**
 * Core notification names the bridge registers for; HandleNotification compares against these same
 * strings, so both must change together.
 */
private val NOTIFICATIONS = arrayOf("FileDownloadProgress", "ProductDownloadFinished")

class EbookPlaybackInfoFragment : Fragment(), IAudioDailyReadingFragment {
    // Set only by newInstance; every use checks for null, so when it is unset, navigation requests
    // are silently dropped.
    var playbackFragment: IPlaybackFragment? = null

    private var mEbookCoverView: ImageView? = null
    private var mEbookTitle: BaseTextView? = null
    private var mEbookNarrator: BaseTextView? = null
    private var mEbookViewDetails: BaseTextView? = null
    private var mEbookRibbon: View? = null
    private var mEbookDownloadArrow: ImageView? = null
    internal var mEbookProgress: DownloadProgressView? = null
    private var mEbookTextContainer: View? = null
    internal var mEbookCancelDownload: View? = null
    private var mEbookRPDimmer: View? = null
    private var mEbookRPName: TextView? = null
    private var mEbookRPProgressLabel: TextView? = null
    private var mEbookRPProgress: ProgressBar? = null
    private var mEbookToastBackground: View? = null
    private var mEbookToastTextContainer: View? = null
    private var mEbookRPContinuingTo: TextView? = null
    private var mEbookReadingComplete: TextView? = null
    private var mEbookDoneReading: TextView? = null
    private var mEbookNextReading: TextView? = null
    private var mEbookNextReadingContainer: View? = null
    private var mEbookCompletePlan: Button? = null
    private var mEbookButtonBar: View? = null
    private var mBlurredView: ImageView? = null
    private var mAudioBook: AudioBook? = null
    // Read from the reading-plan controller in onCreate and cleared by the done button or an
    // AudioVerseChosen event; it decides the blurred cover, the plan overlay and whether
    // completion panels animate.
    private var isDailyReading: Boolean = false
    // True for Bible products, which download through AudioDownloadFragment instead of directly
    // and never show the cancel button.
    private var isVersified: Boolean = false
    private var mBridgableObject: OTBridgeableObject? = null
    private var mBridge: OTBridgeObject? = null


    // -1 means no arguments; the download click and the core bridge setup both require an id above
    // -1.
    internal var mProductId: Long = -1

    // Stored by showReadingComplete so the next-reading button knows which plan and day to
    // continue from.
    private var mDay: TemplateDay? = null
    private var mPlan: ReadingPlan? = null

    private val mHandler = Handler()
    // Set only by the done-reading button; onDestroy then stops MediaService and clears the
    // player.
    private var stopPlaybackOnDestroy = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle gives -1, while a bundle without the key gives getLong's default of 0.
        mProductId = if (arguments != null) arguments!!.getLong("ProductID") else -1
        mAudioBook = AudioUtil.GetAudioBook(mProductId)
        // Without a resolvable book the screen is treated as not versified.
        isVersified = mAudioBook?.isBible ?: false
        val readingPlanController = AudioReadingPlanController.getInstance()
        isDailyReading = readingPlanController.isRunning()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.nux_playback_ebook, container, false)
        // Without an attached context the inflated layout is returned with no views bound or
        // listeners set.
        val context = context ?: return view
        mBlurredView = view.findViewById(R.id.blurred_image) as ImageView
        mEbookCoverView = view.findViewById(R.id.ebook_cover_image) as ImageView
        mEbookTitle = view.findViewById(R.id.ebook_title) as BaseTextView
        mEbookNarrator = view.findViewById(R.id.ebook_narrator) as BaseTextView
        mEbookViewDetails = view.findViewById(R.id.ebook_view_details) as BaseTextView
        mEbookRibbon = view.findViewById(R.id.ebook_ribbon)
        mEbookDownloadArrow = view.findViewById(R.id.ebook_download_arrow) as ImageView
        mEbookProgress = view.findViewById(R.id.ebook_download_progress) as DownloadProgressView
        mEbookTextContainer = view.findViewById(R.id.ebook_text_container)
        mEbookCancelDownload = view.findViewById(R.id.ebook_cancel_download)
        mEbookRPDimmer = view.findViewById(R.id.ebook_rp_dimmer)
        mEbookRPName = view.findViewById(R.id.ebook_rp_name)
        mEbookRPProgressLabel = view.findViewById(R.id.ebook_rp_progress_label)
        mEbookRPProgress = view.findViewById(R.id.ebook_rp_progress) as ProgressBar
        mEbookRPContinuingTo = view.findViewById(R.id.continuing_to_ebook) as TextView
        mEbookToastBackground = view.findViewById(R.id.ebook_toast_background)
        mEbookToastTextContainer = view.findViewById(R.id.ebook_toast_text_container)
        mEbookReadingComplete = view.findViewById(R.id.reading_complete) as TextView
        mEbookDoneReading = view.findViewById(R.id.done_reading) as TextView
        mEbookNextReading = view.findViewById(R.id.next_reading) as TextView
        mEbookNextReadingContainer = view.findViewById(R.id.reading_complete_button_bar)
        mEbookReadingComplete = view.findViewById(R.id.reading_complete) as TextView
        mEbookCompletePlan = view.findViewById(R.id.complete_plan) as Button
        mEbookButtonBar = view.findViewById(R.id.versified_next_reading_buttons)
        // The arrow icon is read from a theme attribute, one for Bible products and one for
        // others, so each theme supplies its own drawable.
        if (isVersified) {
            val typedValue = TypedValue()
            context.getTheme().resolveAttribute(R.attr.otAudioDownloadBibleCorner, typedValue, true)
            mEbookDownloadArrow!!.setImageResource(typedValue.resourceId)
        } else {
            val typedValue = TypedValue()
            context.getTheme().resolveAttribute(R.attr.otAudioDownloadCorner, typedValue, true)
            mEbookDownloadArrow!!.setImageResource(typedValue.resourceId)
        }

        updateBlurredBackground()
        setupDownloadStatus()

        if (isVersified) {
            mEbookProgress!!.setImageResource(R.drawable.ic_audio_book_download_overlay_nox)
        }

        mEbookViewDetails!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showProductDetails()
            }
        })

        mEbookDownloadArrow!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Bible products open the download picker screen. Other products start downloading
                // immediately and switch to progress and cancel controls without waiting for the
                // first progress event.
                if (mProductId > -1) {
                    if (isVersified) {
                        val args = Bundle()
                        args.putLong("ProductID", mProductId)
                        val frag = AudioDownloadFragment.newInstance(args) as OTFragment
                        if (playbackFragment != null) {
                            playbackFragment!!.pushFragment(frag, args, R.anim.slide_left_into_focus, R.anim.slide_right_out_of_focus)
                        }
                    } else {
                        DownloadProductUtils.downloadProduct(getActivity() as Context?, mProductId)
                        mEbookDownloadArrow!!.setVisibility(View.GONE)
                        mEbookProgress!!.setVisibility(View.VISIBLE)
                        mEbookCancelDownload!!.setVisibility(View.VISIBLE)
                    }
                }
            }
        })

        mEbookCancelDownload!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The view reverts to the arrow at once, before any canceled status event arrives.
                DownloadProductUtils.cancelDownloadProduct(context, mProductId)
                mEbookProgress!!.setVisibility(View.GONE)
                mEbookCancelDownload!!.setVisibility(View.GONE)
                mEbookDownloadArrow!!.setVisibility(View.VISIBLE)
            }
        })

        mEbookRibbon!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (playbackFragment != null) {
                    playbackFragment!!.onRibbonClicked()
                }
            }
        })

        mEbookDoneReading!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Playback is stopped later in onDestroy, once the host has popped this fragment,
                // not here.
                stopPlaybackOnDestroy = true
                isDailyReading = false
                val readingPlanController = AudioReadingPlanController.getInstance()
                readingPlanController.stop()

                if (playbackFragment != null) {
                    playbackFragment!!.pop()
                }
            }
        })

        mEbookNextReading!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val plan = mPlan
                val day = mDay

                // Does nothing until showReadingComplete has stored both a plan and a day.
                if (plan != null && day != null) {
                    // A completed plan fades the panel out and leaves. Otherwise a Flurry event is
                    // logged and the controller starts the stored day.
                    if (plan.isCompleted) {
                        animateReadingComplete(false)

                        if (playbackFragment != null) {
                            playbackFragment!!.pop()
                        }
                    } else {
                        val attributes = NrpUtil.createFlurryAttributes(plan)
                        FlurryDelegate.logEvent("Daily Reading - Continue Next Audio Reading", attributes)

                        val readingPlanController = AudioReadingPlanController.getInstance()
                        readingPlanController.start(plan.GetObjectId(), day, false)
                    }
                }
            }
        })

        // Stops the plan and leaves without setting stopPlaybackOnDestroy, unlike the done-reading
        // button.
        mEbookCompletePlan!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val readingPlanController = AudioReadingPlanController.getInstance()
                readingPlanController.stop()

                if (playbackFragment != null) {
                    playbackFragment!!.pop()
                }
            }
        })

        mEbookReadingComplete!!.setTextColor(-0x1)
        // One-shot listener: it removes itself on the first layout, then applies the plan overlay
        // and draws the cover once the views are laid out.
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                v.removeOnLayoutChangeListener(this)
                updateDailyReadingVisibility()
            }
        })

        // Unregistering first drops any bridge left from an earlier view of this fragment, so
        // notifications are not registered twice before the fresh bridge registers.
        if (mProductId > -1) {
            unregisterForCoreNotifications()
            setupDownloadListener()
            registerForCoreNotifications()
        }
        // Paired with the unregister calls in onDestroyView.
        UXEventBus.getDefault().register(this)
        EventBusAudio.getDefault().register(this)
        return view
    }

    // Bus registration follows the view lifetime, while the core bridge stays registered until
    // onDestroy.
    override fun onDestroyView() {
        UXEventBus.getDefault().unregister(this)
        EventBusAudio.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        unregisterForCoreNotifications()
        super.onDestroy()

        // After the superclass has finished destroying, sends STOP_ACTION to MediaService and
        // clears the shared PlayerInstance.
        if (stopPlaybackOnDestroy) {
            val intent = Intent(getContext(), MediaService::class.java)
            intent.setAction("STOP_ACTION")
            context?.startService(intent)
            PlayerInstance.getInstance().clear()
        }
    }

    private fun updateCoverImage() {
        // Uses the non-blurred cover variant; during a daily reading it is blurred before display.
        val image = mAudioBook!!.getCoverImage(false).image
        val bytes = image!!.GetSourceData()
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        if (isDailyReading) {
            val blurredBitmap = BlurUtils.getBlurredBitmap(getContext(), bitmap, 21f)
            handleEbookLayout(blurredBitmap)
        } else {
            handleEbookLayout(bitmap)
        }
    }

    // Runs on the first layout pass and again when an AudioVerseChosen event ends daily reading;
    // each call redraws the cover, so blurring tracks isDailyReading.
    private fun updateDailyReadingVisibility() {
        if (isDailyReading) {
            mEbookRPDimmer!!.setVisibility(View.VISIBLE)
            mEbookRPDimmer!!.setVisibility(View.VISIBLE)
            mEbookRPName!!.setVisibility(View.VISIBLE)
            mEbookRPProgressLabel!!.setVisibility(View.VISIBLE)
            mEbookRPProgress!!.setVisibility(View.VISIBLE)
        } else {
            mEbookRPDimmer!!.setVisibility(View.GONE)
            mEbookRPDimmer!!.setVisibility(View.GONE)
            mEbookRPName!!.setVisibility(View.GONE)
            mEbookRPProgressLabel!!.setVisibility(View.GONE)
            mEbookRPProgress!!.setVisibility(View.GONE)
        }
        updateCoverImage()
    }

    @Subscribe
    fun onEvent(pEvent: AudioPubDownloadStatusEvent) {
        // Events for other products are ignored. Non-Bible products swap the arrow for progress
        // plus cancel, and Bible products show progress only. Progress hides at 100 percent, and a
        // canceled event restores the arrow whatever the percent.
        if (pEvent.product == mProductId) {
            if (!isVersified && !pEvent.isCanceled)
                mEbookDownloadArrow!!.setVisibility(View.GONE)
            mEbookProgress!!.setVisibility(View.VISIBLE)

            if (!isVersified) {
                mEbookCancelDownload!!.setVisibility(View.VISIBLE)
            } else {
                mEbookCancelDownload!!.setVisibility(View.GONE)
            }

            mEbookProgress!!.setProgress(pEvent.percent)
            if (pEvent.percent == 100) {
                mEbookProgress!!.setVisibility(View.GONE)
            }
            if (pEvent.isCanceled) {
                mEbookProgress!!.setVisibility(View.GONE)
                mEbookCancelDownload!!.setVisibility(View.GONE)
                mEbookDownloadArrow!!.setVisibility(View.VISIBLE)
            }
        }
    }

    @Subscribe
    fun onEvent(pEvent: ProductDownloadStatusEvent) {
        // Same handling as the AudioPubDownloadStatusEvent handler using percentDownloaded. For
        // example, a canceled event at 40 percent ends with progress and cancel hidden and the
        // arrow shown.
        if (pEvent.product == mProductId) {
            val percentDownloaded = pEvent.percentDownloaded
            if (!isVersified && !pEvent.isCanceled)
                mEbookDownloadArrow!!.setVisibility(View.GONE)
            mEbookProgress!!.setVisibility(View.VISIBLE)
            mEbookProgress!!.setProgress(percentDownloaded)
            if (!isVersified) {
                mEbookCancelDownload!!.setVisibility(View.VISIBLE)
            } else {
                mEbookCancelDownload!!.setVisibility(View.GONE)
            }
            if (pEvent.isCanceled) {
                mEbookProgress!!.setVisibility(View.GONE)
                mEbookCancelDownload!!.setVisibility(View.GONE)
                mEbookDownloadArrow!!.setVisibility(View.VISIBLE)
            }
            if (percentDownloaded == 100) {
                mEbookProgress!!.setVisibility(View.GONE)
            }
        }
    }

    @Subscribe
    fun onEvent(event: AudioVerseChosen) {
        // Daily-reading mode ends for this screen even when no plan runs; the toast and overlay
        // refresh happen only while the controller still reports running.
        isDailyReading = false
        val readingPlanController = AudioReadingPlanController.getInstance()
        if (readingPlanController.isRunning()) {
            Toast.makeText(getContext(), R.string.dr_exited_assignment, Toast.LENGTH_SHORT).show()
            updateDailyReadingVisibility()
        }
    }

    private fun setupDownloadListener() {
        // Each notification is handled on the UI thread through runOnUiThread, and dropped when
        // the fragment has no activity.
        mBridgableObject = object : OTBridgeableObject {
            override fun HandleNotification(sender: ComparableObject, pNotification: String, pObjectChanged: ComparableObject) {
                val act = getActivity() ?: return
                act.runOnUiThread(object : Runnable {
                    override fun run() {
                        if ("FileDownloadProgress" == pNotification) {
                            if (pObjectChanged is DownloadableFile) {
                                val dl = pObjectChanged
                                // Only files whose primary product matches this screen update the
                                // bar.
                                if (dl.getPrimaryProductId() == mProductId) {
                                    mEbookProgress!!.setProgress(dl.getPercentComplete())
                                }
                            }
                        } else if ("ProductDownloadFinished" == pNotification) {
                            if (pObjectChanged is DownloadableFile) {
                                val dl = pObjectChanged
                                if (dl.getPrimaryProductId() == mProductId) {
                                    // Finishing hides progress and cancel but leaves the arrow as
                                    // it was.
                                    mEbookProgress!!.setVisibility(View.GONE)
                                    mEbookCancelDownload!!.setVisibility(View.GONE)
                                }
                            }
                        }
                    }
                })
            }

            override fun getCoreBridge(): OTBridgeObject? {
                return null
            }
        }
        mBridge = OTBridgeObject(mBridgableObject!!)
    }

    // Acts only after setupDownloadListener has created mBridge, registering every name in
    // NOTIFICATIONS.
    private fun registerForCoreNotifications() {
        if (mBridge != null) {
            for (notification in NOTIFICATIONS) {
                mBridge?.RegisterForNotification(notification)
            }
        }
    }

    // Unregisters every name and nulls the bridge, so a second call does nothing.
    private fun unregisterForCoreNotifications() {
        if (mBridge != null) {
            for (notification in NOTIFICATIONS) {
                mBridge?.UnregisterForNotification(notification)
            }
            mBridge = null
        }
    }

    private fun updateBlurredBackground() {
        // Tablets keep no blurred backdrop.
        if (UIUtils.isTablet()) {
            return
        }

        // Uses the getCoverImage(true) variant and returns early when the cover, its source bytes
        // or the decoded bitmap is null.
        val blurredImage = mAudioBook!!.getCoverImage(true) ?: return

        val image = blurredImage.image
        val bytes = image!!.GetSourceData()

        if (bytes == null) {
            return
        }

        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        if (bitmap == null) {
            return
        }

        val blurredBitmap = BlurUtils.getBlurredBitmap(getContext(), bitmap, 24f)
        mBlurredView!!.setImageBitmap(blurredBitmap)
    }

    // Hides the arrow when every track is downloaded (12 of 12), or when ProcessStatusUtil lists a
    // running download for this non-Bible product. A Bible product with 5 of 12 tracks keeps its
    // arrow even mid-download.
    private fun setupDownloadStatus() {
        val productStatus = ProductDownloadStatus(mProductId)
        val downloaded = productStatus.tracksDownloaded()
        val tracks = mAudioBook!!.getTracks().Length()

        if (downloaded == tracks.toLong()) {
            mEbookDownloadArrow!!.setVisibility(View.GONE)
        }

        val mProcessStatusUtil = ProcessStatusUtil(getActivity() as Context?)
        for (status in mProcessStatusUtil.currentDownloadState) {
            if (status.product == mProductId) {
                if (!isVersified)
                    mEbookDownloadArrow!!.setVisibility(View.GONE)
                break
            }
        }
    }

    private fun handleEbookLayout(cover: Bitmap) {
        mEbookCoverView!!.setImageBitmap(cover)
        mEbookTitle!!.setText(mAudioBook!!.getTitle())
        val narrators = mAudioBook!!.getNarrators()
        val names = getNarrators(narrators)
        mEbookNarrator!!.setText(names)
    }

    // Joins narrator names with ", ", so narrators A, B and C give "A, B, C", and none gives an
    // empty string.
    private fun getNarrators(narrators: TypedArray2<Named>): String {
        if (narrators.Length() == 0) {
            return ""
        }

        val sb = StringBuilder()
        var i = 0
        val len = narrators.Length()
        while (i < len) {
            sb.append(narrators.GetAt(i.toLong()).name)
            // The pre-increment advances the index and tests for a following name in one step, so
            // no separator trails the last name.
            if (++i < narrators.Length())
                sb.append(", ")
        }

        return sb.toString()
    }

    private fun showProductDetails() {
        val args = Bundle()
        args.putLong("ProductID", mProductId)
        val frag = AudioDetailsFragment.newInstance(args) as OTFragment
        if (playbackFragment != null) {
            playbackFragment!!.pushFragment(frag, args, R.anim.slide_left_into_focus, R.anim.slide_right_out_of_focus)
        }
    }

    // Fades toast background and text together over 300 ms. Fading in first makes both visible at
    // alpha 0; on fade-out the background becomes INVISIBLE and the text GONE.
    private fun animateToast(visible: Boolean) {
        val animator = ValueAnimator.ofFloat(if (visible) 0f else 1f, if (visible) 1f else 0f)
        animator.duration = 300
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val alpha = animation.animatedValue as Float
                mEbookToastBackground!!.setAlpha(alpha)
                mEbookToastTextContainer!!.setAlpha(alpha)
            }
        })
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
                if (visible) {
                    mEbookToastBackground!!.setVisibility(View.VISIBLE)
                    mEbookToastTextContainer!!.setVisibility(View.VISIBLE)
                    mEbookToastBackground!!.setAlpha(0f)
                    mEbookToastTextContainer!!.setAlpha(0f)
                }
            }

            override fun onAnimationEnd(animator: Animator) {
                if (!visible) {
                    mEbookToastBackground!!.setVisibility(View.INVISIBLE)
                    mEbookToastTextContainer!!.setVisibility(View.GONE)
                }
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }
        })
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animator)
        animatorSet.start()
    }

    // Plan-complete layout: hides the next-reading buttons and shows the complete-plan button
    // before the shared fade.
    private fun animateReadingPlanComplete(visible: Boolean) {
        mEbookButtonBar!!.setVisibility(View.GONE)
        mEbookCompletePlan!!.setVisibility(View.VISIBLE)
        animateComplete(visible)
    }

    // Reading-complete layout: shows the next-reading buttons and hides the complete-plan button
    // before the shared fade.
    private fun animateReadingComplete(visible: Boolean) {
        mEbookButtonBar!!.setVisibility(View.VISIBLE)
        mEbookCompletePlan!!.setVisibility(View.GONE)
        animateComplete(visible)
    }

    // Cross-fades two groups over 300 ms. With visible true the next-reading container goes from 0
    // to 1 while plan name, label and bar go from 1 to 0; with false, the reverse.
    private fun animateComplete(visible: Boolean) {
        val animator = ValueAnimator.ofFloat(if (visible) 0f else 1f, if (visible) 1f else 0f)
        animator.duration = 300
        animator.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            mEbookNextReadingContainer!!.setAlpha(alpha)
        }

        val reversed = ValueAnimator.ofFloat(if (visible) 1f else 0f, if (!visible) 1f else 0f)
        reversed.duration = 300
        reversed.addUpdateListener { animation ->
            val alpha = animation.animatedValue as Float
            mEbookRPName!!.setAlpha(alpha)
            mEbookRPProgressLabel!!.setAlpha(alpha)
            mEbookRPProgress!!.setAlpha(alpha)
        }

        val animatorSet = AnimatorSet()
        animatorSet.addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animator: Animator) {
                // The container is made visible at alpha 0 before fading in, and is set GONE only
                // after a fade-out ends.
                if (visible) {
                    mEbookNextReadingContainer!!.setVisibility(View.VISIBLE)
                    mEbookNextReadingContainer!!.setAlpha(0f)
                }
            }

            override fun onAnimationEnd(animator: Animator) {
                if (!visible) {
                    mEbookNextReadingContainer!!.setVisibility(View.GONE)
                }
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationRepeat(animator: Animator) {}
        })
        animatorSet.playTogether(animator, reversed)
        animatorSet.start()
    }

    override fun updateProgress(percent: Float) {
        // Takes a fraction; 0.375 gives 37 because toInt truncates.
        val progress = (percent * 100.0f).toInt()
        mEbookRPProgress!!.setProgress(progress)
    }

    override fun updateContinuingTo(readingName: String) {
        mEbookRPContinuingTo!!.setText(readingName)
    }

    // Only during a daily reading: fades the toast in, then fades it out 5000 ms later through
    // mHandler.
    override fun showContinuingToast() {
        if (isDailyReading) {
            animateToast(true)
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    animateToast(false)
                }
            }, 5000)
        }
    }

    override fun updatePlanTitleAndReading(title: String, reading: String) {
        mEbookRPName!!.setText(title)
        val context = getContext()
        // Falls back to an English format when detached; the reading name fills its first
        // argument.
        val progressResource = context?.getString(R.string.dr_reading_name_progress) ?: "%1\$s Progress"
        val progress = OTString.formatted(progressResource, reading)
        mEbookRPProgressLabel!!.setText(progress.toString2())
    }

    // Plan and day are stored even outside daily-reading mode, but the panel animates only in that
    // mode.
    override fun showReadingComplete(plan: ReadingPlan, day: TemplateDay) {
        mPlan = plan
        mDay = day

        val context = getContext()
        val readingComplete = context?.getString(R.string.dr_reading_complete) ?: "Reading Complete"
        mEbookReadingComplete!!.setText(readingComplete)

        val context2 = getContext()
        val nextReading = context2?.getString(R.string.next_reading) ?: "Next Reading"
        mEbookNextReading!!.setText(nextReading)
        if (isDailyReading) {
            animateReadingComplete(true)
        }
    }

    override fun hideReadingComplete() {
        animateReadingComplete(false)
    }

    // Reuses the reading-complete label and next-reading button for the plan-complete text and OK,
    // then switches to the complete-plan button layout.
    override fun showReadingPlanComplete() {
        if (isDailyReading) {
            val context = getContext()
            val readingPlanComplete = context?.getString(R.string.dr_reading_plan_is_complete) ?: "Reading Plan is complete!"
            mEbookReadingComplete!!.setText(readingPlanComplete)

            val context1 = getContext()
            val ok = context1?.getString(R.string.ok) ?: "OK"
            mEbookNextReading!!.setText(ok)
            animateReadingPlanComplete(true)
        }
    }

    companion object {

        /**
         * The only path that sets playbackFragment; onCreate reads the product from the ProductID
         * key in args.
         */
        fun newInstance(playbackFragment: IPlaybackFragment, args: Bundle): EbookPlaybackInfoFragment {
            val fragment = EbookPlaybackInfoFragment()
            fragment.playbackFragment = playbackFragment
            fragment.setArguments(args)
            return fragment
        }
    }
}
