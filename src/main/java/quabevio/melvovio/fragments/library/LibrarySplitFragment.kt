/*
 * Shows the library as three tabbed pages (all, recents and favorites), each a LibrarySplitHolder
 * built and cached by the pager adapter. The selected tab is saved to shared preferences and
 * restored when the view is created, and opening the library and each tab switch are logged as
 * analytics events. Holders are set up when their tab is selected or when LibraryReadyEvent
 * arrives. Every holder except the visible one is torn down on MainLibraryEvent or a low-memory
 * notice. A notification listener, alive from onCreate to onDestroy, turns native library-change
 * notices into LibraryReloadEvent posts on the library event bus.
 */
package quabevio.melvovio.fragments.library

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.preference.PreferenceManager
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.store.web.nxtNoSwipePager
import quabevio.melvovio.views.util.otFragmentViewWrapper
import com.google.android.material.tabs.TabLayout
import core.otFoundation.application.otNotificationCenter
import unnamed.ComparableObject
import unnamed.LibraryCategory2
import unnamed.LongIdList
import unnamed.SettingsManager

class LibrarySplitFragment : OTFragment() {

    private lateinit var mViewPager: nxtNoSwipePager
    private var mTabLayout: TabLayout? = null
    private lateinit var mLibraryUpdateListener: LibraryUpdateListener
    private lateinit var mPagerAdapter: LibraryPagerAdapter

    val category: LibraryCategory2?
        get() = null

    /**
     * Registering with both buses lets the onEvent methods below receive posts. The listener's
     * init registers two notifications, and onDestroy undoes all of this.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UXEventBus.getDefault().register(this)
        EventBusLibrary.getDefault().register(this)
        mLibraryUpdateListener = LibraryUpdateListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        UXEventBus.getDefault().unregister(this)
        EventBusLibrary.getDefault().unregister(this)
        mLibraryUpdateListener.close()
    }

    /**
     * This is the tab index read from preferences in onCreateView; it stays -1 until then.
     */
    private var sort: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The stored tab is read first so that both opening events report it.
        sort = getSort()
        logOpenLibrary(sort)
        logSelectTab(sort, "open_library")
        mRootView = inflater.inflate(R.layout.nux_fragment_library_split, container, false)
        mViewPager = mRootView.findViewById<View>(R.id.view_pager) as nxtNoSwipePager
        // Pages live in this fragment's child manager, so their tags cannot clash with another
        // pager built from the same layout, and a stable id lets restored pages find their container.
        mViewPager.setId(R.id.view_pager)

        mPagerAdapter = LibraryPagerAdapter(childFragmentManager, context!!, 2, this)
        mViewPager.setAdapter(mPagerAdapter)
        // With three pages and a limit of SIZE, every page stays attached once built, so switching
        // tabs does not recreate holders. Memory is instead freed through
        // releaseUnfocusedFragments.
        mViewPager.setOffscreenPageLimit(SIZE)

        // Falls back to the split toolbar layout when no toolbar id was set.
        if (mToolbarID == 0) mToolbarID = R.layout.nux_toolbar_library_split

        mToolbarView = inflater.inflate(mToolbarID, null)
        mTabLayout = mToolbarView.findViewById<View>(R.id.tab_layout) as TabLayout
        mTabLayout!!.setupWithViewPager(mViewPager)
        // The tab is selected before the listener is added, so the restored tab is neither saved
        // again nor logged as user_action. An out-of-range stored value yields null, which leaves
        // the default tab in place.
        mTabLayout!!.getTabAt(sort)?.select()

        mTabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The choice is saved so that the next onCreateView reopens this tab.
                saveSort(tab)
                logSelectTab(tab.position, "user_action")
                // Set up the selected holder if it isn't already active
                val holder = mPagerAdapter.getCachedItem(tab.position)
                if (holder != null && !holder.isActive) {
                    holder.setup()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // The wrapper, not mRootView, becomes the fragment's view.
        val wrapper = otFragmentViewWrapper(context, this)
        wrapper.addView(mRootView)

        return wrapper
    }

    override fun onBackPressed() {
        container.pop(this)
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    override fun reset() {}

    /**
     * Returns 0 when nothing is stored. It needs an attached activity, because !! throws
     * otherwise.
     */
    private fun getSort(): Int =
        PreferenceManager.getDefaultSharedPreferences(activity!!).getInt("sort_library_split", 0)


    fun saveSort(tab: TabLayout.Tab) {
        val editor = PreferenceManager.getDefaultSharedPreferences(activity!!).edit()
        editor.putInt("sort_library_split", tab.position)
        editor.apply()
    }

    /**
     * Tears down every cached holder except the visible one; slots the pager never filled are null
     * and are skipped. The holders come back through setup on tab selection or LibraryReadyEvent.
     */
    internal fun releaseUnfocusedFragments() {
        val currentItem = mViewPager.currentItem
        var i = 0
        val len = mPagerAdapter.count
        while (i < len) {
            if (i != currentItem) {
                val holder = mPagerAdapter.getCachedItem(i)
                holder?.tearDown()
            }
            i += 1
        }
    }

    fun onEvent(event: LibraryFragment.MainLibraryEvent) {
        releaseUnfocusedFragments()
    }

    /**
     * Sets up the visible holder once the library is ready, unless a tab switch already did so.
     */
    fun onEvent(event: LibraryReadyEvent) {
        val item = mPagerAdapter.getCachedItem(mTabLayout!!.selectedTabPosition)
        if (item is LibrarySplitHolder && !item.isActive) {
            item.setup()
        }
    }

    /**
     * onCreateView passes windowId as 2, and it is copied into every page's arguments.
     */
    inner class LibraryPagerAdapter(
            manager: FragmentManager,
            private val context: Context,
            private val windowId: Int,
            private val parent: LibrarySplitFragment
    ) : FragmentPagerAdapter(manager) {
        /**
         * Filled by getItem and instantiateItem, so a slot stays null until the pager holds that page.
         */
        private val array = arrayOfNulls<LibrarySplitHolder>(SIZE)

        fun getCachedItem(position: Int): LibrarySplitHolder? {
            return array[position]
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when(position) {
                0 -> this.context.getString(R.string.view_all)
                1 -> this.context.getString(R.string.library_recents)
                2 -> this.context.getString(R.string.lib_cat_favorites)
                else -> this.context.getString(R.string.view_all)
            }
        }

        /**
         * KEY_TYPE is the page position, 0 to 2, which matches the titles above. The new holder is
         * cached before the pager receives it.
         */
        override fun getItem(position: Int): LibrarySplitHolder {
            // Generate bundle for new fragment
            val args = Bundle()
            args.putInt("WindowID", windowId)
            args.putInt(FragmentTargetContainers.TargetKey, targetContainer)
            args.putInt("KEY_TYPE", position)

            return LibrarySplitHolder.newInstance(args, parent).also {
                array[position] = it
            }
        }

        // Pages the child manager kept or restored are found by tag and skip getItem, so they are
        // cached, with their parent, here.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position).also {
                if (it is LibrarySplitHolder) {
                    it.setParent(parent)
                    array[position] = it
                }
            }
        }

        override fun getCount(): Int {
            return SIZE
        }
    }

    /**
     * The listener is created in onCreate and closed in onDestroy, so its two registrations last
     * as long as the fragment.
     */
    inner class LibraryUpdateListener : ComparableObject() {
        init {
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "LibraryChangedEvent")
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "LowMemory")
        }

        fun close() {
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "LibraryChangedEvent")
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "LowMemory")
        }

        override fun HandleNotification(sender: ComparableObject?, notificationName: String, notificationData: ComparableObject?) {
            // With no activity, the notice is dropped entirely, including the super call.
            val act = activity ?: return

            // Handling runs on the UI thread because releaseUnfocusedFragments tears down fragment
            // holders.
            act.runOnUiThread {
                when (notificationName) {
                    "LibraryChangedEvent" -> {
                        var reloadLib = false
                        if (notificationData is LongIdList) {
                            // Change types 9, 12 and 13 reload the library; type 12 reloads with product id 0
                            if (notificationData.id == 9 || notificationData.id == 12 || notificationData.id == 13) {
                                reloadLib = true
                            }

                            // One reload event is posted per id. For change 9 with ids [5, 7], the
                            // events carry 5 and 7; for change 12 they carry 0 and 0. Any other
                            // change type, or an empty id list, posts nothing.
                            notificationData.ids.forEach {
                                var productId = it
                                if (notificationData.id == 12) {
                                    productId = 0
                                }
                                if (reloadLib) {
                                    EventBusLibrary.getDefault().post(LibraryReloadEvent(productId))
                                }
                            }
                        }
                    }
                    "LowMemory" -> releaseUnfocusedFragments()
                }
                // The base handler runs after the switch, also on the UI thread.
                super.HandleNotification(sender, notificationName, notificationData)
            }
        }
    }

    class LibraryReadyEvent {}

    companion object {
        /**
         * SIZE is also the offscreen page limit and the cache length, so getCount, the array and
         * the three titles must change together.
         */
        const val SIZE = 3

        /**
         * This value is logged as the recommended-tab badge count in every tab event.
         */
        private var recBadgeNumber = 0
        
        /**
         * Boolean flags are sent as true or false here, but as 1 or 0 in logOpenLibrary.
         */
        fun logSelectTab(selectedTab: Int, switchType: String) {
            val settingsInstance = SettingsManager.getInstance()
            val isRecommendedEnabled: Boolean = settingsInstance.getBool(1347)
            val paramsMap = HashMap<String, String>().apply {
                put("recommended_tab_badge", recBadgeNumber.toString())
                put("recommended_tab_enabled", isRecommendedEnabled.toString())
                put("selected_tab", selectedTab.toString())
                put("switch_type", switchType)
            }
            FlurryDelegate.logEvent("Library - Select Tab", paramsMap)
        }

        /**
         * Called once per onCreateView with the restored tab index.
         */
        fun logOpenLibrary(currentTab: Int) {
            val settingsInstance = SettingsManager.getInstance()
            val isRecommendedTabEnabled: Boolean = settingsInstance.getBool(1347)
            val paramsMap = HashMap<String, String>().apply {
                put("current_tab", currentTab.toString())
                put("recommended_tab_enabled", if (isRecommendedTabEnabled) "1" else "0")
            }
            FlurryDelegate.logEvent("Library - Open Library", paramsMap)
        }
    }
}
