/*
 * Shows a promotional panel for one subscription flavor and colors every part of it from that
 * FeedFlavor's paints. newInstance sets the flavor before the fragment is shown. onCreateView
 * tints three stripe drawables before inflating the layout. onViewCreated then fills the title,
 * subtitle, both buttons and the underline, because those steps look views up with requireView.
 * The later button reports through dismissedCallback, the learn-more button hands off to the
 * purchase provider in SubscriptionMarketingFeed, and every step reads flavor with !!.
 */
package quabevio.melvovio.store.fragments

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.subscriptions.PurchaseFragmentProvider
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed
import quabevio.melvovio.views.UnderlineView

class RecommendedMarketingFragmentA : Fragment() {

    /**
     * Implemented by the owner of this fragment so it can be told when the user presses the later
     * button; it receives the fragment's context.
     */
    interface IDismissedCallback {
        fun onDismissed(context: Context)
    }

    /**
     * Must be non-null before the view is created, because every setup step dereferences it with
     * !! and would otherwise throw a NullPointerException.
     */
    var flavor: FeedFlavor? = null
    /**
     * Optional; when it is null, pressing the later button only logs the event.
     */
    var dismissedCallback: IDismissedCallback? = null

    /**
     * Tints the stripe drawables first, which needs a context but no view, then inflates the
     * layout without attaching it to the container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        updateTopStripeColor()
        updateMiddleStripeColor()
        updateBottomStripeColor()

        return inflater.inflate(R.layout.fragment_recommended_marketing, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        updateHeader()
        updateSubHeader()
        updateSecondaryButton()
        updatePrimaryButton()
        setupUnderline()

        // Paints the heading background with the same upper paint used for the top stripe and the
        // learn-more button.
        requireView().findViewById<View>(R.id.heading_text_background).setBackgroundColor(flavor!!.upperPaint)

    }

    /**
     * Tints the drawable that ContextCompat returns for this resource with the upper paint; the
     * safe call skips a null drawable. The middle and bottom stripes follow the same pattern with
     * their own paints.
     */
    private fun updateTopStripeColor() {
        val ctx = context!!
        ContextCompat.getDrawable(ctx, R.drawable.ic_top_paint_stripe_recommended)?.apply {
            setTint(flavor!!.upperPaint)
        }
    }

    private fun updateMiddleStripeColor() {
        val ctx = context!!
        ContextCompat.getDrawable(ctx, R.drawable.ic_middle_paint_stripe_recommended)?.apply {
            setTint(flavor!!.midPaint)
        }
    }

    private fun updateBottomStripeColor() {
        val ctx = context!!
        ContextCompat.getDrawable(ctx, R.drawable.ic_bottom_paint_stripe_recommended)?.apply {
            setTint(flavor!!.lowerPaint)
        }
    }

    private fun updateHeader() {
        // For a flavor titled Pro, the header reads "Pro Now Available".
        val title = "${flavor!!.title} Now Available"
        requireView().findViewById<BaseTextView>(R.id.title).text = title
        requireView().findViewById<BaseTextView>(R.id.title).setTextColor(Color.WHITE)
    }

    private fun updateSubHeader() {
        requireView().findViewById<BaseTextView>(R.id.subtitle).setTextColor(flavor!!.lowerPaint)
    }

    /**
     * A click logs the hide-promotion event and then notifies dismissedCallback. The button's fill
     * uses the lower paint with a pressed variant, and a separate view carries the outline.
     */
    private fun updateSecondaryButton() {
        requireView().findViewById<BaseButton>(R.id.cancel_button).text = getString(R.string.subscription_later)
        requireView().findViewById<BaseButton>(R.id.cancel_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val attrs = HashMap<String, String>()
                attrs["location"] = "recommended"
                FlurryDelegate.logEvent("Subscriptions - Hide Promotion", attrs)
                // The callback runs only while the fragment is attached, because a detached
                // fragment has no context to pass.
                if (context != null) {
                    dismissedCallback?.onDismissed(context!!)
                }
            }
        })

        val bg = GradientDrawable().apply {
            cornerRadius = UIUtils.convertDpToPixels(5f)
            color = ColorStateList.valueOf(flavor!!.lowerPaint)
        }
        val bgPressed = GradientDrawable().apply {
            cornerRadius = UIUtils.convertDpToPixels(5f)
            color = ColorStateList.valueOf(flavor!!.lowerPaintClicked)
        }
        // The two states, not pressed and pressed, exclude each other, so the order of the
        // addState calls does not change which drawable is drawn.
        val background = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_pressed), bg)
            addState(intArrayOf(android.R.attr.state_pressed), bgPressed)
        }
        requireView().findViewById<BaseButton>(R.id.cancel_button).background = background

        // The one-dp outline goes on its own view, in the same overPaintText color as the button
        // text.
        val border = GradientDrawable().apply {
            cornerRadius = UIUtils.convertDpToPixels(5f)
            setStroke(UIUtils.convertDpToPixels(1f).toInt(), ColorStateList.valueOf(flavor!!.overPaintText))
        }
        requireView().findViewById<View>(R.id.cancel_button_border).background = border

        requireView().findViewById<BaseButton>(R.id.cancel_button).setTextColor(flavor!!.overPaintText)
    }

    private fun updatePrimaryButton() {
        requireView().findViewById<BaseButton>(R.id.ok_button).text = getString(R.string.learn_more)
        requireView().findViewById<BaseButton>(R.id.ok_button).setTextColor(Color.WHITE)
        requireView().findViewById<BaseButton>(R.id.ok_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Provider, activity and flavor are read when the click happens; if any of them is
                // null or the activity is not a FragmentActivity, the click does nothing.
                val provider: PurchaseFragmentProvider? = SubscriptionMarketingFeed.purchaseSubscriptionProvider
                val activity = this@RecommendedMarketingFragmentA.activity
                val flavor = this@RecommendedMarketingFragmentA.flavor
                if (provider != null && activity is FragmentActivity && flavor != null) {
                    provider.showWidget(activity, flavor, "recommended")
                }
            }
        })

        // Builds the same pressed and unpressed background scheme as the later button, but from
        // the upper paints.
        val bg = GradientDrawable().apply {
            cornerRadius = UIUtils.convertDpToPixels(5f)
            color = ColorStateList.valueOf(flavor!!.upperPaint)
        }
        val bgPressed = GradientDrawable().apply {
            cornerRadius = UIUtils.convertDpToPixels(5f)
            color = ColorStateList.valueOf(flavor!!.upperPaintClicked)
        }
        val background = StateListDrawable().apply {
            addState(intArrayOf(-android.R.attr.state_pressed), bg)
            addState(intArrayOf(android.R.attr.state_pressed), bgPressed)
        }
        requireView().findViewById<BaseButton>(R.id.ok_button).background = background
    }

    /**
     * Links the underline to the title view and tints it with the lower paint; the offsets are
     * fixed literals and are not derived from the title text.
     */
    private fun setupUnderline() {
        requireView().findViewById<UnderlineView>(R.id.underline).tint = flavor!!.lowerPaint
        requireView().findViewById<UnderlineView>(R.id.underline).textView = requireView().findViewById<BaseTextView>(R.id.title)
        requireView().findViewById<UnderlineView>(R.id.underline).startOffset = 0
        requireView().findViewById<UnderlineView>(R.id.underline).endOffset = 17
    }

    companion object {
        /**
         * Sets flavor directly on the new fragment, which is how a flavor reaches it in this code
         * before its view is built.
         */
        fun newInstance(flavor: FeedFlavor): RecommendedMarketingFragmentA {
            val frag = RecommendedMarketingFragmentA()
            frag.flavor = flavor
            return frag
        }
    }
}
