/*
 * Runs a two-step tutorial through a TransparentActivity overlay. It shares state with
 * TutorialChoreographer's inTutorial flag and clickListener, and with otFragmentViewWrapper's
 * ignore-touch setting. startTutorial blocks touches, masks the study center button and installs a
 * listener. When that listener runs, it calls showResourceGuideTutorial. That method resets the
 * resource guide tab to its root, opens the split window and hands off to highlightResourceGuide
 * for the second popup. That popup ends the tutorial on a later click.
 */
package quabevio.melvovio.util.tutorials

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.fragment.app.FragmentActivity

import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.util.SplitWindowControl
import quabevio.melvovio.UXControl.util.StudyBarUIUtil
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.activities.TransparentActivity
import quabevio.melvovio.fragments.split.ResourceGuideHolder
import quabevio.melvovio.fragments.split.events.SelectSplitTabEvent
import quabevio.melvovio.relatedcontent.RelatedContentFragment
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.tutorials.MaskType
import quabevio.melvovio.views.tutorials.PopupType
import quabevio.melvovio.views.util.otFragmentViewWrapper

import core.otRelatedContent.entity.RCEntityDatabase

object SubscriptionTutorial {
    fun startTutorial(activity: FragmentActivity, openStudyCenter: View) {
        val config = activity.resources.configuration
        // Phones in landscape get no tutorial.
        if(UIUtils.isPhone() && config.orientation != Configuration.ORIENTATION_PORTRAIT)
            return
        val db = RCEntityDatabase.GetInstalledFile()
        // Without an installed related-content database the tutorial does not start, and no flags
        // are changed.
        if(db == null)
            return
        // Touches stay blocked until highlightResourceGuide turns them back on.
        otFragmentViewWrapper.setIgnoreTouch(true)
        TutorialChoreographer.inTutorial = true
        // The listener clears itself before it advances, so it runs only once, and it does nothing
        // if the tutorial has already ended.
        TutorialChoreographer.clickListener = object : Runnable {
            override fun run() {
                if (!TutorialChoreographer.inTutorial)
                    return
                TutorialChoreographer.clickListener = null
                showResourceGuideTutorial()
            }
        }
        val r = Rect()
        val window = activity.window
        val decorView = window.decorView
        decorView.getWindowVisibleDisplayFrame(r)
        // The top of the visible frame is taken as the status bar height. The pinhole y is then
        // relative to the window: a button at screen y 300 with a 72 px bar gives 228.
        val statusBarHeight = r.top
        val location = IntArray(2)
        openStudyCenter.getLocationOnScreen(location)
        val options = Bundle()
        options.putInt("pinhole_x", location[0])
        options.putInt("pinhole_y", location[1] - statusBarHeight)
        options.putInt("pinhole_width", openStudyCenter.width)
        options.putInt("pinhole_height", openStudyCenter.height)
        // Enums travel as ordinals, so the receiver must decode them against the same enum order.
        options.putInt("pinhole_type", MaskType.Rectangle.ordinal)
        options.putInt("popup_type", PopupType.OpenStudyCenter.ordinal)
        val intent = Intent(activity, TransparentActivity::class.java)
        intent.putExtras(options)
        activity.startActivity(intent)
    }

    fun showResourceGuideTutorial() {
        UXEventBus.getDefault().post(SelectSplitTabEvent(SelectSplitTabEvent.TAB_RESOURCE_GUIDE))

        val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
        var chooser = activity?.splitFragment?.pagerAdapter?.getItem(SelectSplitTabEvent.TAB_RESOURCE_GUIDE)
        if(chooser is ResourceGuideHolder)
        {
            val stack = chooser.stackManager ?: return

            // An empty stack leaves the tutorial flags and blocked touches as they are.
            if(stack.numberElements() > 0)
            {
                // Pops from the top until only the root fragment remains.
                while (stack.numberElements() > 1) {
                    val otFragment = stack.peek(stack.numberElements() - 1)
                    stack.pop(otFragment)
                }
                chooser = stack.peek(0)
                if(chooser is RelatedContentFragment)
                {
                    // Unwinds the root fragment's controllers down to the first one.
                    while (chooser.controllerDepth() > 1) {
                        chooser.popController()
                    }
                    SplitWindowControl.getInstance().animateOpenSplitWindow()
                    StudyBarUIUtil.getInstance().toggleStudyBar()
                    // A holder item is only found when the activity is present
                    highlightResourceGuide(activity!!)
                }
            }
        }
    }

    private fun highlightResourceGuide(activity: QuabeVioMainActivity) {
        // With no listener during the delay, clicks on the new popup cannot end the tutorial
        // early.
        TutorialChoreographer.clickListener = null

        // After 1000 ms a final listener is installed, and it ends the tutorial on the next run.
        mainHandler.postDelayed({
            TutorialChoreographer.clickListener = object : Runnable {
                override fun run() {
                    if (!TutorialChoreographer.inTutorial)
                        return
                    otFragmentViewWrapper.setIgnoreTouch(false)
                    TutorialChoreographer.inTutorial = false
                }
            }
        }, 1000)

        val options = Bundle()
        options.putInt("pinhole_type", MaskType.None.ordinal)
        options.putInt("popup_type", PopupType.ResourceGuide.ordinal)
        // Startup delay of 500 ms.
        options.putLong("STARTUP_DELAY", 500)
        val intent = Intent(activity, TransparentActivity::class.java)
        intent.putExtras(options)
        activity.startActivity(intent)
        // Touch is re-enabled right after the overlay is launched, while inTutorial stays true
        // until the final listener runs.
        otFragmentViewWrapper.setIgnoreTouch(false)
    }

    /**
     * A lazy main-looper handler, so the delayed listener swap happens on the UI thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
}
