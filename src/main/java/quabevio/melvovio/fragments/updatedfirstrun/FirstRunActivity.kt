/*
 * Runs the first-run and consent-update flow in one activity, choosing a navigation graph from an
 * intent flag, network state, flavor and locale, and then letting the graph's fragments drive the
 * screens. Fragments and purchase code report back through three event buses, which the activity
 * registers in onCreate and unregisters in onDestroy. Each finish path goes through
 * finishFirstRun, which hands control to the main activity through onInitComplete, records
 * first-run completion and closes this activity. Consents are written and timed analytics are
 * closed when the activity is destroyed.
 */
package quabevio.melvovio.fragments.updatedfirstrun

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.TextEngineClickEvent
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.consent.TrustRegionHolder
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.updatedfirstrun.events.FinishFirstRun
import quabevio.melvovio.fragments.updatedfirstrun.events.FirstRunEventBus
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunConsentUtil
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunLogProductsUtil
import quabevio.melvovio.fragments.updatedfirstrun.util.FirstRunUtil
import quabevio.melvovio.iap.events.EventBusIap
import quabevio.melvovio.iap.events.EventPurchase
import quabevio.melvovio.relatedcontent.FirstRunEntityDbCallback
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.ReadingModeUtils
import quabevio.melvovio.util.ScanLibraryAndDownload
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.locale.PlatformLocale
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed
import quabevio.melvovio.util.tutorials.TutorialChoreographer
import quabevio.melvovio.views.util.otFragmentViewWrapper
import com.google.common.eventbus.Subscribe
import com.melvovio.bible.ui.settings.ConsentSettingsFragment
import core.otBook.library.otLibrary
import core.otFoundation.application.otTelemetry
import de.greenrobot.event.EventBus
import java.lang.ref.WeakReference
import unnamed.ConsentSettings
import unnamed.ProductDownloadManager
import unnamed.Action1
import unnamed.SettingsManager

/**
 * Intent extra key; when its boolean is true, selectNavigation loads the consent graph instead of
 * a first-run graph.
 */
const val IS_CONSENT_UPDATE = "IS_CONSENT_UPDATE"

class FirstRunActivity : FragmentActivity() {

    /**
     * Captured in onCreate before forceOrientation reads it; the default only holds until then.
     */
    private var mInitialOrientation: Int = Configuration.ORIENTATION_PORTRAIT
    private lateinit var mFrameLayout: ViewGroup
    private lateinit var bus: EventBus
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be read before forceOrientation, which locks tablets to this value.
        mInitialOrientation = resources.configuration.orientation
        forceOrientation()

        try {
            // If the theme lookup throws, the failure is logged and the default theme stays, so
            // the screen still opens.
            setTheme(ReadingModeUtils.getInstance().getThemeResId(this))
        } catch (th: Throwable) {
            CrashlyticsDelegate.logException(th)
        }

        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val inflater =
            getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // Phones and tablets inflate different layouts; either one must contain the nav host
        // fragment that selectNavigation looks up.
        if (UIUtils.isPhone()) {
            mFrameLayout = inflater.inflate(R.layout.activity_first_run, null) as ViewGroup
        } else {
            mFrameLayout = inflater.inflate(R.layout.activity_first_run_tablet, null) as ViewGroup
        }
        setContentView(mFrameLayout)
        val splashBackground = getDrawable(R.drawable.splash_screen_background)
        mFrameLayout.background = splashBackground
        title = "title"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            with (window) {
                statusBarColor = resources.getColor(R.color.black)
            }
        }
        bus = FirstRunEventBus.getDefault()
        // Registered here and unregistered at the end of onDestroy, so each register has a
        // matching unregister.
        bus.register(this)

        EventBusIap.getDefault().register(this)
        UXEventBus.getDefault().register(this)

        selectNavigation()

        // The callback hops to the UI thread, so TrustRegionHolder is invoked on the main thread
        // whichever thread delivers the config.
        ConsentSettings.loadConfig(object : Action1<ConsentSettings?> {
            override fun invoke(config: ConsentSettings?) {
                this@FirstRunActivity.runOnUiThread {
                    TrustRegionHolder.invoke(config);
                }
            }
        });

        FlurryDelegate.logEvent("First Run Process", true)
        // The listener removes itself on the first layout pass, so the height is adjusted once,
        // after real layout params exist.
        mFrameLayout.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                v?.removeOnLayoutChangeListener(this)
                adjustContainerHeight()
            }
        })
        ActivityManager.normalizeNavigationButtonColor(this)
    }

    private fun selectNavigation() {
        // A missing intent or extras counts as false, so a plain launch runs the first-run flow.
        var continueFromUpdate = intent?.extras?.getBoolean(IS_CONSENT_UPDATE, false)?:false
        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment
        val inflater = navHostFragment.navController.navInflater
        // Three outcomes: online first run under the flavor or locale condition uses
        // first_run_no_chooser; any other online first run uses first_run_navigation; a consent
        // update or an offline launch uses consent_navigation.
        if (!continueFromUpdate && QuabeVioApplication.getInstance().networkConnected()) {
            if (FirstRunUtil.isMinorFlavor() || PlatformLocale.getInstance().SpanishOrPortuguese()) {
                // Back sends the task to the background instead of leaving the flow unfinished;
                // first_run_navigation gets no such callback and keeps default back handling.
                this.onBackPressedDispatcher.addCallback( object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        this@FirstRunActivity.moveTaskToBack(true)
                    }
                })
                if (PlatformLocale.getInstance().SpanishOrPortuguese()) {
                    // The callback gets only a weak reference, so a pending download check does
                    // not keep this activity alive.
                    FirstRunUtil.checkDownloads(FirstRunEntityDbCallback(WeakReference(this)))
                }
                val graph1 = inflater.inflate(R.navigation.first_run_no_chooser)
                navHostFragment.navController.graph = graph1
            } else {
                val graph1 = inflater.inflate(R.navigation.first_run_navigation)
                navHostFragment.navController.graph = graph1
            }

        }
        else {
            this.onBackPressedDispatcher.addCallback( object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    this@FirstRunActivity.moveTaskToBack(true)
                }
            })
            val graph1 = inflater.inflate(R.navigation.consent_navigation)
            navHostFragment.navController.graph = graph1
        }
    }


    /**
     * Phones are always portrait. Tablets stay in the orientation they started in; an undefined
     * initial orientation matches neither branch and leaves the request unchanged.
     */
    fun forceOrientation() {
        if (UIUtils.isPhone()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            return
        }
        if (mInitialOrientation == Configuration.ORIENTATION_PORTRAIT) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        if (mInitialOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    /**
     * Only a false setting together with force false leaves full screen; either one being true
     * turns full screen on.
     */
    fun fullScreen(force: Boolean) {
        val isBlackNav: Boolean = SettingsManager.getInstance().getBool(191)
        if (!isBlackNav && !force) {
            with (window) {
                clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            }
        } else {
            with (window) {
                clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    /**
     * Shrinks the root view when its fixed height is taller than the display. MATCH_PARENT and
     * WRAP_CONTENT are negative, so they never exceed the screen height and are left alone.
     * Example: a height of 2400 on a 2200 px display, with 60 dp converting to 120 px, becomes
     * 2080.
     */
    fun adjustContainerHeight() {
        val containerView = mFrameLayout
        val containerH = containerView.layoutParams.height
        val displayMatrix = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMatrix)
        val screenDIH = displayMatrix.heightPixels
        if ( containerH > screenDIH ) {
            val offset = UIUtils.convertDpToPixels(60f).toInt()
            val newH = screenDIH - offset
            val params = containerView.layoutParams
            params.height = newH
            containerView.layoutParams = params
        }
    }

    override fun onDestroy() {


        // Touches are set to be ignored if a tutorial is running when this activity is destroyed.
        if (TutorialChoreographer.inTutorial) {
            otFragmentViewWrapper.setIgnoreTouch(true)
        }
        FlurryDelegate.endTimedEvent("First Run Process")
        // The end-of-run analytics are sent from the callback, so they follow the consent write.
        FirstRunConsentUtil.writeConsents(this, Runnable {
            FirstRunLogProductsUtil.sendEndFlurryData(this)
        })
        EventBusIap.getDefault().unregister(this)
        UXEventBus.getDefault().unregister(this)

        super.onDestroy()
        fullScreen(false)

        bus.unregister(this)
    }

    /**
     * A fragment finishing the flow asks for the tutorial; the other finish paths pass false.
     */
    @Subscribe
    fun onEvent(event: FinishFirstRun ) {
    finishFirstRun(event.fragmentName, true)
    }

    /** The privacy step is done: the first run goes on to the account step, a consent update ends. */
    @Subscribe
    fun onEvent(event: ConsentSettingsFragment.OnBackPressed) {
        val controller = (supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment).navController
        // navigate would throw for an action the current destination lacks, so the action is
        // checked first and the flow finishes when it is absent.
        if (controller.currentDestination?.getAction(R.id.privacy_to_account_info) != null) {
            controller.navigate(R.id.privacy_to_account_info)
        } else {
            finishFirstRun("ConsentSettingsFragment", false)
        }
    }

    @Subscribe
    fun onEvent(event: EventPurchase ) {
        SubscriptionMarketingFeed.requestFeed();
        UXEventBus.getDefault().post(TextEngineClickEvent(1))
        finishFirstRun("Unknown", false)
    }

    /**
     * Returns true on the first chosen product id found among the library's document ids; an empty
     * product list returns false without scanning the library.
     */
    private fun chosenProductIsInstalled() : Boolean {
        if (FirstRunUtil.getProducts().isNotEmpty()) {
            otLibrary.getInstance().documentIds.forEach { it ->
                FirstRunUtil.getProducts().forEach { product ->
                    if (it != null && product.toLong() == it) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns the first chosen product found in the download queue, or -1 when none is
     * downloading.
     */
    private fun getChosenProductDownloading() : Long {
        ProductDownloadManager.advanceQueue().getDownloadingItems().forEach { item ->
            FirstRunUtil.getProducts().forEach { product ->
                if (item.getPrimaryProductId() == product.toLong()) {
                    return product.toLong()
                }
            }
        }

        return -1L
    }


    /**
     * Each flag starts true only for its own locale and is cleared when that locale's document id
     * is found. The dialog is shown only when offline, when the main activity exists and when a
     * flag is still set.
     */
    private fun checkPortugueseSpanishInstalls() {
        //When offline, show the no localized Bible dialog if the localized Bible is not installed
        var dontNotify = PlatformLocale.getInstance().Portuguese()
        var dontNotifySpanish = PlatformLocale.getInstance().Spanish()
        val availProds = otLibrary.getInstance().getDocumentIds()
        if (availProds != null && PlatformLocale.getInstance().SpanishOrPortuguese()) {
            // The loop stops at the first matching id, since only one locale can match.
            for (id in availProds) {
                if (id != null) {
                    if (id == 16648L && PlatformLocale.getInstance().Portuguese()) {
                        FirstRunUtil.removeMinifiedResources()
                        dontNotify=false
                        break
                    } else if (id == 16663L && PlatformLocale.getInstance().Spanish()) {
                        FirstRunUtil.removeMinifiedResources()
                        dontNotifySpanish=false
                        break
                    }
                }
            }
        }
        val activityManager = ActivityManager.Instance()
        val ma = activityManager?.GetAsQuabeVioMainActivity() as Context?
        if (ma!=null && !QuabeVioApplication.getInstance().networkConnected()) {
            if (dontNotify) {
                FirstRunUtil.showNoLocalizedBibleDialog(ma)
            } else if (dontNotifySpanish) {
                FirstRunUtil.showNoLocalizedBibleDialog(ma)
            }
        }
    }

    /**
     * First path: dismissal analytics, then removeNotProducts, whose callback hands off and
     * finishes. Second path, when the run is already complete: onInitComplete receives (true,
     * false, -1, false), because both negated flags read true.
     */
    private fun finishFirstRun(classDismissedFrom: String, showTutorial: Boolean) {
        if (!FirstRunUtil.getNewFirstRunCompleted()) {
            checkPortugueseSpanishInstalls()
            val builder = ScanLibraryAndDownload.getInstance()
            val downloadCount =
                builder.getProductsToDownload().size
            // Example: three products to download log "1" for a pending download and "3" as the
            // count; none logs "0" and "0".
            val hasPendingDownload = if (downloadCount > 0) "1" else "0"
            val eventParams: MutableMap<String, String> = HashMap()
            eventParams["Has Pending Download"] = hasPendingDownload
            eventParams["Screen"] =
                classDismissedFrom
            eventParams["Download Count"] = downloadCount.toString()
            FlurryDelegate.logEvent("First Run - Dismiss First Run", eventParams)
            FirstRunUtil.removeNotProducts(Runnable {
                // The download id is looked up only when no chosen product is installed, so it
                // stays -1 if one is already in the library.
                val downloadProductBeingInstalled = if (!chosenProductIsInstalled()) getChosenProductDownloading() else -1L
                otTelemetry.Instance().FinishedFirstRun()
                // The completion flag is read before setNewFirstRunCompleted below, so these
                // arguments reflect the state before this run marks itself complete.
                ActivityManager.Instance()?.GetAsQuabeVioMainActivity()
                    ?.onInitComplete(
                        true,
                        !FirstRunUtil.getNewFirstRunCompleted(),
                        downloadProductBeingInstalled,
                        showTutorial && !FirstRunUtil.getNewFirstRunCompleted()
                    )
                FirstRunUtil.setNewFirstRunCompleted()

                otTelemetry.Instance().SetFirstRunComplete(true)
                finish()
            })
        } else {
            ActivityManager.Instance().GetAsQuabeVioMainActivity().onInitComplete(
                true,
                !FirstRunUtil.getNewFirstRunCompleted(),
                -1L,
                !FirstRunUtil.getNewFirstRunCompleted()
            )
            FirstRunUtil.setNewFirstRunCompleted()

            otTelemetry.Instance().SetFirstRunComplete(true)

            finish()
        }

    }

    companion object {
        /**
         * Readable from outside, but only this class can reassign these keys.
         */
        var KEY_DOWNLOAD_LATER = "KEY_DOWNLOAD_LATER"
            private set
        var KEY_DOWNLOAD_LATER_IDS = "KEY_DOWNLOAD_LATER_IDS"
            private set
    }
}
