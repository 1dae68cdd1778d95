/*
 * Shows a subscription promotion card inside a FrameLayout and colours it from a FeedFlavor. Each
 * constructor inflates the same layout, stores its child views in fields and adds the inflated
 * tree as this view's only child. initWithFlavor must be called next: it stores the flavor, wires
 * both buttons, sets the texts and runs the colour helpers. updateContent runs last and overrides
 * some of those colours. The cancel button logs an analytics event and calls the caller's
 * listener, and the OK button opens the purchase pop-up.
 */
package quabevio.melvovio.fragments.library.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import quabevio.melvovio.R
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.subscriptions.SubscriptionUtil
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.FeedFlavor

import java.util.HashMap

class RGSubscriptionMarketingView : FrameLayout {

    /**
     * Stays null until initWithFlavor assigns it, and updateContent and updateCancelBorderTint
     * read it with !!, so calling either one earlier throws a NullPointerException.
     */
    private var flavor: FeedFlavor? = null

    /**
     * All three constructors assign every lateinit view field, so the fields are ready as soon as
     * construction ends.
     */
    private lateinit var _textBackground1: View
    private lateinit var _textBackground2: View
    private lateinit var _titleTextView: TextView
    private lateinit var _featuredImageView: ImageView
    private lateinit var _contentTextView: TextView
    private lateinit var _cancelButton: Button
    private lateinit var _cancelButtonBorder: View
    private lateinit var _okButton: Button
    private lateinit var _middlePaintStripe: ImageView
    private lateinit var _bodyPaintStripe: ImageView

    constructor(context: Context) : super(context) {
        // attachToRoot is false, so the inflated tree gets layout params from this FrameLayout but
        // is not attached until addView at the end of the constructor.
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_rg_subscription_marketing, this, false)

        _textBackground1 = view.findViewById(niv.quabevio.melvovio.R.id.text_background1)
        _textBackground2 = view.findViewById(niv.quabevio.melvovio.R.id.text_background2)
        _titleTextView = view.findViewById(niv.quabevio.melvovio.R.id.title_text_view)
        _featuredImageView = view.findViewById(R.id.featured_image)
        _contentTextView = view.findViewById(niv.quabevio.melvovio.R.id.content_text_view)
        _cancelButton = view.findViewById(niv.quabevio.melvovio.R.id.cancel_button)
        _cancelButtonBorder = view.findViewById(niv.quabevio.melvovio.R.id.cancel_button_border)
        _okButton = view.findViewById(niv.quabevio.melvovio.R.id.ok_button)
        _middlePaintStripe = view.findViewById(R.id.middle_paint_stripe)
        _bodyPaintStripe = view.findViewById(R.id.bottom_paint_stripe)


        addView(view)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_rg_subscription_marketing, this, false)

        _textBackground1 = view.findViewById(niv.quabevio.melvovio.R.id.text_background1)
        _textBackground2 = view.findViewById(niv.quabevio.melvovio.R.id.text_background2)
        _titleTextView = view.findViewById(niv.quabevio.melvovio.R.id.title_text_view)
        _featuredImageView = view.findViewById(R.id.featured_image)
        _contentTextView = view.findViewById(niv.quabevio.melvovio.R.id.content_text_view)
        _cancelButton = view.findViewById(niv.quabevio.melvovio.R.id.cancel_button)
        _cancelButtonBorder = view.findViewById(niv.quabevio.melvovio.R.id.cancel_button_border)
        _okButton = view.findViewById(niv.quabevio.melvovio.R.id.ok_button)
        _middlePaintStripe = view.findViewById(R.id.middle_paint_stripe)
        _bodyPaintStripe = view.findViewById(R.id.bottom_paint_stripe)


        addView(view)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_rg_subscription_marketing, this, false)

        _textBackground1 = view.findViewById(niv.quabevio.melvovio.R.id.text_background1)
        _textBackground2 = view.findViewById(niv.quabevio.melvovio.R.id.text_background2)
        _titleTextView = view.findViewById(niv.quabevio.melvovio.R.id.title_text_view)
        _featuredImageView = view.findViewById(R.id.featured_image)
        _contentTextView = view.findViewById(niv.quabevio.melvovio.R.id.content_text_view)
        _cancelButton = view.findViewById(niv.quabevio.melvovio.R.id.cancel_button)
        _cancelButtonBorder = view.findViewById(niv.quabevio.melvovio.R.id.cancel_button_border)
        _okButton = view.findViewById(niv.quabevio.melvovio.R.id.ok_button)
        _middlePaintStripe = view.findViewById(R.id.middle_paint_stripe)
        _bodyPaintStripe = view.findViewById(R.id.bottom_paint_stripe)


        addView(view)
    }

    interface Callback {
        fun onDismiss()
    }

    /**
     * Calling this again replaces both click listeners and reapplies every colour from the new
     * flavor. The value the cancel listener returns is ignored.
     */
    fun initWithFlavor(feedFlavor: FeedFlavor, cancelListener: () -> Any) {
        flavor = feedFlavor

        _cancelButton.setOnClickListener {
            // The event is tagged with location "resource_guide" so analytics can tell where the
            // promotion was hidden.
            val args = HashMap<String, String>()
            args["location"] = "resource_guide"
            FlurryDelegate.logEvent("Subscriptions - Hide Promotion", args)
            if (context != null) cancelListener()
        }

        _okButton.setOnClickListener {
            // If the view was built with a wrapped context that is not itself a FragmentActivity,
            // the is-check fails and a click on OK does nothing.
            val activity = context
            if (activity is FragmentActivity && flavor != null) {
                // The click reads the flavor field, not the feedFlavor parameter, so a later
                // initWithFlavor call changes which subscription the pop-up offers.
                SubscriptionUtil.showSubscriptionPurchasePopUp(activity, flavor!!, "store_home", flavor!!.subscriptionId)

            }

        }

        // The title colour and content colour set here are later replaced by updateContent. The
        // title becomes white and the content text takes lowerPaint instead of midPaint.
        _textBackground1.setBackgroundColor(feedFlavor.upperPaint)
        _textBackground2.setBackgroundColor(feedFlavor.lowerPaint)
        _titleTextView.setTextColor(feedFlavor.upperPaint)
        // For example, a flavor titled "Study" gives the title "Study Now Available".
        val title = String.format("%s Now Available", feedFlavor.title)
        _titleTextView.text = title
        _contentTextView.setTextColor(feedFlavor.midPaint)
        _contentTextView.text = "Apply God's word to your life with ease"

        // This is called here and again from updateContent. Each call builds a new drawable with
        // the same result.
        updateCancelBorderTint()

        updateCancelButtonColor(feedFlavor)
        updateOkButtonColor(feedFlavor)
        updateMiddleStripeColor(feedFlavor)
        updateBottomStripeColor(feedFlavor)

        // This must stay last because its colours are meant to win over the ones set above.
        updateContent()
    }

    /**
     * The drawable shows lowerPaint while unpressed and lowerPaintClicked while pressed, with 5dp
     * corners. The two state sets exclude each other, so the order of addState does not change
     * which drawable is chosen.
     */
    private fun updateCancelButtonColor(flavor: FeedFlavor) {
        val normal = GradientDrawable()
        normal.cornerRadius = UIUtils.convertDpToPixels(5f).toFloat()
        normal.setColor(ColorStateList.valueOf(flavor.lowerPaint))
        val pressed = GradientDrawable()
        pressed.cornerRadius = UIUtils.convertDpToPixels(5f).toFloat()
        pressed.setColor(ColorStateList.valueOf(flavor.lowerPaintClicked))
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(-android.R.attr.state_pressed), normal)
        drawable.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        _cancelButton.background = drawable

    }

    /**
     * This mirrors the cancel button but uses upperPaint and upperPaintClicked. The white text
     * that updateContent sets stays readable on that fill.
     */
    private fun updateOkButtonColor(flavor: FeedFlavor) {
        val normal = GradientDrawable()
        normal.cornerRadius = UIUtils.convertDpToPixels(5f).toFloat()
        normal.setColor(ColorStateList.valueOf(flavor.upperPaint))
        val pressed = GradientDrawable()
        pressed.cornerRadius = UIUtils.convertDpToPixels(5f).toFloat()
        pressed.setColor(ColorStateList.valueOf(flavor.upperPaintClicked))
        val drawable = StateListDrawable()
        drawable.addState(intArrayOf(-android.R.attr.state_pressed), normal)
        drawable.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        _okButton.background = drawable
    }

    // Final colour pass; overrides some of the colours set in initWithFlavor
    private fun updateContent() {
        _textBackground1.setBackgroundColor(flavor!!.upperPaint)
        _textBackground2.setBackgroundColor(flavor!!.lowerPaint)
        _titleTextView.setTextColor(Color.WHITE)
        _contentTextView.setTextColor(flavor!!.lowerPaint)

        // The text uses upperPaint, which matches the border that updateCancelBorderTint draws
        // around this button.
        _cancelButton.setTextColor(flavor!!.upperPaint)
        _okButton.setTextColor(Color.WHITE)

        updateCancelBorderTint()

    }


    /**
     * No fill colour is set, so only a 1dp upperPaint outline with 8dp corners is drawn around the
     * cancel button. The stroke width is converted to Int, so a fractional pixel count is
     * truncated, for example 2.75 becomes 2.
     */
    private fun updateCancelBorderTint() {
        val drawable = GradientDrawable()
        drawable.cornerRadius = UIUtils.convertDpToPixels(8f).toFloat()
        val colorStateList = ColorStateList.valueOf(flavor!!.upperPaint)
        drawable.setStroke(UIUtils.convertDpToPixels(1f).toInt(), colorStateList)
        _cancelButtonBorder.background = drawable

    }

    private fun updateMiddleStripeColor(flavor: FeedFlavor) {
        // The stripe image is tinted through imageTintList, so the image keeps its shape and only
        // its colour changes to midPaint.
        _middlePaintStripe.imageTintList = ColorStateList.valueOf(flavor.midPaint)

    }

    private fun updateBottomStripeColor(flavor: FeedFlavor) {
        // The bottom stripe takes lowerPaint, the same colour as the second text background and
        // the cancel button fill.
        _bodyPaintStripe.imageTintList = ColorStateList.valueOf(flavor.lowerPaint)

    }
}
