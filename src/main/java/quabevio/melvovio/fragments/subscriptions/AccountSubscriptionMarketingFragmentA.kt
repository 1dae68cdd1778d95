/*
 * Fills the account-details subscription marketing layout with the colors and title of one
 * FeedFlavor and sends OK-button taps to the purchase provider. The flavor comes from newInstance,
 * is saved by its jsonKey in onSaveInstanceState and is looked up again through FeedFlavors in
 * onCreate. onViewCreated then runs a series of private update methods, each finding its view
 * through requireView, so they only work once the layout has been inflated. The flavor's paints
 * color the splashes, backgrounds, text and underlines, and the OK button gets a rounded
 * background that changes when pressed.
 */
package quabevio.melvovio.fragments.subscriptions

import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.FeedFlavors
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed
import quabevio.melvovio.views.UnderlineView

/**
 * Subscription marketing fragment for layout 'A', shown on the account details screen.
 */
class AccountSubscriptionMarketingFragmentA : Fragment() {

    /**
     * Set by newInstance and must be non-null before the view is created; a recreated fragment
     * takes it back from its saved key. Every update step and the title dereference it with !!,
     * so a null flavor throws in onViewCreated.
     */
    var flavor: FeedFlavor? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first creation savedInstanceState is null, so the flavor set by newInstance is kept;
        // after recreation the field starts empty and is filled from the saved key.
        savedInstanceState?.getString("KEY_FLAVOR")?.let { flavor = FeedFlavors[it] }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // With a null flavor a null string is stored, which getString returns as null, so onCreate
        // then leaves the field null.
        outState.putString("KEY_FLAVOR", flavor?.jsonKey)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account_subscription_marketing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each update touches a different view and none depends on another, but the first one to
        // read flavor!! throws if no flavor was set or restored.
        updateOkButtonBackgroundColor()
        updatePaintSplash1Color()
        updateTopPaintStripeCropped3AccountDetailsColor()
        updateMidPaintStripeCroppedAccountDetailsColor()
        updateButtonUnderline()
        updateBackgroundImage()
        updateSplashSpacerColor()
        updateTextBackground1Color()
        updateTitleTextView1Color()
        updateTitleTextView2Color()
        updateTextBackground2Color()
        updateContentTextView1Color()
        updateContentTextView2Color()
        updateOkButtonTextColor()
        updateUnderline()

        requireView().findViewById<BaseTextView>(R.id.title_text_view1).text = flavor!!.title
        requireView().findViewById<BaseButton>(R.id.ok_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val provider = SubscriptionMarketingFeed.purchaseSubscriptionProvider
                val activity = activity
                val currentFlavor = flavor
                // The flavor, host activity and provider are read when the button is tapped, so a
                // tap while detached or before a provider is registered does nothing.
                if (provider != null && activity is FragmentActivity && currentFlavor != null) {
                    provider.showWidget(activity, currentFlavor, "account_details")
                }
            }
        })
    }

    private fun updateBackgroundImage() {
        // Decodes the full bitmap again every time the view is created and needs an attached
        // context because of the !!.
        val bm = BitmapFactory.decodeResource(context!!.resources, R.drawable.reading_stock_background2)
        requireView().findViewById<ImageView>(R.id.background_image).setImageBitmap(bm)
    }

    private fun updatePaintSplash1Color() {
        val color1 = flavor!!.upperPaint
        requireView().findViewById<ImageView>(R.id.paint_splash1).imageTintList = ColorStateList.valueOf(color1)
    }

    private fun updateSplashSpacerColor() {
        requireView().findViewById<View>(R.id.splash_spacer).background = ColorDrawable(flavor!!.upperPaint)
    }

    private fun updateTextBackground1Color() {
        requireView().findViewById<View>(R.id.text_background1).background = ColorDrawable(flavor!!.upperPaint)
    }

    private fun updateTitleTextView1Color() {
        requireView().findViewById<BaseTextView>(R.id.title_text_view1).setTextColor(Color.WHITE)
    }

    private fun updateTitleTextView2Color() {
        requireView().findViewById<BaseTextView>(R.id.title_text_view2).setTextColor(flavor!!.lowerPaint)
    }

    private fun updateTextBackground2Color() {
        requireView().findViewById<View>(R.id.text_background2).background = ColorDrawable(flavor!!.lowerPaint)
    }

    private fun updateTopPaintStripeCropped3AccountDetailsColor() {
        requireView().findViewById<ImageView>(R.id.paint_splash2).imageTintList = ColorStateList.valueOf(flavor!!.upperPaint)
    }

    private fun updateMidPaintStripeCroppedAccountDetailsColor() {
        // Only paint_splash3 uses midPaint; paint_splash1, paint_splash2 and the spacer use
        // upperPaint.
        requireView().findViewById<ImageView>(R.id.paint_splash3).imageTintList = ColorStateList.valueOf(flavor!!.midPaint)
    }

    private fun updateContentTextView1Color() {
        requireView().findViewById<BaseTextView>(R.id.content_text_view1).setTextColor(flavor!!.overPaintText)
    }

    private fun updateContentTextView2Color() {
        requireView().findViewById<BaseTextView>(R.id.content_text_view2).setTextColor(flavor!!.overPaintText)
    }

    private fun updateOkButtonBackgroundColor() {
        val normalDrawable = GradientDrawable()
        // Both drawables get the same 5 dp radius converted to pixels, so the button keeps its
        // shape when pressed.
        normalDrawable.cornerRadius = UIUtils.convertDpToPixels(5.0f)
        normalDrawable.setColor(ColorStateList.valueOf(flavor!!.upperPaint))

        val activityDrawable = GradientDrawable()
        activityDrawable.cornerRadius = UIUtils.convertDpToPixels(5.0f)
        activityDrawable.setColor(ColorStateList.valueOf(flavor!!.upperPaintClicked))

        // Now create a new StateListDrawable
        val drawable = StateListDrawable()
        // The two state sets exclude each other, so exactly one entry matches whatever the press
        // state and their order does not change the result.
        drawable.addState(intArrayOf(-android.R.attr.state_pressed), normalDrawable)
        drawable.addState(intArrayOf(android.R.attr.state_pressed), activityDrawable)
        // Store it in the OK button
        requireView().findViewById<BaseButton>(R.id.ok_button).background = drawable
    }

    private fun updateOkButtonTextColor() {
        requireView().findViewById<BaseButton>(R.id.ok_button).setTextColor(Color.WHITE)
    }

    private fun updateUnderline() {
        // The underline is tied to title_text_view2 and drawn in lowerPaint, the same color as
        // that text.
        requireView().findViewById<UnderlineView>(R.id.underline).tint = flavor!!.lowerPaint
        requireView().findViewById<UnderlineView>(R.id.underline).textView =
                requireView().findViewById<BaseTextView>(R.id.title_text_view2)
        requireView().findViewById<UnderlineView>(R.id.underline).startOffset = 16
        requireView().findViewById<UnderlineView>(R.id.underline).endOffset = 23
    }

    private fun updateButtonUnderline() {
        requireView().findViewById<ImageView>(R.id.ok_button_underline).imageTintList = ColorStateList.valueOf(flavor!!.lowerPaint)
    }

    companion object {

        /**
         * The flavor lives in a field rather than in the arguments bundle; only its key goes into
         * the saved state.
         */
        fun newInstance(flavor: FeedFlavor): AccountSubscriptionMarketingFragmentA {
            // The flavor is only held in the field, so a fragment built with the no-argument
            // constructor has none until state restoration supplies one.
            val result = AccountSubscriptionMarketingFragmentA()
            result.flavor = flavor
            return result
        }
    }
}
