/*
 * Shows a drawer sync button that switches into a progress display while a sync runs and back
 * afterwards. The inner listener is registered with the notification center in onCreate and
 * removed in onDestroy, so sync notifications can arrive before the views exist or after they are
 * gone. Each handler therefore checks hasViews first, and notification work is moved onto the UI
 * thread. The isStatus flag records which look is showing, so theme events from ReadingModeBus can
 * re-apply the same look with fresh colours.
 */
package quabevio.melvovio.fragments.drawer

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import quabevio.melvovio.R
import quabevio.melvovio.events.ReadingModeEvent
import quabevio.melvovio.util.events.ReadingModeBus

import com.google.common.eventbus.Subscribe

import core.otFoundation.application.otNotificationCenter
import core.otFoundation.settings.MelvoVioAccountManager

import unnamed.ComparableObject
import unnamed.IntValue
import unnamed.SyncManager

class SyncButtonFragment : Fragment() {

    /**
     * An inner class, so it can reach the fragment's views, activity and state directly.
     */
    private val mSyncListener = SyncStatusListener()

    /**
     * These three are assigned together in onViewCreated, so hasViews can test just one of them.
     */
    private lateinit var mSyncProgress: ProgressBar
    private lateinit var mSyncText: TextView
    private lateinit var mSyncIcon: ImageView

    /**
     * Posts the delayed reset after a finished sync onto the main thread.
     */
    private val mMainHandler = Handler(Looper.getMainLooper())
    /**
     * Spins the icon from 0 to 360 degrees around its own centre, since both pivots are half of
     * its width and height.
     */
    private val iconAnimation =
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

    /**
     * True while the progress look is shown. onEvent uses it to choose which look to re-apply, and
     * the click handler uses it to avoid resetting a running display.
     */
    private var isStatus = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSyncListener.register()
        ReadingModeBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.drawer_sync_button, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mSyncProgress = view.findViewById(R.id.sync_progress)
        mSyncText = view.findViewById(R.id.drawer_account_sync)
        mSyncIcon = view.findViewById(R.id.sync_icon)

        makeButton()

        // With these settings the icon makes one full turn every 1500 ms at constant speed, and it
        // keeps turning until stopAnimatingIcon clears it.
        iconAnimation.repeatCount = Animation.INFINITE
        iconAnimation.duration = 1500
        iconAnimation.interpolator = LinearInterpolator()

        view.findViewById<View>(R.id.sync_button_root).setOnClickListener {
            val accountManager = MelvoVioAccountManager.getInstance()
            val login = accountManager.email
            val password = accountManager.password
            // Both the email and the password must be non-null and non-empty. Otherwise the tap
            // does nothing.
            if (login != null && login.length > 0 && password != null && password.length > 0
            ) {
                // If progress is already showing, the current percent is left alone and only
                // another forced sync is requested.
                if (!isStatus) {
                    makeStatus()
                    mSyncProgress.progress = 0
                    mSyncText.text = "0%"
                    startAnimatingIcon()
                }
                SyncManager.getInstance().forceNextSync(true)
            }
        }
    }

    override fun onDestroy() {
        mSyncListener.unregister()
        ReadingModeBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * When the fragment is detached, context is null, so the theme colour is not resolved and the
     * label falls back to "Sync".
     */
    private fun makeButton() {
        isStatus = false
        mSyncProgress.visibility = View.GONE
        val textColor = TypedValue()
        context?.theme?.resolveAttribute(R.attr.otThemedText, textColor, true)
        mSyncText.setTextColor(textColor.data)
        mSyncIcon.setColorFilter(textColor.data, PorterDuff.Mode.SRC_IN)
        mSyncText.text = context?.getText(R.string.sync) ?: "Sync"
    }

    private fun makeStatus() {
        isStatus = true
        mSyncProgress.visibility = View.VISIBLE
        mSyncText.setTextColor(Color.WHITE)
        mSyncIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Delivered by ReadingModeBus. Since registration happens in onCreate, this can run before
     * onViewCreated, which is why it returns early without views.
     */
    @Subscribe
    fun onEvent(event: ReadingModeEvent) {
        if (!hasViews()) {
            return
        }
        val progressTint = TypedValue()
        context?.theme?.resolveAttribute(R.attr.otStyledBackground, progressTint, true)
        // The progress tint is set first, and then the current look is re-applied, so the text and
        // icon colours follow the new theme.
        mSyncProgress.progressTintList = ColorStateList.valueOf(progressTint.data)

        if (isStatus) {
            makeStatus()
        } else {
            makeButton()
        }
    }

    private fun startAnimatingIcon() {
        mSyncIcon.startAnimation(iconAnimation)
    }

    private fun stopAnimatingIcon() {
        mSyncIcon.clearAnimation()
    }

    private fun hasViews(): Boolean {
        return ::mSyncIcon.isInitialized
    }

    private inner class SyncStatusListener : ComparableObject() {

        override fun HandleNotification(
            sender: ComparableObject, notificationName: String,
            notificationData: ComparableObject?
        ) {
            // Notifications that arrive while the fragment has no activity are dropped without
            // calling the base handler.
            val act = activity ?: return
            // This value is read when the notification arrives, on the calling thread, before the
            // work moves to the UI thread.
            val statusCode = SyncManager.getInstance().minClientPriority
            act.runOnUiThread {
                if (!hasViews()) {
                    // The view has not been created yet, so there is nothing to update.
                } else if (notificationName.compareTo("SyncManagerStartedNewSync") == 0) {
                    makeStatus()
                    mSyncProgress.progress = 0
                    mSyncText.text = "0%"
                    startAnimatingIcon()
                } else if (notificationName.compareTo("SyncManagerPercentDone") == 0) {
                    makeStatus()
                    // Assumes percent notifications carry an IntValue. For example, a value of 42
                    // sets the bar to 42 and the label to "42%".
                    val progress = (notificationData as IntValue).value
                    mSyncProgress.progress = progress
                    mSyncText.text = "$progress%"
                } else if (notificationName.compareTo("SyncManagerFinishedSync") == 0) {
                    // The bar is forced to 100% only when the value equals 5. Otherwise the last
                    // reported percent stays visible until the reset.
                    if (statusCode == 5) {
                        mSyncProgress.progress = 100
                        mSyncText.text = "100%"
                    }
                    // The final state stays on screen for 500 ms before the icon stops and the
                    // plain button returns.
                    mMainHandler.postDelayed({
                        stopAnimatingIcon()
                        makeButton()
                    }, 500)
                }
                // The base handler runs after the fragment's own handling for every notification
                // name, including when no views exist yet.
                super.HandleNotification(sender, notificationName, notificationData)
            }
        }

        /**
         * These names must match the ones compared in HandleNotification, or that branch will
         * never fire.
         */
        fun register() {
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "SyncManagerStartedNewSync")
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "SyncManagerPercentDone")
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "SyncManagerFinishedSync")
        }

        fun unregister() {
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "SyncManagerStartedNewSync")
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "SyncManagerPercentDone")
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "SyncManagerFinishedSync")
        }
    }
}
