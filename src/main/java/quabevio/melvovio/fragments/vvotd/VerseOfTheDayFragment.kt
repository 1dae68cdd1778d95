/*
 * Shows a pager of eight consecutive days of verses of the day, ending on the day given by the
 * fragment's timestamp argument, with the toolbar subtitle naming the selected day. onCreate reads
 * the timestamp, translation and source from the arguments and registers for bus events.
 * onCreateView builds the views, adapter and listeners, and the first layout pass pushes each
 * page's day and translation into its page fragment. The read button looks up the current day's
 * verse by a month.day key and opens it in pane 1, while share hands off to the current page. A
 * translation change event re-reads the stored setting and reloads every page.
 */
package quabevio.melvovio.fragments.vvotd

import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.epub.EPubWindowManager
import quabevio.melvovio.events.VOTDTranslationChangedEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.ToolbarFragment
import quabevio.melvovio.fragments.drawer.DrawerFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.fragments.vofd.receiver.VerseOfTheDayAlarmReceiver
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayResult
import quabevio.melvovio.fragments.vofd.util.VerseOfTheDayUtil
import quabevio.melvovio.views.util.otFragmentViewWrapper

import core.otBook.library.otLibrary
import core.otBook.location.otVerseLocation

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

import kotlin.math.abs

import unnamed.Location
import unnamed.OTString
import unnamed.SettingsManager

class VerseOfTheDayFragment : OTFragment() {
    private lateinit var mAdapter: VOTDAdapter
    private lateinit var mViewPager: ViewPager
    private lateinit var mNavBack: View
    private lateinit var mNavForward: View
    private lateinit var mNavRead: View
    private lateinit var mNavShare: View

    private lateinit var mTitleView: BaseTextView
    private lateinit var mSubTitleView: BaseTextView

    /**
     * Anchor day shown on the last pager position; the other positions are whole days before it.
     */
    private var mTimestamp: Long = 0
    private var mTranslation = 0
    private var mSource: String = "unknown"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UXEventBus.getDefault().register(this)
        val args: Bundle? = arguments
        // Without arguments the timestamp, translation and source keep their initial values.
        if (args != null) {
            // Used only as the fallback when the arguments carry no translation.
            val defaultTranslation: Int = getDefaultTranslation()
            mTimestamp = args.getLong(VerseOfTheDayAlarmReceiver.RECEIVER_TIME_STAMP, System.currentTimeMillis())
            mTranslation = args.getInt(VerseOfTheDayAlarmReceiver.RECEIVER_TRANSLATION, defaultTranslation)
            mSource = args.getString("source", "unknown")
        }
        // Runs after the fields are set, so the event records the resolved translation and source.
        logEvent("View Verse of the Day")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(R.layout.fragment_votd, container, false)

        mViewPager = mRootView.findViewById(R.id.view_pager)

        mNavBack = mRootView.findViewById(R.id.nav_back)
        mNavForward = mRootView.findViewById(R.id.nav_forward)
        mNavRead = mRootView.findViewById(R.id.nav_read)
        mNavShare = mRootView.findViewById(R.id.nav_share)

        // The toolbar must exist before any page selection writes to the subtitle view.
        setupToolbar(inflater)
        setupPager()

        mNavBack.setOnClickListener {
            val current: Int = mViewPager.currentItem
            // Stops at the oldest day, position 0.
            if (current > 0) {
                mViewPager.currentItem = current - 1
            }
        }

        mNavForward.setOnClickListener {
            val current: Int = mViewPager.currentItem
            // Stops at the newest day, position 7 when eight days are displayed.
            if (current < DAYS_TO_DISPLAY - 1) {
                mViewPager.currentItem = current + 1
            }
        }

        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                handlePageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Load the pages once the pager has been laid out, then stop listening
        mViewPager.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            // setupPager selected the last page before this listener was attached, so no selection
            // callback fired for it; calling handlePageSelected here sets the subtitle for the
            // newest day. Removing the listener keeps later relayouts from reloading the pages and
            // resetting the subtitle.
            override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                reloadData()
                handlePageSelected(DAYS_TO_DISPLAY - 1)
                v.removeOnLayoutChangeListener(this)
            }
        })

        mNavRead.setOnClickListener {
            logEvent("Read Verse of the Day")
            val position: Int = mViewPager.currentItem
            // For example, position 5 gives an offset of 2, so the day two days before mTimestamp.
            val timestamp: Long = getTimestampForPosition(position, mTimestamp)
            val date = Date(timestamp)
            val calendar = Calendar.getInstance()
            calendar.time = date
            val day: Int = calendar[Calendar.DAY_OF_MONTH]
            val month: Int = calendar[Calendar.MONTH] + 1
            // Calendar months are zero-based, hence the +1; March 7 becomes "3.7". The key has no
            // year, so the same calendar day maps to the same entry every year.
            val votdKey = String.format("%d.%d", month, day)
            val item: VerseOfTheDayResult? = VerseOfTheDayUtil.Instance().get(votdKey, mTranslation.toString() + "")
            val verse: String? = verseReferenceFromUrl(item!!.url)
            // When the URL holds no verse reference, the button does nothing.
            if (verse != null) {
                val location = otVerseLocation.parse(OTString(verse)) as Location
                try {
                    // Opens the verse in pane 1. On success it closes the toolbars, pops every
                    // fragment from the container and closes the drawer. Any throwable skips the
                    // remaining steps and is only logged.
                    val pane = EPubWindowManager.Instance().getTargetView(1)
                    pane!!.webFragment.OpenDocumentInWindow(otLibrary.getInstance().getDocumentCached(otLibrary.getSourceProductId()), 1, location)
                    UXEventBus.getDefault().post(ToolbarFragment.CloseToolbarAndStudyBar())
                    this@VerseOfTheDayFragment.container!!.popAll()
                    UXEventBus.getDefault().post(DrawerFragment.CloseDrawerEvent())
                } catch (e: Throwable) {
                    CrashlyticsDelegate.logException(e)
                }
            }
        }

        mNavShare.setOnClickListener {
            logEvent("Share Verse of the Day")
            // getCachedItem builds a fresh page fragment if the pager has not created one for this
            // position yet.
            mAdapter.getCachedItem(mViewPager.currentItem).shareVerse(mTranslation)
        }
        val rootView: otFragmentViewWrapper = otFragmentViewWrapper(context, this)
        rootView.addView(mRootView)
        return rootView
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate.
        UXEventBus.getDefault().unregister(this)
        FlurryDelegate.endTimedEvent("View Verse of the Day")
        super.onDestroy()
    }

    private fun reloadData() {
        mAdapter.reloadData(mTimestamp, mTranslation)
    }

    private fun setupPager() {
        // The adapter is created with the anchor timestamp, but pages get their days only when
        // reloadData runs.
        mAdapter = VOTDAdapter(fragmentManager!!, mTimestamp)
        mViewPager.setAdapter(mAdapter)
        mViewPager.currentItem = DAYS_TO_DISPLAY - 1
        // A limit of seven keeps all eight pages alive. That way the adapter's cached fragments
        // stay the ones the pager shows.
        mViewPager.offscreenPageLimit = DAYS_TO_DISPLAY - 1
    }

    private fun setupToolbar(inflater: LayoutInflater) {
        // A toolbar layout already set on the fragment is kept; otherwise the default layout is
        // used.
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_votd
        mToolbarView = inflater.inflate(mToolbarID, null)
        mToolbarView.findViewById<View>(R.id.settings).setOnClickListener {
            val b = Bundle()
            b.putInt(FragmentTargetContainers.TargetKey, getTargetContainer())
            container!!.push(VOTDSettingsFragment::class.java, b, this@VerseOfTheDayFragment)
        }
        mToolbarView.findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }
        mTitleView = mToolbarView.findViewById(androidx.media.R.id.title)
        mSubTitleView = mToolbarView.findViewById(R.id.subtitle)
    }

    private fun getDefaultTranslation(): Int {
        // Picks between two fixed translation IDs by whether the default locale's display name
        // starts with "es". The stored setting overrides that choice.
        val locale: Locale? = Locale.getDefault()
        val language = locale?.displayName
        val defaultTrans: Int =
            if (language?.startsWith("es") == true) {
                16725
            } else {
                17562
            }
        return SettingsManager.getInstance().getInt(1353, defaultTrans.toLong()).toInt()
    }

    /**
     * Returns the "today" or "yesterday" string when the day of month and month match the current
     * date or the date 24 hours ago. Otherwise it formats the date as month abbreviation, day and
     * four-digit year.
     */
    private fun getFormattedDate(timestamp: Long): String {
        val date = Date(timestamp)

        val calendar = Calendar.getInstance()
        calendar.time = date

        val myDay: Int = calendar[Calendar.DAY_OF_MONTH]
        val myMonth: Int = calendar[Calendar.MONTH]

        val todayDate = Date(System.currentTimeMillis())

        val todayCal = Calendar.getInstance()
        todayCal.time = todayDate

        val todayDay: Int = todayCal[Calendar.DAY_OF_MONTH]
        val todayMonth: Int = todayCal[Calendar.MONTH]

        if (myDay == todayDay && myMonth == todayMonth) {
            return getString(R.string.today)
        }

        val yesterdayDate = Date(System.currentTimeMillis() - DAY_MILLIS)

        val yesterdayCal = Calendar.getInstance()
        yesterdayCal.time = yesterdayDate

        val yesterdayDay: Int = yesterdayCal[Calendar.DAY_OF_MONTH]
        val yesterdayMonth: Int = yesterdayCal[Calendar.MONTH]

        if (myDay == yesterdayDay && myMonth == yesterdayMonth) {
            return getString(R.string.main_yesterday)
        }

        // Uses the default locale for the month abbreviation.
        val formatter = SimpleDateFormat("MMM d, yyyy")
        return formatter.format(date)
    }

    /**
     * Captures the first three dot-separated number groups after the scheme's bible path. A URL
     * ending in "/bible/1.2.3" yields "1.2.3". Returns null when nothing matches.
     */
    private fun verseReferenceFromUrl(url: String): String? {
        val pattern = "olivetree:\\/\\/bible\\/(\\d+\\.\\d+\\.\\d+)"
        var match: String? = null
        val r = Pattern.compile(pattern)

        val m = r.matcher(url)
        if (m.find()) {
            if (m.groupCount() > 0) {
                match = m.group(1)
            }
        }
        return match
    }

    private fun handlePageSelected(position: Int) {
        // Converts the pager position to its day the same way the adapter does, so the subtitle
        // and page agree.
        val timestamp: Long = getTimestampForPosition(position, mTimestamp)
        val title = getFormattedDate(timestamp)
        mSubTitleView.text = title
    }

    /**
     * Keeps one page fragment per position in mFragments so the outer fragment can reload or share
     * a page directly. Pages are created with empty bundles and receive their day and translation
     * only through reload.
     */
    class VOTDAdapter(manager: FragmentManager, private var mTimestamp: Long) : FragmentPagerAdapter(manager) {
        private val mFragments: Array<VOTDItemFragment?>

        override fun getItem(position: Int): Fragment {
            val bundle = Bundle()
            val fragment = VOTDItemFragment.newInstance(bundle)
            mFragments[position] = fragment
            return fragment
        }

        /**
         * The pager may hand back a fragment it already holds without calling getItem. Recording
         * it here keeps the array pointing at the fragment actually shown.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as VOTDItemFragment
            mFragments[position] = fragment
            return fragment
        }

        fun getCachedItem(position: Int): VOTDItemFragment {
            return if (mFragments[position] != null) {
                mFragments[position]!!
            } else {
                getItem(position) as VOTDItemFragment
            }
        }

        override fun getCount(): Int = DAYS_TO_DISPLAY

        /**
         * Stores the new anchor, then gives each position its own day and the translation. Any
         * empty slot is filled with a new fragment first.
         */
        fun reloadData(newTimestamp: Long, translation: Int) {
            mTimestamp = newTimestamp
            val length: Int = mFragments.size
            for (i in 0 until length) {
                var fragment = mFragments[i]
                val timestamp: Long = getTimestampForPosition(i, mTimestamp)
                if (fragment == null) {
                    fragment = getItem(i) as VOTDItemFragment
                }
                fragment.reload(timestamp, translation)
            }
        }

        init {
            // count reads DAYS_TO_DISPLAY, so the array has eight slots, indexed by pager
            // position.
            mFragments = arrayOfNulls(count)
        }
    }

    private fun logEvent(eventName: String) {
        // Builds the analytics attributes from several sources: the notification setting, a
        // translation label, the stored notification hour and minute as "hour_minute" ("-1_-1"
        // when unset), minutes since the last sent notification, and whether that notification's
        // day and month match today.
        val notificationsEnabled: String = if (SettingsManager.getInstance().getBool(1352)) "true" else "false"
        val translation: String
        translation = when (mTranslation) {
            16615 -> "NIV"
            16633 -> "NIV"
            16725 -> "NIV"
            17562 -> "NIV"
            else -> "unknown"
        }
        val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)
        val hour = prefs.getInt("VOTD_SETTINGS_KEY_HOUR", -1)
        val minute = prefs.getInt("VOTD_SETTINGS_KEY_MINUTE", -1)
        val notificationTime = String.format("%d_%d", hour, minute)
        val lastSent = prefs.getLong("VOTD_TIME_LAST_SENT", -1)
        // Integer division by 60,000 truncates, so 150,000 ms reports "2".
        val minutesSinceLastNotification = ((System.currentTimeMillis() - lastSent) / (1_000 * 60)).toString()
        val date = Date(lastSent)

        val calendar = Calendar.getInstance()
        calendar.time = date

        val myDay: Int = calendar[Calendar.DAY_OF_MONTH]
        val myMonth: Int = calendar[Calendar.MONTH]

        val todayDate = Date(System.currentTimeMillis())

        val todayCal = Calendar.getInstance()
        todayCal.time = todayDate

        val todayDay: Int = todayCal[Calendar.DAY_OF_MONTH]
        val todayMonth: Int = todayCal[Calendar.MONTH]

        val lastNotificationWasToday = (myDay == todayDay && myMonth == todayMonth).toString()

        val args: MutableMap<String, String> = HashMap()
        args["source"] = mSource
        args["notifications_enabled"] = notificationsEnabled
        args["selected_translation"] = translation
        args["notification_time"] = notificationTime
        args["minutes_since_last_notification"] = minutesSinceLastNotification
        args["last_notification_was_today"] = lastNotificationWasToday

        FlurryDelegate.logEvent(eventName, args)
    }

    /**
     * Re-reads the stored translation, with its own fallback ID, and reloads all pages. The anchor
     * day stays the same.
     */
    fun onEvent(event: VOTDTranslationChangedEvent) {
        mTranslation = SettingsManager.getInstance().getInt(1353, 17562).toInt()
        reloadData()
    }

    override fun onBackPressed() {
        // Removes only this fragment from its container, unlike the read action, which pops all of
        // them.
        container!!.pop(this)
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun reset() {}

    companion object {
        /**
         * 86,400,000 milliseconds. Every step counts as exactly 24 hours, so days are not aligned
         * to calendar midnight.
         */
        private const val DAY_MILLIS = 24 * 60 * 60 * 1_000L
        const val DAYS_TO_DISPLAY: Int = 8

        // The last position shows the given day; each earlier position goes back one day
        fun getTimestampForPosition(position: Int, timestamp: Long): Long {
            // Position 7 gives offset 0, the anchor day itself. Position 0 gives offset 7, seven
            // days earlier.
            val offset: Int = abs(position - (DAYS_TO_DISPLAY - 1))
            return timestamp - offset * DAY_MILLIS
        }
    }
}
