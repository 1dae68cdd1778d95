/*
 * Builds the library screen: a four-page tab pager of library lists, a toolbar with store, search,
 * overflow and a books/audio selector, a slide-up menu over a dimmer, a resubscribe banner and a
 * search results panel. onCreate registers with both event buses and starts a notification
 * listener, and onCreateView inflates the layout, builds the pager adapter and wires every click
 * handler. onResume selects the starting tab from the arguments or the saved preference, onPause
 * stores the current tab, and onDestroy unregisters everything and asks the pages to reload. Tabs
 * are identified by view ids that mapIDtoIndex and mapIndexToID convert to pager positions 0 to 3.
 * The companion object holds state shared by all instances: the reading-progress controller, a
 * pending post-purchase event and the favorite toggle task.
 */
package quabevio.melvovio.fragments.library

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.preference.PreferenceManager

import quabevio.melvovio.QuabeVioApplication
import quabevio.melvovio.R
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.DialogActivity
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.amazon.util.AmazonUtil
import quabevio.melvovio.audio.util.AudioUtil
import quabevio.melvovio.consent.flurry.FlurryDelegate
import quabevio.melvovio.fragments.CopyrightDialogFragment
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.audio.AudioDetailsFragment
import quabevio.melvovio.fragments.audio.AudioDownloadFragment
import quabevio.melvovio.fragments.audio.PlaybackFragmentDestroyed
import quabevio.melvovio.fragments.audio.StorageManagerFragment
import quabevio.melvovio.fragments.library.events.EventBusLibrary
import quabevio.melvovio.fragments.library.events.LibraryFragmentChangeEvent
import quabevio.melvovio.fragments.library.events.LibraryReloadEvent
import quabevio.melvovio.fragments.library.interfaces.LibraryCallbacks
import quabevio.melvovio.fragments.library.interfaces.LibraryFilterable
import quabevio.melvovio.fragments.library.tasks.HandleProgressStateController
import quabevio.melvovio.fragments.library.util.DeleteAndHideTask
import quabevio.melvovio.fragments.library.util.LibraryUtil
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.iap.GooglePlayBillingManager
import quabevio.melvovio.iap.events.EventPostPurchaseEvent
import quabevio.melvovio.store.fragments.StoreFragment
import quabevio.melvovio.store.web.nxtNoSwipePager
import quabevio.melvovio.store.web.nxtStoreUpdatesFragment
import quabevio.melvovio.subscriptions.SubscriptionExpiredNotificationUtil
import quabevio.melvovio.subscriptions.SubscriptionUrlUtil
import quabevio.melvovio.subscriptions.SubscriptionUtil
import quabevio.melvovio.util.CoverImageCache
import quabevio.melvovio.util.PlatformTaskExecutor
import quabevio.melvovio.util.UIUtils
import quabevio.melvovio.util.UidUtil
import quabevio.melvovio.util.subscriptions.FeedFlavors
import quabevio.melvovio.views.util.otFragmentViewWrapper

import com.google.android.material.tabs.TabLayout

import core.otBook.library.otLibrary
import core.otFoundation.application.otNotificationCenter
import core.otFoundation.logging.otSessionStatus

import de.keyboardsurfer.android.widget.crouton.Crouton
import de.keyboardsurfer.android.widget.crouton.Style

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import unnamed.LibraryCategory2
import unnamed.LibraryDocument
import unnamed.ComparableObject
import unnamed.DateValue
import unnamed.SettingsManager
import unnamed.Subscription3

/**
 * Child pages get this fragment as their parent through LibraryPagerAdapter.getItem and report
 * back through the LibraryCallbacks methods, mainly onFinishedLoad.
 */
class LibraryFragment : OTFragment(), LibraryCallbacks {
    /**
     * Set only inside onCreateView, so it is null before the first view exists; tabHandler and
     * onFinishedLoad reach it with safe calls for that reason.
     */
    private var mPagerAdapter: LibraryPagerAdapter? = null
    /**
     * Created in onCreate and closed in onDestroy with a non-null assertion, so onDestroy depends
     * on onCreate having run first.
     */
    private var mLibraryUpdateListener: LibraryUpdateListener? = null
    /**
     * Tab position to select on the first resume. -1 means the arguments gave none, and onResume
     * then reads the saved "sort" preference. The local of the same name in showBooksOrAudioMenu
     * holds the books/audio filter, not this value.
     */
    private var sort = -1
    /**
     * Read from the "WindowID" argument and defaulting to 1. A value of 1 makes onCreateView post
     * MainLibraryEvent, and the value is passed to the full-list analytics.
     */
    private var mWindowId: Int = 0
    private lateinit var mViewPager: nxtNoSwipePager
    private lateinit var mDimmer: View
    private lateinit var mSelectorButton: View
    private lateinit var mBack: View
    private lateinit var mBackArrow: View
    private lateinit var mBackClose: View
    private lateinit var mSearchIcon: View
    private lateinit var mItemGrid: View
    private lateinit var mItemGridIcon: ImageView
    private lateinit var mGridViewLabel: TextView
    private lateinit var mItemStorage: View
    private lateinit var mItemUpdates: View
    private lateinit var mItemSettings: View
    private lateinit var mMenuLayout: View
    private lateinit var mFragmentTitle: TextView
    private lateinit var mOverflow: View
    private lateinit var mStore: View
    private lateinit var mTabLayout: TabLayout
    private lateinit var mResubscribeContainer: View
    /**
     * Natural width of the resubscribe banner, captured on its first layout. It is the start
     * offset of the slide-in in animateRecentlyExpired, and it stays 0 until that layout happens,
     * in which case the slide starts from x = 0.
     */
    private var mResubscribeContainerWidth = 0;
    lateinit var mResubscribeChevron: ImageView
    lateinit var mResubscribeMessage: TextView
    lateinit var mResubscribeButton: TextView
    lateinit var mFooter: View
    lateinit var searchView: SearchView

    private lateinit var mSearchResults: View
    /**
     * Keeps onResume from selecting the start tab more than once, so later resumes leave the
     * user's current tab alone.
     */
    private var hasResumed = false
    /**
     * The search fragment that receives query text. It is also kept so a new view can remove the
     * search fragment added by the previous view.
     */
    private var mFilterable: LibraryFilterable? = null
    /**
     * Added only once, by the first onFinishedLoad call.
     */
    private var mFooterFragment: LibraryFooterFragment? = null

    /**
     * Set by animateSearch. While it is true, the back button closes search instead of popping the
     * fragment.
     */
    private var isSearching = false

    /**
     * Clearing the audio book cache, registering with the buses and creating the listener happen
     * once per fragment instance rather than once per view. All of it is undone in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AudioUtil.ClearCachedIAudioBooks()

        UXEventBus.getDefault().register(this)
        EventBusLibrary.getDefault().register(this)

        // The refresh runs on an IO coroutine in GlobalScope, so it does not block creation and is
        // not tied to this fragment's lifecycle.
        GlobalScope.launch(Dispatchers.IO) {
            refreshLibraryOnCreate()
        }

        mLibraryUpdateListener = LibraryUpdateListener()

        CoverImageCache.removeNoCoverImage()
    }

    /**
     * Returns null without inflating when the fragment is not attached to an activity. On success
     * it returns an otFragmentViewWrapper around the inflated root, not the root itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = this.activity ?: return null

        // Arguments are read again on every view creation. When they are missing, sort becomes -1,
        // which defers to the saved preference in onResume, and the window id becomes 1.
        sort = arguments?.getInt("sort", -1) ?: -1
        mWindowId = arguments?.getInt("WindowID", 1) ?: 1

        mRootView = inflater.inflate(R.layout.nux_fragment_library, container, false)

        // Look up our views
        mBack = mRootView.findViewById(R.id.back)
        mBackArrow = mRootView.findViewById(R.id.back_arrow)
        mBackClose = mRootView.findViewById(R.id.back_close)
        mSelectorButton = mRootView.findViewById(R.id.type_selector)
        mFragmentTitle = mRootView.findViewById(R.id.title)
        searchView = mRootView.findViewById(R.id.search_view)
        mStore = mRootView.findViewById(R.id.store_icon)
        mSearchIcon = mRootView.findViewById(R.id.search_icon)
        mOverflow = mRootView.findViewById(R.id.overflow_icon)
        mTabLayout = mRootView.findViewById(R.id.tab_layout)
        mResubscribeContainer = mRootView.findViewById(R.id.subscription_expired_container)
        mResubscribeMessage = mRootView.findViewById(R.id.subscription_expired_message)
        mResubscribeButton = mRootView.findViewById(R.id.subscription_resubscribe_message)
        mResubscribeChevron = mRootView.findViewById(R.id.resubscribe_chevron)
        mViewPager = mRootView.findViewById(R.id.view_pager)
        mFooter = mRootView.findViewById(R.id.footer);
        mSearchResults = mRootView.findViewById(R.id.library_search_fragment)
        mMenuLayout = mRootView.findViewById(R.id.menu)
        mItemGrid = mRootView.findViewById(R.id.menu_item_grid)
        mItemGridIcon = mRootView.findViewById(R.id.menu_item_grid_icon)
        mItemStorage = mRootView.findViewById(R.id.menu_item_manage_storage)
        mItemUpdates = mRootView.findViewById(R.id.menu_item_updates)
        mItemSettings = mRootView.findViewById(R.id.menu_item_settings)
        mDimmer = mRootView.findViewById(R.id.dimmer)
        mGridViewLabel = mRootView.findViewById(R.id.grid_view_label)

        // Must run after searchView has been looked up above.
        hideSearchMagIcon()

        // Create our view pager adapter and set it.
        val id = View.generateViewId()
        // FragmentPagerAdapter finds existing page fragments by a tag built from the container id
        // and the position. A freshly generated id therefore keeps a new view from picking up
        // pages that were tagged under an earlier view's id.
        mViewPager.id = id
        // The adapter uses the activity's fragment manager, so page fragments are attached at
        // activity level. The let block does all the wiring and returns the adapter, and that
        // return value is what gets stored in mPagerAdapter.
        mPagerAdapter = LibraryPagerAdapter(activity.supportFragmentManager, context!!, mTextEngineId, this).let {
            mViewPager.adapter = it
            // A limit of 5 is above the 4 pages, so the ViewPager creates every page around the
            // current one. After that, getCachedItem has an entry for each position.
            mViewPager.offscreenPageLimit = 5
            // Tabs are built from getPageTitle, so tab positions match pager positions 0 to 3.
            mTabLayout.setupWithViewPager(mViewPager)
            // Both selection and reselection go through tabHandler, which receives an id and turns
            // it back into a position.
            mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    tabHandler(mapIndexToID(tab.position))
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {
                    tabHandler(mapIndexToID(tab.position))
                }
            })

            // store button
            mStore.setOnClickListener {
                FlurryDelegate.logEvent("Library - Open Store from library")
                // The store opens only when there is a network connection; otherwise an alert
                // crouton is shown and nothing is launched.
                val isConnected = QuabeVioApplication.getInstance().networkConnected()
                if (isConnected) {
                    // A fresh UID is created for every launch, and it goes into the bundle
                    // together with the text engine id.
                    val uid = UidUtil.createUID()
                    val bundle = Bundle()
                    bundle.putLong("UID", uid)
                    bundle.putInt("WindowID", mTextEngineId)
                    OTFragmentActivity.launch(activity, StoreFragment::class.java, bundle)
                    otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "library")
                } else {
                    Crouton.makeText(activity, R.string.network_access_is_unavailable, Style.ALERT).show()
                }
            }

            // search button
            mSearchIcon.setOnClickListener {
                this.animateSearch(true)
            }

            // back button
            mBack.setOnClickListener {
                // While searching, back restores the title and runs the closing search animation.
                // Otherwise it pops this fragment from its container.
                if (isSearching) {
                    updateTitleField()
                    this.animateSearch(false)
                } else {
                    onBackPressed()
                }
            }

            // When hosted in an OTFragmentActivity, hide its top toolbar.
            if (inActivity()) {
                (this@LibraryFragment.container as? OTFragmentActivity)?.let {
                    (it as? OTFragmentActivity)?.hideToolbar()
                    (it as? OTFragmentActivity)?.hideToolbarShadow()
                }
            }

            // The title, the grid label and the grid icon all start from the stored preferences.
            updateTitleField()
            updateMenuGridText()
            updateMenuGridIcon()

            // Window id 1 is also the default when no argument was given, so a fragment created
            // without arguments posts this event as well.
            if (mWindowId == 1) {
                UXEventBus.getDefault().post(MainLibraryEvent())
            }

            // The search fragment receives the text engine id and this fragment as its callbacks.
            val searchFragment = LibrarySearchFragment.newInstance(Bundle().also { bundle ->
                bundle.putInt("TextEngineID", mTextEngineId)
            }, this).also {
                // Added to the activity's fragment manager into the library_search_fragment
                // container, replacing the one from an earlier view. mFilterable is set before the
                // query listener below is attached.
                activity.supportFragmentManager.beginTransaction().apply {
                    (mFilterable as? Fragment)?.let { old -> remove(old) }
                }.add(R.id.library_search_fragment, it).commit()
                mFilterable = it
            }
            // Every text edit is forwarded to mFilterable. Returning false from both methods
            // leaves SearchView's default handling in place.
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Assigned in the also block above, before this listener was attached.
                    mFilterable!!.queryText(newText)
                    return false
                }
            })

            mItemGrid.setOnClickListener {
                // toggle grid
                val isGrid = !LibraryUtil.isGrid(context)
                // The preference is written before the event is posted, so listeners that read
                // LibraryUtil.isGrid see the new mode.
                LibraryUtil.setGrid(context, isGrid)
                UXEventBus.getDefault().post(ToggleLibraryGrid(isGrid))

                // update label
                updateMenuGridText()
                updateMenuGridIcon()

                // close menu
                animateMenu(false)
            }

            // Storage management opens in a separate OTFragmentActivity aimed at
            // activity_fragment_container. Updates and settings, below, are pushed into this
            // fragment's own container instead, using targetContainer.
            mItemStorage.setOnClickListener {
                val bundle = Bundle()
                @Suppress("DEPRECATION")
                bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                OTFragmentActivity.launch(activity, StorageManagerFragment::class.java, bundle)

                // close menu
                animateMenu(false)
            }

            mItemUpdates.setOnClickListener {
                val bundle = Bundle()
                bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                this@LibraryFragment.container.push(nxtStoreUpdatesFragment::class.java, bundle, this@LibraryFragment)

                // close menu
                animateMenu(false)
            }

            mItemSettings.setOnClickListener {
                val bundle = Bundle()
                bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                this@LibraryFragment.container.push(LibraryOptionsFragment::class.java, bundle, this@LibraryFragment)

                // close menu
                animateMenu(false)
            }

            mSelectorButton.setOnClickListener {
                showBooksOrAudioMenu(it)
            }

            // The chevron and the button both run the same resubscribe flow.
            mResubscribeChevron.setOnClickListener {
                resubscribe()
            }

            mResubscribeButton.setOnClickListener {
                resubscribe()
            }

            // On its first layout the banner records its width and is then hidden, so it is
            // measured once but starts out invisible. The listener removes itself first; without
            // that, any later layout, including one after the banner is shown, would hide it
            // again.
            mResubscribeContainer.addOnLayoutChangeListener(object: View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View? , left : Int, top : Int, right : Int, bottom : Int, oldLeft : Int, oldTop : Int, oldRight : Int, oldBottom : Int) {
                    v?.removeOnLayoutChangeListener(this)
                    mResubscribeContainerWidth = mResubscribeContainer.width
                    mResubscribeContainer.visibility = View.GONE
                }
            })

            mOverflow.setOnClickListener {
                // Tablets get an anchored popup menu, while phones get the slide-up menu over the
                // dimmer.
                if (UIUtils.isTablet()) {
                    showLibraryPopupMenu(mOverflow)
                } else {
                    animateMenu(true)
                }
            }

            // A tap anywhere on the dimmer closes the slide-up menu.
            mDimmer.setOnClickListener {
                animateMenu(false)
            }

            // The menu starts pushed down by the same 224 dp that animateMenu uses, so its first
            // opening slides in from that offset. The dimmer starts gone so it does not catch
            // taps.
            mMenuLayout.translationY = UIUtils.convertDpToPixels(224f)
            mDimmer.visibility = View.GONE

            mRootView.addOnLayoutChangeListener(LayoutChangeListener(this, activity))

            // Becomes the value stored in mPagerAdapter.
            it
        }

        // Wrap the root view in an otFragmentViewWrapper.
        val wrapper = otFragmentViewWrapper(context, this)
        // The wrapper, not mRootView, is what the framework attaches.
        wrapper.addView(mRootView)
        return wrapper
    }

    /**
     * The selected tab position is saved under the same "sort" key that onResume reads, except
     * when the fragment is shown in a dialog.
     */
    override fun onPause() {
        super.onPause()

        // save last known tab
        if (!inDialog()) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity!!)
            val editor = prefs.edit()
            editor.putInt("sort", mTabLayout.selectedTabPosition)
            editor.apply()
        }
    }

    override fun onResume() {
        super.onResume()

        // Only used when the arguments gave no sort. For example, a missing argument gives -1, and
        // with no saved preference either, the result is 0, the All tab.
        if (sort == -1) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(activity!!)
            sort = prefs.getInt("sort", 0)
        }

        // analytics: opened on the "all" tab?
        if (sort == mapIDtoIndex(R.id.tab_all)) {
            // mapIDtoIndex(R.id.tab_all) is 0, so this logs whenever the stored start position is
            // 0, and it does so on every resume rather than only the first.
            LibraryAllFragment.logOpenFullLibraryList(mWindowId)
        }

        // only do this the first time
        if (!hasResumed) {
            hasResumed = true

            // getTabAt returns null for a position outside the tabs, so the non-null assertion
            // throws and the catch falls back to tab 0. For example, a saved value of 7 ends up
            // selecting tab 0 and sets sort to 0.
            try {
                mTabLayout.getTabAt(sort)!!.select()
            } catch (e: Throwable) {
                // fall back to the first tab
                sort = 0
                mTabLayout.getTabAt(sort)!!.select()
            }

        }

        // reportTab logs the value held in sort, which tab selection does not update.
        reportTab()

        // clear search focus
        searchView.clearFocus()
    }

    /**
     * The tutorial check runs before super.onDestroy. Closing the listener stops notification
     * callbacks, and the posted reload reaches pages still registered on EventBusLibrary. The
     * progress controller is shared, so destroying any library fragment stops it for every
     * instance.
     */
    override fun onDestroy() {
        checkForSubscriptionTutorial()
        super.onDestroy()

        UXEventBus.getDefault().unregister(this)
        EventBusLibrary.getDefault().unregister(this)

        mLibraryUpdateListener!!.close()

        // ask the library views to reload
        EventBusLibrary.getDefault().post(LibraryReloadEvent())

        stopReadingProgressController()
    }

    override fun onBackPressed() {
        // Removes this fragment from the container that hosts it.
        container.pop(this)
    }

    /**
     * Shows the subscription tutorial for a pending post-purchase event.
     */
    private fun checkForSubscriptionTutorial() {
        // Returns at once when no post-purchase event is pending. Otherwise the captured event is
        // handed to the overload on an IO coroutine.
        val event = postPurchaseEvent ?: return
        GlobalScope.launch(Dispatchers.IO) {
            checkForSubscriptionTutorial(event)
        }
    }

    private fun updateRecentlyExpiredView() {
        GlobalScope.launch(Dispatchers.IO){
            // Calls the overload that takes the CoroutineScope, running on the IO dispatcher.
            this@LibraryFragment.updateRecentlyExpiredView(this)
        }
    }

    /**
     * Plays two 500 ms steps one after the other, one second in total. First the banner's height
     * grows from 0 to expired_container_height, then it slides from minus its measured width to 0.
     * The banner is shifted off to the left before it grows, so it expands while still out of
     * view.
     */
    internal fun animateRecentlyExpired() {
        mResubscribeContainer.visibility = View.VISIBLE
        mResubscribeContainer.translationX = -mResubscribeContainerWidth.toFloat()

        val height = ValueAnimator.ofInt(0, resources.getDimension(R.dimen.expired_container_height).toInt())
        height.duration = 500
        height.addUpdateListener { animation ->
            val value = animation.animatedValue
            // The type check guards the cast; a value that is not an Int leaves the height
            // unchanged.
            if (value is Int) {
                val params = mResubscribeContainer.layoutParams
                params.height = value
                // The layout params are assigned back so the new height triggers a relayout on
                // each frame.
                mResubscribeContainer.layoutParams = params
            }
        }
        val translationX = ValueAnimator.ofFloat(-mResubscribeContainerWidth.toFloat(), 0f)
        translationX.duration = 500
        translationX.addUpdateListener { animation ->
            val value = animation.animatedValue
            if (value is Float) {
                mResubscribeContainer.translationX = value
                mResubscribeContainer.invalidate()
            }
        }
        val animator = AnimatorSet()
        animator.playSequentially(height, translationX)
        animator.start()
    }

    /**
     * Looks for the first subscription that is either not valid and not renewing, or is valid or
     * renewing but nearly expired. For example, a valid subscription that is not nearly expired is
     * skipped, and an expired one is considered. For the first candidate whose flavor is known to
     * FeedFlavors, it opens the management page on Amazon devices or the chooser elsewhere, then
     * stops. With no candidate, nothing happens.
     */
    internal fun resubscribe() {
        val activity = activity  ?: return

        val subs = otLibrary.getInstance().subscriptions
        if (subs.Length() > 0) {
            for (sub in subs) {
                if (sub.IsValid() || sub.IsWillRenew()) {
                    if (!SubscriptionUtil.isNearlyExpired(sub)) continue
                }

                val flavor = SubscriptionUtil.flavorKeyForSubscriptionId(sub.GetSubscriptionId())
                if (FeedFlavors.get(flavor) != null) {
                    if (AmazonUtil.getInstance().deviceAmazon()) {
                        SubscriptionUrlUtil.showSubscriptionManagementPage(activity)
                    } else {
                        SubscriptionExpiredNotificationUtil.showSubscriptionChooser(activity, sub, -1, "library_warning")
                    }
                    // Only the first matching subscription is acted on.
                    return
                }
            }
        }
    }

    /**
     * Returns when detached. It opens the Google Play management page when the billing manager
     * allows Google Play purchase for that subscription id, and the general management page
     * otherwise.
     */
    internal fun navigateToBilling(resubscribeSubscriptionId: Long) {
        val context = context ?: return

        if (GooglePlayBillingManager.shouldAllowPurchaseGooglePlay(resubscribeSubscriptionId)) {
            SubscriptionUrlUtil.showGooglePlaySubscriptionManagementPage(context)
        } else {
            SubscriptionUrlUtil.showSubscriptionManagementPage(context)
        }
    }

    /**
     * Analytics run before the pager moves because they compare against the old position. For
     * example, with the pager on 2 and tab 0 chosen, 2 differs from 0 and the id is tab_all, so
     * the full list is logged, and then the tab selection is logged as 0. Reselecting the current
     * tab logs nothing but still posts the change event.
     */
    private fun tabHandler(tabId: Int) {
        // analytics?
        val oldSelectedPosition = mViewPager.currentItem
        val oldSelectedTab = mapIDtoIndex(R.id.tab_all)
        if (oldSelectedPosition != oldSelectedTab && tabId == R.id.tab_all) {
            LibraryAllFragment.logOpenFullLibraryList(mWindowId)
        }

        // analytics
        if (oldSelectedPosition != mapIDtoIndex(tabId)) {
            logSelectTab(mapIDtoIndex(tabId), "user_action")
        }

        mViewPager.currentItem = mapIDtoIndex(tabId)

        // set the current visible tab
        mPagerAdapter?.run {
            // getCachedItem is null for a position whose page has not been instantiated, and the
            // event then carries null.
            EventBusLibrary.getDefault().post(LibraryFragmentChangeEvent(getCachedItem(mapIDtoIndex(tabId))))
        }
    }

    /**
     * The PopupMenu inflates library_types and holds the click listener, while MenuPopupHelper
     * shows that same menu so its icons are forced visible.
     */
    private fun showBooksOrAudioMenu(view: View) {
        val context = context ?: return
        PopupMenu(context, view).also {
            it.inflate(R.menu.library_types)
            it.setOnMenuItemClickListener {
                // get the new value
                val sort: Int
                // The books and audio items map to their own constants, and any other item means
                // books and audio.
                sort = when (it.itemId) {
                    R.id.books -> LibraryUtil.LIBRARY_BOOKS
                    R.id.audio -> LibraryUtil.LIBRARY_AUDIO
                    else -> LibraryUtil.LIBRARY_BOOKS_AND_AUDIO
                }

                // update our flags
                LibraryUtil.setAudioSort(context, sort)

                // send out the event
                UXEventBus.getDefault().post(ToggleEbookAudio(sort))

                // update our view
                updateTitleField()
                // Returns false, so the click is not reported as consumed.
                false
            }
            val menu = it.menu as MenuBuilder
            val helper = MenuPopupHelper(context, menu)
            helper.setAnchorView(view)
            helper.setForceShowIcon(true)
            helper.show()
        }
    }

    /**
     * Called by child pages when they finish loading. The footer fragment is added once. The
     * expired-banner check then runs only when the page that finished is of the same class as the
     * selected tab's page. For example, with tab 1 selected, the page class is
     * LibraryRecentsFragment, so a finish from LibraryAllFragment is ignored.
     */
    override fun onFinishedLoad(fragment: OTFragment) {
        val activity = activity ?: return

        // add the footer fragment
        if (mFooterFragment == null) {
            mFooterFragment = LibraryFooterFragment.newInstance().also {
                activity.supportFragmentManager.beginTransaction().add(R.id.footer, it).commit()
            }
        }

        // Determine if this is the fragment which was finished.
        mPagerAdapter?.getItem(mTabLayout.selectedTabPosition)?.let {
            if (it.javaClass.simpleName == fragment.javaClass.simpleName) {
                // only setup the view if we are just now finished
                updateRecentlyExpiredView()
            }
        }
    }

    /**
     * Nothing to reset here.
     */
    override fun reset() {}

    /**
     * Queues progress handling for the product that just stopped playing on the shared controller,
     * creating the controller if needed.
     */
    fun onEvent(event: PlaybackFragmentDestroyed) {
        getReadingProgressController().que(
                HandleProgressStateController.HandleProgressParams(this, context,
                        event.productId, true, true))
    }

    /**
     * Runs the expired-banner check again when that setting changes.
     */
    fun onEvent(event: LibraryOptionsFragment.RecentlyExpiredSettingChanged) {
        updateRecentlyExpiredView()
    }

    /**
     * Looks up the platform's search_mag_icon by resource name and collapses it to 0 by 0 and
     * GONE, so it takes no space in the search field.
     */
    private fun hideSearchMagIcon() {
        val id = resources.getIdentifier("android:id/search_mag_icon", null, null)
        val childView = searchView.findViewById<ImageView>(id)
        childView.layoutParams = LinearLayout.LayoutParams(0, 0)
        childView.visibility = View.GONE
    }

    /**
     * Audio maps to library_audio and books plus audio maps to books_ampersand_audio; any other
     * value, including books only, shows setting_books.
     */
    private fun updateTitleField() {
        mFragmentTitle.setText(
                when (LibraryUtil.getAudioSort(context)) {
                    LibraryUtil.LIBRARY_AUDIO -> R.string.library_audio
                    LibraryUtil.LIBRARY_BOOKS_AND_AUDIO -> R.string.books_ampersand_audio
                    else -> R.string.setting_books
                }
        )
    }

    /**
     * The label names the mode the item switches to, so grid mode shows "enable list view".
     */
    private fun updateMenuGridText() {
        mGridViewLabel.setText(if (LibraryUtil.isGrid(context)) {
            R.string.enable_list_view
        } else {
            R.string.enable_grid_view
        }
        )
    }

    /**
     * The icon comes from a theme attribute resolved to a drawable resource id, so it follows the
     * current theme. Returns without change when detached.
     */
    private fun updateMenuGridIcon() {
        val context = context ?: return
        val attr = if (LibraryUtil.isGrid(context)) {
            R.attr.otListToggleIcon
        } else {
            R.attr.otGridToggleIcon
        }

        // fetch the resource id from the theme
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        val id = typedValue.resourceId

        mItemGridIcon.setImageResource(id)
    }

    /**
     * Logs the start position both as a tab selection with type "open_library" and as a library
     * opening.
     */
    private fun reportTab() {
        logSelectTab(sort, "open_library")
        logOpenLibrary(sort)
    }

    /**
     * Slides the menu between 224 dp down and 0 and fades the dimmer between 0 and 1, both over
     * 200 ms at the same time. Opening makes the dimmer visible at alpha 0 when the animation
     * starts. Closing sets it to GONE only once the animation ends, so the fade stays visible but
     * a hidden dimmer cannot catch taps.
     */
    private fun animateMenu(visible: Boolean) {
        val startOffsetY: Int
        val endOffsetY: Int
        val startDimmerAlpha: Float
        val endDimmerAlpha: Float

        if (visible) {
            startOffsetY = UIUtils.convertDpToPixels(224f).toInt()
            endOffsetY = 0
            startDimmerAlpha = 0f
            endDimmerAlpha = 1f
        }
        else {
            startOffsetY = 0
            endOffsetY = UIUtils.convertDpToPixels(224f).toInt()
            startDimmerAlpha = 1f
            endDimmerAlpha = 0f
        }

        // ValueAnimator.ofInt needs whole pixels, hence the conversion to Int.
        val animatorY = ValueAnimator.ofInt(startOffsetY, endOffsetY).apply {
            duration = 200
            addUpdateListener {
                mMenuLayout.translationY = (it.animatedValue as Int).toFloat()
                mMenuLayout.invalidate()
            }
        }
        val animatorAlpha = ValueAnimator.ofFloat(startDimmerAlpha, endDimmerAlpha).apply {
            duration = 200
            addUpdateListener {
                mDimmer.apply {
                    alpha = it.animatedValue as Float
                    invalidate()
                }
            }
        }

        val animator = AnimatorSet().apply {
            addListener(object: Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    if (visible) {
                        mDimmer.visibility = View.VISIBLE
                        mDimmer.alpha = 0f
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (!visible) {
                        mDimmer.visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            playTogether(animatorY, animatorAlpha)
        }
        animator.start()
    }

    /**
     * Runs seven 175 ms animators together. The tab bar, the close icon and the toolbar icons get
     * !visible because they disappear as search opens. Opening shows the field and results at the
     * start and focuses the field at the end. Closing hides both and clears the query only after
     * the fade ends.
     */
    private fun animateSearch(visible: Boolean) {
        isSearching = visible
        val tab = getTabLayoutAnimator(!visible);
        val arrow = getBackArrowAnimator(visible)
        val backClose = getBackCloseAnimator(!visible)
        val icons = getSearchIconAnimator(!visible)
        val field = getSearchFieldAnimator(visible)
        val fragmentVisibility = getSearchFragmentVisibilityAnimator(visible);
        val fragmentTranslation = getSearchFragmentTranslationAnimator(visible)

        val animator = AnimatorSet().apply {
            playTogether(tab, arrow, backClose, icons, field, fragmentVisibility, fragmentTranslation)
            addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (visible) {
                        searchView.requestFocus()
                    } else {
                        searchView.visibility = View.GONE
                        mSearchResults.visibility = View.GONE
                        searchView.setQuery("", false)
                    }
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {
                    if (visible) {
                        searchView.visibility = View.VISIBLE
                        mSearchResults.visibility = View.VISIBLE
                    }
                }
            })
        }
        animator.start()
    }

    /**
     * Animates the tab bar height between 0 and 38 dp; visible true grows it from 0 to 38 dp. It
     * sets the height on each frame and requests layout, which assumes the tab bar sits in a
     * RelativeLayout.
     */
    private fun getTabLayoutAnimator(visible: Boolean) : ValueAnimator? {
        return ValueAnimator.ofInt(if (visible) 0 else UIUtils.convertDpToPixels(38f).toInt(), if (visible) UIUtils.convertDpToPixels(38f).toInt() else 0)?.let {
            return it.apply {
                duration = 175
                addUpdateListener { animation ->
                    val height = animation.animatedValue as Int
                    (mTabLayout.layoutParams as RelativeLayout.LayoutParams).height = height
                    mTabLayout.requestLayout()
                }
            }
        }
    }

    /**
     * The back arrow fades in as search opens, while getBackCloseAnimator, called with the
     * opposite flag, fades the close icon out.
     */
    private fun getBackArrowAnimator(visible: Boolean) : ValueAnimator? {
        val start = if (visible) 0f else 1f;
        val end = if (visible) 1f else 0f;

        return ValueAnimator.ofFloat(start, end)?.let {
            return it.apply {
                duration = 175
                addUpdateListener { animation ->
                    val alpha = animation.animatedValue as Float
                    mBackArrow.run {
                        this.alpha = alpha
                        invalidate()
                    }
                }
            }
        }
    }

    private fun getBackCloseAnimator(visible: Boolean) : ValueAnimator? {
        val start = if (visible) 0f else 1f;
        val end = if (visible) 1f else 0f;

        return ValueAnimator.ofFloat(start, end)?.let {
            return it.apply {
                duration = 175
                addUpdateListener { animation ->
                    val alpha = animation.animatedValue as Float
                    mBackClose.run {
                        this.alpha = alpha
                        invalidate()
                    }
                }
            }
        }
    }

    /**
     * The store, search and overflow icons share one alpha value, so they fade in and out
     * together.
     */
    private fun getSearchIconAnimator(visible: Boolean) : ValueAnimator? {
        val start = if (visible) 0f else 1f;
        val end = if (visible) 1f else 0f;

        return ValueAnimator.ofFloat(start, end)?.let {
            return it.apply {
                duration = 175
                addUpdateListener { animation ->
                    val alpha = animation.animatedValue as Float
                    mStore.run {
                        mStore.alpha = alpha
                        mSearchIcon.alpha = alpha
                        mOverflow.alpha = alpha
                        mStore.invalidate()
                        mSearchIcon.invalidate()
                        mOverflow.invalidate()
                    }
                }
            }
        }
    }

    /**
     * The search field and the type selector cross-fade: the selector gets 1 minus the field's
     * alpha, so at 0.25 the selector is at 0.75.
     */
    private fun getSearchFieldAnimator(visible: Boolean) : ValueAnimator? {
        val start = if (visible) 0f else 1f;
        val end = if (visible) 1f else 0f;

        return ValueAnimator.ofFloat(start, end)?.let {
            return it.apply {
                duration = 175
                addUpdateListener { animation ->
                    val alpha = animation.animatedValue as Float
                    searchView.run {
                        this.alpha = alpha
                        mSelectorButton.alpha = 1 - alpha
                        invalidate()
                        mSelectorButton.invalidate()
                    }
                }
            }
        }
    }

    private fun getSearchFragmentVisibilityAnimator(visible: Boolean) : ValueAnimator? {
        val start = if (visible) 0f else 1f;
        val end = if (visible) 1f else 0f;

        return ValueAnimator.ofFloat(start, end)?.let {
            return it.apply {
                duration = 175
                addUpdateListener { animation ->
                    val alpha = animation.animatedValue as Float
                    mSearchResults.run {
                            this.alpha = alpha
                            invalidate()
                    }
                }
            }
        }
    }

    /**
     * When opening, the results panel slides down from -20 dp to 0 while it fades in; when
     * closing, it slides back up to -20 dp.
     */
    private fun getSearchFragmentTranslationAnimator(visible: Boolean) : ValueAnimator? {
        val start = if (visible) -UIUtils.convertDpToPixels(20f) else 0f;
        val end = if (!visible) -UIUtils.convertDpToPixels(20f) else 0f;

        return ValueAnimator.ofFloat(start, end)?.let {
            return it.apply {
                duration = 175
                addUpdateListener { animation ->
                    val translation = animation.animatedValue as Float
                    mSearchResults.run {
                        this.translationY = translation
                        invalidate()
                    }
                }
            }
        }
    }

    /**
     * Offers the same storage, options, updates and grid actions as the phone slide-up menu. The
     * grid item's title and icon reflect the mode in effect when the menu is built. Handled items
     * return true.
     */
    private fun showLibraryPopupMenu(anchor: View?) {
        val activity = activity ?: return
        val menu = PopupMenu(activity,
                anchor!!, Gravity.START)
        menu.inflate(R.menu.library_general)

        // set the grid text and menu
        val isGrid = LibraryUtil.isGrid(context)
        val text = if (isGrid) R.string.enable_list_view else R.string.enable_grid_view
        menu.menu.findItem(R.id.grid_or_list).setTitle(text)
        val attr = if (isGrid) R.attr.otListToggleIcon else R.attr.otGridToggleIcon

        // fetch the resource id from the theme
        val typedValue = TypedValue()
        activity.theme.resolveAttribute(attr, typedValue, true)
        val id = typedValue.resourceId
        menu.menu.findItem(R.id.grid_or_list).setIcon(id)

        // click handler
        menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.manage_storage -> {
                        val bundle = Bundle()
                        @Suppress("DEPRECATION")
                        bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container)
                        OTFragmentActivity.launch(activity, StorageManagerFragment::class.java, bundle)
                        return true
                    }
                    R.id.options -> {
                        val bundle = Bundle()
                        bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                        container.push(LibraryOptionsFragment::class.java, bundle, this@LibraryFragment)
                        return true;
                    }
                    R.id.updates -> {
                        val bundle = Bundle()
                        bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)
                        container.push(nxtStoreUpdatesFragment::class.java, bundle, this@LibraryFragment)
                        return true;
                    }
                    R.id.grid_or_list -> {
                        // Uses the isGrid captured when the menu was built, not a fresh read of
                        // the preference.
                        val isGridValue = !isGrid
                        LibraryUtil.setGrid(context, isGridValue)
                        UXEventBus.getDefault().post(ToggleLibraryGrid(isGridValue))
                        return true
                    }
                    else -> return false
                }
            }
        })

        val helper = MenuPopupHelper(activity, menu.menu as MenuBuilder)
        helper.setAnchorView(anchor)
        helper.setForceShowIcon(true)
        helper.show()
    }

    /**
     * Picks the menu resource by document type and shows exactly one of the two favorite items,
     * based on isAvailableInLibrary. Both menu resources must contain both items, because findItem
     * results are used without a null check. Tablets get forced icons through MenuPopupHelper, and
     * phones get a plain PopupMenu.
     */
    private fun showItemPopupMenu(anchor: View, productId: Long) {
        val activity = activity ?: return
        val doc = otLibrary.getInstance().getDocumentCached(productId)

        // document type 2 is audio content
        val menuId: Int = if (doc.getDocumentType() == 2) {
            R.menu.library_audio
        } else {
            R.menu.library
        }

        val menu = PopupMenu(activity, anchor, Gravity.RIGHT)
        menu.inflate(menuId)
        menu.menu.findItem(R.id.remove_favorite).isVisible = doc.isAvailableInLibrary
        menu.menu.findItem(R.id.add_favorite).isVisible = !doc.isAvailableInLibrary
        menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // re-fetch the document
                val doc = otLibrary.getInstance().getDocumentCached(productId)

                // do doc action
                when (item.itemId) {
                    R.id.delete -> {
                        deleteDoc(doc)
                        return true
                    }
                    // Both favorite items call toggleFavorite, which picks the direction from the
                    // document itself.
                    R.id.remove_favorite -> {
                        toggleFavorite(doc)
                        return true
                    }
                    R.id.add_favorite -> {
                        toggleFavorite(doc)
                        return true
                    }
                    R.id.info -> {
                        showInfo(doc)
                        return true
                    }
                    R.id.manage_storage -> {
                        // Opens the audio download dialog for this product.
                        showAudioDownloads(doc.getProductId())
                        return true
                    }
                    else -> return false
                }
            }
        })

        if (UIUtils.isTablet()) {
            val helper = MenuPopupHelper(activity, menu.menu as MenuBuilder)
            helper.setAnchorView(anchor)
            helper.setForceShowIcon(true)
            helper.show()
        } else {
            menu.show()
        }
    }

    private fun showInfo(doc: LibraryDocument) {
        val fragmentManager = fragmentManager ?: return
        if (doc.getDocumentType() == 2) {
            val bundle = Bundle()
            bundle.putLong("ProductID", doc.getProductId().toLong())
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
            DialogActivity.launch(activity, AudioDetailsFragment::class.java, bundle)
        } else {
            val newFragment = CopyrightDialogFragment.newInstance(doc.getProductId())
            val transaction = fragmentManager.beginTransaction()
            newFragment.show(transaction, "dialog")
        }
    }

    private fun deleteDoc(doc: LibraryDocument) {
        // Runs on PlatformTaskExecutor instead of AsyncTask's default executor.
        DeleteAndHideTask(doc).executeOnExecutor(PlatformTaskExecutor.get())
    }

    private fun toggleFavorite(doc: LibraryDocument) {
        // The task field lives in the companion object and is shared by all instances. Toggles run
        // in order and each posts its own reload.
        toggleFavTask = ToggleFavoritesTask()
        toggleFavTask!!.execute(doc)
    }

    private fun showAudioDownloads(productId: Long) {
        val bundle = Bundle()
        bundle.putLong("ProductID", productId)
        bundle.putInt(FragmentTargetContainers.TargetKey, R.id.dialog_fragment_container)
        DialogActivity.launch(activity, AudioDownloadFragment::class.java, bundle)
    }

    /**
     * A nested class rather than an inner one, so it holds no reference to the fragment. It
     * toggles shelf membership in the background, then posts a library reload on the main thread.
     * Only the first parameter is used.
     */
    class ToggleFavoritesTask : AsyncTask<LibraryDocument, Void, Void>() {
        override fun onPostExecute(result: Void?) {
            EventBusLibrary.getDefault().post(LibraryReloadEvent())
        }

        override fun doInBackground(vararg params: LibraryDocument): Void? {
            // toggle the document's shelf membership
            val doc = params[0]

            // The direction is decided when the background work runs, so it reflects the
            // document's state at that moment.
            if (doc.isAvailableInLibrary) {
                otLibrary.getInstance().removeDocumentFromShelf(doc)
            } else {
                otLibrary.getInstance().addDocumentToShelf(doc)
            }

            return null
        }
    }

    /**
     * True when the expiry was 0 to 27 days ago. For example, 10 days gives true, 28 gives false,
     * and a negative count, meaning an expiry still in the future, gives false.
     */
    internal fun hasRecentlyExpired(sub: Subscription3) : Boolean {
        val days = DateValue.getInstance().daysSince(sub.GetExpires())
        return (days >= 0 && 28 > days)
    }

    /**
     * The All tab and any unknown id both map to 0.
     */
    private fun mapIDtoIndex(id: Int): Int {
        var index = 0
        when (id) {
            R.id.tab_recents -> index = 1
            R.id.tab_favorites -> index = 2
            R.id.tab_categories -> index = 3
        }

        return index
    }

    /**
     * Positions outside 0 to 3 return 0, which tabHandler then maps back to index 0, the All tab.
     */
    private fun mapIndexToID(index: Int): Int {
        var id = 0
        when (index) {
            0 -> id = R.id.tab_all
            1 -> id = R.id.tab_recents
            2 -> id = R.id.tab_favorites
            3 -> id = R.id.tab_categories
        }

        return id
    }

    /**
     * Always returns null.
     */
    fun getCategory(): LibraryCategory2? {
        return null
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }

    /**
     * An inner class, so getItem can use the enclosing fragment's targetContainer. The windowId
     * parameter receives mTextEngineId from onCreateView. It has a fixed 4 pages and keeps the
     * fragment actually attached at each position.
     */
    inner class LibraryPagerAdapter(manager: FragmentManager, private val context: Context, private val windowId: Int, private val parent: LibraryFragment) : FragmentPagerAdapter(manager) {
        val size = 4
        /**
         * Entries stay null until instantiateItem runs for that position.
         */
        private val array = arrayOfNulls<OTFragment>(size)

        /**
         * A position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
         */
        fun getCachedItem(position: Int): OTFragment? {
            return array[position]
        }

        override fun getCount(): Int {
            return size
        }

        /**
         * Position 3 and any other value fall through to the categories title.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> context.getString(R.string.view_all)
                1 -> context.getString(R.string.library_recents)
                2 -> context.getString(R.string.lib_cat_favorites)
                else -> context.getString(R.string.library_categories)
            }
        }

        /**
         * Each call creates a new page, passing the window id, the target container and this
         * fragment as its parent.
         */
        override fun getItem(position: Int): OTFragment {
            val bundle = Bundle()
            bundle.putInt("WindowID", windowId)
            bundle.putInt(FragmentTargetContainers.TargetKey, targetContainer)

            return when (position) {
                0 -> LibraryAllFragment.newInstance(bundle, parent)
                1 -> LibraryRecentsFragment.newInstance(bundle, parent)
                2 -> LibraryFavoritesFragment.newInstance(bundle, parent)
                else -> LibraryCategoriesFragment.newInstance(bundle, parent)
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // FragmentPagerAdapter may return a fragment already in the fragment manager instead
            // of calling getItem, so the returned object is cached. A result that is not an
            // OTFragment is stored as null.
            return super.instantiateItem(container, position).also { array[position] = it as? OTFragment }
        }
    }

    /**
     * Registers with otNotificationCenter for library and settings changes as soon as it is
     * constructed, and stays registered until close is called. Each notification moves to the UI
     * thread through HandleNotificationRunnable. Notifications that arrive while the fragment is
     * detached from its activity are dropped.
     */
    internal inner class LibraryUpdateListener : ComparableObject() {
        init {
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "LibraryChangedEvent")
            otNotificationCenter.Instance().RegisterObjectForNotification(this, "SettingsChangeEvent")
        }

        fun close() {
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "LibraryChangedEvent")
            otNotificationCenter.Instance().UnregisterObjectForNotification(this, "SettingsChangeEvent")
        }

        /**
         * Gives holders of the listener access to the enclosing LibraryFragment.
         */
        val fragment: LibraryFragment
            get() = this@LibraryFragment

        /**
         * The base handling, after HandleNotificationRunnable has handled the notification.
         */
        fun finishHandleNotification(sender: ComparableObject, notificationName: String, notificationData: ComparableObject) {
            // Calls the ComparableObject implementation, bypassing this class's override.
            super.HandleNotification(sender, notificationName, notificationData)
        }

        override fun HandleNotification(sender: ComparableObject, notificationName: String, notificationData: ComparableObject) {
            val act = activity ?: return
            act.runOnUiThread(HandleNotificationRunnable(this, notificationName, notificationData, sender))
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    class MainLibraryEvent
    @Suppress("MemberVisibilityCanBePrivate")
    class ToggleLibraryGrid(val isGrid : Boolean)
    /**
     * Carries one of the LibraryUtil books/audio constants.
     */
    class ToggleEbookAudio(val sort : Int)

    /**
     * These fields are shared by every LibraryFragment and outlive any single instance.
     */
    companion object {
        private const val ANIM_DURATION = 175

        /**
         * Created lazily by getReadingProgressController, and stopped and cleared by any
         * instance's onDestroy.
         */
        private var controller: HandleProgressStateController? = null
        /**
         * Set through setPostPurchaseEvent and read by checkForSubscriptionTutorial when a
         * fragment is destroyed.
         */
        private var postPurchaseEvent: EventPostPurchaseEvent? = null
        /**
         * Reported as recommended_tab_badge in logSelectTab.
         */
        private var recBadgeNumber = 0
        private var toggleFavTask: AsyncTask<LibraryDocument, Void, Void>? = null

        fun getPostPurchaseEvent(): EventPostPurchaseEvent? {
            return postPurchaseEvent
        }

        fun setPostPurchaseEvent(p: EventPostPurchaseEvent?) {
            postPurchaseEvent = p
        }

        /**
         * Builds the controller on first use; once stopReadingProgressController has cleared it,
         * the next call builds a new one.
         */
        fun getReadingProgressController(): HandleProgressStateController {
            if (controller == null) controller = HandleProgressStateController()
            return controller!!
        }

        /**
         * Stops the controller before clearing the reference, so a stopped controller is not
         * handed out again.
         */
        private fun stopReadingProgressController() {
            if (controller != null) {
                controller!!.stop()
                controller = null
            }
        }

        fun newInstance(args: Bundle): LibraryFragment = LibraryFragment().also { it.arguments = args }

        /**
         * Reports recommended_tab_enabled as "true" or "false" here, while logOpenLibrary reports
         * the same setting as "1" or "0".
         */
        fun logSelectTab(selectedTab: Int, switchType: String) {
            // recommended tab analytics
            // is the recommended tab enabled
            val isEnabled = SettingsManager.getInstance().getBool(1347)

            // log metrics
            val map: MutableMap<String, String> = HashMap()
            map["recommended_tab_badge"] = recBadgeNumber.toString()
            map["recommended_tab_enabled"] = isEnabled.toString()
            map["selected_tab"] = selectedTab.toString()
            map["switch_type"] = switchType

            FlurryDelegate.logEvent("Library - Select Tab", map)
        }

        /**
         * Records the start tab and whether the recommended tab setting is on.
         */
        fun logOpenLibrary(currentTab: Int) {
            // recommended tab analytics
            // is the recommended tab enabled
            val isEnabled = SettingsManager.getInstance().getBool(1347)
            val isEnabledString = if (isEnabled) "1" else "0"

            // log metrics
            val map: MutableMap<String, String> = HashMap()
            map["current_tab"] = currentTab.toString()
            map["recommended_tab_enabled"] = isEnabledString

            FlurryDelegate.logEvent("Library - Open Library", map)
        }
    }
}
