/*
 * Hosts the reading-plans navigation graph. Its layout holds a NavHostFragment, into which
 * reading_plans_navigation is inflated once the view exists. This fragment's arguments are passed
 * on as the start destination's arguments.
 */
package quabevio.melvovio.fragments.nrp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.navigation.fragment.NavHostFragment
import quabevio.melvovio.R
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.fragments.OTFragment

class ReadingPlanNavFragment : OTFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_reading_plan_navigation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The layout's container must be a NavHostFragment, or this cast throws.
        val navHostFragment = childFragmentManager.findFragmentById(R.id.reading_plans_fragment_container) as NavHostFragment
        val navController = navHostFragment.navController
        val navInflater = navController.navInflater
        val graph = navInflater.inflate(R.navigation.reading_plans_navigation)
        navHostFragment.navController.setGraph(graph, arguments)

        // In a popup, the host's toolbar and shadow are hidden, because the graph's screens draw
        // their own back and menu bar.
        activity?.let {
            if (it is OTFragmentPopup) {
                it.hideToolbar()
                it.hideToolbarShadow()
            }
        }
    }

    override fun onBackPressed() {
        // Back removes this whole host from its container instead of stepping back inside the
        // graph.
        container.pop(this)
    }

    override fun reset() {}

    override fun getOverrideToolBar(): RelativeLayout? = null
}
