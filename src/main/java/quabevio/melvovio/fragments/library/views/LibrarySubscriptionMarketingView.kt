/*
 * Shows a subscription marketing panel, inflated from a layout and colored and titled from a
 * FeedFlavor. Each constructor inflates the same layout, binds its child views, attaches a click
 * handler and adds the panel as this view's child. initWithFlavor stores the flavor and applies
 * its colors and title. It must run before any click, because the click handler and the color
 * helpers read the flavor with !!. A click from an Activity context records "library" as the
 * purchase source and then opens the learn-more popup for the stored flavor.
 */
package quabevio.melvovio.fragments.library.views

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import quabevio.melvovio.R
import quabevio.melvovio.subscriptions.SubscriptionUtil
import quabevio.melvovio.util.subscriptions.FeedFlavor
import core.otFoundation.logging.otSessionStatus

class LibrarySubscriptionMarketingView : FrameLayout {

    private lateinit var imageView:ImageView
    private lateinit var subscriptionMessage: TextView
    private lateinit var subscriptionSubTitle: TextView
    private lateinit var paintSplash1Image: ImageView
    private lateinit var paintSplash2Image: ImageView
    private lateinit var arrow: ImageView
    private lateinit var containerView: View

    /**
     * Stays null until initWithFlavor sets it, and is read later by the click handler and every
     * color helper.
     */
    private var flavor: FeedFlavor? = null

    constructor(context: Context): super(context) {
        // Inflated with attachToRoot false, so this parent supplies the layout params while the
        // view is only attached by the addView call at the end.
        val v = LayoutInflater.from(getContext()).inflate(R.layout.nux_view_footer_subscriptions, this, false)
        containerView = v.findViewById(R.id.container_subscription_trial)
        imageView = v.findViewById(R.id.subscription_image)
        paintSplash1Image = v.findViewById(R.id.bottom_left_paint_splash)
        paintSplash2Image = v.findViewById(R.id.top_right_paint_splash)
        arrow = v.findViewById(R.id.arrow)
        subscriptionMessage = v.findViewById(R.id.subscription_message)
        subscriptionSubTitle = v.findViewById(R.id.subscriptions_sub_title)
        // The listener sits on the inflated child, not on this FrameLayout, and does nothing
        // unless the context is an Activity, which the popup call receives.
        v.setOnClickListener {
            val context = getContext()
            if (context != null && context is Activity) {
                // Logged before the popup opens, so the source is recorded by the time the
                // purchase flow starts.
                otSessionStatus.Instance().LogStateForKeyAsString("subscription_buy_source", "library")
                SubscriptionUtil.showLearnMorePopUp(context, flavor!!)
            }
        }
        addView(v)
    }

    /**
     * Same setup as the one-argument constructor; this is the form used when the view is inflated
     * from XML attributes.
     */
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        val v = LayoutInflater.from(getContext()).inflate(R.layout.nux_view_footer_subscriptions, this, false)
        containerView = v.findViewById(R.id.container_subscription_trial)
        imageView = v.findViewById(R.id.subscription_image)
        paintSplash1Image = v.findViewById(R.id.bottom_left_paint_splash)
        paintSplash2Image = v.findViewById(R.id.top_right_paint_splash)
        arrow = v.findViewById(R.id.arrow)
        subscriptionMessage = v.findViewById(R.id.subscription_message)
        subscriptionSubTitle = v.findViewById(R.id.subscriptions_sub_title)
        v.setOnClickListener {
            val context = getContext()
            if (context != null && context is Activity) {
                otSessionStatus.Instance().LogStateForKeyAsString("subscription_buy_source", "library")
                SubscriptionUtil.showLearnMorePopUp(context, flavor!!)
            }
        }
        addView(v)
    }

    /**
     * Same setup again, with a default style attribute passed through to FrameLayout.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        val v = LayoutInflater.from(getContext()).inflate(R.layout.nux_view_footer_subscriptions, this, false)
        containerView = v.findViewById(R.id.container_subscription_trial)
        imageView = v.findViewById(R.id.subscription_image)
        paintSplash1Image = v.findViewById(R.id.bottom_left_paint_splash)
        paintSplash2Image = v.findViewById(R.id.top_right_paint_splash)
        arrow = v.findViewById(R.id.arrow)
        subscriptionMessage = v.findViewById(R.id.subscription_message)
        subscriptionSubTitle = v.findViewById(R.id.subscriptions_sub_title)
        v.setOnClickListener {
            val context = getContext()
            if (context != null && context is Activity) {
                otSessionStatus.Instance().LogStateForKeyAsString("subscription_buy_source", "library")
                SubscriptionUtil.showLearnMorePopUp(context, flavor!!)
            }
        }
        addView(v)
    }

    /**
     * Applies the tints and background first, then the texts; a null title shows as an empty
     * string.
     */
    fun initWithFlavor(feedFlavor: FeedFlavor) {
        flavor = feedFlavor
        updatePaintSplash1()
        updatePaintSplash2()
        updateArrowColor()
        updateBackgroundColor()
        subscriptionMessage.text = flavor?.title?:""
        // The subtitle is fixed text and does not change with the flavor.
        subscriptionSubTitle.text = "Understand Jesus and His Times"

    }

    private fun updateBackgroundColor() {
        // The container background takes upperPaint, while both splashes and the arrow are tinted
        // with lowerPaint.
        containerView.setBackgroundColor(flavor!!.upperPaint)
    }

    private fun updatePaintSplash1() {
        // Returns without tinting when no context is available.
        if(context == null) {
            return
        }
        // ColorStateList.valueOf gives one color for every state, so the tint does not change on
        // press or focus.
        paintSplash1Image.imageTintList = ColorStateList.valueOf(flavor!!.lowerPaint)
    }

    private fun updatePaintSplash2() {
        if(context == null) {
            return
        }
        paintSplash2Image.imageTintList = ColorStateList.valueOf(flavor!!.lowerPaint)
    }

    private fun updateArrowTint() {
        if(context == null) {
            return
        }
        arrow.imageTintList = ColorStateList.valueOf(flavor!!.lowerPaint)
    }

    /**
     * Called from initWithFlavor; like the splash helpers, it tints with lowerPaint.
     */
    private fun updateArrowColor() {
        if(context == null) {
            return
        }
        arrow.imageTintList = ColorStateList.valueOf(flavor!!.lowerPaint)
    }
}
