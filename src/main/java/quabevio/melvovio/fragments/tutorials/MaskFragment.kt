/*
 * Shows a tutorial overlay that dims the screen around a rectangular hole, fades itself in, opens
 * a popup chosen by the arguments, and pulses the hole's outline until the overlay closes.
 * onViewCreated takes the hole rectangle either from the live verse selector view or from the
 * argument keys declared here, configures the PinholeView and calls animate(true). animate drives
 * both fade directions: the end of a fade-in places the click target over the hole and opens the
 * popup, while the end of a fade-out dismisses the popup, stops the pulse and hands control to
 * TutorialChoreographer. The isClosing flag lets a fragment instance start closing at most once,
 * even when a tap, the timeout and a back press all ask for it.
 */
package quabevio.melvovio.fragments.tutorials

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.PopupWindow
import android.widget.RelativeLayout

import quabevio.melvovio.R
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.tutorials.TutorialChoreographer
import quabevio.melvovio.views.tutorials.MaskType
import quabevio.melvovio.views.tutorials.PinholeView
import quabevio.melvovio.views.tutorials.PopupType
import quabevio.melvovio.views.tutorials.TutorialPopup

import java.lang.ref.WeakReference

/**
 * Argument keys callers put in the fragment's Bundle; the four PINHOLE_ keys hold the hole
 * rectangle in pixels.
 */
const val PINHOLE_X = "pinhole_x"
const val PINHOLE_Y = "pinhole_y"
const val PINHOLE_WIDTH = "pinhole_width"
const val PINHOLE_HEIGHT = "pinhole_height"
/**
 * Delay in milliseconds before the overlay closes itself; a value below 1, or no value, disables
 * the timer and lets a tap on the hole close it instead.
 */
const val TIMEOUT = "timeout"
/**
 * PINHOLE_TYPE and POPUP_TYPE hold enum ordinals rather than names, so they must lie within the
 * range of MaskType and PopupType.
 */
const val PINHOLE_TYPE = "pinhole_type"
const val POPUP_TYPE = "popup_type"

class MaskFragment : OTFragment() {

    private var rootView: ViewGroup? = null
    private lateinit var pinholeView: PinholeView
    private lateinit var clickableView: View

    /**
     * Always replaced in onViewCreated by the POPUP_TYPE ordinal, which defaults to ordinal 0.
     */
    private var popupType: PopupType = PopupType.VerseChooser1
    /**
     * The hole rectangle is shared by PinholeView drawing, the clickable view's placement and the
     * rect each popup is anchored to.
     */
    private var pinHoleWidth: Int = 0
    private var pinHoleHeight: Int = 0
    private var pinHoleX: Int = 0
    private var pinHoleY: Int = 0

    /**
     * Every use null-checks get(), so the popup may be gone when the overlay fades or closes.
     */
    private var tutorialPopup = WeakReference<PopupWindow?>(null)
    /**
     * Runs forever once started, so the close path cancels it and clears this reference.
     */
    private var outlineAnimator: ValueAnimator? = null
    /**
     * Set by the first animate(false); any later close request returns at once.
     */
    private var isClosing = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.tutorial_mask_fragment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view as ViewGroup?
        pinholeView = view.findViewById<View>(R.id.pinhole_view) as PinholeView
        clickableView = view.findViewById(R.id.clickable_view)

        // When set and the selector view is available, the hole is measured from that live view
        // and the PINHOLE_ arguments are ignored.
        val waitForFirstLoad = arguments?.getBoolean("WAIT_FOR_FIRST_LOAD") ?: false
        val activityManager = ActivityManager.Instance()
        val mainActivity = activityManager?.GetAsQuabeVioMainActivity()
        val selectVerseMain = if (activityManager != null && mainActivity != null) {
            mainActivity.getSelectVerseMain()
        } else {
            null
        }
        if (waitForFirstLoad && selectVerseMain != null) {
            val r = Rect()
            val decorView = activity?.window?.decorView
            decorView?.getWindowVisibleDisplayFrame(r)
            // The top of the visible display frame is the status bar height; subtracting it turns
            // the selector's screen y into a y within the window content.
            val statusBarHeight = r.top

            val location = IntArray(2)
            selectVerseMain.getLocationOnScreen(location)
            // The hole is widened by 12dp on each side. If 12dp is 24px, a selector at x=100 and
            // 300px wide gives a hole x of 76 and a width of 348.
            pinHoleX = (selectVerseMain.x - UIUtils.convertDpToPixels(12f)).toInt()
            pinHoleY = (location[1] - statusBarHeight)
            pinHoleWidth = selectVerseMain.getWidth() + UIUtils.convertDpToPixels(24f).toInt()
            pinHoleHeight = selectVerseMain.getHeight()

        } else {
            // getInt yields 0 for missing keys, so absent arguments give an empty hole at the
            // origin.
            pinHoleX = (arguments?.getInt(PINHOLE_X) ?: 0)
            pinHoleY = (arguments?.getInt(PINHOLE_Y) ?: 0)
            pinHoleWidth = (arguments?.getInt(PINHOLE_WIDTH) ?: 0)
            pinHoleHeight = (arguments?.getInt(PINHOLE_HEIGHT) ?: 0)
        }

        pinholeView.holeX = pinHoleX
        pinholeView.holeY = pinHoleY
        pinholeView.holeWidth = pinHoleWidth
        pinholeView.holeHeight = pinHoleHeight
        val timeout = arguments?.getLong(TIMEOUT, -1L) ?: -1L

        val maskIndex = arguments?.getInt(PINHOLE_TYPE, 0) ?: 0
        // An ordinal outside the enum's range throws here, before any listener or animation is set
        // up.
        pinholeView.type = MaskType.values()[maskIndex]

        val popupIndex = arguments?.getInt(POPUP_TYPE, 0) ?: 0
        popupType = PopupType.values()[popupIndex]

        // With no mask there is no hole to tap, so a tap anywhere on the root view closes the
        // overlay.
        if (maskIndex == MaskType.None.ordinal) {
            view.setOnClickListener {
                TutorialChoreographer.clickListener?.let {
                    animate(false)
                }
            }
        }

        // Both tap handlers act only while TutorialChoreographer has a listener registered; with
        // no listener, taps do nothing.
        clickableView.setOnClickListener {
            TutorialChoreographer.clickListener?.let {
                if (timeout < 1) {
                    animate(false)
                }
            }
        }

        animate(true)

        // The timer posts to the main looper and calls animate(false) after timeout ms; if a tap
        // or back press closed the overlay first, isClosing makes this call a no-op.
        if (timeout > 0) {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                animate(false)
            }, timeout)
        }
    }

    internal fun animate(show: Boolean) {
        if (!show) {
            if (isClosing) return
            isClosing = true
        }
        // Runs alpha 0 to 1 when showing and 1 to 0 when hiding, over 400 ms, applied to both the
        // root view and the popup's content.
        val animation = ValueAnimator.ofFloat(if (show) 0f else 1f, if (show) 1f else 0f)
        animation.duration = 400
        animation.addUpdateListener { animator ->
            val animatedValue = animator.animatedValue as Float
            rootView?.alpha = animatedValue
            tutorialPopup.get()?.contentView?.alpha = animatedValue
        }
        animation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }
            override fun onAnimationEnd(animation: Animator) {
                val currentActivity = activity
                val root = rootView
                // Teardown runs after a fade-out, and also after a fade-in if the fragment has
                // lost its activity or view, so no popup is opened on a dead screen.
                if (!show || isDetached || currentActivity == null || root == null) {
                    outlineAnimator?.cancel()
                    outlineAnimator = null
                    // With no listener registered, the popup is not dismissed and the activity
                    // stays open; otherwise the activity is asked to finish before the listener
                    // runs.
                    if (TutorialChoreographer.clickListener != null) {
                        tutorialPopup.get()?.dismiss()
                        tutorialPopup.clear()
                        currentActivity?.finish()
                        TutorialChoreographer.clickListener?.run()
                    }
                } else {
                    // Moves the clickable view over the hole so that taps inside the hole reach
                    // its listener.
                    placeClickableView()
                    val r = Rect()
                    val decorView = currentActivity.window?.decorView
                    decorView?.getWindowVisibleDisplayFrame(r)
                    val statusBarHeight = r.top
                    val scopeRect: Rect
                    // Each branch except ResourceGuide anchors its popup to the hole rectangle;
                    // VerseChooser2 and VerseChooserItems also receive a callback that closes the
                    // overlay, and VerseChooser1 and Close receive the status bar height.
                    val popupWindow: PopupWindow = when(popupType) {
                        PopupType.VerseChooser1 -> {
                            scopeRect = Rect(
                                pinHoleX,
                                pinHoleY,
                                pinHoleX + pinHoleWidth,
                                pinHoleY + pinHoleHeight
                            )
                            TutorialPopup.showVerseChooser1Popup(root, statusBarHeight, scopeRect)
                        }
                        PopupType.VerseChooser2 -> {
                            scopeRect = Rect(
                                pinHoleX,
                                pinHoleY,
                                pinHoleX + pinHoleWidth,
                                pinHoleY + pinHoleHeight
                            )
                            TutorialPopup.showVerseChooser2Popup(root, scopeRect, Runnable { animate(false) })
                        }
                        PopupType.Close -> {
                            scopeRect = Rect(
                                pinHoleX,
                                pinHoleY,
                                pinHoleX + pinHoleWidth,
                                pinHoleY + pinHoleHeight
                            )
                            TutorialPopup.showClosePopup(root, statusBarHeight, scopeRect)
                        }
                        PopupType.VerseChooserItems -> {
                            scopeRect = Rect(
                                pinHoleX,
                                pinHoleY,
                                pinHoleX + pinHoleWidth,
                                pinHoleY + pinHoleHeight
                            )
                            TutorialPopup.showVerseChooserItemsPopup(root, scopeRect, Runnable { animate(false) })
                        }
                        PopupType.TextEngine -> {
                            scopeRect = Rect(
                                pinHoleX,
                                pinHoleY,
                                pinHoleX + pinHoleWidth,
                                pinHoleY + pinHoleHeight
                            )
                            TutorialPopup.showTextEnginePopup(root, scopeRect)
                        }
                        PopupType.Welcome -> {
                            scopeRect = Rect(
                                pinHoleX,
                                pinHoleY,
                                pinHoleX + pinHoleWidth,
                                pinHoleY + pinHoleHeight
                            )
                            TutorialPopup.showWelcomePopup(root, scopeRect)
                        }
                        PopupType.OpenStudyCenter -> {
                            scopeRect = Rect(
                                pinHoleX,
                                pinHoleY,
                                pinHoleX + pinHoleWidth,
                                pinHoleY + pinHoleHeight
                            )
                            TutorialPopup.showOpenStudyCenterPopup(root, scopeRect)
                        }
                        // This branch ignores the hole and anchors the popup to the split window
                        // container's on-screen visible rectangle.
                        PopupType.ResourceGuide -> {
                            val mActivityManager = ActivityManager.Instance()
                            val mainActivity = mActivityManager.GetAsQuabeVioMainActivity()
                            val splitWindowContainer = mainActivity.splitWindowContainer
                            val result = Rect()
                            splitWindowContainer.getGlobalVisibleRect(result)

                            TutorialPopup.showResourceGuidePopup(root, result)
                        }
                    }
                    // Kept so later fade frames can change the popup's alpha and the close path
                    // can dismiss it.
                    tutorialPopup = WeakReference(popupWindow)
                    startOutlineAnimation()
                }
            }
            override fun onAnimationCancel(animation: Animator) {
            }
            override fun onAnimationStart(animation: Animator) {
            }
        })
        animation.start()
    }

    /**
     * Sizes the clickable view to the hole and offsets it by start and top margins; its layout
     * params must be MarginLayoutParams or the cast throws.
     */
    internal fun placeClickableView() {
        val layoutParams = clickableView.layoutParams
        layoutParams.width = pinHoleWidth
        layoutParams.height = pinHoleHeight
        val margins = layoutParams as ViewGroup.MarginLayoutParams
        margins.setMarginStart(pinHoleX)
        margins.topMargin = pinHoleY
        // Reassigning the params requests a new layout, so the move and resize take effect.
        clickableView.layoutParams = margins
    }

    /**
     * Feeds PinholeView a value rising linearly from 0 to 1 every 2 seconds and restarting,
     * redrawing it on each frame; the animator is stored first so a close can cancel it.
     */
    internal fun startOutlineAnimation() {
        val animation = ValueAnimator.ofFloat(0f, 1f)
        animation.duration = 2000
        animation.repeatMode = ValueAnimator.RESTART
        animation.repeatCount = ValueAnimator.INFINITE
        animation.interpolator = LinearInterpolator()
        outlineAnimator = animation
        animation.addUpdateListener { animator ->
            pinholeView.animationValue = animator.animatedValue as Float
            pinholeView.invalidate()
        }
        animation.start()
    }

    override fun reset() {
    }

    /**
     * Back fades the overlay out like a tap does, and repeated presses are ignored by the
     * isClosing check.
     */
    override fun onBackPressed() {
        animate(false)
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }
}
