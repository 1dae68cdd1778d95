/*
 * Hosts a learn-more child fragment for the flavor named in the fragment arguments, inside a card
 * whose size is capped. On view creation it reads the flavor, adds the child fragment or reuses an
 * existing one, and registers a one-shot layout listener. After the first layout, that listener
 * shrinks the card to at most 500dp wide and 800dp tall. Back presses pop this fragment from its
 * container.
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

class SubscriptionLearnMoreCardFragmentA : OTFragment() {
    var flavor: FeedFlavor? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.first_run_subscription_learn_more_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing KEY_FLAVOR argument falls back to "none"; addLearnMoreFragment dereferences
        // flavor with !!, so the lookup must yield a flavor.
        flavor = FeedFlavors[arguments?.getString("KEY_FLAVOR", "none") ?: "none"]

        addLearnMoreFragment()

        // Apply the max size to the card:
        view.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
            override fun onLayoutChange(subject: View?, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int) {
                // The listener removes itself on its first call, so the clamp runs once and later
                // layout changes are not capped.
                subject?.removeOnLayoutChangeListener(this)
                run {
                    // Example: if the card measures 1200 px and 500dp converts to 1000 px, the
                    // width becomes 1000; a 900 px card is left alone.
                    UIUtils.convertDpToPixels(500.0f).also { size ->
                        requireView().findViewById<CardView>(R.id.card_view)
                                .takeIf{ card -> card.width > size }
                                ?.let{ card ->
                                    card.layoutParams.also { params ->
                                        params.width = size.toInt()
                                        // Reassigning layoutParams requests a new layout, so the
                                        // capped size takes effect.
                                        requireView().findViewById<CardView>(R.id.card_view).layoutParams = params
                                    }
                                }
                    }
                }

                run {
                    // The height is capped the same way, for example a 2000 px card with 800dp at
                    // 1600 px becomes 1600 px tall.
                    UIUtils.convertDpToPixels(800.0f).also { size ->
                        requireView().findViewById<CardView>(R.id.card_view)
                                .takeIf{ card -> card.height > size }
                                ?.let{ card ->
                                    card.layoutParams.also { params ->
                                        params.height = size.toInt()
                                        requireView().findViewById<CardView>(R.id.card_view).layoutParams = params
                                    }
                                }
                    }
                }
            }

        })
    }

    private fun addLearnMoreFragment() {
        // When the view is recreated, the child manager may already hold the learn-more fragment;
        // it gets the current container instead of a duplicate being added.
        childFragmentManager.findFragmentById(R.id.learn_more_container)?.let { existing ->
            (existing as? SubscriptionLearnMoreFragmentA)?.container = container
            return
        }
        // A null result from newInstance adds nothing, leaving the learn_more_container empty.
        SubscriptionLearnMoreFragmentA.newInstance(flavor!!)?.let { fragment ->
            fragment.container = container
            childFragmentManager
                    ?.beginTransaction()
                    ?.add(R.id.learn_more_container, fragment)
                    ?.commit()
        }
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    override fun getOverrideToolBar(): RelativeLayout? =
        null

    /**
     * Reset has nothing to clear for this fragment.
     */
    override fun reset() {

    }
}
