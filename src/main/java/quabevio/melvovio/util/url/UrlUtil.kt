/*
 * Routes incoming app URLs to screens, settings changes and store pages. handleCustomUrl decodes
 * the string and handles plan-template download links itself. It passes every other URL to
 * DeepLink.parse and dispatches on the parsed kind to one private handler per kind; store kinds
 * first record session and analytics state. Handlers read typed values from the link's params and
 * extras. Most reach the activity through a weak reference and quietly do nothing once it has been
 * collected. The companion adds a URL-to-analytics-action classifier, the extras-to-query-string
 * helper used by the store handlers, and a test notification that opens a given URL.
 */
package quabevio.melvovio.util.url

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.QuabeVioMainActivity
import quabevio.melvovio.activities.NavActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentDialog
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.epub.EPubWindowManager
import quabevio.melvovio.fragments.drawer.DrawerFragment
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.fragments.vofd.receiver.VerseOfTheDayAlarmReceiver
import quabevio.melvovio.fragments.vvotd.VerseOfTheDayFragment
import quabevio.melvovio.relatedcontent.settings.RCConfiguration
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.store.fragments.StoreListFragment
import quabevio.melvovio.store.product.ProductFragment
import quabevio.melvovio.subscriptions.SubscriptionUtil
import quabevio.melvovio.util.ActivityManager
import quabevio.melvovio.util.NavUtils
import quabevio.melvovio.util.ReadingModeUtils
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.subscriptions.FeedFlavor
import quabevio.melvovio.util.subscriptions.FeedFlavors
import quabevio.melvovio.util.subscriptions.SubscriptionMarketingFeed
import com.melvovio.bible.ui.settings.ColorFragment
import com.melvovio.bible.ui.settings.FontFragment
import com.melvovio.bible.ui.settings.HyperlinkFragment
import com.melvovio.bible.ui.settings.OtherFragment
import com.melvovio.bible.ui.settings.ScrollingFragment
import com.melvovio.bible.ui.settings.Settings
import com.melvovio.bible.ui.settings.SyncDocumentsFragment
import com.melvovio.bible.ui.settings.SyncFragment
import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation
import core.otFoundation.logging.otSessionStatus
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.util.Calendar
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.TemplateDownloadNotifier
import unnamed.HistoryLookup
import unnamed.BooleanValue
import unnamed.ComparableObject
import unnamed.LongValue
import unnamed.OTString
import unnamed.AttributeMap
import unnamed.DeepLink
import unnamed.DeviceRegistration
import unnamed.MessageService
import unnamed.SettingsManager
import unnamed.ServiceUrls

/**
 * Channel id used only by the test notification, which creates the channel on API 26 and later
 * before posting.
 */
private const val TEST_CHANNEL_ID = "657483"

/**
 * A fixed id, so each new test notification replaces one that is still showing.
 */
private const val TEST_NOTIFICATION_ID = 657484

/**
 * The activity is held weakly so that an instance kept around does not keep a finished activity
 * alive; handlers call activityRef.get() and return when it is null.
 */
class UrlUtil(act: FragmentActivity) {
    var activityRef: WeakReference<FragmentActivity> = WeakReference(act)

    /**
     * Opens the URL with whichever app handles ACTION_VIEW; when no activity resolves the intent,
     * or this activity is gone, nothing happens and no error is shown.
     */
    fun handleHttpUrl(url: String?) {
        val activity = activityRef.get() ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(intent)
        }
    }

    @JvmOverloads
    fun handleCustomUrl(urlString: String, intentExtras: Bundle? = null, originString: String? = "unknown") {

        // Stays the raw string when decoding throws, so DeepLink.parse below still gets the
        // undecoded input.
        var decodedUrlString = urlString
        val uri = try {
            // URLDecoder turns %xx escapes into characters and also turns every '+' into a space,
            // so a literal plus must arrive as %2B.
            decodedUrlString = URLDecoder.decode(urlString, "utf-8")
            Uri.parse(decodedUrlString)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            CrashlyticsDelegate.log(urlString)
            CrashlyticsDelegate.logException(e)
            null
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            CrashlyticsDelegate.log(urlString)
            CrashlyticsDelegate.logException(e)
            null
        }

        if (uri != null) {
            val scheme = uri.scheme
            if (scheme != null && scheme == "ot") {

                val pathSegments = uri.pathSegments
                if (pathSegments != null && pathSegments.size > 0) {
                    // Plan-template links are handled here and never reach DeepLink.parse. The
                    // first path segment must be the plan id as a number, or the link is dropped;
                    // characters at or below a space are trimmed from both ends.
                    if (uri.host == "download-plan-template" || uri.host == "login-download-plan-template")  {
                        val rpId = pathSegments[0].trim { it <= ' ' }.toLongOrNull() ?: return
                        val tmplDlSvc = TemplateDownloadNotifier.advanceQueue()
                        tmplDlSvc.requestDownload(rpId)
                        return
                    }
                }
            }
        }

        // Every URL except the plan-template links above reaches this parse, including ot: URLs
        // with other hosts; the library instance is passed in as the HistoryLookup the parser
        // takes.
        val deepLink = DeepLink.parse(decodedUrlString, otLibrary.getInstance() as HistoryLookup)
            ?: return  // return if not a valid url type

        // A source extra equal to "messaging" in any case replaces the caller's origin with
        // "message", which the store handlers then record.
        var origin = originString
        val deepLinkParams = deepLink.extras
        if (deepLinkParams != null) {
            val sourceEntity = deepLinkParams.get("source")
            if (sourceEntity != null) {
                val sourceValue = ComparableObject.asType(sourceEntity, OTString::class.java)
                if (sourceValue != null) {
                    val source = sourceValue.toString()
                    if (source.equals("messaging", ignoreCase = true)) {
                        origin = "message"
                    }
                }
            }
        }

        // Store kinds log session state before their handler runs; any kind not listed falls to
        // the empty else branch and is ignored.
        when (deepLink.kind) {
            DeepLink.DeepLinkKind.PRODUCT -> handleProduct(deepLink, intentExtras)
            DeepLink.DeepLinkKind.CHANGE_SCROLL_SETTING -> handleChangeScrollSetting(deepLink)
            DeepLink.DeepLinkKind.CHANGE_THEME_SETTING -> handleChangeThemeSetting(deepLink)
            DeepLink.DeepLinkKind.SETTINGS -> handleSettings(deepLink)
            DeepLink.DeepLinkKind.STORE -> {
                logStoreSessionState(decodedUrlString, origin)
                launchStoreHome(deepLink)
            }
            DeepLink.DeepLinkKind.PRODUCT_DETAIL -> {
                logStoreSessionState(decodedUrlString, origin)
                handleStoreProduct(deepLink, origin)
            }
            DeepLink.DeepLinkKind.STORE_CATEGORY -> {
                logStoreSessionState(decodedUrlString, origin)
                handleStoreCategory(deepLink)
            }
            DeepLink.DeepLinkKind.STORE_SUBSCRIPTION -> {
                logStoreSessionState(decodedUrlString, origin)
                handleStoreSubscription(deepLink)
            }
            DeepLink.DeepLinkKind.STORE_SUBSCRIPTION_LEARN_MORE -> {
                logStoreSessionState(decodedUrlString, origin)
                handleStoreSubscriptionLearnMore(deepLink)
            }
            DeepLink.DeepLinkKind.STORE_AUTHOR -> {
                logStoreSessionState(decodedUrlString, origin)
                handleStoreAuthor(deepLink)
            }
            DeepLink.DeepLinkKind.STORE_PUBLISHER -> {
                logStoreSessionState(decodedUrlString, origin)
                handleStorePublisher(deepLink)
            }
            DeepLink.DeepLinkKind.STORE_GIVEAWAY -> {
                logStoreSessionState(decodedUrlString, origin)
                handleStoreGiveaway(deepLink)
            }
            DeepLink.DeepLinkKind.BIBLE -> handleBible(deepLink)
            DeepLink.DeepLinkKind.MY_STUFF_MESSAGES -> handleMyStuffMessages(deepLink)
            DeepLink.DeepLinkKind.MY_STUFF -> handleMyStuffItem(deepLink)
            DeepLink.DeepLinkKind.READING_PLANS -> handleReadingPlans(deepLink)
            DeepLink.DeepLinkKind.LIBRARY -> handleLibrary(deepLink, decodedUrlString)
            DeepLink.DeepLinkKind.LOOKUP -> handleLookup(deepLink)
            DeepLink.DeepLinkKind.VERSE_GUIDE -> handleVerseGuide(deepLink)
            DeepLink.DeepLinkKind.SPLIT_WINDOW -> handleSplitWindow(deepLink, intentExtras)
            DeepLink.DeepLinkKind.SPLIT_WINDOW_PRODUCT -> handleSplitWindowProduct(deepLink, intentExtras)
            DeepLink.DeepLinkKind.LOGIN -> handleLogin(deepLink)
            DeepLink.DeepLinkKind.VOTD -> handleVotd(deepLink)
            DeepLink.DeepLinkKind.MESSAGE_DELIVERY_FUNNEL -> handleFunnel(deepLink)
            DeepLink.DeepLinkKind.CONTACT_SUPPORT -> handleContactSupport(deepLink)
            DeepLink.DeepLinkKind.SEARCH -> handleSearch(deepLink)
            else -> {
            }
        }
    }

    private fun handleVerseGuide(deepLink: DeepLink) {
    }

    /**
     * Marks the last handled deep link as a store link and reports the full decoded URL to Flurry.
     * The button source is recorded only for a non-empty origin, so a null or empty origin leaves
     * any earlier value in place.
     */
    private fun logStoreSessionState(url: String, origin: String?) {
        otSessionStatus.Instance().LogStateForKeyAsString("session_last_handled_deeplink_type", "store")

        val flurryParams = HashMap<String, String>()
        flurryParams["url"] = url
        FlurryDelegate.logEvent("Store - Open Store from URL", flurryParams)

        if (!origin.isNullOrEmpty()) {
            otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", origin)
        }
    }

    /**
     * Needs PRODUCT_ID as a LongValue; with another type or no value, no screen opens. The link's
     * extras are forwarded as a query string for the product page.
     */
    private fun handleStoreProduct(deepLink: DeepLink, origin: String?) {
        val activity = activityRef.get() ?: return

        var productId: Long = -1

        val productEntity = deepLink.params.get("PRODUCT_ID") as? LongValue
        if (productEntity != null) {
            productId = productEntity.value
            val params = convertOtDictionaryToUrlParams(deepLink.extras)
            val args = Bundle()
            args.putLong("ProductID", productId)
            args.putString("params", params)

            // Unlike logStoreSessionState, this also writes an empty origin string.
            if (origin != null) {
                otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", origin)
            }

            OTFragmentActivity.launch(activity, ProductFragment::class.java, args)
        }
    }

    /**
     * Author ids below 1 stop here. The list screen gets the author posts URL, the extras as
     * url_params, the author title and window id 1.
     */
    private fun handleStoreAuthor(deepLink: DeepLink) {
        val activity = activityRef.get() ?: return

        val authorId = deepLink.getLongValue("AUTHOR_ID")
        if (authorId < 1) return

        val url = ServiceUrls.authorPostsUrl(authorId)
        val params = convertOtDictionaryToUrlParams(deepLink.extras)
        val args = Bundle()
        args.putBoolean("IS_PURCHASED_LIST", false)
        args.putString("url", url)
        args.putString("url_params", params)
        args.putString("Title", activity.resources.getString(R.string.library_author))
        args.putInt("WindowID", 1)

        args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
        OTFragmentActivity.launch(activity, StoreListFragment::class.java, args)
    }

    /**
     * Same list setup as handleStoreAuthor, built on the publisher posts URL with the publisher
     * title.
     */
    private fun handleStorePublisher(deepLink: DeepLink) {
        val activity = activityRef.get() ?: return

        val publisherId = deepLink.getLongValue("PUBLISHER_ID")

        val url = ServiceUrls.pubPostsUrl(publisherId)
        val params = convertOtDictionaryToUrlParams(deepLink.extras)
        val args = Bundle()
        args.putBoolean("IS_PURCHASED_LIST", false)
        args.putString("url", url)
        args.putString("url_params", params)
        args.putString("Title", activity.resources.getString(R.string.library_publisher))
        args.putInt("WindowID", 1)

        args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
        OTFragmentActivity.launch(activity, StoreListFragment::class.java, args)
    }

    /**
     * Same list setup again, keyed by CATEGORY_ID and titled with the category string.
     */
    private fun handleStoreCategory(deepLink: DeepLink) {
        val activity = activityRef.get() ?: return

        val categoryId = deepLink.getLongValue("CATEGORY_ID")

        val url = ServiceUrls.categoryUrl(categoryId)
        val params = convertOtDictionaryToUrlParams(deepLink.extras)
        val args = Bundle()
        args.putBoolean("IS_PURCHASED_LIST", false)
        args.putString("url", url)
        args.putString("url_params", params)
        args.putString("Title", activity.resources.getString(R.string.annotations_category))
        args.putInt("WindowID", 1)
        args.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
        OTFragmentActivity.launch(activity, StoreListFragment::class.java, args)

    }

    /**
     * FLAVOR is read as a number here. When it is missing or not a LongValue, the id stays -1 and
     * is still passed to the key lookup and to the purchase pop-up.
     */
    private fun handleStoreSubscription(deepLink: DeepLink) {
        val activity = activityRef.get() ?: return

        var subscriptionId: Long = -1

        val subscriptionEntity = deepLink.params?.get("FLAVOR") as? LongValue
        if (subscriptionEntity != null) {

            subscriptionId = subscriptionEntity.value
        }

        val subscriptionKey = SubscriptionUtil.flavorKeyForSubscriptionId(subscriptionId)
        // A "none" key falls back to the first known flavor. Any other key is looked up directly,
        // and an unknown one yields null, which ends handling without a pop-up.
        val flavor: FeedFlavor? = if (subscriptionKey.equals("none", ignoreCase = true)) {
            FeedFlavors.all.firstOrNull()
        } else {
            FeedFlavors.get(subscriptionKey)
        }

        if (flavor != null) {
            otSessionStatus.Instance().LogStateForKeyAsString("subscription_buy_source", "url")
            SubscriptionUtil.showSubscriptionPurchasePopUp(activity, flavor, "url", subscriptionId)
        }
    }

    /**
     * Ignored entirely while purchases are not allowed. FLAVOR is read as a string key here, and
     * the pop-up is shown on the main activity from ActivityManager rather than on the weakly held
     * one.
     */
    private fun handleStoreSubscriptionLearnMore(deepLink: DeepLink) {
        if (!SubscriptionMarketingFeed.allowPurchases) return

        val flavorString = deepLink.getStringValue("FLAVOR")
        val flavor = FeedFlavors.get(flavorString)

        if (flavor != null) {
            otSessionStatus.Instance().LogStateForKeyAsString("subscription_buy_source", "url")
            val activity = ActivityManager.Instance().GetAsQuabeVioMainActivity()
            SubscriptionUtil.showLearnMorePopUp(activity, flavor)
        }
    }

    /**
     * Without a network connection only a long toast is shown. With one, PROMO_CODE must be an
     * OTString; the code and the extras go to NavActivity, which starts the promotion navigation
     * graph.
     */
    private fun handleStoreGiveaway(deepLink: DeepLink) {
        val activity = activityRef.get() ?: return

        if (QuabeVioApplication.getInstance().networkConnected()) {
            val giveawayCodeEntity = deepLink.params?.get("PROMO_CODE")
            val giveawayCodeString = ComparableObject.asType(giveawayCodeEntity, OTString::class.java)

            val logParams = convertOtDictionaryToUrlParams(deepLink.extras)

            if (giveawayCodeString != null) {
                val giveawayCode = giveawayCodeString.toString2()

                val intent = Intent(activity, NavActivity::class.java)
                intent.putExtra("params", logParams)
                intent.putExtra("KEY_GIVEAWAY_CODE", giveawayCode)
                intent.putExtra("KEY_NAVIGATION_RESOURCE", R.navigation.promotion_navigation)
                activity.startActivity(intent)
            }

        } else {
            Toast.makeText(activity,
                    R.string.network_access_is_unavailable,
                    Toast.LENGTH_LONG).show()
        }
    }


    /**
     * The deep link type is recorded first, so a link without a usable verse is still logged.
     * VERSE_REFERENCE must already be an otVerseLocation, or navigation is skipped; the drawer
     * close event is posted in every case.
     */
    private fun handleBible(deepLink: DeepLink) {
        otSessionStatus.Instance().LogStateForKeyAsString("session_last_handled_deeplink_type", "bible_verse")

        var location: otVerseLocation? = null
        val locEntity = deepLink.params.get("VERSE_REFERENCE")
        if (locEntity is otVerseLocation) {
            location = locEntity
        }

        if (location != null) {
            val verseLocation = location;
            // The view for window 1 is taken now, but its document is fetched only when the
            // delayed task runs; both must be non-null at that point, or the task does nothing.
            val view = EPubWindowManager.Instance().getView(1)

            // Handler() binds to the looper of the calling thread, so this method must run on a
            // thread that has a looper, such as the main thread.
            val handler = Handler()
            handler.postDelayed({
                val epubDoc = EPubWindowManager.Instance().getDocument(1)
                if (epubDoc == null || view == null) return@postDelayed

                // If the main window's book info is ready, the location changes directly.
                // Otherwise the library's first document is opened in window 1 with the verse as
                // its pending location.
                if (epubDoc.isBookInfoReady()) {
                    // change location in main window
                    view.ChangeLocation(verseLocation, true, true)
                } else {
                    val firstDocument = otLibrary.getInstance().firstDocument
                    // set pending document/location
                    view.webFragment?.OpenDocumentInWindow(firstDocument, 1, location)
                }
            }, 2000)// 2 second delay
        }

        UXEventBus.getDefault().post(DrawerFragment.CloseDrawerEvent())
    }

    /**
     * A non-empty MESSAGE_ID opens that message; a missing or empty one opens the message list.
     */
    private fun handleMyStuffMessages(deepLink: DeepLink) {

        val activity = activityRef.get() ?: return

        // get message_id from params if possible
        val messageID = deepLink.getStringValue("MESSAGE_ID")
        if (!messageID.isNullOrEmpty()) {
            // show specific message
            handleMessage(messageID, activity)
        } else {
            // show list of messages
            NavUtils.handleMessages()
        }
    }

    /**
     * Matches MYSTUFF_ITEM against fixed names, ignoring case; a missing or unknown key opens
     * nothing. Only help, about and synclog use the activity.
     */
    private fun handleMyStuffItem(deepLink: DeepLink) {

        val activity = activityRef.get() ?: return

        val subKey = deepLink.getStringValue("MYSTUFF_ITEM")
        if (subKey.equals("history", ignoreCase = true)) {
            NavUtils.showHistory()
        } else if (subKey.equals("notes", ignoreCase = true)) {
            NavUtils.showNotes()
        } else if (subKey.equals("highlights", ignoreCase = true)) {
            NavUtils.showHighLights()
        } else if (subKey.equals("ribbons", ignoreCase = true)) {
            NavUtils.showRibbons()
        } else if (subKey.equals("savedpassages", ignoreCase = true)) {
            NavUtils.showSavedPassages()
        } else if (subKey.equals("tags", ignoreCase = true)) {
            NavUtils.showTags()
        } else if (subKey.equals("help", ignoreCase = true)) {
            NavUtils.showHelp(activity)
        } else if (subKey.equals("about", ignoreCase = true)) {
            NavUtils.showAbout(activity)
        } else if (subKey.equals("synclog", ignoreCase = true)) {
            NavUtils.showSyncLog(activity)
        }
    }

    private fun handleReadingPlans(deepLink: DeepLink) {
        val activity = activityRef.get() ?: return

        otSessionStatus.Instance().LogStateForKeyAsString("session_last_handled_deeplink_type", "reading_plans")

        val itemKey = deepLink.getStringValue("READING_PLAN")

        // The numeric parse runs for every non-null key. A failed parse is logged to Crashlytics
        // and leaves 0, so words such as "featured" also pass through the catch.
        var numKey: Long = 0
        if (itemKey != null) {
            try {
                numKey = itemKey.trim { it <= ' ' }.toLong()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                CrashlyticsDelegate.log("subkey: $itemKey")
                CrashlyticsDelegate.logException(e)
            }

        }

        // Tab names map to tabs 0, 1 and 2. Worked cases: "42" gives numKey 42 and opens that
        // plan, passing the untrimmed key string; "-3", "abc", "more" and a missing key all open
        // the full plan list.
        if (itemKey != null && itemKey.equals("featured", ignoreCase = true)) {
            NavUtils.showMoreReadingPlansAtTab(0)

        } else if (itemKey != null && itemKey.equals("myplans", ignoreCase = true)) {
            NavUtils.showMoreReadingPlansAtTab(1)

        } else if (itemKey != null && itemKey.equals("categories", ignoreCase = true)) {
            NavUtils.showMoreReadingPlansAtTab(2)

        } else if (itemKey != null && !itemKey.equals("more", ignoreCase = true)) {
            // check if key is numeric, if so show the corresponding reading plan
            if (numKey > 0) {
                NavUtils.showReadingPlans(activity, itemKey)
            } else {
                // show all
                NavUtils.showMoreReadingPlans(activity)
            }
        } else {
            // show all
            NavUtils.showMoreReadingPlans(activity)
        }
    }

    /**
     * Only a LOGIN_TYPE of "new", in any case, starts the new-account flow; any other value,
     * including none, opens the normal login.
     */
    private fun handleLogin(deepLink: DeepLink) {
        val activity = activityRef.get() ?: return

        var newAccount: Boolean = false

        val subKey = deepLink.getStringValue("LOGIN_TYPE")
        if (subKey != null && subKey.equals("new", ignoreCase = true)) {
            newAccount = true
        }

        NavUtils.showLogin(activity, newAccount)

    }

    /**
     * SETTING_NAME picks a settings page, ignoring case. display, copy and library all open
     * OtherFragment, and resource_guide opens its own screen; a missing or unknown name opens
     * general settings.
     */
    private fun handleSettings(deepLink: DeepLink) {
        otSessionStatus.Instance().LogStateForKeyAsString("session_last_handled_deeplink_type", "settings")

        val subKey = deepLink.getStringValue("SETTING_NAME")

        if ("fonts".equals(subKey, ignoreCase = true)) {
            launchSettingsFragment(FontFragment::class.java.name)
        } else if ("colors".equals(subKey, ignoreCase = true)) {
            launchSettingsFragment(ColorFragment::class.java.name)
        } else if ("scrolling".equals(subKey, ignoreCase = true)) {
            launchSettingsFragment(ScrollingFragment::class.java.name)
        } else if ("hyperlink".equals(subKey, ignoreCase = true)) {
            launchSettingsFragment(HyperlinkFragment::class.java.name)
        } else if ("display".equals(subKey, ignoreCase = true)) {
            launchSettingsFragment(OtherFragment::class.java.name)
        } else if ("copy".equals(subKey, ignoreCase = true)) {
            launchSettingsFragment(OtherFragment::class.java.name)
        } else if ("resource_guide".equals(subKey, ignoreCase = true)) {
            launchResourceGuideSettings()
        } else if ("automaticsync".equals(subKey, ignoreCase = true)) {
            launchSettingsFragment(SyncFragment::class.java.name)
        } else if ("autodownloads".equals(subKey, ignoreCase = true)) {
            launchSettingsFragment(SyncDocumentsFragment::class.java.name)
        } else if ("library".equals(subKey, ignoreCase = true)) {
            // library settings is same as general settings
            launchSettingsFragment(OtherFragment::class.java.name)
        } else {
            // general settings
            launchSettings()
        }
    }

    /**
     * The intent names the main activity from ActivityManager as its context but is started from
     * the weakly held activity, after the drawer close event.
     */
    private fun launchSettings() {
        val activity = activityRef.get() ?: return

        // General Settings
        UXEventBus.getDefault().post(DrawerFragment.CloseDrawerEvent())
        activity.startActivity(Intent(ActivityManager.Instance().GetAsQuabeVioMainActivity(), Settings::class.java))
    }

    private fun launchSettingsFragment(fragmentName: String) {
        val activity = activityRef.get() ?: return

        // Specific Settings Page
        UXEventBus.getDefault().post(DrawerFragment.CloseDrawerEvent())
        val settings = Intent(ActivityManager.Instance().GetAsQuabeVioMainActivity(), Settings::class.java)
        // ":android:show_fragment" is the extra key that PreferenceActivity reads to open a given
        // fragment first; the class name selects the page.
        settings.putExtra(":android:show_fragment", fragmentName)
        activity.startActivity(settings)
    }

    private fun launchResourceGuideSettings() {
        val activity = activityRef.get() ?: return

        UXEventBus.getDefault().post(DrawerFragment.CloseDrawerEvent())

        // Phones get a full-screen activity; other devices show RCConfiguration as a dialog in the
        // dialog container.
        if (UIUtils.isPhone()) {
            val args = Bundle()
            OTFragmentActivity.launch(activity, RCConfiguration::class.java, args)
        } else {
            val argsDial = Bundle()
            argsDial.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)

            OTFragmentDialog.launch(activity, RCConfiguration::class.java, argsDial)
        }
    }

    /**
     * Only "horizontal" and "vertical" have an effect, writing true or false to setting 145. Any
     * other value changes nothing and leaves the drawer as it is.
     */
    private fun handleChangeScrollSetting(deepLink: DeepLink) {
        val settingVal = deepLink.getStringValue("SETTING_VALUE")

        if ("horizontal".equals(settingVal, ignoreCase = true)) {
            // post close drawer event in case it's open
            UXEventBus.getDefault().post(DrawerFragment.CloseDrawerEvent())
            SettingsManager.getInstance().setBool(145, true)
        } else if ("vertical".equals(settingVal, ignoreCase = true)) {
            // post close drawer event in case it's open
            UXEventBus.getDefault().post(DrawerFragment.CloseDrawerEvent())
            SettingsManager.getInstance().setBool(145, false)
        }
    }

    /**
     * Maps "default" to reading mode 0 and "dark" to mode 1, and ignores other values. Unlike the
     * scroll handler, this one returns early when the activity is gone.
     */
    private fun handleChangeThemeSetting(deepLink: DeepLink) {
        val activity = activityRef.get() ?: return
        val settingVal = deepLink.getStringValue("SETTING_VALUE")

        if ("default".equals(settingVal, ignoreCase = true)) {
            // post close drawer event in case it's open
            UXEventBus.getDefault().post(DrawerFragment.CloseDrawerEvent())
            ReadingModeUtils.getInstance().setReadingMode(activity, 0)
        } else if ("dark".equals(settingVal, ignoreCase = true)) {
            // post close drawer event in case it's open
            UXEventBus.getDefault().post(DrawerFragment.CloseDrawerEvent())
            ReadingModeUtils.getInstance().setReadingMode(activity, 1)
        }
    }

    private fun handleMessage(id: String?, context: Context) {
        if (id == null) return

        NavUtils.showMessageMatchingID(id, context)
    }

    /**
     * PRODUCT_ID is read as a LongValue. A positive id opens that product in the split window;
     * anything else reopens the last opened product.
     */
    private fun handleSplitWindowProduct(deepLink: DeepLink, extras: Bundle?) {
        val activity = activityRef.get() ?: return

        var productId: Long = -1

        val productEntity = deepLink.params?.get("PRODUCT_ID") as? LongValue
        if (productEntity != null) {
            productId = productEntity.value
        }

        if (productId > 0)
            NavUtils.openProductInSplitWindow(activity, productId)
        else
            NavUtils.openLastOpenedInSplitWindow(activity)
    }

    /**
     * Here PRODUCT_ID is read as a string and parsed. When it is present at all, the split type
     * only matters for "product" with a positive id: SPLIT_TYPE=notes with PRODUCT_ID=5 reopens
     * the last product rather than notes.
     */
    private fun handleSplitWindow(deepLink: DeepLink, extras: Bundle?) {
        val activity = activityRef.get() ?: return
        var openNewApp = false
        if (extras != null) {
            openNewApp = extras.getBoolean("IS_NEW_TASK")
        }

        var productId: Long = -1
        var newProductId = false

        val windowType = deepLink.getStringValue("SPLIT_TYPE")
        val productIdString = deepLink.getStringValue("PRODUCT_ID")

        if (!productIdString.isNullOrEmpty()) {
            newProductId = true
            try {
                // A non-numeric id is logged and leaves -1, which sends the link to the
                // last-opened branch below.
                productId = productIdString.trim { it <= ' ' }.toLong()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                CrashlyticsDelegate.log("non-number productId received: $productIdString")
                CrashlyticsDelegate.logException(e)
            }
        }

        if (newProductId) {
            if ("product".equals(windowType, ignoreCase = true) && productId > 0) {
                // a newly started app opens the product later from the main window
                if (openNewApp) {
                    WebTextEngineFragment.mFirstProductIdSplit = productId
                } else {
                    NavUtils.openProductInSplitWindow(activity, productId)
                }
            } else {
                // do not have a valid productId
                // open last opened product
                NavUtils.openLastOpenedInSplitWindow(activity)
            }

        } else {
            // Without a product id, the split type chooses the window. "product" reopens the last
            // product, "notes" and "resourceguide" open their panes, and any other type or no type
            // opens a plain split window.
            if (windowType != null && windowType.length > 0) {
                if ("product".equals(windowType, ignoreCase = true)) {
                    NavUtils.openLastOpenedInSplitWindow(activity)
                } else if ("notes".equals(windowType, ignoreCase = true)) {
                    NavUtils.openNotesInSplitWindow()
                } else if ("resourceguide".equals(windowType, ignoreCase = true)) {
                    NavUtils.openResourceGuideInSplitWindow(activity)
                } else {
                    NavUtils.openSplitWindow()
                }
            } else {
                // open generic split window
                NavUtils.openSplitWindow()
            }
        }

    }

    /**
     * SEARCH_TERM is passed on as it is, null included.
     */
    private fun handleLookup(deepLink: DeepLink) {
        val activity = activityRef.get() ?: return
        val term = deepLink.getStringValue("SEARCH_TERM")

        NavUtils.openResourceGuideLookup(activity, term)
    }

    /**
     * Runs in the activity's lifecycleScope, so the work is cancelled if that activity is
     * destroyed before the library check finishes.
     */
    private fun handleSearch(inAppUrl: DeepLink) {
        val activity = activityRef.get() ?: return

        // The whole URL was URL-decoded once already, and Uri.decode below decodes the term again,
        // so any %-escapes left after the first pass are resolved as well.
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // Get search term from deeplink
            val searchTermParam: String? =
                inAppUrl.params?.get("SEARCH_TERM")?.let { term ->
                    if (term is OTString) {
                        // URLDecode the search term
                        Uri.decode(term.toString2())
                    } else {
                        null
                    }
                }

            // Return LongValue from deeplink param
            val productId: Long =
                inAppUrl.params?.get("PRODUCT_ID")?.let { entity ->
                    if (entity is LongValue) {
                        entity.value
                    } else {
                        -1
                    }
                } ?: -1

            // If the product is installed search within it,
            // otherwise search the entire library.
            val isInstalled: Boolean = if (productId > 0) {
                // The library's document id list is read off the main thread, and the result comes
                // back on Main before NavUtils runs. Example: a PRODUCT_ID of 7 that is not in
                // that list gives a whole-library search.
                withContext(Dispatchers.IO) {
                    val documentIdsContainer = otLibrary.getInstance().documentIds
                    documentIdsContainer.contains(productId)
                }
            } else {
                false
            }

            if (isInstalled) {
                // Global search in specific product
                NavUtils.openSearch(activity, searchTermParam, productId)
            } else {
                // Global search in whole library
                NavUtils.openSearch(activity, searchTermParam)
            }
        }
    }


    /**
     * LIBRARY_TAB decides between a tab and the plain library. The full URL is split on '?', so
     * for "A?B" the A part is passed as libraryTab and B as libraryURL. A URL with no '?', with a
     * trailing '?' only, or with two or more gives null for both.
     */
    private fun handleLibrary(deepLink: DeepLink, fullString: String) {
        val activity = activityRef.get() ?: return
        val param = deepLink.getStringValue("LIBRARY_TAB")
        val subParts = fullString.split("\\?".toRegex(), 0).toTypedArray()

        if (param != null && param.length > 0) {
            var libraryTab: String? = null
            var libraryURL: String? = null

            if (subParts.size == 2) {
                libraryTab = subParts[0]
                libraryURL = subParts[1]
            }

            NavUtils.openLibraryToTab(activity, param, libraryTab, libraryURL)
        } else {
            NavUtils.openLibrary(activity)
        }
    }

    /**
     * Does nothing for a non-positive PRODUCT_ID. An installed product with content opens in the
     * main window; when the link started a new task, its id is stored instead for the main window
     * to open later. A product that is not installed opens its store page, with the link's own
     * string and extras.
     */
    private fun handleProduct(deepLink: DeepLink, extras: Bundle?) {
        val activity = activityRef.get() ?: return
        var openNewApp = false
        if (extras != null) {
            openNewApp = extras.getBoolean("IS_NEW_TASK")
        }

        val productId = deepLink.getLongValue("PRODUCT_ID")

        if (productId > 0) {

            val document = otLibrary.getInstance().getDocumentCached(productId)
            if (document != null && document.hasContent()) {

                // a newly started app opens the product later from the main window
                if (openNewApp) {
                    WebTextEngineFragment.mFirstProductIdMain = productId
                } else {
                    NavUtils.openResourceInMainWindow(activity, productId)
                }

            } else {
                // clicked on a product which is not installed
                // open the store to the product
                val productParams = Bundle()
                productParams.putLong("ProductID", productId)
                productParams.putString("url", deepLink.toString())
                val extrasString = convertOtDictionaryToUrlParams(deepLink.extras)
                productParams.putString("params", extrasString)

                OTFragmentActivity.launch(activity, ProductFragment::class.java, productParams)
            }
        }
    }

    /**
     * This method will launch the Verse of the Day fragment.  VOTD data can be passed
     * in via the extras parameter if it were parsed in a deep link.
     */
    private fun launchVotdFragment(extras: Bundle) {
        val quabeVio = ActivityManager.Instance().GetAsQuabeVioMainActivity()

        // Writes WindowID 4 and a target container into the caller's bundle, so that bundle is
        // changed in place. Phones open the fragment in its own activity; other devices open the
        // drawer and ask DrawerFragment, through the event bus, to show it.
        if (UIUtils.isPhone()) {
            extras.putInt("WindowID", 4)
            extras.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)

            OTFragmentActivity.launch(quabeVio, VerseOfTheDayFragment::class.java, extras)
        } else {
            extras.putInt("WindowID", 4)
            extras.putInt(FragmentTargetContainers.TargetKey, R.id.fragment_container)

            // launch fragment in drawer
            quabeVio.getDrawerLayout().openDrawer(GravityCompat.START)

            quabeVio.getDrawerLayout().openDrawer(Gravity.LEFT)

            val cls = VerseOfTheDayFragment::class.java
            UXEventBus.getDefault().post(DrawerFragment.OpenDrawerEvent(cls.name, extras))
        }
    }

    private fun handleVotd(deepLink: DeepLink) {
        val day = deepLink.getLongValue("VOTD_DAY")
        val month = deepLink.getLongValue("VOTD_MONTH")
        val translationId = deepLink.getLongValue("VOTD_VERSION")

        // putting this in a bundle as we would with an intent extra...
        val votdBundle = Bundle()
        // i like to know where the user came from....
        votdBundle.putString("source", "menu")

        // A date is set only when both month and day are positive. VOTD_MONTH is 1-based and
        // Calendar months are 0-based, so month 3 and day 15 set MONTH 2: March 15 of the current
        // year at the current time of day. Calendar is lenient by default, so day 31 with month 2
        // rolls over into March.
        if (month > 0 && day > 0) {
            val votdCal = Calendar.getInstance()
            votdCal.set(Calendar.MONTH, month.toInt() - 1)
            votdCal.set(Calendar.DAY_OF_MONTH, day.toInt())
            val timeStamp = votdCal.timeInMillis
            // i like to know what date was set in the link...
            votdBundle.putLong(VerseOfTheDayAlarmReceiver.RECEIVER_TIME_STAMP, timeStamp)

            // The translation is passed on only together with a date; without one, VOTD_VERSION is
            // ignored.
            if (translationId > 0) {
                votdBundle.putInt(VerseOfTheDayAlarmReceiver.RECEIVER_TRANSLATION, translationId.toInt())
            }
        }
        launchVotdFragment(votdBundle)
    }

    /**
     * Needs extras that MessagingOtUrlData accepts and a current device that is a
     * DeviceRegistration. The funnel channel is set even when the activity is gone; the toast
     * appears only when both the activity and a message exist.
     */
    private fun handleFunnel(deepLink: DeepLink) {
        val data = MessagingOtUrlData.createDataFromParams(deepLink.extras) ?: return

        val device = MessageService.getInstance().currentDevice as? DeviceRegistration ?: return
        device.setFunnelChannel(data.id, data.value)

        val activity = activityRef.get()

        activity?.let { nonNullActivity ->
            data.message?.let { message ->
                Toast.makeText(nonNullActivity, message, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * The diagnostics extra counts only when it is a BooleanValue; any other type, or no value,
     * leaves false. NavActivity then starts the help-request navigation graph.
     */
    private fun handleContactSupport(deepLink: DeepLink) {
        val activity = activityRef.get() ?: return

        var sendDiagnostics = false

        deepLink.extras?.get("diagnostics")?.let { diagnostics ->
            if (diagnostics is BooleanValue) {
                sendDiagnostics = diagnostics.value
            }
        }

        val intent = Intent(activity, NavActivity::class.java)
        intent.putExtra("KEY_NAVIGATION_RESOURCE", R.navigation.request_help_fragment)
        intent.putExtra("KEY_SEND_DIAGNOSTICS", sendDiagnostics)
        activity.startActivity(intent)
    }


    /**
     * Opens StoreFragment at the fixed store root URL, with the extras as params. For STORE links,
     * the Flurry event here follows the one sent by logStoreSessionState, this time carrying the
     * fixed URL rather than the incoming one.
     */
    private fun launchStoreHome(deepLink: DeepLink) {
        val activity = activityRef.get() ?: return

        val urlString = "melvovio://store/"
        val logParams = convertOtDictionaryToUrlParams(deepLink.extras)

        val intent = Bundle()
        intent.putString("params", logParams)
        intent.putString("url", urlString)

        OTFragmentActivity.launch(activity, StoreFragment::class.java, intent)

        val logParamsMap = HashMap<String, String>()
        logParamsMap["url"] = urlString.toString()
        FlurryDelegate.logEvent("Store - Open Store from URL", logParamsMap)
    }

    companion object {
        fun getActionFromUrl(url: String?): String {
            val ANALYTIC_ACTION_MELVOVIO_VOTD = "votd"
            val ANALYTIC_ACTION_UNKNOWN = "unknown"

            if (url == null) return ANALYTIC_ACTION_UNKNOWN

            if (url.startsWith("melvovio://")) {

                val match = url.substring(11)
                var action = ANALYTIC_ACTION_UNKNOWN

                // The checks run in order, so "login/new" must stay ahead of "login". Prefix
                // checks also accept longer paths: "mystuff/messages/5" counts as message. The
                // last three need a whole-string match: "mystuff/readingplans/42" is reading_plan,
                // but "mystuff/readingplans/42?x=1" is unknown, and only exactly "votd" gives
                // votd.
                if (match.startsWith("change_setting") || match.startsWith("settings")) {
                    action = "settings"
                } else if (match.startsWith("store")) {
                    action = "store"
                } else if (match.startsWith("bible")) {
                    action = "bible"
                } else if (match.startsWith("mystuff/message")) {
                    action = "message"
                } else if (match.startsWith("login/new")) {
                    action = "login_new_account"
                } else if (match.startsWith("login")) {
                    action = "login"
                } else if (match.matches("mystuff/readingplans/\\d+".toRegex())) {
                    action = "reading_plan"
                } else if (match.matches("mystuff/readingplans/more".toRegex())) {
                    action = "reading_plan_store"
                } else if (match.matches(ANALYTIC_ACTION_MELVOVIO_VOTD.toRegex())) {
                    action = ANALYTIC_ACTION_MELVOVIO_VOTD
                }

                return action
            }

            return ANALYTIC_ACTION_UNKNOWN
        }

        /**
         * Joins entries as key=value pairs separated by '&', in the map's key order. Each value is
         * written in its string form with no URL encoding, and a null from get is written as the
         * text "null". A null map, or one with no keys, gives null rather than an empty string.
         */
        private fun convertOtDictionaryToUrlParams(attributeMap: AttributeMap?): String? {
            if (attributeMap != null) {
                val paramsStringBuilder = StringBuilder()
                var first = true
                for (key in attributeMap.keys) {
                    val pcValue = attributeMap.get(key)

                    if (!first) {
                        paramsStringBuilder.append("&")
                    }
                    first = false
                    paramsStringBuilder.append(key)
                        .append("=")
                        .append(pcValue)
                }

                val paramsString = paramsStringBuilder.toString()
                if (paramsString.isEmpty()) {
                    return null
                } else {
                    return paramsString
                }
            }

            return null
        }


        /**
         * Posts a notification whose tap opens QuabeVioMainActivity with the given URL as the
         * intent data, for trying URLs by hand.
         */
        fun showTestNotificationWithUrl(context: Context, url: String) {
            val activityIntent = Intent(context, QuabeVioMainActivity::class.java)
            activityIntent.data = Uri.parse(url)

            // FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents on Android 12
            // targets; older releases get no flags.
            val pendingIntent = PendingIntent.getActivity(context, 0, activityIntent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)

            val builder = NotificationCompat.Builder(context, TEST_CHANNEL_ID)
                    .setSmallIcon(R.drawable.olive_tree_logo_white)
                    .setContentTitle("Test URL")
                    .setContentText("Bible URL")
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)

            // Channels exist only from API 26. Creating an existing channel id again does not add
            // a second channel, so repeated calls leave one test channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                val channel = NotificationChannel(TEST_CHANNEL_ID, "OT Test Channel", importance).apply {
                    description = "OT Test Subscription"
                }

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }

            with(NotificationManagerCompat.from(context)) {
                notify(TEST_NOTIFICATION_ID, builder.build())
            }
        }
    }
}
