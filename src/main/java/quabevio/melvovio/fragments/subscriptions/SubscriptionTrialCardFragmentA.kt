/*
 * Shows SubscriptionTrialFragmentA inside a card colored with the flavor's upper paint. It passes
 * along its own arguments, flagged with CONTAINED_IN_TRIAL_CARD, and its container. After the
 * first layout it caps the card at 500 by 800 dp.
 */
package quabevio.melvovio.fragments.subscriptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView

import quabevio.melvovio.R
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.FeedFlavors

class SubscriptionTrialCardFragmentA : OTFragment() {
    /**
     * Resolved in onCreate and needed non-null in onViewCreated to color the card.
     */
    private var flavor: FeedFlavor? = null

    override fun reset() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flavor = parseFlavor()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.subscription_trial_card, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CardView>(R.id.card_view).setCardBackgroundColor(flavor!!.upperPaint)
        val trialFragment = SubscriptionTrialFragmentA()
        // Flags the shared arguments so the child trial fragment can tell it is hosted inside a
        // card.
        arguments?.putBoolean(CONTAINED_IN_TRIAL_CARD, true)
        trialFragment.arguments = arguments
        trialFragment.setContainer(container)
        val fragmentManager = fragmentManager
        // Adds the child into trial_fragment_container in this fragment's layout.
        fragmentManager?.beginTransaction()?.add(R.id.trial_fragment_container, trialFragment)?.commit()
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Removes itself right away, so the size cap runs only on the first layout change.
                v?.removeOnLayoutChangeListener(this)
                // If 500 dp converts to 1000 px and the card lays out 1200 px wide, its width is
                // set to 1000; a 900 px card is left alone. Height works the same way with 800 dp.
                val maxWidth = UIUtils.convertDpToPixels(500f)
                if (requireView().findViewById<CardView>(R.id.card_view).width > maxWidth) {
                    val params = requireView().findViewById<CardView>(R.id.card_view).layoutParams
                    params.width = maxWidth.toInt()
                    requireView().findViewById<CardView>(R.id.card_view).layoutParams = params
                }
                val maxHeight = UIUtils.convertDpToPixels(800f)
                if (requireView().findViewById<CardView>(R.id.card_view).height > maxHeight) {
                    val params = requireView().findViewById<CardView>(R.id.card_view).layoutParams
                    params.height = maxHeight.toInt()
                    requireView().findViewById<CardView>(R.id.card_view).layoutParams = params
                }
            }
        })
    }

    private fun parseFlavor(): FeedFlavor {
        // A missing KEY_FLAVOR falls back to the key "none", and the lookup result is asserted
        // non-null.
        val flavorType = arguments?.getString("KEY_FLAVOR") ?: "none"
        return FeedFlavors[flavorType]!!
    }

    override fun onBackPressed() {
        container?.pop()
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }
}
