/*
 * Hosts a navigation graph whose resource and optional start destination are chosen by intent
 * extras. It also acts as an IContainerConfig, supplying toolbar and title settings. It registers
 * with FragmentContainerTracker for its lifetime and unregisters in onDestroy.
 */
package quabevio.melvovio.activities

import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment

import quabevio.melvovio.R
import quabevio.melvovio.fragments.containers.FragmentContainerTracker
import quabevio.melvovio.fragments.containers.IContainerConfig
import quabevio.melvovio.util.ReadingModeUtils

const val KEY_NAVIGATION_RESOURCE = "KEY_NAVIGATION_RESOURCE"
const val KEY_START_DESTINATION = "KEY_START_DESTINATION"
/**
 * Sentinel meaning "keep the graph's own start destination". It relies on -1 never being a real
 * destination id.
 */
private const val NO_START_DESTINATION = -1

/**
 * A generic activity that hosts a navigation graph.
 */
class NavActivity : FragmentActivity(), IContainerConfig {
    override var toolbarHeightDp = 56
    override var titleFontSizeSp = 16
    override var backgroundAttribute = R.attr.otPopupContentBackground
    override var shouldBoldTitle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(ReadingModeUtils.getInstance().getThemeResId(this))
        // Registration happens before super.onCreate, which may recreate saved fragments.
        FragmentContainerTracker.register(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nav_host_container)
        window.setBackgroundDrawable(null);
        // A missing extras bundle and a missing key both fall back to empty_navigation.
        val navResource = intent.extras?.getInt(KEY_NAVIGATION_RESOURCE, R.navigation.empty_navigation) ?:R.navigation.empty_navigation
        val startDestination = intent.extras?.getInt(KEY_START_DESTINATION, NO_START_DESTINATION) ?: NO_START_DESTINATION
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        val navGraph = navController.navInflater.inflate(navResource)
        if (startDestination != NO_START_DESTINATION) {
            navGraph.setStartDestination(startDestination)
        }

        (navHostFragment.navController).setGraph(navGraph, intent.extras)
    }

    override fun onDestroy() {
        FragmentContainerTracker.unregister(this)
        super.onDestroy()
    }
}
