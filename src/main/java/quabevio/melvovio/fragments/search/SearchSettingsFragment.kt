/*
 * Shows the search settings screen, a list of five entries that each push a child fragment onto
 * this fragment's container, passing the target container and the source window id. The window id
 * and current search text come from the fragment arguments read in onCreateView. The fragment
 * registers with UXEventBus in onCreate and unregisters in onDestroy, and a posted
 * SearchHistoryEvent or SearchCommandEvent pops it. Back pops the fragment and, if the host is an
 * OTFragmentActivity or OTFragmentPopup, finishes that activity too.
 */
package quabevio.melvovio.fragments.search

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import quabevio.melvovio.R
import quabevio.melvovio.UXControl.BaseTextView
import quabevio.melvovio.UXControl.events.UXEventBus
import quabevio.melvovio.activities.OTFragmentActivity
import quabevio.melvovio.activities.OTFragmentPopup
import quabevio.melvovio.events.SearchHistoryEvent
import quabevio.melvovio.fragments.OTFragment
import quabevio.melvovio.fragments.util.FragmentTargetContainers
import quabevio.melvovio.util.UidUtil

import com.google.common.eventbus.Subscribe

import unnamed.SearchOptions
import unnamed.SettingsManager

class SearchSettingsFragment : OTFragment() {

    /**
     * Read from the "WindowID" argument in onCreateView and copied into every child bundle, so
     * each child screen gets the same window id; Bundle.getInt gives 0 if the key is absent.
     */
    private var mSourceWindowId: Int = 0
    /**
     * Falls back to an empty string when the "current_search" argument is missing; only
     * showCommands forwards it.
     */
    private var mCurrentSearch: String? = null

    /**
     * These lateinit views are bound in onCreateView, so touching them before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mItemFilterResults: View
    private lateinit var mItemSearchRange: View
    private lateinit var mItemSearchHistory: View
    private lateinit var mItemAddCommands: View
    private lateinit var mItemSearchOptions: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy; registering twice without unregistering would
        // deliver each event to this fragment more than once.
        UXEventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mRootView = inflater.inflate(R.layout.fragment_search_settings, container, false)

        mItemFilterResults = mRootView.findViewById<View>(R.id.search_filter_results_by_book)
        mItemSearchRange = mRootView.findViewById<View>(R.id.search_set_a_search_range)
        mItemSearchHistory = mRootView.findViewById<View>(R.id.search_history)
        mItemAddCommands = mRootView.findViewById<View>(R.id.add_search_command)
        mItemSearchOptions = mRootView.findViewById<View>(R.id.search_options)

        // The !! throws if the fragment was created without an arguments bundle.
        mSourceWindowId = arguments!!.getInt("WindowID")
        mCurrentSearch = arguments!!.getString("current_search", "")

        // This constant is the same value editFilter tests for, so taps on this item always take
        // its override-clearing branch.
        mItemFilterResults.setOnClickListener { editFilter(-1879048192L) }
        mItemSearchRange.setOnClickListener { chooseNamedFilter() }
        mItemSearchHistory.setOnClickListener { viewHistory() }
        mItemAddCommands.setOnClickListener { showCommands() }
        mItemSearchOptions.setOnClickListener { viewOptions() }

        // A toolbar layout already set to a nonzero id is kept; only 0 falls back to the generic
        // toolbar.
        mToolbarID = if (mToolbarID != 0) mToolbarID else R.layout.nux_toolbar_generic1
        // Inflated with no parent, so the toolbar root's XML layout params are not applied here.
        mToolbarView = inflater.inflate(mToolbarID, null)

        mToolbarBack = mToolbarView.findViewById(R.id.back)
        mToolbarBack.setOnClickListener { this.onBackPressed() }

        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon)
        mToolbarOptions.setVisibility(View.GONE)

        val toolbarTitle = mToolbarView.findViewById<View>(R.id.note_title) as BaseTextView

        toolbarTitle.text = getString(R.string.search_options)

        // The smaller title font and style are applied only when inActivity() is true; otherwise
        // the layout's own text style stays.
        if (inActivity()) {
            toolbarTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
            toolbarTitle.setFamilyAndStyle("SourceSansPro", "regular")
        }

        // Swallow taps on the background
        mRootView.setOnClickListener {}

        return mRootView
    }

    override fun onDestroy() {
        UXEventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Both handlers ignore the event's contents and only remove this screen from its container.
     */
    @Subscribe
    fun onEvent(event: SearchHistoryEvent) {
        getContainer().pop(this)
    }

    @Subscribe
    fun onEvent(event: SearchCommandEvent) {
        getContainer().pop(this)
    }

    override fun reset() {

    }

    /**
     * A new UID is made on every call, so each push of the edit screen gets a different one.
     */
    private fun editFilter(filterId: Long) {
        val uid = UidUtil.createUID()
        // With the constant from the filter-results item, the stored override record is cleared
        // when its object id matches that filter's; other filter ids skip this check.
        if (filterId == -1879048192L) {
            val fl = SearchOptions.getInstance().getFilter(filterId)
            val store = SettingsManager.getInstance().overrideStore
            if (store.objectRecord?.GetObjectId() == fl.GetObjectId()) store.setObjectRecord(null)
        }
        val b = Bundle()
        b.putInt(FragmentTargetContainers.TargetKey, getTargetContainer())
        b.putLong("UID", uid)
        b.putLong("searchFilterId", filterId)
        b.putInt("WindowID", mSourceWindowId)
        // The filter id under "searchFilterId" tells the edit screen which filter to load.
        getContainer().push(BookFilterEditFragment::class.java, b, this)
    }

    private fun chooseNamedFilter() {
        val uid = UidUtil.createUID()
        val b = Bundle()
        b.putInt(FragmentTargetContainers.TargetKey, getTargetContainer())
        b.putLong("UID", uid)
        b.putInt("WindowID", mSourceWindowId)
        getContainer().push(NamedBookFilterListFragment::class.java, b, this)
    }

    private fun viewHistory() {
        val b = Bundle()
        b.putInt(FragmentTargetContainers.TargetKey, getTargetContainer())
        b.putInt("WindowID", mSourceWindowId)
        getContainer().push(SearchHistoryFragment::class.java, b, this)
    }

    /**
     * Unlike the other entries, this one also passes the current search text on to the command
     * screen.
     */
    private fun showCommands() {
        val b = Bundle()
        b.putInt(FragmentTargetContainers.TargetKey, getTargetContainer())
        b.putInt("WindowID", mSourceWindowId)
        b.putString("current_search", mCurrentSearch)
        getContainer().push(SearchCommandFragment::class.java, b, this)
    }

    private fun viewOptions() {
        val b = Bundle()
        b.putInt(FragmentTargetContainers.TargetKey, getTargetContainer())
        b.putInt("WindowID", mSourceWindowId)
        getContainer().push(SearchOptionsFragment::class.java, b, this)
    }

    override fun onBackPressed() {
        close()
    }

    /**
     * The activity is read after the pop; if it is null or of any other type, only the pop
     * happens.
     */
    private fun close() {
        getContainer().pop(this)
        val activity = activity
        if (activity != null) {
            if (activity is OTFragmentActivity || activity is OTFragmentPopup) {
                activity.finish()
            }
        }
    }

    override fun getOverrideToolBar(): RelativeLayout? {
        return null
    }
}
