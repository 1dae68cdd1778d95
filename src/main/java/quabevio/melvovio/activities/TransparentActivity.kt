/*
 * Shows a MaskFragment in R.id.fragment_container of a transparent layout and hands it the
 * launching intent's extras as its arguments. When the WAIT_FOR_FIRST_LOAD extra is true, the
 * activity registers with UXEventBus and adds the fragment one second after a VerseChangeEvent
 * arrives. Otherwise it adds the fragment after STARTUP_DELAY milliseconds, which is 0 when the
 * extra is absent. Back presses go to the fragment, and a configuration change clears the tutorial
 * state and finishes the activity.
 */
package quabevio.melvovio.activities

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.UXControl.events.VerseChangeEvent
import quabevio.melvovio.fragments.tutorials.MaskFragment
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.tutorials.TutorialChoreographer
import quabevio.melvovio.views.util.otFragmentViewWrapper
import androidx.fragment.app.FragmentActivity

class TransparentActivity : FragmentActivity() {

    private var fragment: MaskFragment? = null
    /**
     * True only when onCreate registered with UXEventBus, so onDestroy unregisters exactly when a
     * registration was made.
     */
    private var waitForFirstLoad = false
    private var hasChangedConfiguration = false

    public override fun onCreate(savedInstanceState: Bundle?) {

        // When set, the activity finishes before calling super or inflating any layout.
        if (hasChangedConfiguration)
        {
            finish()
            return
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.transparent_activity)
        // Missing extras give a delay of 0 ms and no waiting, so the fragment is posted to run
        // right away.
        val startupDelay = intent?.extras?.getLong(STARTUP_DELAY) ?: 0L
        waitForFirstLoad = intent?.extras?.getBoolean(WAIT_FOR_FIRST_LOAD) ?: false

        if (waitForFirstLoad)
            UXEventBus.getDefault().register(this)
        else
            mainHandler.postDelayed(::createWrapperFragment, startupDelay)

        ActivityManager.normalizeNavigationButtonColor(this)
    }

    override fun onDestroy() {

        if (waitForFirstLoad)
            UXEventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Each event schedules a check 1000 ms later, and the null test stops repeated events from
     * adding a second fragment.
     */
    fun onEvent(event: VerseChangeEvent)
    {
        mainHandler.postDelayed({
            if (fragment == null)
                createWrapperFragment()
        }, 1000)
    }

    private fun createWrapperFragment()
    {
        fragment = MaskFragment()
        fragment?.arguments = intent.extras
        // commitAllowingStateLoss lets the add go through even when the delayed callback runs
        // after the activity state was saved.
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment!!).commitAllowingStateLoss()
    }

    /**
     * super is not called, so Back does not close this activity by itself and only the fragment
     * reacts.
     */
    override fun onBackPressed() {
        fragment?.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Resets the touch-ignore flag and the tutorial flag before the activity closes on any
        // configuration change.
        otFragmentViewWrapper.setIgnoreTouch(false)
        TutorialChoreographer.inTutorial = false
        hasChangedConfiguration = true
        finish()
    }
}
