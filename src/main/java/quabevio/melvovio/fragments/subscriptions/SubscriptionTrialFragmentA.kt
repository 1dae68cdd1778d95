/*
 * Shows a subscription offer or a subscription-problem screen for one feed flavor, with flavor and
 * price pill lists, a colored header, an expandable row of included book covers and an action
 * button. onCreate reads the flavor, billing id and Config from the fragment arguments;
 * onViewCreated wires the adapters and listeners, then calls refreshColors, which repaints every
 * view from the current flavor and config. Choosing a flavor pill replaces flavor and reloads the
 * price pills; choosing a price pill changes selectedSubscriptionId, which the action button uses
 * to choose between the Google Play billing flow and the purchase or management pages. Showing,
 * dismissing and most taps are logged through FlurryDelegate.
 */
package quabevio.melvovio.fragments.subscriptions

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseButton
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.drawer.DrawerFragment
import quabevio.melvovio.fragments.updatedfirstrun.events.FinishFirstRun
import quabevio.melvovio.fragments.updatedfirstrun.events.FirstRunEventBus
import quabevio.melvovio.fragments.updatedfirstrun.util.OpeningDialogChoreographer
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.events.EventPostPurchaseEvent
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.subscriptions.SubscriptionMarketingToggle
import quabevio.melvovio.subscriptions.SubscriptionUrlUtil
import quabevio.melvovio.subscriptions.SubscriptionUtil
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.FeedFlavors
import quabevio.melvovio.util.subscriptions.SubscriptionDuration

import core.otBook.library.otLibrary
import core.otFoundation.logging.otSessionStatus

import unnamed.OTString
import unnamed.Subscription3

/**
 * Hosts the subscription screen and receives cover taps from IncludedBooksAdapter through
 * coverImageClicked.
 */
class SubscriptionTrialFragmentA : OTFragment(), IncludedBooksAdapter.Callback {

    /**
     * Current feed flavor; it is set in onCreate and replaced whenever a flavor pill is selected,
     * and all colors, titles, prices and covers are read from it.
     */
    private lateinit var flavor: FeedFlavor
    /**
     * Billing id passed in as KEY_SUBSCRIPTION_ID, or 0 when absent; it stays fixed and marks
     * which price pill to preselect and which library subscription the log maps describe.
     */
    private var originalSubscriptionId = 0L
    /**
     * Billing id the action button acts on; it starts equal to originalSubscriptionId and follows
     * the price pill the user picks.
     */
    private var selectedSubscriptionId = 0L
    /**
     * True when the arguments set CONTAINED_IN_TRIAL_CARD; the container background is then left
     * transparent instead of being filled with the flavor color.
     */
    private var inCardContainer = false
    /**
     * Set on the first action-button tap so that onDestroy does not log a dismissal of the
     * warning.
     */
    private var hasTappedActionButton = false
    /**
     * Adapter for the horizontal cover row; loadIncludedBooks fills it from the flavor's cover
     * product ids.
     */
    private var includedBooksAdapter = IncludedBooksAdapter(this)
    /**
     * Flavor pill adapter; it stays null when the config hides the flavor list.
     */
    private var subscriptionAdapter: SubscriptionTrialPillAdapter? = null
    /**
     * Price pill adapter; it stays null unless the starting flavor has exactly three billing ids,
     * and reloadPrices does nothing while it is null.
     */
    private var pricesAdapter: SubscriptionTrialPillAdapter? = null
    /**
     * Default only; onCreate replaces it with the result of createConfig before any view is built.
     */
    private var config = Config.Trial

    /**
     * Each entry fixes which parts of the screen are shown and which texts fill the subtitle, body
     * and action button. Trial and Purchase are offers to buy; the other entries describe a
     * problem with an existing subscription and mostly lead to the management page.
     */
    enum class Config: IConfig {
        Trial {
            override var shouldColorSubTitle = false
            override var showCoverImages = true
            override var showOtherFlavorsButton = false
            override var showFlavorList = true
            override var showPriceList = true
            override var showPreferenceLabel = false
            override var shouldUnderline = true

            // Format with one %s, filled with the billing id's trial period by
            // getPurchaseButtonSubText.
            override var buttonSubText = "Includes %s free trial"

            override fun getSubTitle(context: Context): String {
                return "Everything you need to start your Bible study journey"
            }

            override fun getDescription(context: Context): String {
                return "· Four study Bibles covering a range of topics including archaeology, theology, and apologetics\n" +
                        "· A one-volume commentary, covering the entire Bible\n" +
                        "· A Bible dictionary\n" +
                        "· Bible maps\n" +
                        "· A Bible atlas\n" +
                        "· Cross-references\n" +
                        "· A concordance\n" +
                        "· PLUS – free training and guided studies!"
            }

            // Two %s slots, filled with the price and then the term word by getPurchaseButtonText.
            override fun getButtonText(context: Context): String {
                return "Subscribe for %s / %s"
            }
        },
        /**
         * Same texts as Trial except that no sub-text is shown under the button.
         */
        Purchase {
            override var shouldColorSubTitle = false
            override var showCoverImages = true
            override var showOtherFlavorsButton = false
            override var showFlavorList = true
            override var showPriceList = true
            override var showPreferenceLabel = false
            override var shouldUnderline = true
            override var buttonSubText = ""

            override fun getSubTitle(context: Context): String {
                return "Everything you need to start your Bible study journey"
            }

            override fun getDescription(context: Context): String {
                return "· Four study Bibles covering a range of topics including archaeology, theology, and apologetics\n" +
                        "· A one-volume commentary, covering the entire Bible\n" +
                        "· A Bible dictionary\n" +
                        "· Bible maps\n" +
                        "· A Bible atlas\n" +
                        "· Cross-references\n" +
                        "· A concordance\n" +
                        "· PLUS – free training and guided studies!"
            }

            override fun getButtonText(context: Context): String {
                return "Subscribe for %s / %s"
            }
        },
        /**
         * Only entry that shows the button for other study packs; its description is formatted
         * with the flavor title, or replaced by a renewal text when a document title is known.
         */
        Expired {
            override var shouldColorSubTitle = true
            override var showCoverImages = false
            override var showFlavorList = false
            override var showOtherFlavorsButton = true
            override var showPriceList = true
            override var showPreferenceLabel = true
            override var shouldUnderline = false
            override var buttonSubText = ""

            // These entries take their texts from string resources, while Trial and Purchase use
            // literal strings.
            override fun getSubTitle(context: Context): String {
                return context.getString(R.string.subscription_subscription_expired)
            }

            override fun getDescription(context: Context): String {
                // Formatted with the flavor title in updateMainTextViews.
                return context.getString(R.string.subscription_expired_message_subsname)
            }

            override fun getButtonText(context: Context): String {
                return context.getString(R.string.subscription_resubscribe)
            }
        },
        /**
         * Same texts as Expired apart from the subtitle, but with no other-packs button.
         */
        ExpiringSoon {
            override var shouldColorSubTitle = true
            override var showCoverImages = false
            override var showFlavorList = false
            override var showOtherFlavorsButton = false
            override var showPriceList = true
            override var showPreferenceLabel = true
            override var shouldUnderline = false
            override var buttonSubText = ""

            override fun getSubTitle(context: Context): String {
                return context.getString(R.string.subscription_subscription_expiring_soon)
            }

            override fun getDescription(context: Context): String {
                return context.getString(R.string.subscription_expired_message_subsname)
            }

            override fun getButtonText(context: Context): String {
                return context.getString(R.string.subscription_resubscribe)
            }
        },
        /**
         * Hides both pill lists; the action button always goes to the management page.
         */
        BillingError {
            override var shouldColorSubTitle = true
            override var showCoverImages = false
            override var showFlavorList = false
            override var showOtherFlavorsButton = false
            override var showPriceList = false
            override var showPreferenceLabel = false
            override var shouldUnderline = false
            override var buttonSubText = ""

            override fun getSubTitle(context: Context): String {
                return context.getString(R.string.subscription_billing_error)
            }

            override fun getDescription(context: Context): String {
                return context.getString(R.string.subscription_update_billing_to_continue)
            }

            override fun getButtonText(context: Context): String {
                return context.getString(R.string.subscription_manage)
            }
        },
        /**
         * Also used when the arguments carry no flavor, since createConfig picks this entry for
         * the "none" placeholder.
         */
        UnknownError {
            override var shouldColorSubTitle = true
            override var showCoverImages = false
            override var showFlavorList = false
            override var showOtherFlavorsButton = false
            override var showPriceList = false
            override var showPreferenceLabel = false
            override var shouldUnderline = false
            override var buttonSubText = ""

            override fun getSubTitle(context: Context): String {
                return context.getString(R.string.unknown_error)
            }

            override fun getDescription(context: Context): String {
                return context.getString(R.string.subscription_unknown_error)
            }

            override fun getButtonText(context: Context): String {
                return context.getString(R.string.subscription_manage)
            }
        },
        /**
         * Not included in the dismiss, change-product and purchase log events that the other
         * problem entries send.
         */
        Paused {
            override var shouldColorSubTitle = true
            override var showCoverImages = false
            override var showFlavorList = false
            override var showOtherFlavorsButton = false
            override var showPriceList = false
            override var showPreferenceLabel = false
            override var shouldUnderline = false
            override var buttonSubText = ""

            override fun getSubTitle(context: Context): String {
                return context.getString(R.string.subscription_sub_paused)
            }

            override fun getDescription(context: Context): String {
                return context.getString(R.string.subscription_paused_verbiage)
            }

            override fun getButtonText(context: Context): String {
                return context.getString(R.string.subscription_manage)
            }
        }
    }

    /**
     * Order matters: flavor and the two billing ids must be set before createConfig, which calls
     * parseFlavor again and tests selectedSubscriptionId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flavor = parseFlavor()
        parseSubscriptionId()
        config = createConfig()

        // Every non-Trial config logs the warning as shown, Purchase and Paused included.
        if (config != Config.Trial) {
            logExpiredWarningEvent()
        }

        arguments?.let { args ->
            inCardContainer = args.getBoolean("CONTAINED_IN_TRIAL_CARD", false)
        }

        // Raised while this screen exists and lowered again in onDestroy.
        OpeningDialogChoreographer.expiredSubscriptionUp = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.first_run_subscription_trial, container, false)
    }

    /**
     * All setup runs only while the fragment is attached to an activity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.let {

            // Runs before the flavor list so that pricesAdapter already exists when reloadPrices
            // is called below or from the flavor callback.
            setupPriceAdapter()

            // The preference label is hidden together with the price list; showPreferenceLabel is
            // not read here.
            if (!config.showPriceList) {
                requireView().findViewById<RecyclerView>(R.id.prices_recycler_view).visibility = View.GONE
                requireView().findViewById<BaseTextView>(R.id.preferences_label).visibility = View.GONE
            }
            // With the flavor list shown, prices are reloaded only from the flavor adapter's
            // onSelected callback; without it, they are loaded once here for the fixed flavor.
            if (config.showFlavorList) {
                setupSubscriptionAdapter()
            } else {
                requireView().findViewById<RecyclerView>(R.id.subscriptions_recycler_view).visibility = View.GONE
                reloadPrices()
            }

            // Inside this lambda, container is the fragment's own host property, not the
            // onCreateView parameter.
            requireView().findViewById<FrameLayout>(R.id.close).setOnClickListener {
                // With no host container the screen belongs to the first-run flow, so closing it
                // ends that flow instead of popping a fragment.
                if (container == null) {
                    FirstRunEventBus.getDefault().post(FinishFirstRun(javaClass.simpleName))
                    // Ignore further taps while the first run is finishing.
                    requireView().findViewById<FrameLayout>(R.id.close).setOnClickListener { }
                } else {
                    onBackPressed()
                }
            }
            // Chooses where the tap leads from config, Google Play availability and whether the
            // selected billing id may be bought there.
            requireView().findViewById<BaseButton>(R.id.action_button).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    hasTappedActionButton = true
                    val context = context ?: return

                    // Expired and ExpiringSoon pass these two checks only when the selected id is
                    // allowed on Google Play; otherwise they drop to the management page at the
                    // end.
                    if (config != Config.Expired
                            || GooglePlayBillingManager.shouldAllowPurchaseGooglePlay("subscription.$selectedSubscriptionId")
                    ) {
                        if (config != Config.ExpiringSoon
                                || GooglePlayBillingManager.shouldAllowPurchaseGooglePlay("subscription.$selectedSubscriptionId")
                        ) {
                            // BillingError, UnknownError and Paused always drop through to the
                            // management page.
                            if (config != Config.BillingError && config != Config.UnknownError && config != Config.Paused) {
                                // Trial with a disallowed id opens the web purchase page instead.
                                // Example: Trial, id allowed, billing available leads to
                                // initiatePurchase; Purchase with billing unavailable leads to the
                                // management page.
                                if (config != Config.Trial || GooglePlayBillingManager.shouldAllowPurchaseGooglePlay("subscription.$selectedSubscriptionId")) {
                                    if (!GooglePlayBillingManager.isGooglePlayBillingAvailable || !GooglePlayBillingManager.shouldAllowPurchaseGooglePlay("subscription.$selectedSubscriptionId")) {
                                        showSubscriptionManagementPage()
                                    } else {
                                        initiatePurchase()
                                    }
                                } else {
                                    SubscriptionUrlUtil.showSubscriptionPurchasePage(context)
                                }

                                // Every path inside this branch has already acted, so the
                                // management call below must not run as well.
                                return
                            }
                        }
                    }

                    showSubscriptionManagementPage()
                }
            })
            // Cover row starts hidden; the expand button fades it in.
            requireView().findViewById<RecyclerView>(R.id.included_books_recycler_view).visibility = View.GONE

            // Only OTFragmentActivity hosts have a toolbar to hide.
            if (it is OTFragmentActivity) {
                it.hideToolbar()
                it.hideToolbarShadow()
            }

            // Needs the adapters above to exist, since it also sets the button text from
            // selectedSubscriptionId.
            refreshColors()

            requireView().findViewById<RecyclerView>(R.id.included_books_recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.included_books_recycler_view).adapter = includedBooksAdapter

            // Covers are loaded here and again inside refreshColors, so the adapter receives the
            // same list twice.
            if (config.showCoverImages) {
                loadIncludedBooks()
            }

            if (!config.showFlavorList) {
                requireView().findViewById<View>(R.id.divider2).visibility = View.GONE
            }

            // Swallow taps on the root view.
            view.setOnClickListener { }

            // Logs the screen as shown, tagged with the buy source stored in the session state or
            // "unknown".
            val logMap = HashMap<String, String>()
            val source =
                otSessionStatus.Instance().GetStateForKey("subscription_buy_source") ?: "unknown"
            logMap["subscription_buy_source"] = source
            FlurryDelegate.logEvent("Subscriptions - Show Purchase Screen", logMap)
        }
    }

    /**
     * Lowers the flag raised in onCreate.
     */
    override fun onDestroy() {
        OpeningDialogChoreographer.expiredSubscriptionUp = false

        // A problem screen closed without any action-button tap counts as a dismissal; Paused is
        // left out.
        if (!hasTappedActionButton && (config == Config.Expired
                || config == Config.ExpiringSoon
                || config == Config.BillingError
                || config == Config.UnknownError)) {
            val logMap = getMapWithExpiredWarningFlags()

            FlurryDelegate.logEvent("Subscriptions - Dismiss Expiration Warning", logMap)
        }

        super.onDestroy()
    }

    /**
     * Builds the log map for warning events. It finds the library subscription whose billing id
     * equals originalSubscriptionId; if none matches, status becomes 0, which getStatusName
     * reports as "Unknown". A missing KEY_PRODUCT_ID is logged as "0".
     */
    private fun getMapWithExpiredWarningFlags(): HashMap<String, String> {
        val source = arguments?.getString("KEY_EXPIRATION_SOURCE", "unknown") ?: "unknown"
        val productId = arguments?.getLong("KEY_PRODUCT_ID", 0L) ?: 0L
        val subscriptions = otLibrary.getInstance().getSubscriptions()

        var subscription: Subscription3? = null
        for (sub in subscriptions) {
            if (sub.GetBillingId() == originalSubscriptionId) {
                subscription = sub
                break
            }
        }

        // The first match wins because the loop breaks there.
        val status = subscription?.GetStatus() ?: 0

        val logMap = HashMap<String, String>()
        logMap["source"] = source
        logMap["documentProductId"] = productId.toString()
        logMap["subscriptionId"] = originalSubscriptionId.toString()
        logMap["status"] = getStatusName(status)
        return logMap
    }

    private fun logExpiredWarningEvent() {
        val logMap = getMapWithExpiredWarningFlags()

        FlurryDelegate.logEvent("Subscriptions - Show Expiration Warning", logMap)
    }

    /**
     * Base map for start-screen events, holding only the session's buy source or "unknown".
     */
    private fun getMapWithBuySource(): HashMap<String, String> {
        val logMap = HashMap<String, String>()
        val source =
            otSessionStatus.Instance().GetStateForKey("subscription_buy_source") ?: "unknown"
        logMap["subscription_buy_source"] = source

        return logMap
    }

    /**
     * Logs a user flavor change, with the flavor title added to the buy-source map.
     */
    private fun logChangedFlavor(flavor: String) {
        val logMap = getMapWithBuySource()
        logMap["flavor"] = flavor

        FlurryDelegate.logEvent("Subscriptions - Change Flavor on Start Screen", logMap)
    }

    /**
     * Logs a user price change, with the chosen billing id added to the buy-source map.
     */
    private fun logChangedProduct(productId: Long) {
        val logMap = getMapWithBuySource()
        logMap["product"] = productId.toString()

        FlurryDelegate.logEvent("Subscriptions - Change Product on Start Screen", logMap)
    }

    /**
     * Logs a price change on a problem screen with the warning map, which still describes the
     * original subscription, not the new choice.
     */
    private fun logChangedProductOnExpirationWarning() {
        val logMap = getMapWithExpiredWarningFlags()

        FlurryDelegate.logEvent("Subscriptions - Change Product on Expiration Warning", logMap)
    }

    /**
     * Builds the flavor pill row. Pills are keyed by the hash of each flavor's jsonKey, which
     * findSubscriptionFromId reverses by searching for the same hash.
     */
    private fun setupSubscriptionAdapter() {
        val context = context ?: return

        if (isDetached) {
            return
        }

        requireView().findViewById<RecyclerView>(R.id.subscriptions_recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // A flavor change replaces flavor, reloads the prices for it and repaints the screen; only
        // user taps are logged.
        subscriptionAdapter = SubscriptionTrialPillAdapter(flavor.upperPaint, -1, object : Callback {
            override fun onSelected(id: Long, initiatedByUser: Boolean) {
                flavor = findSubscriptionFromId(id)
                reloadPrices()
                refreshColors()

                if (initiatedByUser) {
                    logChangedFlavor(flavor.title)
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.subscriptions_recycler_view).adapter = subscriptionAdapter
        // The index passed is into FeedFlavors.all, while the pill list keeps only flavors with at
        // least one id purchasable on Google Play.
        subscriptionAdapter?.swapList(getSelectedIndex(), getFlavorsToShow())
    }

    /**
     * Builds the price pill row only for a flavor with exactly three billing ids; otherwise
     * pricesAdapter stays null and no prices are listed.
     */
    private fun setupPriceAdapter() {
        val context = context ?: return

        if (isDetached) {
            return
        }

        if (flavor.billingIds.size == 3) {
            requireView().findViewById<RecyclerView>(R.id.prices_recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            pricesAdapter = SubscriptionTrialPillAdapter(
                flavor.upperPaint,
                -1,
                object : Callback {
                    override fun onSelected(id: Long, initiatedByUser: Boolean) {
                        // The chosen id is stored even for selections not made by the user.
                        selectedSubscriptionId = id

                        if (initiatedByUser) {
                            logChangedProduct(id)
                            // The button text is refreshed only on user taps.
                            updateOkButtonText()

                            if (config == Config.Expired || config == Config.ExpiringSoon ||
                                    config == Config.BillingError || config == Config.UnknownError) {
                                logChangedProductOnExpirationWarning()
                            }
                        }
                    }
                })

            requireView().findViewById<RecyclerView>(R.id.prices_recycler_view).adapter = pricesAdapter
        }
    }

    /**
     * Turns each billing id of the current flavor into a pill labelled with price and term, keyed
     * by the billing id.
     */
    private fun reloadPrices() {
        val adapter = (pricesAdapter ?: return)
        val pills = mutableListOf<TrialPill>()

        // Preselect the price of the subscription this screen was opened with.
        var selectedIndex = 0
        flavor.billingIds.forEachIndexed({index, id ->
            val term = getString(id.duration.titleRes)

            pills.add(TrialPill(id.id, "${id.price} $term", true))
            // If no id matches, the first pill stays preselected; with ids A, B, C and
            // originalSubscriptionId equal to B, selectedIndex ends as 1.
            if (id.id == originalSubscriptionId) {
                selectedIndex = index
            }
        })

        // The preselected index is passed only on the first fill; later flavor changes call the
        // one-argument overload.
        if (adapter.isEmpty()) {
            adapter.swapList(selectedIndex, pills)
        } else {
            adapter.swapList(pills)
        }
    }

    /**
     * Repaints every part of the screen from the current flavor and config; it is called at setup
     * and after each flavor change.
     */
    private fun refreshColors() {
        updatePaintSplash1Color()
        updatePaintSplash2Color()
        updateMainTextViews()
        updateBackgroundColor()
        updateLowerBackground()
        updateOkButtonText()
        updateOkButtonColor()
        updateUnderline()
        updateExpandIncludedColor()
        updateExpandCoverImagesButton()
        updateOtherFlavorsButton()
        updatePreferencesTextView()

        if (config.showCoverImages) {
            loadIncludedBooks()
        }
    }

    /**
     * Once a purchase completes, closes the drawer and pops this screen on the main thread.
     */
    fun onEvent(event: EventPostPurchaseEvent) {
        Handler(Looper.getMainLooper()).post(object: Runnable {
            override fun run() {
                UXEventBus.getDefault().post(DrawerFragment.CloseDrawerEvent())
                container?.pop()
            }
        })
    }

    /**
     * Logs the visit for problem configs even if the fragment has lost its context and nothing
     * opens.
     */
    private fun showSubscriptionManagementPage() {
        if (config == Config.Expired || config == Config.ExpiringSoon || config == Config.BillingError
            || config == Config.UnknownError
        ) {
            val logMap = getMapWithExpiredWarningFlags()

            FlurryDelegate.logEvent("Subscriptions - Manage from Expiration Warning", logMap)
        }

        val context = context ?: return

        // The Google Play management page is used only while the marketing toggle is active and
        // the selected id may be bought on Google Play; otherwise the general management page
        // opens.
        if (SubscriptionMarketingToggle.isActive()) {
            if (GooglePlayBillingManager.shouldAllowPurchaseGooglePlay("subscription.$selectedSubscriptionId")) {
                SubscriptionUrlUtil.showGooglePlaySubscriptionManagementPage(context)
                return
            }
        }

        SubscriptionUrlUtil.showSubscriptionManagementPage(context)
    }

    /**
     * Reverses the pill id: returns the flavor whose jsonKey hash, widened to Long, equals id, and
     * throws NullPointerException when none matches.
     */
    private fun findSubscriptionFromId(id: Long): FeedFlavor {
        FeedFlavors.all.forEach({
            if (it.jsonKey.hashCode().toLong() == id) {
                return it
            }
        })

        throw NullPointerException("Couldn't find subscription with id $id")
    }

    /**
     * One pill per flavor that has at least one billing id purchasable on Google Play; the break
     * stops after the first such id so no flavor is listed twice.
     */
    private fun getFlavorsToShow(): List<TrialPill> {
        val pills = arrayListOf<TrialPill>()

        FeedFlavors.all.forEach({flavor ->
            for (billingId in flavor.billingIds) {
                if (GooglePlayBillingManager.shouldAllowPurchaseGooglePlay("subscription.${billingId.id}")) {
                    val pill = TrialPill(flavor.jsonKey.hashCode().toLong(), flavor.title, true)

                    pills.add(pill)
                    break
                }
            }
        })

        return pills
    }

    /**
     * Returns -1 when the current flavor is not in FeedFlavors.all, as with the "none"
     * placeholder.
     */
    private fun getSelectedIndex(): Int {
        return FeedFlavors.all.indexOf(flavor)
    }

    /**
     * Starts the Google Play billing flow for the selected billing id, unless that id is -1.
     */
    private fun initiatePurchase() {
        val activity = activity ?: return

        if (selectedSubscriptionId != -1L) {
            if (config == Config.Expired || config == Config.ExpiringSoon || config == Config.BillingError
                || config == Config.UnknownError
            ) {
                val logMap = getMapWithExpiredWarningFlags()
                // Records whether the user picked a different price than the one the screen opened
                // with.
                logMap.put("changedProduct", (originalSubscriptionId != selectedSubscriptionId).toString())

                FlurryDelegate.logEvent("Subscriptions - Subscribe from Expiration Warning", logMap)
            }

            GooglePlayBillingManager.launchBillingFlow(activity, "subscription.$selectedSubscriptionId")
        }
    }

    /**
     * Fills title, subtitle and body text; the subtitle takes the flavor's lower color only when
     * the config asks for it.
     */
    private fun updateMainTextViews() {
        val context = context ?: return
        val title = flavor.title

        requireView().findViewById<BaseTextView>(R.id.title_view).setTextColor(Color.WHITE)
        requireView().findViewById<BaseTextView>(R.id.title_view).text = title

        requireView().findViewById<BaseTextView>(R.id.sub_title_view).setTextColor(
            if (config.shouldColorSubTitle) flavor.lowerPaint else Color.WHITE
        )
        requireView().findViewById<BaseTextView>(R.id.sub_title_view).text = config.getSubTitle(context)

        // Defaults to -1 here, unlike the 0 default in the log map.
        val productId = arguments?.getLong("KEY_PRODUCT_ID", -1L) ?: -1L
        requireView().findViewById<BaseTextView>(R.id.body_text).setTextColor(Color.WHITE)

        // Expired, Paused and ExpiringSoon insert the flavor title into their description; Expired
        // with a cached document title uses a renewal text naming both the flavor and the
        // document.
        val description = when (config) {
            Config.Expired -> {
                val title: String? = otLibrary.getInstance().getDocumentCached(productId)?.GetTitle()
                if (title.isNullOrEmpty()) {
                    OTString.formatted(config.getDescription(context), flavor.title).toString2()
                } else {
                    OTString.formatted(
                        context.getString(R.string.subscription_please_renew_subname_docname), flavor.title, title
                    ).toString2()
                }
            }
            Config.Paused -> {
                OTString.formatted(config.getDescription(context), flavor.title).toString2()
            }
            Config.ExpiringSoon -> {
                OTString.formatted(config.getDescription(context), flavor.title).toString2()
            }
            else -> {
                config.getDescription(context)
            }
        }

        requireView().findViewById<BaseTextView>(R.id.body_text).text = description

        // Button text depends on selectedSubscriptionId, so it is refreshed together with the
        // texts.
        updateOkButtonText()
    }

    private fun updateBackgroundColor() {
        if (inCardContainer) {
            requireView().findViewById<ConstraintLayout>(R.id.trial_container).setBackgroundColor(Color.TRANSPARENT)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.trial_container).setBackgroundColor(flavor.upperPaint)
        }
    }

    private fun updatePaintSplash1Color() {
        requireView().findViewById<ImageView>(R.id.paint_splash1).setImageTintList(ColorStateList.valueOf(flavor.lowerPaint))
    }

    private fun updatePaintSplash2Color() {
        requireView().findViewById<ImageView>(R.id.paint_splash2).setImageTintList(ColorStateList.valueOf(flavor.midPaint))
    }

    private fun updateLowerBackground() {
        requireView().findViewById<View>(R.id.background2).background = ColorDrawable(flavor.lowerPaint)
    }

    /**
     * Copied to a local so that the comparisons below read one value.
     */
    private fun updateOkButtonText() {
        val config = config
        val context = context ?: return

        // Purchase shows only the price line; Trial adds the trial-period line; every other config
        // shows its own button text.
        if (config == Config.Purchase) {
            requireView().findViewById<BaseTextView>(R.id.buy_button_title).text = getPurchaseButtonText(context, selectedSubscriptionId)
            requireView().findViewById<BaseTextView>(R.id.buy_button_sub_title).visibility = View.GONE
            requireView().findViewById<BaseTextView>(R.id.buy_button_sub_title).text = ""
        } else if (config == Config.Trial) {
            requireView().findViewById<BaseTextView>(R.id.buy_button_title).text = getPurchaseButtonText(context, selectedSubscriptionId)
            requireView().findViewById<BaseTextView>(R.id.buy_button_sub_title).visibility = View.VISIBLE
            requireView().findViewById<BaseTextView>(R.id.buy_button_sub_title).text = getPurchaseButtonSubText(selectedSubscriptionId)
        } else {
            requireView().findViewById<BaseTextView>(R.id.buy_button_title).text = config.getButtonText(context)
            requireView().findViewById<BaseTextView>(R.id.buy_button_sub_title).visibility = View.GONE
            requireView().findViewById<BaseTextView>(R.id.buy_button_sub_title).text = ""
        }
    }

    /**
     * Formats the Purchase button text from the first billing id across all flavors that matches
     * id. Example: price 9.99 with OneMonth gives "Subscribe for 9.99 / month"; Unknown duration
     * is worded like OneYear. Returns "" when no id matches.
     */
    private fun getPurchaseButtonText(context: Context, id: Long): String {
        for(flavor in FeedFlavors.all) {
            for(billingId in flavor.billingIds) {
                if (billingId.id == id) {
                    val duration = billingId.duration
                    val term = when (duration) {
                        SubscriptionDuration.OneMonth -> "month"
                        SubscriptionDuration.SixMonths -> "six months"
                        SubscriptionDuration.OneYear, SubscriptionDuration.Unknown -> "year"
                    }

                    return String.format(Config.Purchase.getButtonText(context), billingId.price, term)
                }
            }
        }

        return ""
    }

    private fun getTrialButtonText(context: Context, id: Long): String {
        for(flavor in FeedFlavors.all) {
            for(billingId in flavor.billingIds) {
                if (billingId.id == id) {
                    return String.format(Config.Trial.getButtonText(context), billingId.trialPeriod)
                }
            }
        }

        return ""
    }

    /**
     * Fills the Trial sub-text with the trial period of the matching billing id; the loop keeps
     * scanning, so the last match wins, and with no match it stays "14-Day", giving "Includes
     * 14-Day free trial".
     */
    private fun getPurchaseButtonSubText(id: Long): String {
        var trialPeriod = "14-Day"

        for(flavor in FeedFlavors.all) {
            for(billingId in flavor.billingIds) {
                if (billingId.id == id) {
                    trialPeriod = billingId.trialPeriod
                }
            }
        }

        return String.format(Config.Trial.buttonSubText, trialPeriod)
    }

    /**
     * Builds a rounded button background that switches to upperPaintClicked while pressed.
     */
    private fun updateOkButtonColor() {
        val normal = GradientDrawable()
        normal.cornerRadius = UIUtils.convertDpToPixels(5f)
        normal.setColor(ColorStateList.valueOf(flavor.upperPaint))

        val pressed = GradientDrawable()
        pressed.cornerRadius = UIUtils.convertDpToPixels(5f)
        pressed.setColor(ColorStateList.valueOf(flavor.upperPaintClicked))

        val background = StateListDrawable()
        // The first entry matches every state set without pressed and the second only pressed
        // ones, so the two never overlap.
        background.addState(intArrayOf(-android.R.attr.state_pressed), normal)
        background.addState(intArrayOf(android.R.attr.state_pressed), pressed)

        requireView().findViewById<BaseButton>(R.id.action_button).background = background
    }

    /**
     * The underline is always tinted but is shown only for configs that ask for it.
     */
    private fun updateUnderline() {
        requireView().findViewById<ImageView>(R.id.underline).setImageTintList(ColorStateList.valueOf(flavor.lowerPaint))
        requireView().findViewById<ImageView>(R.id.underline).visibility = if (config.shouldUnderline) View.VISIBLE else View.GONE
    }

    private fun updateExpandIncludedColor() {
        requireView().findViewById<BaseTextView>(R.id.included_label).setTextColor(flavor.lowerPaint)
        requireView().findViewById<ImageView>(R.id.expand_icon).setImageTintList(ColorStateList.valueOf(flavor.lowerPaint))
    }

    /**
     * Replaces the toggle listener on every refresh so that it reads the latest flavor and
     * selected id.
     */
    private fun updateExpandCoverImagesButton() {
        requireView().findViewById<LinearLayout>(R.id.expand_cover_images).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val log = HashMap<String, String>()
                val source =
                    otSessionStatus.Instance().GetStateForKey("subscription_buy_source")
                        ?: "unknown"
                log["subscription_buy_source"] = source

                // "shown" is true when the row is currently hidden, so it logs the state the tap
                // is about to produce.
                log.put("shown", (requireView().findViewById<RecyclerView>(R.id.included_books_recycler_view).visibility == View.GONE).toString())
                log.put("flavor", flavor.title)
                log.put("product", selectedSubscriptionId.toString())

                FlurryDelegate.logEvent("Subscriptions - Toggle Covers on Start Screen", log)

                // The row's current visibility decides the direction; the label and arrow change
                // at once while the fade runs.
                if (requireView().findViewById<RecyclerView>(R.id.included_books_recycler_view).visibility == View.GONE) {
                    requireView().findViewById<BaseTextView>(R.id.included_label).text = "Hide all that's included"
                    requireView().findViewById<ImageView>(R.id.expand_icon).setImageResource(R.drawable.ic_expand_less_white_24dp)

                    animateIncludedBooks(true)
                } else {
                    requireView().findViewById<BaseTextView>(R.id.included_label).text = " View all that's included"
                    requireView().findViewById<ImageView>(R.id.expand_icon).setImageResource(R.drawable.ic_expand_more_white_24dp)

                    animateIncludedBooks(false)
                }
            }
        })

        requireView().findViewById<LinearLayout>(R.id.expand_cover_images).visibility = if (config.showCoverImages) View.VISIBLE else View.GONE
    }

    /**
     * The button is shown only for configs that ask for it and only when a Google Play
     * subscription is available.
     */
    private fun updateOtherFlavorsButton() {
        val visibility = if (config.showOtherFlavorsButton && SubscriptionUtil.availableGooglePlaySubscription()) {
            View.VISIBLE
        } else {
            View.GONE
        }

        requireView().findViewById<LinearLayout>(R.id.expand_books).visibility = visibility
        requireView().findViewById<BaseTextView>(R.id.view_other_study_packs_label).setTextColor(flavor.lowerPaint)
        requireView().findViewById<ImageView>(R.id.other_packs_icon).setImageTintList(ColorStateList.valueOf(flavor.lowerPaint))
        // Replaces this screen with a fresh start screen for the same flavor: the card version on
        // tablets, otherwise this class, with Trial or Purchase chosen from whether a Google Play
        // subscription was bought.
        requireView().findViewById<LinearLayout>(R.id.expand_books).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val logMap = getMapWithExpiredWarningFlags()

                FlurryDelegate.logEvent("Subscriptions - View Others from Expiration Warning", logMap)

                val c = if (UIUtils.isTablet()) SubscriptionTrialCardFragmentA::class.java else SubscriptionTrialFragmentA::class.java
                val config = when (GooglePlayBillingManager.hasPurchasedSubscription) {
                    GooglePlayBillingManager.SubscriptionStatus.UNKNOWN, GooglePlayBillingManager.SubscriptionStatus.HASNOT -> Config.Trial
                    GooglePlayBillingManager.SubscriptionStatus.HAS -> Config.Purchase
                }

                // No KEY_SUBSCRIPTION_ID is passed, so the new screen starts with billing id 0.
                val bundle = Bundle()
                bundle.putString("KEY_FLAVOR", flavor.jsonKey)
                bundle.putString("KEY_CONFIG_NAME", config.name)

                // Pushes the new screen first, then pops this one.
                container.push(c, bundle, this@SubscriptionTrialFragmentA)
                container.pop(this@SubscriptionTrialFragmentA)
            }
        })
    }

    /**
     * The label takes the flavor's overPaintText color.
     */
    private fun updatePreferencesTextView() {
        requireView().findViewById<BaseTextView>(R.id.preferences_label).setTextColor(flavor.overPaintText)
    }

    /**
     * Wraps each cover product id as an IncludedBook and hands the new list to the cover adapter.
     */
    private fun loadIncludedBooks() {
        val books = mutableListOf<IncludedBook>()

        flavor.coverProductIds.forEach({
            val book = IncludedBook(it.toLong())
            books.add(book)
        })

        includedBooksAdapter.includedBooks = books
    }

    /**
     * A missing KEY_FLAVOR gives a "none" placeholder flavor with empty lists and zero values; a
     * key FeedFlavors does not know throws NullPointerException.
     */
    private fun parseFlavor(): FeedFlavor {
        val flavor = arguments?.getString("KEY_FLAVOR", "none") ?: "none"

        if (flavor == "none") {
            return FeedFlavor("none", "Unknown", 0, listOf(), 0, 0, 0, 0)
        } else {
            return FeedFlavors.get(flavor) ?: throw NullPointerException()
        }
    }

    /**
     * Both ids start from the same argument, so a screen opened without KEY_SUBSCRIPTION_ID acts
     * on id 0.
     */
    private fun parseSubscriptionId() {
        originalSubscriptionId = arguments?.getLong("KEY_SUBSCRIPTION_ID", 0L) ?: 0L
        selectedSubscriptionId = originalSubscriptionId
    }

    /**
     * Picks the config from KEY_CONFIG_NAME, defaulting to Trial, or UnknownError for the "none"
     * flavor. Config.valueOf throws for a name that matches no entry.
     */
    private fun createConfig(): Config {
        val config = if (parseFlavor().jsonKey == "none") {
            Config.UnknownError
        } else {
            val defaultConfigValue = Config.Trial.name
            val configString = arguments?.getString("KEY_CONFIG_NAME", defaultConfigValue) ?: defaultConfigValue

            Config.valueOf(configString)
        }

        // Hide the price list on expiration warnings when the selected subscription
        // can't be bought through Google Play.
        if (!GooglePlayBillingManager.shouldAllowPurchaseGooglePlay("subscription.$selectedSubscriptionId") &&
                (config == Config.Expired || config == Config.ExpiringSoon)) {
            // This writes to the shared enum entry, not to a copy held by this fragment.
            config.showPriceList = false
        }

        return config
    }

    /**
     * Fades the cover row over 300 ms; it is made visible at the start so that the fade shows in
     * both directions.
     */
    private fun animateIncludedBooks(shouldShow: Boolean) {
        val animator = ValueAnimator.ofFloat((if (shouldShow) 0.0f else 1.0f), (if (shouldShow) 1.0f else 0.0f))

        animator.duration = 300L
        animator.addUpdateListener(object: ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val animatedValue = valueAnimator.animatedValue

                if (animatedValue is Float) {
                    requireView().findViewById<RecyclerView>(R.id.included_books_recycler_view).alpha = animatedValue
                }
            }
        })
        animator.addListener(object: Animator.AnimatorListener {
            override fun onAnimationEnd(p0: Animator) {
                // After showing, the scroll view moves down by the row's height so that the new
                // row comes into view; after hiding, the row is taken out of the layout.
                if (shouldShow) {
                    val height = requireView().findViewById<RecyclerView>(R.id.included_books_recycler_view).height
                    requireView().findViewById<ScrollView>(R.id.scroll_view).smoothScrollBy(0, height)
                    requireView().findViewById<RecyclerView>(R.id.included_books_recycler_view).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.included_books_recycler_view).visibility = View.GONE
                }
            }

            override fun onAnimationRepeat(p0: Animator) {
            }

            override fun onAnimationCancel(p0: Animator) {
            }

            // Setting the starting alpha here avoids a flash at full opacity before the first
            // update.
            override fun onAnimationStart(p0: Animator) {
                requireView().findViewById<RecyclerView>(R.id.included_books_recycler_view).visibility = View.VISIBLE

                if (shouldShow) {
                    requireView().findViewById<RecyclerView>(R.id.included_books_recycler_view).alpha = 0.0f
                } else {
                    requireView().findViewById<RecyclerView>(R.id.included_books_recycler_view).alpha = 1.0f
                }
            }
        })

        animator.start()
    }

    /**
     * Removes only this fragment from its host container, if there is one.
     */
    override fun onBackPressed() {
        container?.pop(this)
    }

    /**
     * Opens the tapped cover as a product page in preview mode.
     */
    override fun coverImageClicked(id: Long) {
        val activity = activity ?: return
        val bundle = Bundle()
        bundle.putLong("ProductID", id)
        bundle.putBoolean("KEY_SUBSCRIPTION_PREVIEW", true)
        OTFragmentActivity.launch(activity, ProductFragment::class.java, bundle)
    }

    override fun reset() {
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    /**
     * Builds the Config for an existing subscription before this screen is opened.
     */
    companion object {

        /**
         * Starts from Trial or Purchase by Google Play purchase state, switches to ExpiringSoon if
         * nearly expired, then lets the status code override both. Example: status 4 gives
         * BillingError even when nearly expired; status 1 or 3 keeps the earlier choice.
         */
        fun createTrialConfig(subscription: Subscription3): Config {
            var config: Config

            config = when (GooglePlayBillingManager.hasPurchasedSubscription) {
                GooglePlayBillingManager.SubscriptionStatus.UNKNOWN, GooglePlayBillingManager.SubscriptionStatus.HASNOT -> Config.Trial
                GooglePlayBillingManager.SubscriptionStatus.HAS -> Config.Purchase
            }

            if (SubscriptionUtil.isNearlyExpired(subscription)) {
                config = Config.ExpiringSoon
            }

            // Status codes as named in getStatusName.
            config = when(subscription.GetStatus()) {
                2 -> Config.Expired
                5 -> Config.Expired
                4 -> Config.BillingError
                6 -> Config.Paused
                0 -> Config.UnknownError
                else -> config
            }

            return config
        }
    }

    /**
     * Turns a subscription status code into the name sent in log maps; codes outside 0 to 6 are
     * reported as "Unknown".
     */
    private fun getStatusName(status: Int): String {
        return when (status) {
            0 -> "Unknown"
            1 -> "Active"
            2 -> "Expired"
            3 -> "Trial"
            4 -> "Grace"
            5 -> "Cancelled"
            6 -> "Paused"
            else -> "Unknown"
        }
    }

    /**
     * Contract each Config entry fills in; the properties are mutable, so a value changed on an
     * entry holds wherever that entry is used.
     */
    interface IConfig {
        var shouldColorSubTitle: Boolean
        var showCoverImages: Boolean
        var showFlavorList: Boolean
        var showOtherFlavorsButton: Boolean
        var showPriceList: Boolean
        var showPreferenceLabel: Boolean
        var shouldUnderline: Boolean
        var buttonSubText: String

        fun getSubTitle(context: Context): String
        fun getDescription(context: Context): String
        fun getButtonText(context: Context): String
    }
}
