/*
 * A NavHostFragment that also serves as a container config with fixed toolbar defaults and
 * inflates its navigation graph from a resource id passed in its arguments under KEY_NAV_GRAPH.
 */
package quabevio.melvovio.fragments.drawer

import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import quabevio.melvovio.R
import quabevio.melvovio.fragments.containers.IContainerConfig

const val KEY_NAV_GRAPH = "KEY_NAV_GRAPH"
class DrawerNavHostFragment : NavHostFragment(), IContainerConfig {
    override var toolbarHeightDp: Int = 56
    override var titleFontSizeSp: Int = 16
    override var shouldBoldTitle: Boolean = false
    override var backgroundAttribute: Int = R.attr.otPopupContentBackground

    companion object {
        fun newInstance(args: Bundle) = DrawerNavHostFragment()
            .apply { this.arguments = args }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing arguments and a missing key both fall back to the empty navigation graph, so the
        // controller gets a graph in either case.
        val navGraphResId = arguments?.getInt(KEY_NAV_GRAPH, R.navigation.empty_navigation) ?: R.navigation.empty_navigation
        navController.graph = navController.navInflater.inflate(navGraphResId)
    }
}
