/*
 * Runs a first-run tutorial as a chain of steps. Each step opens TransparentActivity with a Bundle
 * that describes a pinhole (x, y from the top of the visible window frame, width, height, mask
 * shape) and a popup type. Each step first clears TutorialChoreographer.clickListener, then after
 * a delay installs a new listener. When a click arrives and inTutorial is still true, that
 * listener clears itself and moves on to the next step. Some steps are entered from outside
 * through IChooserCallback. The steps share inTutorial, clickListener, shouldHighlightTextEngine
 * and one main-thread Handler.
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

import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.activities.TransparentActivity
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.views.tutorials.MaskType
import quabevio.melvovio.views.tutorials.PopupType
import quabevio.melvovio.views.util.otFragmentViewWrapper
import quabevio.melvovio.UXControl.events.TextEngineClickEvent
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.fragments.ToolbarFragment
import quabevio.melvovio.fragments.updatedfirstrun.util.DownloadEntityDBDialog

object FirstRunTutorialChoreographer {

    /**
     * Created on first use and bound to the main looper, so every delayed step below runs on the
     * UI thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun startTutorial(activity: FragmentActivity, verseChooser: View) {
        // On phones the tutorial is only started in portrait.
        val currentOrientation = activity.resources.configuration.orientation

        var shouldProceedWithTutorial = true
        // Taken together, the branches mean the tutorial starts unless the device is a phone that
        // is not in portrait.
        if (UIUtils.isPhone()) {
            // On phones, only start when in portrait
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                shouldProceedWithTutorial = true
            } else {
                shouldProceedWithTutorial = false
            }
        } else {
            // On non-phones, always start the tutorial
            shouldProceedWithTutorial = true
        }

        if (shouldProceedWithTutorial) {
            TutorialChoreographer.inTutorial = true
            // The first step installs its listener at once rather than after a delay. A click
            // opens the verse chooser through the main activity singleton, and does nothing once
            // inTutorial has been cleared.
            TutorialChoreographer.clickListener = Runnable {
                if (TutorialChoreographer.inTutorial) {
                    TutorialChoreographer.clickListener = null
                    ActivityManager.Instance().GetAsQuabeVioMainActivity().showVerseChooser()
                }
            }
            val frame = Rect()
            activity.window.decorView.getWindowVisibleDisplayFrame(frame)
            // The top of the visible display frame is taken as the status bar height. Every
            // pinhole y in this file is a screen y minus this value.
            val statusBarHeight = frame.top
            val xy = IntArray(2)
            verseChooser.getLocationOnScreen(xy)
            val pinholeWidth = UIUtils.convertDpToPixels(216f).toInt()

            // Centres a fixed 216dp pinhole on the chooser. For example, a chooser at x=100 with
            // width 200 has centre 200; at density 2 the pinhole is 432px wide, so pinhole_x = 200
            // - 216 = -16, which lies partly off screen.
            val centerX = xy[0] + verseChooser.width / 2
            val bundle = Bundle()
            bundle.putInt("pinhole_x", centerX - pinholeWidth / 2)
            bundle.putInt("pinhole_y", xy[1] - statusBarHeight)
            bundle.putInt("pinhole_width", pinholeWidth)
            bundle.putInt("pinhole_height", verseChooser.height)
            bundle.putInt("pinhole_type", MaskType.Rectangle.ordinal)
            bundle.putInt("popup_type", PopupType.VerseChooser1.ordinal)
            // Only this step sets WAIT_FOR_FIRST_LOAD, and it uses the longest startup delay of
            // the chain.
            bundle.putLong("STARTUP_DELAY", 2000)
            bundle.putBoolean("WAIT_FOR_FIRST_LOAD", true)

            val intent = Intent(activity, TransparentActivity::class.java)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }
    }

    fun showChooserItemsPopup(chooserCallback: IChooserCallback, chooserRootView: View) {
        // Cleared first so that clicks during the delay below are ignored rather than handled by
        // the previous step's listener.
        TutorialChoreographer.clickListener = null
        val clickTimeout = 3000L
        // The listener is armed after clickTimeout / 3 = 1000 ms. After a click, the close-button
        // highlight is requested 300 ms later.
        mainHandler.postDelayed(Runnable {
            TutorialChoreographer.clickListener = Runnable {
                if (TutorialChoreographer.inTutorial) {
                    TutorialChoreographer.clickListener = null
                    mainHandler.postDelayed(
                        Runnable { chooserCallback.highlightCloseButton() },
                        300L
                    )
                }
            }
        }, clickTimeout / 3)
        val frame = Rect()
        // The !! throws if the callback has no activity; unlike highlightCloseButton, this method
        // has no catch.
        chooserCallback.activity!!.window.decorView.getWindowVisibleDisplayFrame(frame)
        val statusBarHeight = frame.top
        val xy = IntArray(2)
        chooserRootView.getLocationOnScreen(xy)
        // The pinhole starts at the vertical middle of the root view. For example, top 200, height
        // 600 and status bar 50 give 200 + 300 - 50 = 450.
        val background_y = xy[1] + chooserRootView.height / 2 - statusBarHeight
        val bundle = Bundle()
        bundle.putInt("pinhole_x", xy[0])
        bundle.putInt("pinhole_y", background_y)
        bundle.putInt("pinhole_width", chooserRootView.width)
        bundle.putInt("pinhole_height", chooserRootView.height)
        bundle.putInt("pinhole_type", MaskType.None.ordinal)
        bundle.putInt("popup_type", PopupType.VerseChooserItems.ordinal)
        bundle.putLong("STARTUP_DELAY", 300)

        val intent =
            Intent(chooserCallback.activity, TransparentActivity::class.java)
        intent.putExtras(bundle)
        chooserCallback.activity!!.startActivity(intent)
    }

    fun highlightCloseButton(callback: IChooserCallback, closeButton: View) {
        TutorialChoreographer.clickListener = null
        // After this listener fires, shouldHighlightTextEngine is set before popFragment, 10 ms
        // after the click.
        mainHandler.postDelayed(Runnable {
            TutorialChoreographer.clickListener = Runnable {
                if (TutorialChoreographer.inTutorial) {
                    TutorialChoreographer.clickListener = null
                    mainHandler.postDelayed(Runnable {
                        shouldHighlightTextEngine = true
                        callback.popFragment()
                    }, 10L)
                }
            }
        }, 1000L)
        // Any failure while measuring or launching, including a null activity, is logged. The
        // tutorial then ends and the fragment is popped instead of showing the Close popup.
        try {
            val frame = Rect()
            callback.activity!!.window.decorView.getWindowVisibleDisplayFrame(frame)
            val statusBarHeight = frame.top
            val xy = IntArray(2)
            closeButton.getLocationOnScreen(xy)
            val bundle = Bundle()
            bundle.putInt("pinhole_x", xy[0])
            bundle.putInt("pinhole_y", xy[1] - statusBarHeight)
            bundle.putInt("pinhole_width", closeButton.width)
            bundle.putInt("pinhole_height", closeButton.height)
            bundle.putInt("pinhole_type", MaskType.Circle.ordinal)
            bundle.putInt("popup_type", PopupType.Close.ordinal)
            val intent = Intent(callback.activity, TransparentActivity::class.java)
            intent.putExtras(bundle)
            callback.activity!!.startActivity(intent)
        } catch (e: Throwable) {
            CrashlyticsDelegate.logException(e)
            TutorialChoreographer.inTutorial = false
            callback.popFragment()
        }
    }

    /**
     * Set to true just before the chooser fragment is popped. It is cleared again when the text
     * view step's click fires.
     */
    var shouldHighlightTextEngine = false

    fun highlightTextView(activity: QuabeVioMainActivity, webTextView: View) {
        TutorialChoreographer.clickListener = null
        mainHandler.postDelayed(Runnable {
            TutorialChoreographer.clickListener = Runnable {
                if (TutorialChoreographer.inTutorial) {
                    TutorialChoreographer.clickListener = null
                    shouldHighlightTextEngine = false
                    mainHandler.postDelayed(Runnable {
                        // When the toolbar is visible, the chooser is highlighted at once.
                        // Otherwise a TextEngineClickEvent(1) is posted and verseLabel is read
                        // only 301 ms later. In both paths verseLabel!! throws if the label is
                        // null.
                        if (ToolbarFragment.isToolbarVisible()) {
                            val verseChooser = activity.getToolbarFragment().verseLabel
                            highlightToolbarChooser(activity, verseChooser!!)
                        } else {
                            UXEventBus.getDefault().post(TextEngineClickEvent(1))
                            mainHandler.postDelayed(Runnable {
                                val verseChooser = activity.getToolbarFragment().verseLabel
                                highlightToolbarChooser(activity, verseChooser!!)
                            }, 301L)
                        }
                    }, 10L)
                }
            }
        }, 1000L)
        val frame = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(frame)
        val statusBarHeight = frame.top
        val xy = IntArray(2)
        webTextView.getLocationOnScreen(xy)
        val bundle = Bundle()
        // Insets the pinhole inside the view: x moves right by 24dp, width shrinks by 48dp and
        // height by 24dp. At density 2, a view at x=0 with size 1080x1500 gives x=48, width 984
        // and height 1452.
        val scrollViewPaddingLeftPx = UIUtils.convertDpToPixels(24f).toInt()
        val contentDeltaXTotal = UIUtils.convertDpToPixels(48f).toInt()
        val index = xy[0] + scrollViewPaddingLeftPx
        bundle.putInt("pinhole_x", index)
        bundle.putInt("pinhole_y", xy[1] - statusBarHeight)
        bundle.putInt("pinhole_width", webTextView.width - contentDeltaXTotal)
        bundle.putInt("pinhole_height", webTextView.height - scrollViewPaddingLeftPx)
        bundle.putInt("pinhole_type", MaskType.Rectangle.ordinal)
        bundle.putInt("popup_type", PopupType.TextEngine.ordinal)
        val intent = Intent(activity, TransparentActivity::class.java)
        intent.putExtras(bundle)
        activity.startActivity(intent)
    }

    private fun highlightToolbarChooser(activity: QuabeVioMainActivity, verseChooser: View) {
        TutorialChoreographer.clickListener = null
        mainHandler.postDelayed(Runnable {
            TutorialChoreographer.clickListener = Runnable {
                if (TutorialChoreographer.inTutorial) {
                    TutorialChoreographer.clickListener = null
                    showWelcomeMessage(activity)
                }
            }
        }, 1000L)
        val frame = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(frame)
        val statusBarHeight = frame.top
        val xy = IntArray(2)
        verseChooser.getLocationOnScreen(xy)
        // Unlike the other steps, this subtracts only half the status bar height from the
        // chooser's bottom edge. For example, top 100, height 80 and status bar 60 give 100 + 80 -
        // 30 = 150.
        val background_y = xy[1] + verseChooser.height - statusBarHeight / 2
        val bundle = Bundle()
        bundle.putInt("pinhole_x", xy[0])
        bundle.putInt("pinhole_y", background_y)
        bundle.putInt("pinhole_width", verseChooser.width)
        bundle.putInt("pinhole_height", verseChooser.height)
        bundle.putInt("pinhole_type", MaskType.None.ordinal)
        bundle.putInt("popup_type", PopupType.VerseChooser2.ordinal)
        bundle.putLong("STARTUP_DELAY", 500)
        val intent = Intent(activity, TransparentActivity::class.java)
        intent.putExtras(bundle)
        activity.startActivity(intent)
    }

    /**
     * Final step: a Welcome popup over the whole main layout, with no mask and no further step
     * after it.
     */
    private fun showWelcomeMessage(activity: QuabeVioMainActivity) {
        TutorialChoreographer.clickListener = null
        mainHandler.postDelayed(Runnable {
            TutorialChoreographer.clickListener = Runnable {
                if (TutorialChoreographer.inTutorial) {
                    // No more click events after this
                    TutorialChoreographer.clickListener = Runnable { }
                    // Touch handling is restored and inTutorial is cleared before the download
                    // dialog is scheduled 3 s later. Any listener still pending elsewhere then
                    // fails its inTutorial check.
                    otFragmentViewWrapper.setIgnoreTouch(false)
                    TutorialChoreographer.inTutorial = false
                    mainHandler.postDelayed(Runnable {
                        DownloadEntityDBDialog.showDataDownloadDialogAfterTutorialIfNecessary()
                    }, 3000L)
                }
            }
        }, 1000L)
        val xy = IntArray(2)
        val mainLayout = activity.layout
        mainLayout.getLocationOnScreen(xy)
        val timeoutMs = 3000L
        val bundle = Bundle()
        // The pinhole is anchored at 0,0 and takes the main layout's size, whatever the layout's
        // position on screen.
        bundle.putInt("pinhole_x", 0)
        bundle.putInt("pinhole_y", 0)
        bundle.putInt("pinhole_width", mainLayout.width)
        bundle.putInt("pinhole_height", mainLayout.height)
        // Only this step passes a "timeout" extra, with the value 3000 ms.
        bundle.putLong("timeout", timeoutMs)
        bundle.putInt("pinhole_type", MaskType.None.ordinal)
        bundle.putInt("popup_type", PopupType.Welcome.ordinal)
        val intent = Intent(activity, TransparentActivity::class.java)
        intent.putExtras(bundle)
        activity.startActivity(intent)
        // Touches are re-enabled as soon as the popup is launched, not only when its click
        // listener runs.
        otFragmentViewWrapper.setIgnoreTouch(false)
    }
}
