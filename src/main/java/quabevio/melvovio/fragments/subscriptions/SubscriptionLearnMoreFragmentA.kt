/*
 * Shows a subscription "learn more" screen that takes its colors and title from a FeedFlavor, then
 * sends the user on to a trial or purchase screen. The flavor comes either from newInstance or
 * from the KEY_FLAVOR argument read in onCreate, and it must be set before onViewCreated, because
 * every update method paints views from it with a non-null assertion. Behaviour splits on whether
 * the fragment has a container. Without one it is treated as first run: closing posts
 * FinishFirstRun and the trial screen is reached through navigation. With one it pops itself or
 * swaps in the trial fragment. Each showing logs a Flurry event tagged with the recorded purchase
 * source.
 */
package quabevio.melvovio.fragments.subscriptions

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.navigation.fragment.NavHostFragment

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.updatedfirstrun.events.FinishFirstRun
import quabevio.melvovio.fragments.updatedfirstrun.events.FirstRunEventBus
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.subscriptions.SubscriptionUrlUtil
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.FeedFlavors
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed
import quabevio.melvovio.views.UnderlineView

import core.otFoundation.logging.otSessionStatus

class SubscriptionLearnMoreFragmentA : OTFragment() {

    /**
     * Holds the flavor that supplies colors, title and billing ids; read with !! by all update
     * methods, so it must be non-null by onViewCreated.
     */
    private var flavor: FeedFlavor? = null

    override fun reset() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only overwrites flavor when the argument is present, so a flavor set directly by
        // newInstance survives a missing KEY_FLAVOR.
        val flavorJsonKey = arguments?.getString("KEY_FLAVOR", null)
        if (flavorJsonKey != null) {
            flavor = FeedFlavors[flavorJsonKey]
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.first_run_subscription_learn_more, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // A null container marks the first-run path, so the purchase source is recorded as
        // "first_run" before the analytics event below reads it back.
        if (container == null) {
            otSessionStatus.Instance().LogStateForKeyAsString("subscription_buy_source", "first_run")
        }

        requireView().findViewById<FrameLayout>(R.id.close).setOnClickListener {
            // If going from first run, we just close
            if (container == null) {
                FirstRunEventBus.getDefault().post(FinishFirstRun(javaClass.simpleName))
                // Swaps in a no-op listener after the first tap, so repeated taps cannot post
                // FinishFirstRun more than once.
                requireView().findViewById<FrameLayout>(R.id.close).setOnClickListener { /* no-op */ }
                return@setOnClickListener
            }
            container?.pop(this)
        }
        updatePaintSplash1()
        updatePaintSplash2()
        updatePaintSplash3()
        updateBackground1()
        updateBackground2()
        updateTitleView()
        updateContentTextViews()
        updateLearnMoreButton()
        updateUnderline()
        // The toolbar is only hidden when the host activity is an OTFragmentActivity; other hosts
        // keep theirs.
        if (inActivity() && activity is OTFragmentActivity) {
            val fragmentActivity = activity as OTFragmentActivity
            fragmentActivity.hideToolbar()
            fragmentActivity.hideToolbarShadow()
        }
        requireView().findViewById<BaseButton>(R.id.learn_more_button).setOnClickListener {
            val context = context
            // Uses the in-app trial flow when Play Billing is available; otherwise it falls back
            // to the external purchase page, and does nothing if the context is already gone.
            if (GooglePlayBillingManager.isGooglePlayBillingAvailable) {
                showTrialFragment()
            } else context?.let {
                SubscriptionUrlUtil.showSubscriptionPurchasePage(
                    it
                )
            }
        }
        // no-op click listener on the root view
        view.setOnClickListener { /* no-op */ }
        // Reads back whatever source was last stored, which is "first_run" on the first-run path,
        // or "unknown" if nothing was recorded.
        val source = otSessionStatus.Instance().GetStateForKey("subscription_buy_source") ?: "unknown"
        val eventParams = HashMap<String, String>()
        eventParams["subscription_buy_source"] = source
        FlurryDelegate.logEvent("Subscriptions - Show Learn More", eventParams)
    }

    private fun updatePaintSplash1() {
        requireView().findViewById<ImageView>(R.id.paint_splash1).imageTintList = ColorStateList.valueOf(flavor!!.upperPaint)
    }

    private fun updatePaintSplash2() {
        requireView().findViewById<ImageView>(R.id.paint_splash2).imageTintList = ColorStateList.valueOf(flavor!!.midPaint)
    }

    private fun updatePaintSplash3() {
        requireView().findViewById<ImageView>(R.id.paint_splash3).imageTintList = ColorStateList.valueOf(flavor!!.upperPaint)
    }

    private fun updateBackground1() {
        // Sets the drawable to the color sent to the fragment
        requireView().findViewById<View>(R.id.layout_background1).background =
            ColorDrawable(  flavor!!.upperPaint)
    }

    private fun updateBackground2() {
        // Sets the drawable to the color sent to the fragment
        requireView().findViewById<View>(R.id.layout_background2).background =
            ColorDrawable(  flavor!!.lowerPaint)
    }

    private fun updateTitleView() {
        requireView().findViewById<BaseTextView>(R.id.title_view).text = flavor!!.title
        requireView().findViewById<BaseTextView>(R.id.title_view).setTextColor(Color.WHITE)
    }

    private fun updateContentTextViews() {
        requireView().findViewById<BaseTextView>(R.id.content_text_view1).setTextColor( flavor!!.overPaintText)
        requireView().findViewById<BaseTextView>(R.id.content_text_view2).setTextColor(  flavor!!.overPaintText)
    }

    /**
     * Builds a button background with 5 dp rounded corners: upperPaint when not pressed and
     * upperPaintClicked while pressed, so the button darkens or shifts color on touch.
     */
    private fun updateLearnMoreButton() {
        val backgroundDrawable = GradientDrawable()
        backgroundDrawable.cornerRadius = UIUtils.convertDpToPixels(5f)
        backgroundDrawable.setColor(ColorStateList.valueOf(flavor!!.upperPaint))
        val newBackgroundDrawable = GradientDrawable()
        newBackgroundDrawable.cornerRadius = UIUtils.convertDpToPixels(5f)
        newBackgroundDrawable.setColor(ColorStateList.valueOf(flavor!!.upperPaintClicked))
        val newDrawable = StateListDrawable()
        newDrawable.addState(intArrayOf(-android.R.attr.state_pressed), backgroundDrawable)
        newDrawable.addState(intArrayOf(android.R.attr.state_pressed), newBackgroundDrawable)
        requireView().findViewById<BaseButton>(R.id.learn_more_button).background = newDrawable
    }

    /**
     * Ties the underline to content_text_view1, tints it with the same color as that text, and
     * fixes its offsets at 9 and 14.
     */
    private fun updateUnderline() {
        requireView().findViewById<UnderlineView>(R.id.underline).tint = flavor!!.overPaintText
        requireView().findViewById<UnderlineView>(R.id.underline).textView = requireView().findViewById<BaseTextView>(R.id.content_text_view1)
        requireView().findViewById<UnderlineView>(R.id.underline).startOffset = 9
        requireView().findViewById<UnderlineView>(R.id.underline).endOffset = 14
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    private fun showTrialFragment() {
        // Returns without doing anything if there is no purchase provider or no flavor; a null
        // fragment name or empty billingIds also leaves the screen unchanged.
        val provider = SubscriptionMarketingFeed.purchaseSubscriptionProvider ?: return
        val fragmentClassName = provider.getFragmentName()
        val flavor = flavor ?: return
        if (fragmentClassName != null && flavor.billingIds.isNotEmpty()) {
            // Both UNKNOWN and HASNOT open the trial offer, and only HAS opens the purchase
            // config. For example, a user with no subscription gets Config.Trial.
            val config = when (GooglePlayBillingManager.hasPurchasedSubscription) {
                GooglePlayBillingManager.SubscriptionStatus.UNKNOWN, GooglePlayBillingManager.SubscriptionStatus.HASNOT -> SubscriptionTrialFragmentA.Config.Trial
                GooglePlayBillingManager.SubscriptionStatus.HAS -> SubscriptionTrialFragmentA.Config.Purchase
            }
            val args = Bundle().apply {
                putString("KEY_FLAVOR", flavor.jsonKey)
                putString("KEY_CONFIG_NAME", config.name)
            }
            // On the first-run path the trial screen is reached through the navigation graph
            // action, with the same flavor and config arguments.
            if (container == null) {

                        NavHostFragment.findNavController(this).navigate(R.id.learn_more_to_trial_a, args)

                return
            }
            try {
                // Loads the provider's fragment class by name, pushes it into the same target
                // container, and then pops this fragment so the trial screen replaces it.
                val fragmentClass = Class.forName(fragmentClassName)
                args.putInt(
                    FragmentTargetContainers.TargetKey,
                    targetContainer
                )
                container.push(fragmentClass, args, this)
                container.pop(this)
            } catch (e: ClassNotFoundException) {
                // An unknown class name is reported to Crashlytics and the user stays on this
                // screen.
                CrashlyticsDelegate.log("Couldn't find class for name: $fragmentClassName")
                CrashlyticsDelegate.logException(e)
                e.printStackTrace()
            }
        }
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    companion object {
        fun newInstance(flavor: FeedFlavor): SubscriptionLearnMoreFragmentA {
            // Sets flavor directly without arguments, so onCreate keeps it.
            return SubscriptionLearnMoreFragmentA().apply { this.flavor = flavor }
        }
    }
}
