/*
 * Shows a navigation graph in a window shaped like a side drawer. The window is pinned to the
 * top-left, is as wide as DrawerLayoutUtil's drawer width, and is as tall as the display. It opens
 * and closes with fade transitions. Any unhandled touch-down dismisses it. On destroy, it
 * unregisters from FragmentContainerTracker and, after a delay, posts a CloseDrawerEvent on
 * UXEventBus.
 */
package quabevio.melvovio.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent

import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.fragments.containers.FragmentContainerTracker
import quabevio.melvovio.fragments.containers.IContainerConfig
import quabevio.melvovio.fragments.drawer.DrawerFragment
import quabevio.melvovio.fragments.drawer.DrawerLayoutUtil
import quabevio.melvovio.util.ReadingModeUtils

class NavBurgerActivity : FragmentActivity(), IContainerConfig {
    override var toolbarHeightDp = 56
    override var titleFontSizeSp = 16
    override var backgroundAttribute = R.attr.otPopupContentBackground
    override var shouldBoldTitle = false

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(ReadingModeUtils.getInstance().getThemeResId(this))
        FragmentContainerTracker.register(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nav_host_container)
        // Unlike NavActivity, the fallback graph is help_navigation, and no start-destination
        // override is read.
        val navResource = intent.extras?.getInt(KEY_NAVIGATION_RESOURCE, R.navigation.help_navigation) ?: R.navigation.help_navigation
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        navController.graph = navController.navInflater.inflate(navResource)
        updateWindowDimens()
        // Called after setContentView so the fade replaces the default opening animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun finish() {
        super.finish()
        // overridePendingTransition must follow super.finish() to affect the closing animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun onDestroy() {
        FragmentContainerTracker.unregister(this)
        // The delay is config_mediumAnimTime in milliseconds. The handler uses the main looper, so
        // the event still fires after this activity is destroyed.
        val animationTime = resources.getInteger(android.R.integer.config_mediumAnimTime)
        // Close the drawer once the exit animation has had time to finish.
        Handler(Looper.getMainLooper()).postDelayed({
            val uxEventBus = UXEventBus.getDefault()
            uxEventBus.post(DrawerFragment.CloseDrawerEvent())
        }, animationTime.toLong())
        super.onDestroy()
    }

    private fun updateWindowDimens() {
        val layoutParams = window.attributes
        // With gravity START|TOP, x and y are offsets from the top-left corner, so zero places the
        // window flush against it.
        layoutParams.gravity = Gravity.START or Gravity.TOP
        layoutParams.x = 0
        layoutParams.y = 0
        layoutParams.width = DrawerLayoutUtil.calculateDrawerWidth().toInt()
        layoutParams.height = calculateHeight()
    }

    private fun calculateHeight(): Int {
        val displayMetrics = DisplayMetrics()
        // heightPixels gives the display height in pixels, so the window spans the screen
        // vertically.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Activity.onTouchEvent only receives events no view consumed, so a down event there
        // dismisses the window. It returns true to claim that event.
        if (event?.action == MotionEvent.ACTION_DOWN) {
            finish()
            return true
        }
        return super.onTouchEvent(event)
    }
}
