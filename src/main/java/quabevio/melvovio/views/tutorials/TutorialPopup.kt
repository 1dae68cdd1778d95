/*
 * Shows a series of tutorial popups over the app's screens, one method per step. Each method
 * inflates its own layout, wraps it in a PopupWindow with an animation style, and measures the
 * view before reading its measured width. It then places the window at absolute coordinates
 * derived from a Rect the caller supplies. The object holds no state, so calls are independent.
 * The caller receives each window and is responsible for dismissing it; two of the steps also run
 * a caller Runnable when their got_it view is tapped.
 */
package quabevio.melvovio.views.tutorials

import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import quabevio.melvovio.R
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.UIUtils
import unnamed.OTString

/**
 * Has no fields, so every show method builds a new view and window on each call.
 */
object TutorialPopup {


    /**
     * Places the popup just under verseChooserRect, centred on it horizontally; statusBarHeight is
     * added to the rect's bottom, so the rect is expected in coordinates that leave that height
     * out.
     */
    public fun showVerseChooser1Popup(parentView: ViewGroup, statusBarHeight: Int, verseChooserRect: Rect): PopupWindow {

        val layoutInflater = LayoutInflater.from(parentView.context)
        val popupView = layoutInflater.inflate(R.layout.tutorial_popup_verse_chooser1, parentView,false)

        val textView = popupView.findViewById<TextView>(R.id.out_of_text_view)
        // Fills the step label by formatting the string_of_string resource with 1 and 5; other
        // steps use 3 and 4 against the same total of 5.
        textView.text = OTString.formatted(parentView.context.getString(R.string.string_of_string), 1, 5).toString2()

        val popupWindow = PopupWindow(
            popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        popupWindow.animationStyle = R.style.TutorialPopupWithArrow

        // measure the view with a capped width so we can calculate the center
        popupView.measure(View.MeasureSpec.makeMeasureSpec(
            UIUtils.convertDpToPixels(350F).toInt(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(
                UIUtils.convertDpToPixels(66F).toInt(),
                View.MeasureSpec.UNSPECIFIED))

        // The 350dp AT_MOST cap keeps measuredWidth at or below that width. For example, a centerX
        // of 540 and a measuredWidth of 300 give xPos 390. A rect near the left edge can make xPos
        // negative.
        val xPos: Int = verseChooserRect.centerX() - (popupView.measuredWidth / 2)
        val yPos: Int = (verseChooserRect.bottom + statusBarHeight)



        // With NO_GRAVITY, xPos and yPos are offsets from the top-left corner, not from any anchor
        // view.
        popupWindow.showAtLocation(
            parentView,
            Gravity.NO_GRAVITY,
            xPos,
            yPos)

        return popupWindow

    }

    /**
     * The window is as wide as rootRect. Tapping got_it only runs endCapClickRunnable; nothing
     * here dismisses the window, so the runnable or the caller must.
     */
    public fun showVerseChooserItemsPopup(parentView: ViewGroup, rootRect: Rect, endCapClickRunnable: Runnable): PopupWindow {

        val layoutInflater = LayoutInflater.from(parentView.context)
        val popupView = layoutInflater.inflate(R.layout.tutorial_popup_chooser_items, parentView,false)

        popupView.findViewById<View>(R.id.got_it).setOnClickListener {
            endCapClickRunnable.run()
        }

        val popupWindow = PopupWindow(
            popupView,
            rootRect.width(),
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        popupWindow.animationStyle = R.style.TutorialPopupWithScale

        // The measured size does not feed the position below, which depends only on rootRect.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(
            rootRect.width(), View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(
                UIUtils.convertDpToPixels(66F).toInt(),
                View.MeasureSpec.UNSPECIFIED))

        // centerX minus half the width equals rootRect.left, allowing for rounding. For a rect of
        // 0..1080 by 0..1920, xPos is 0 and yPos is 960 / 2 = 480, a quarter of the way down.
        val xPos: Int = (rootRect.centerX() - (rootRect.width() / 2))
        val yPos: Int = rootRect.centerY() / 2



        popupWindow.showAtLocation(
            parentView,
            Gravity.NO_GRAVITY,
            xPos,
            yPos)

        return popupWindow

    }
    /**
     * Anchors the popup's left edge to the close button's left edge, under its bottom plus
     * statusBarHeight, and labels it as step 3 of 5.
     */
    public fun showClosePopup(parentView: ViewGroup, statusBarHeight: Int, closeRect: Rect): PopupWindow {

        val layoutInflater = LayoutInflater.from(parentView.context)
        val popupView = layoutInflater.inflate(R.layout.tutorial_popup_close_button, parentView,false)

        val textView = popupView.findViewById<TextView>(R.id.out_of_text_view)
        textView.text = OTString.formatted(parentView.context.getString(R.string.string_of_string), 3, 5).toString2()

        val popupWindow = PopupWindow(
            popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        popupWindow.animationStyle = R.style.TutorialPopupWithArrowLeft

        // measure the view with UNSPECIFIED, UNSPECIFIED to get its natural size
        popupView.measure(View.MeasureSpec.makeMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(
                UIUtils.convertDpToPixels(66F).toInt(),
                View.MeasureSpec.UNSPECIFIED))

        // No centring is done here, so the measured width does not affect the position.
        val xPos: Int = closeRect.left
        val yPos: Int = (closeRect.bottom + statusBarHeight)



        popupWindow.showAtLocation(
            parentView,
            Gravity.NO_GRAVITY,
            xPos,
            yPos)

        return popupWindow

    }

    /**
     * Uses a fixed width of 360dp, both as the window width and as the measure cap. Because of
     * that, the centring uses width rather than measuredWidth.
     */
    public fun showTextEnginePopup(parentView: ViewGroup, textEngineRect: Rect): PopupWindow {

        val layoutInflater = LayoutInflater.from(parentView.context)
        val popupView = layoutInflater.inflate(R.layout.tutorial_popup_text_engine, parentView,false)

        val textView = popupView.findViewById<TextView>(R.id.out_of_text_view)
        textView.text = OTString.formatted(parentView.context.getString(R.string.string_of_string), 4, 5).toString2()

        val width = UIUtils.convertDpToPixels(360F).toInt()

        val popupWindow = PopupWindow(
            popupView,
            width,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        popupWindow.animationStyle = R.style.TutorialPopupWithScale

        popupView.measure(View.MeasureSpec.makeMeasureSpec(
            width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(
                UIUtils.convertDpToPixels(66F).toInt(),
                View.MeasureSpec.UNSPECIFIED))

        // At a density of 3, width is 1080. A centerX of 540 then gives xPos 0.
        val xPos: Int = textEngineRect.centerX() - (width/ 2)
        // Puts the top of the popup at one third of the rect's bottom, not below the rect.
        val yPos: Int = textEngineRect.bottom / 3



        popupWindow.showAtLocation(
            parentView,
            Gravity.NO_GRAVITY,
            xPos,
            yPos)

        return popupWindow

    }

    /**
     * Second verse-chooser step, with its own got_it callback. Unlike the first step, it adds no
     * status bar height to the rect's bottom.
     */
    public fun showVerseChooser2Popup(parentView: ViewGroup, verseChooserRect: Rect, endCapClickRunnable: Runnable): PopupWindow {

        val layoutInflater = LayoutInflater.from(parentView.context)
        val popupView = layoutInflater.inflate(R.layout.tutorial_popup_verse_chooser2, parentView,false)

        popupView.findViewById<View>(R.id.got_it).setOnClickListener {
            endCapClickRunnable.run()
        }

        val popupWindow = PopupWindow(
            popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        popupWindow.animationStyle = R.style.TutorialPopupWithArrow

        // measure the view with UNSPECIFIED, UNSPECIFIED to get its natural size
        //so we can calculate the center
        popupView.measure(View.MeasureSpec.makeMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(
            UIUtils.convertDpToPixels(66F).toInt(),
            View.MeasureSpec.UNSPECIFIED))

        // Centres on the rect using the view's natural width, which comes from the UNSPECIFIED
        // width spec above.
        val xPos: Int = (verseChooserRect.centerX() - (popupView.measuredWidth / 2))
        val yPos: Int = (verseChooserRect.bottom)



        popupWindow.showAtLocation(
            parentView,
            Gravity.NO_GRAVITY,
            xPos,
            yPos)

        return popupWindow

    }



    /**
     * Centres the popup horizontally on rootRect and puts its top edge at half of rootRect.bottom.
     */
    public fun showWelcomePopup(parentView: ViewGroup, rootRect: Rect): PopupWindow {

        val layoutInflater = LayoutInflater.from(parentView.context)
        val popupView = layoutInflater.inflate(R.layout.tutorial_popup_welcome, parentView,false)

        val popupWindow = PopupWindow(
            popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        popupWindow.animationStyle = R.style.TutorialPopup

        // measure the view with UNSPECIFIED, UNSPECIFIED to get its natural size
        //so we can calculate the center
        popupView.measure(View.MeasureSpec.makeMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(
                UIUtils.convertDpToPixels(66F).toInt(),
                View.MeasureSpec.UNSPECIFIED))

        val xPos: Int = (rootRect.centerX() - (popupView.measuredWidth / 2))
        val yPos: Int = (rootRect.bottom / 2)



        popupWindow.showAtLocation(
            parentView,
            Gravity.NO_GRAVITY,
            xPos,
            yPos)

        return popupWindow

    }


    /**
     * Places the popup centred above rootRect, with an 8dp gap. The rect's top is shifted by the
     * top of the app's visible display frame.
     */
    public fun showOpenStudyCenterPopup(parentView: ViewGroup, rootRect: Rect): PopupWindow {

        val layoutInflater = LayoutInflater.from(parentView.context)
        val popupView = layoutInflater.inflate(R.layout.tutorial_popup_open_study_center, parentView,false)

        val popupWindow = PopupWindow(
            popupView,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        popupWindow.animationStyle = R.style.TutorialPopup

        // yPos uses this fixed height, not measuredHeight. If the layout renders taller or
        // shorter, the gap to the rect changes.
        val popupViewHeight = UIUtils.convertDpToPixels(84F).toInt();

        // measure the view with UNSPECIFIED, UNSPECIFIED to get its natural size
        //so we can calculate the center
        popupView.measure(View.MeasureSpec.makeMeasureSpec(
            0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(
                popupViewHeight,
                View.MeasureSpec.UNSPECIFIED))


        // find the height of the status bar
        val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()

        // Get the rect of the current window (the app)
        val r = Rect()
        // If there is no main activity or window, r stays all zeros and appTop is 0, so no offset
        // is applied.
        if (activity != null) {
            val window = activity.window
            if (window != null) {
                val decorView = window.decorView
                decorView?.getWindowVisibleDisplayFrame(r)
            }
        }

        val appTop = r.top


        val xPos: Int = (rootRect.centerX() - (popupView.measuredWidth / 2))
        // For example, at a density of 3, with appTop 72 and rootRect.top 1500: 84dp is 252 and
        // 8dp is 24, so yPos = 1572 - 276 = 1296.
        val yPos: Int = (appTop + rootRect.top) - (popupViewHeight + (UIUtils.convertDpToPixels(8F).toInt()))



        popupWindow.showAtLocation(
            parentView,
            Gravity.NO_GRAVITY,
            xPos,
            yPos)

        return popupWindow

    }

    /**
     * Chooses a tablet or phone layout. On tablets the window wraps its content; on phones it
     * fills the parent's width.
     */
    public fun showResourceGuidePopup(parentView: ViewGroup, rootRect: Rect): PopupWindow {

        val layoutInflater = LayoutInflater.from(parentView.context)

        var popupView : View

        if (UIUtils.isTablet()) {
            popupView = layoutInflater.inflate(R.layout.tutorial_popup_resource_guide_tablet, parentView,false)
        }
        else {
            popupView = layoutInflater.inflate(R.layout.tutorial_popup_resource_guide, parentView,false)
        }

        val popupWindow : PopupWindow

        // Repeats the isTablet check so the window size matches the layout chosen above.
        if (UIUtils.isTablet()) {
            popupWindow = PopupWindow(
                popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        else {
            popupWindow = PopupWindow(
                popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }


        popupWindow.animationStyle = R.style.TutorialPopup

        // Subtracting extraPadding from popupViewHeight lifts the popup less than its full height,
        // so it overlaps the top of rootRect.
        val extraPadding = UIUtils.convertDpToPixels(56F).toInt();
        val popupViewHeight = UIUtils.convertDpToPixels(84F).toInt();
        val resourceViewHeight = UIUtils.convertDpToPixels(224F).toInt();


        // measure the view with UNSPECIFIED, UNSPECIFIED to get its natural size
        popupView.measure(View.MeasureSpec.makeMeasureSpec(
            rootRect.width(), View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(
            popupViewHeight,
            View.MeasureSpec.UNSPECIFIED))




        // find the height of the status bar
        val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()

        // Get the rect of the current window (the app)
        val r = Rect()
        // Same visible-frame lookup as showOpenStudyCenterPopup; appTop falls back to 0 when the
        // activity or window is missing.
        if (activity != null) {
            val window = activity.window
            if (window != null) {
                val decorView = window.decorView
                decorView?.getWindowVisibleDisplayFrame(r)
            }
        }

        val appTop = r.top



        // Right-aligns the popup with rootRect. The width used is measuredWidth, which comes from
        // the UNSPECIFIED measure, not from the window's MATCH_PARENT width.
        val xPos: Int = (rootRect.right - popupView.measuredWidth)
        // For example, at a density of 3, with appTop 72 and rootRect.top 1500: 84dp is 252 and
        // 56dp is 168, so yPos = 1572 - 84 = 1488. That is 28dp above the rect's top.
        val yPos: Int = (appTop + rootRect.top) - (popupViewHeight - extraPadding)



        popupWindow.showAtLocation(
            parentView,
            Gravity.NO_GRAVITY,
            xPos,
            yPos)

        return popupWindow

    }

}
