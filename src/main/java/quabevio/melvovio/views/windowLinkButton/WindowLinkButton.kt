/*
 * Shows a round link or lock toggle for the parallel and resource guide windows, and fades it in
 * or out as the split view, bottom bar and open documents change. A click moves UNLINKED to
 * LINKED, LINKED to LOCKED and LOCKED back to LINKED, while a swipe in window 2 or 7 drops LINKED
 * to UNLINKED. The link flag is stored through SettingsManager and the lock flag in
 * SharedPreferences, and updateLockStateAndAnimate rebuilds state from both. initButton must run
 * first: it creates the icon and subscribes the onEvent handlers to ReadingModeBus and UXEventBus,
 * which detach and attach then unsubscribe and resubscribe.
 */
package quabevio.melvovio.views.windowLinkButton

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.CloseSplitEvent
import quabevio.melvovio.UXControl.events.OpenSplitEvent
import quabevio.melvovio.UXControl.events.TextEngineClickEvent
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.util.BottomBarControl
import quabevio.melvovio.UXControl.util.SplitWindowControl
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.events.ReadingModeEvent
import quabevio.melvovio.fragments.split.events.SelectSplitTabEvent
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import quabevio.melvovio.util.ReadingModeUtils
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.events.ReadingModeBus
import quabevio.melvovio.views.textEngine.web.AbstractTextEngineWebView
import core.otReader.webTextView.otWebTextViewManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.SettingsManager

private const val PREFS_FILE = "window_link_button_prefs"

private const val PREF_PARALLEL_BUTTON_VISIBLE = "PREF_PARALLEL_BUTTON_VISIBLE"
private const val PREF_RESOURCE_GUIDE_BUTTON_VISIBLE = "PREF_RESOURCE_GUIDE_BUTTON_VISIBLE"

private const val PREF_PARALLEL_LOCKED = "PREF_PARALLEL_LOCKED"
private const val PREF_RELATED_CONTENT_LOCKED = "PREF_RELATED_CONTENT_LOCKED"

private const val PREF_HAS_SHOWN_RELINK_TUTORIAL = "PREF_HAS_SHOWN_RELINK_TUTORIAL"
private const val PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL = "PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL"

//Alpha values
const val ALPHA_UNLINKED = 0.5f
const val ALPHA_LOCKED = 1.0f
const val ALPHA_LINKED = 0.75f

private const val DURATION = 300L

/**
 * Every handler that casts context expects the view to live inside QuabeVioMainActivity; any other
 * host makes those casts throw ClassCastException.
 */
class WindowLinkButton : FrameLayout
{
	// Drives the icon and resting opacity; it stays UNLINKED until a click, a swipe or
	// updateLockStateAndAnimate changes it.
	var state: State = State.UNLINKED
	// window ids: 1 = main, 2 = parallel, 7 = resource guide
	var windowId: Int = 1

	// Set at the end of the first initButton; it also gates resubscribing in onAttachedToWindow,
	// because the handlers draw into imageView.
	private var ranInit = false
	// Holds the current fade; animate cancels it if it is running and then replaces it with a
	// fresh set.
	private var set = AnimatorSet()
	// Target for hint text; initButton replaces it on every call, even after setup, so a second
	// call only redirects hints.
	private var windowLinkHint: IWindowLinkHint? = null
	// Keeps registration and unregistration paired so that neither bus holds the view twice.
	private var busRegistered = false

	// Created in initButton; calling updateIcon before that throws
	// UninitializedPropertyAccessException.
	private lateinit var imageView: ImageView

	constructor(context: Context) : super(context)
	constructor(context: Context,  attrs: AttributeSet) : super(context, attrs)
	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super (context, attrs, defStyleAttr)

	// Sets up once: creates the centered 24 dp icon, wires clicks, subscribes to both buses and
	// applies the current reading mode and state opacity.
	@SuppressLint("ClickableViewAccessibility")
	fun initButton(hint: IWindowLinkHint) {
		this.windowLinkHint = hint

		if (this.ranInit) {
			return
		}

		this.imageView = ImageView(this.context)

		// image view layout info
		val imageViewSize = UIUtils.convertDpToPixels(24.0f).toInt()
		val linkImageParams = LayoutParams(imageViewSize, imageViewSize)
		linkImageParams.gravity =  Gravity.CENTER
		this.imageView.layoutParams = linkImageParams

		this.addView(this.imageView)

		this.setOnClickListener {
			this.handleClick()
		}

		registerBuses()
		// Calls the reading mode handler directly, so the icon and themed background are set
		// without waiting for an event.
		onEvent(ReadingModeEvent(ReadingModeUtils.getInstance().getReadingMode(this.context)))
		updateAlpha()

		ranInit = true
	}

	private fun registerBuses() {
		if (!busRegistered) {
			ReadingModeBus.getDefault().register(this)
			UXEventBus.getDefault().register(this)
			busRegistered = true
		}
	}

	// Resubscribes after a detach, but only once setup has created the icon that the handlers draw
	// into.
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		if (ranInit) {
			registerBuses()
		}
	}

	// Unsubscribes so the buses stop delivering events while the view is off screen; attaching
	// again resubscribes.
	override fun onDetachedFromWindow() {
		if (busRegistered) {
			ReadingModeBus.getDefault().unregister(this)
			UXEventBus.getDefault().unregister(this)
			busRegistered = false
		}
		super.onDetachedFromWindow()
	}

	// Reloads the icon and the otWindowLinkBackground drawable from the current theme when the
	// reading mode changes.
	fun onEvent(event: ReadingModeEvent) {
		updateIcon()
		updateBackgroundColor()
	}

	fun onEvent(event: BottomBarControl.BottomBarTabChanged) {
		// Maps the selected tab to a window id. Any tab other than parallel or resource guide
		// counts as the main window (1), which updateLockStateAndAnimate always resolves to
		// UNLINKED.
		this.windowId = when(event.tabPosition) {
			SelectSplitTabEvent.TAB_PARALLEL -> 2
			SelectSplitTabEvent.TAB_RESOURCE_GUIDE -> 7
			else -> 1
		}
		updateLockStateAndAnimate()
	}

	/** Shows or hides the button when a document is set in a text engine window */
	fun onEvent(event: WebTextEngineFragment.TextEngineDocumentSet) {
		// For the parallel and resource guide windows this branch only ever shows the button;
		// hiding is left to other events.
		if(event.windowId == 2 || event.windowId == 7 ) {
			if(event.hasVerseData) {
				val splitOpen: Boolean = SplitWindowControl.getInstance().isOpen
				val splitFragmentTextEngineVisible: Boolean = (this.context as QuabeVioMainActivity)
					.getSplitFragment().textEngineVisible()
				val menuToolbarHidden: Boolean = !BottomBarControl.getInstance().isVisible
				// A hard lock with the bottom bar hidden suppresses the button. For example,
				// window 7 with the resource guide locked and the bar hidden gives
				// otWebTextViewActive false, so nothing is shown.
				val activeParallel: Boolean = menuToolbarHidden
						&& event.windowId == 2 && isParallelLocked
				val activeResourceGuide: Boolean = menuToolbarHidden
						&& event.windowId == 7
						&& isResourceGuideLocked
				val otWebTextViewActive: Boolean = !(activeParallel || activeResourceGuide)
				// The main window's document must also have a main catalog; see mainIsVersified.
				val mainIsVersified: Boolean = mainIsVersified()
				if (splitOpen && splitFragmentTextEngineVisible && otWebTextViewActive && mainIsVersified) {
					// Posting defers the fade to a later main-thread message instead of running it
					// inside event delivery.
					Handler(Looper.getMainLooper()).post { animate(true) }
				}
			}
		} else if(event.windowId == 1) {
			/** Main window: show the button only if the split is open, its text engine is visible and the document has verse data */
			val splitOpen: Boolean = SplitWindowControl.getInstance().isOpen
			val splitFragmentTextEngineVisible: Boolean = (this.context as QuabeVioMainActivity)
				.getSplitFragment().textEngineVisible()
			val menuToolbarVisible: Boolean = BottomBarControl.getInstance().isVisible
			val otWebTextViewActive: Boolean = (menuToolbarVisible || event.windowId != 2 || !isParallelLocked) &&
					(menuToolbarVisible || event.windowId != 7 || !isResourceGuideLocked)
			// Unlike the branch above, this one also hides the button when any condition fails.
			Handler(Looper.getMainLooper()).post { animate(splitOpen && splitFragmentTextEngineVisible && otWebTextViewActive && event.hasVerseData) }
		}
	}

	// Hides the button once a parallel or resource guide engine finishes and the split no longer
	// shows a text engine.
	fun onEvent(event: WebTextEngineFragment.TextEngineFinishing) {
		if(event.windowId == 2 || event.windowId == 7 ) {
			if (!(this.context as QuabeVioMainActivity).getSplitFragment().textEngineVisible() ) {
				animate(false)
			}
		}
	}

	fun onEvent(event: OpenSplitEvent) {
		val activity = (this.context as QuabeVioMainActivity)
		// Shows the button if the split's text engine is visible and hides it otherwise; with no
		// split fragment nothing happens.
		if (activity.getSplitFragment() != null) {
			animate(activity.getSplitFragment().textEngineVisible())
		}
	}
	// Closing the split always hides the button.
	fun onEvent(event: CloseSplitEvent) {
		this.animate(false)
	}

	// Only acts in LOCKED: a tap sets the button opposite to the bottom bar, hiding it while the
	// bar is hidden and showing it while the bar is visible.
	fun onEvent(event: TextEngineClickEvent) {
		val activity = (this.context as QuabeVioMainActivity)
		if (activity.getSplitFragment().textEngineVisible()							// split view must be visible
				&& !BottomBarControl.getInstance().isVisible						// menu tool bar must not be visible
				&& this.state == State.LOCKED) {									// the current window has a hard lock on
			this.animate(false)
		} else if (activity.getSplitFragment().textEngineVisible()						// split view must be visible
				&& BottomBarControl.getInstance().isVisible							// menu tool bar must be visible
				&& this.state == State.LOCKED) {
			this.animate(true)
		}
	}

	// A vertical or horizontal swipe in window 2 or 7 breaks a soft link; see handleScroll.
	fun onEvent(event: AbstractTextEngineWebView.SwipeY) {
		if(event.windowId == 2 || event.windowId == 7) {
			handleScroll()
		}
	}

	fun onEvent(event: AbstractTextEngineWebView.SwipeX) {
		if(event.windowId == 2 || event.windowId == 7) {
			handleScroll()
		}
	}

	// Posted by the companion setters. It is ignored unless it targets the window the button
	// currently serves, and animate still re-checks the stored visibility flag.
	fun onEvent(event: VisibilitySettingChanged) {
		if(this.windowId == event.windowId) {
			this.animate(event.visible)
		}
	}

	private fun updateAlpha() {
		this.alpha = getStateAlpha()
	}

	// Resting opacity per state, matching ALPHA_LOCKED, ALPHA_LINKED and ALPHA_UNLINKED; it is
	// also where fade-ins end and fade-outs start.
	private fun getStateAlpha(): Float {
		return when (this.state) {
			State.LOCKED -> 1.0f
			State.LINKED -> 0.75f
			else -> 0.5f
		}
	}

	// Rebuilds state from storage: reads the link setting and the lock flag off the main thread,
	// then sets state, icon and opacity, and shows the button if the split is open with its text
	// engine visible.
	private fun updateLockStateAndAnimate() {
		GlobalScope.launch(Dispatchers.IO) {
			// settings 139 and 1364 hold the parallel and resource guide link state
			val parallelLink = SettingsManager.getInstance().getBoolOrDefault(139, false)
			val resourceGuideLink = SettingsManager.getInstance().getBoolOrDefault(1364, false)
			// The lock getters read SharedPreferences here, on the IO thread.
			val parallelLocked = this@WindowLinkButton.isParallelLocked
			val resourceGuideLocked = this@WindowLinkButton.isResourceGuideLocked

			launch(Dispatchers.Main) {
				val windowLink: Boolean = when (windowId) {
					2 -> parallelLink
					7 -> resourceGuideLink
					else -> false
				}

				// A lock counts only while the window is linked, so link false with lock true
				// gives UNLINKED.
				val windowLock: Boolean = if (windowLink) {
					when(windowId) {
						2 -> parallelLocked
						7 -> resourceGuideLocked
						else -> false
					}
				} else {
					false
				}

				// Example: windowId 2 with setting 139 true and the parallel lock false gives
				// LINKED at 0.75 opacity; with the lock true it gives LOCKED at 1.0.
				this@WindowLinkButton.state = if (windowLink && windowLock)
					State.LOCKED
				else if (windowLink)
					State.LINKED
				else
					State.UNLINKED
				this@WindowLinkButton.updateIcon()
				this@WindowLinkButton.updateAlpha()

				val activity = this@WindowLinkButton.context as QuabeVioMainActivity
				if (activity.getSplitFragment() != null) {
					val splitFragmentTextEngineVisible: Boolean = activity.getSplitFragment().textEngineVisible()
					val splitOpen: Boolean = SplitWindowControl.getInstance().isOpen

					// animate still applies its own vetoes, such as a hidden bottom bar while
					// LOCKED.
					this@WindowLinkButton.animate((splitOpen && splitFragmentTextEngineVisible))
				}
			}
		}
	}

	// UNLINKED falls through to the else branch.
	private fun updateIcon() {
		val icon = when (this.state) {
			State.LINKED -> R.drawable.ic_window_linked
			State.LOCKED -> R.drawable.ic_window_link_locked
			else -> R.drawable.ic_window_unlinked
		}
		this.imageView.setImageResource(icon)
	}

	private fun updateBackgroundColor() {
		val typedValue = TypedValue()
		this.context.theme.resolveAttribute(R.attr.otWindowLinkBackground, typedValue, true)

		// Uses the resource id, so the attribute must point to a drawable resource rather than an
		// inline color.
		this.setBackground(this.context.getDrawable(typedValue.resourceId))
		this.invalidate()
	}

	// A click only moves to LINKED or LOCKED; UNLINKED is reached only through handleScroll.
	private fun handleClick() {
		// The state change runs after the tutorial dimmer is hidden, or at once if none is
		// showing.
		this.hideTutorial(Runnable {
			when(this.state) {
				State.LINKED -> { locked() }
				State.LOCKED -> { unlocked() }
				else -> { linked() }
			}
		})
	}

	private fun mainIsVersified(): Boolean {
		// Checks the document in text view type 1; a missing view, document or book info gives
		// false.
		return otWebTextViewManager.Instance().GetWebTextViewForType(1)?.GetDocument()?.bookInfo?.hasMainCatalog() ?: false
	}

	// Updates the view first. It then stores the link flag for window 2 or 7 off the main thread
	// and posts WindowLinked on the main thread once the flag is stored; window 1 stores nothing
	// but still posts.
	private fun linked() {
		this.state = State.LINKED
		updateAlpha()
		updateIcon()
		// Shows the re-link tutorial the first time only.
		checkHasShownReLinkTutorial()

		GlobalScope.launch(Dispatchers.IO) {
			if (this@WindowLinkButton.windowId == 2) {
				SettingsManager.getInstance().setBool(139, true)
			} else if (this@WindowLinkButton.windowId == 7) {
				SettingsManager.getInstance().setBool(1364, true)
			}
			launch(Dispatchers.Main) {
				UXEventBus.getDefault().post(WebTextEngineFragment.WindowLinked())
			}
		}
	}

	// Same sequence as linked, but it stores false and shows the break-link tutorial the first
	// time only.
	private fun unlinked() {
		this.state = State.UNLINKED
		updateAlpha()
		updateIcon()
		checkHasShownBreakLinkTutorial()

		GlobalScope.launch(Dispatchers.IO) {
			if (this@WindowLinkButton.windowId == 2) {
				SettingsManager.getInstance().setBool(139, false)
			} else if (this@WindowLinkButton.windowId == 7) {
				SettingsManager.getInstance().setBool(1364, false)
			}
			launch(Dispatchers.Main) {
				UXEventBus.getDefault().post(WebTextEngineFragment.WindowLinked())
			}
		}
	}

	// Stores the lock for window 2 or 7 in SharedPreferences without touching the link setting,
	// which must stay true for updateLockStateAndAnimate to restore LOCKED.
	private fun locked() {
		when {
			this@WindowLinkButton.windowId == 2 -> {
				this@WindowLinkButton.context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).edit().putBoolean(PREF_PARALLEL_LOCKED, true).apply()
			}
			this@WindowLinkButton.windowId == 7 -> {
				this@WindowLinkButton.context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).edit().putBoolean(PREF_RELATED_CONTENT_LOCKED, true).apply()
			}
		}
		this.state = State.LOCKED
		updateAlpha()
		updateIcon()

		showSoftToHardLinkToast()
	}

	// Clears the lock and returns to LINKED, where the next swipe will unlink.
	private fun unlocked() {
		when {
			this@WindowLinkButton.windowId == 2 -> {
				this@WindowLinkButton.context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).edit().putBoolean(PREF_PARALLEL_LOCKED, false).apply()
			}
			this@WindowLinkButton.windowId == 7 -> {
				this@WindowLinkButton.context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).edit().putBoolean(PREF_RELATED_CONTENT_LOCKED, false).apply()
			}
		}
		this.state = State.LINKED
		updateAlpha()
		updateIcon()

		showHardToSoftLinkToast()
	}
	
	// LOCKED and UNLINKED ignore swipes; only a soft LINKED state is broken.
	private fun handleScroll() {
		if(this.state == State.LINKED) {
			unlinked()
		}
	}

	// Fades the button between hidden and its state opacity over 300 ms, after a set of checks
	// that can skip the change.
	internal fun animate(visible: Boolean) {
		// Cancelling fires onAnimationCancel, which snaps the old fade to its end state. For
		// example, a fade-out cut short leaves the view GONE, so a second hide returns at the next
		// check.
		if (set.isRunning) {
			set.cancel()
		}

		if (this.visibility == View.GONE && !visible) {
			return
		}
		// Already shown at its resting state; an unfinished fade-in was snapped to full state
		// opacity by the cancel above.
		if (this.visibility == View.VISIBLE && visible) {
			return
		}
		// A hard lock keeps the button hidden while the bottom bar is hidden.
		if (visible && this.state == State.LOCKED && !BottomBarControl.getInstance().isVisible) {
			return
		}
		// Per-window visibility preferences from the companion, true by default.
		if (visible && !getParallelButtonVisible(this.context) && this.windowId == 2) {
			return
		}
		if (visible && !getResourceGuideButtonVisible(this.context) && this.windowId == 7) {
			return
		}

		// Example: showing in LINKED animates alpha from 0 to 0.75; hiding in LOCKED animates from
		// 1.0 to 0.
		val anim = ValueAnimator.ofFloat(if (visible) 0.0f else getStateAlpha(), if (visible) getStateAlpha() else 0.0f)
		anim.duration = 300L
		anim.addUpdateListener {
				anim -> this@WindowLinkButton.alpha = anim.animatedValue as Float
		}
		anim.addListener(object : Animator.AnimatorListener {
			override fun onAnimationStart(animation: Animator) {
				if (visible) {
					this@WindowLinkButton.visibility = VISIBLE
					// Starts from zero so the view does not flash at its old alpha before the
					// first frame.
					this@WindowLinkButton.alpha = 0.0f
					this@WindowLinkButton.updateIcon()
				}
			}

			// Sets GONE only after the fade-out, so the view stays drawn while it fades.
			override fun onAnimationEnd(animation: Animator) {
				if (!visible) {
					this@WindowLinkButton.visibility = GONE
					this@WindowLinkButton.updateIcon()
				}
			}

			// Snaps to the end state of this fade's direction, so a later animate call sees a
			// settled visibility.
			override fun onAnimationCancel(animation: Animator) {
				if (visible) {
					this@WindowLinkButton.visibility = VISIBLE
					this@WindowLinkButton.alpha = getStateAlpha()
				} else {
					this@WindowLinkButton.visibility = GONE
				}

				this@WindowLinkButton.updateIcon()
			}

			override fun onAnimationRepeat(animation: Animator) {}
		})

		this.set = AnimatorSet()
		set.play(anim)
		set.start()
	}

	// Resets the hint to the tap-to-link text and runs endRunnable after the activity hides its
	// dimmer, or immediately if no dimmer is visible. It returns whether the dimmer was visible,
	// which handleClick ignores.
	private fun hideTutorial(endRunnable: Runnable): Boolean {
		this.windowLinkHint?.setWindowLinkHint(this.context.getString(R.string.window_link_tap_to_link))

		val activity = this.context as QuabeVioMainActivity
		val dimmerIsVisible = activity.isDimmerVisible()
		if (dimmerIsVisible)
			activity.hideWindowLinkDimmer(endRunnable)
		else
			endRunnable.run()
		return dimmerIsVisible
	}

	private fun showHardToSoftLinkToast() {
		Toast.makeText(this.context, R.string.window_link_scrolling_will_unlink, Toast.LENGTH_SHORT).show()
	}

	private fun showSoftToHardLinkToast() {
		Toast.makeText(this.context, R.string.window_link_is_locked, Toast.LENGTH_SHORT).show()
	}

	// Records the tutorial as shown at the moment it is displayed, so it appears at most once
	// while that preference stays set.
	internal fun showBreakLinkTutorial() {
		this.windowLinkHint?.setWindowLinkHint(this.context.getString(R.string.window_link_tap_to_link))
		(this.context as QuabeVioMainActivity).showWindowLinkDimmer()
		this@WindowLinkButton.context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).edit().putBoolean(PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL, true).apply()
	}

	// Same as showBreakLinkTutorial, but the hint asks for a second tap and the re-link flag is
	// recorded.
	internal fun showReLinkTutorial() {
		this.windowLinkHint?.setWindowLinkHint(this.context.getString(R.string.window_link_tap_again_to_keep))
		(this.context as QuabeVioMainActivity).showWindowLinkDimmer()
		this@WindowLinkButton.context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).edit().putBoolean(PREF_HAS_SHOWN_RELINK_TUTORIAL, true).apply()
	}

	// Reads the shown flag off the main thread and shows the tutorial on the main thread only if
	// the flag was never recorded.
	private fun checkHasShownBreakLinkTutorial() {
		GlobalScope.launch(Dispatchers.IO) {
			val showedBreakLinkTutorial = this@WindowLinkButton.context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).getBoolean(PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL, false)

			launch(Dispatchers.Main) {
				if (!showedBreakLinkTutorial) {
					this@WindowLinkButton.showBreakLinkTutorial()
				}
			}
		}
	}

	private fun checkHasShownReLinkTutorial() {
		GlobalScope.launch(Dispatchers.IO) {
			val showedReLinkTutorial = this@WindowLinkButton.context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).getBoolean(PREF_HAS_SHOWN_RELINK_TUTORIAL, false)

			launch(Dispatchers.Main) {
				if (!showedReLinkTutorial) {
					this@WindowLinkButton.showReLinkTutorial()
				}
			}
		}
	}

	// Read from SharedPreferences on every access, so callers see the latest stored lock.
	private val isParallelLocked: Boolean
		get() = this@WindowLinkButton.context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).getBoolean(PREF_PARALLEL_LOCKED, false)

	private val isResourceGuideLocked: Boolean
		get() = this@WindowLinkButton.context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).getBoolean(PREF_RELATED_CONTENT_LOCKED, false)

	// Carries a window id (2 or 7 from the companion) and the new visibility setting.
	class VisibilitySettingChanged(val windowId: Int, val visible: Boolean)

	companion object {
		// All of this button's preferences live in this one private file.
		private const val PREF_PACKAGE = "window_link_button_prefs"
		private const val PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL = "PREF_HAS_SHOWN_BREAK_LINK_TUTORIAL"
		private const val PREF_HAS_SHOWN_RELINK_TUTORIAL = "PREF_HAS_SHOWN_RELINK_TUTORIAL"
		private const val PREF_PARALLEL_LOCKED = "PREF_PARALLEL_LOCKED"
		private const val PREF_RELATED_CONTENT_LOCKED = "PREF_RELATED_CONTENT_LOCKED"
		private const val PREF_PARALLEL_BUTTON_VISIBLE = "PREF_PARALLEL_BUTTON_VISIBLE"
		private const val PREF_RESOURCE_GUIDE_BUTTON_VISIBLE ="PREF_RESOURCE_GUIDE_BUTTON_VISIBLE"

		// Stores the flag before posting, so the handler's animate call reads the new value; apply
		// updates the in-memory preferences at once and writes to disk later.
		fun putParallelButtonVisible(context: Context, visible: Boolean) {
			context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).edit().putBoolean(PREF_PARALLEL_BUTTON_VISIBLE, visible).apply()
			UXEventBus.getDefault().post(VisibilitySettingChanged(2, visible))
		}

		fun putResourceGuideButtonVisible(context: Context, visible: Boolean) {
			context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).edit().putBoolean(PREF_RESOURCE_GUIDE_BUTTON_VISIBLE, visible).apply()
			UXEventBus.getDefault().post(VisibilitySettingChanged(7, visible))
		}

		// Defaults to true, so the button shows until a setting hides it.
		fun getParallelButtonVisible(context: Context): Boolean {
			return context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).getBoolean(PREF_PARALLEL_BUTTON_VISIBLE,true)
		}

		fun getResourceGuideButtonVisible(context: Context): Boolean {
			return context.getSharedPreferences(PREF_PACKAGE, MODE_PRIVATE).getBoolean(PREF_RESOURCE_GUIDE_BUTTON_VISIBLE,true)
		}
	}
}
