/*
 * Hosts the history screen: a toolbar with a back button and a clear-history menu, plus a
 * ViewPager with two HistoryFragment tabs sorted by date and by title. Each tab posts a
 * HistoryOnResume when it resumes. onEvent waits until both tabs have posted, then calls loadData
 * for each tab. loadData builds a HistoryAdapter in the background under a shared lock and hands
 * it to that tab through updateListAdapter. The selected tab is saved to default shared
 * preferences on pause and restored on resume. Clearing history deletes the source window's events
 * and makes both tabs reload.
 */
package quabevio.melvovio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentBurgerMenu;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.adapters.HistoryAdapter;
import quabevio.melvovio.events.HistoryOnResume;
import quabevio.melvovio.tasks.GenericAsyncTask;
import quabevio.melvovio.views.ResponsiveDivider;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import unnamed.HistoryManager;
import unnamed.HistoryProductList;
import unnamed.SettingsManager;

public class HistoryPagerFragment extends OTFragment {
    private int mWindowID;
    private int mSourceWindowID;
    private PopupMenu mPopupMenu;

    /**
     * Fixed two-page adapter whose pages are cached in mFragments. After the first call, getItem
     * returns the same HistoryFragment for a position, which lets loadData and the clear action
     * reach the tab already on screen.
     */
    public class HistoryPagerAdapter extends FragmentPagerAdapter {
        /**
         * Must match mReady's length and the DATE and TITLE positions 0 and 1.
         */
        static final int size = 2;

        HistoryFragment mFragments[] = new HistoryFragment[size];

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Tab labels; getCount returns size, so only positions 0 and 1 occur.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case HistoryFragment.DATE:
                    return getString(R.string.date);
                case HistoryFragment.TITLE:
                    return getString(R.string.title);
                default:
                    return "unknown";
            }
        }

        @Override
        public HistoryFragment getItem(int position) {
            HistoryFragment tfragment;
            // Creates a tab's fragment on first request. Its bundle carries the tab position, this
            // pager's window id as "WindowID", the source window, and whether the screen was
            // opened from the drawer.
            if (mFragments[position] == null) {
                Bundle b = new Bundle();
                b.putInt("position", position);
                b.putInt("sort", position);
                b.putInt("WindowID", mWindowID);
                b.putInt("SourceWindowID", mSourceWindowID);
                // sourceIsDrawer is read in onCreate, which runs before onCreateView builds this
                // adapter, so the value passed is already set.
                b.putBoolean("is_from_drawer", sourceIsDrawer);
                tfragment = HistoryFragment.newInstance(b, HistoryPagerFragment.this);
                mFragments[position] = tfragment;
            }
            else {
                tfragment = mFragments[position];
            }
            return tfragment;
        }

        @Override
        public int getCount() {
            return size;
        }

    }

    private HistoryPagerAdapter mPagerAdapter;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    /**
     * Serializes loadData's background work for the two tabs, each of which writes the sort
     * setting and then builds an adapter.
     */
    private final Lock mLock = new ReentrantLock();
    /**
     * Per-tab flags set by onEvent and indexed by HistoryOnResume.type (0 date, 1 title); they are
     * cleared after both tabs have been loaded.
     */
    private boolean[] mReady = new boolean[2];
    private BaseTextView mTitleView;
    private boolean sourceIsDrawer = false;

    /**
     * Preference key under which onPause saves the current tab and onResume reads it back.
     */
    public String HISTORY_TAB_POSITION = "HISTOR_TAB_POSITION";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window defaults to 1 when "WindowID" is absent; the source window defaults to 0.
        mWindowID = getArguments().getInt("WindowID", 1);
        mSourceWindowID = getArguments().getInt("SourceWindowID");
        sourceIsDrawer = getArguments().getBoolean("is_from_drawer", false);
        // Registered here and unregistered in onDestroy, so onEvent receives tab resumes for the
        // fragment's whole life, not only while it is shown.
        UXEventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.history_tab_layout, container, false);

        // setup viewpager and tablayout
        mViewPager = (ViewPager) mRootView.findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.tab_layout);
        // Built on the activity's fragment manager, so the tab fragments are attached there rather
        // than as children of this fragment.
        mPagerAdapter = new HistoryPagerAdapter(getActivity().getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // The tabs take their labels from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        // A toolbar layout set before this point is kept; otherwise the generic one is used.
        if (0 == mToolbarID)
            mToolbarID = R.layout.nux_toolbar_generic1;

        mToolbarView = inflater.inflate(mToolbarID, null);
        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HistoryPagerFragment.this.onBackPressed();
            }
        });
        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
        mTitleView = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
        String history = getString(R.string.action_history);
        mTitleView.setText(history);
        ResponsiveDivider scrollIndicator = (ResponsiveDivider)mToolbarView.findViewById(R.id.secondary_divider);
        scrollIndicator.setVisibility(View.GONE);

        // toolbar 3 dot click behavior
        mToolbarView
                .findViewById(R.id.menu_icon)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new popup is built on every tap of the menu icon.
                        mPopupMenu = new PopupMenu(getActivity(), v, Gravity.RIGHT);
                        mPopupMenu.inflate(R.menu.history);
                        MenuItem clearItem = mPopupMenu.getMenu().findItem(R.id.clear_history);
                        clearItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                String clearHistoryQuestion = getString(R.string.history_clear_history_question);
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(clearHistoryQuestion)
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Deletes only the source window's events, then
                                                // reloads both tabs; getItem returns the cached
                                                // fragments, or creates them if they don't exist
                                                // yet.
                                                HistoryManager.getInstance().deleteEvents(mSourceWindowID);
                                                mPagerAdapter.getItem(0).resetListAdapterAsync();
                                                mPagerAdapter.getItem(1).resetListAdapterAsync();
                                            }
                                        })
                                        .setNegativeButton(getString(R.string.cancel), null)
                                        .show();
                                // Returning false does not consume the click, so the menu's
                                // default handling still runs.
                                return false;
                            }
                        });
                        mPopupMenu.show();

                    }
                });

        // Inside an activity, the tabs take the main background colour, and the toolbar shadow is
        // hidden when the host is an OTFragmentActivity.
        if (inActivity()) {
            TypedValue outValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.otMainBackground, outValue, true);
            mTabLayout.setBackgroundColor(outValue.data);

            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the title is 16sp.
            mTitleView.setTextSize(2, 16);
            mTitleView.setFamilyAndStyle("SourceSansPro", "regular");

            FragmentActivity a = getActivity();
            if (a instanceof OTFragmentActivity)
                ((OTFragmentActivity)a).hideToolbarShadow();
        }

        // Popups and burger menus hide their own toolbar shadow; in a burger menu the tab
        // background is also reset to the tertiary colour, replacing any colour set above.
        if (inPopup()) {
            ((OTFragmentPopup)getActivity()).hideToolbarShadow();
        } else if (inBurgerMenu()) {
            ((OTFragmentBurgerMenu)getActivity()).hideToolbarShadow();
            TypedValue tv = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.otTertiaryBackground, tv, true);
            mTabLayout.setBackgroundColor(tv.data);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Restores the tab saved by the last pause, or the date tab when none was saved.
        int position = prefs.getInt(HISTORY_TAB_POSITION, 0);
        mViewPager.setCurrentItem(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        // Saved on every pause; the key is shared by every instance of this screen.
        editor.putInt(HISTORY_TAB_POSITION, mViewPager.getCurrentItem());
        editor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UXEventBus.getDefault().unregister(this);
    }

    /**
     * Example: the date tab resumes and mReady becomes [true, false], so nothing loads. The title
     * tab then resumes and mReady becomes [true, true]. If the event's window matches, both tabs
     * load with sorts 1 and 2, and the flags are cleared for the next round.
     */
    public void onEvent(final HistoryOnResume e) {
        mReady[e.type] = true;

        if ((!mReady[0]) || (!mReady[1])) {
            return;
        }
        // When the window does not match, the method returns before the flags are cleared.
        if (e.window != mSourceWindowID)
            return;

        for (int i = 0; i < mReady.length; i++) {
            long sort = -1;
            switch (i) {
                case HistoryFragment.DATE:
                    sort = 1;
                    break;

                case HistoryFragment.TITLE:
                    sort = 2;
                    break;
            }
            // Each call starts its own background task; the lock keeps each task's setting write
            // and adapter build from interleaving with the other's.
            loadData(mLock, getActivity(), mPagerAdapter, i, (int) sort, mSourceWindowID);
        }

        mReady[0] = false;
        mReady[1] = false;
    }

    /**
     * Static, so the task holds no reference to this fragment. The activity and pager adapter are
     * held weakly so a running task doesn't keep them alive, and the task stops early once either
     * has been collected.
     */
    private static void loadData(final Lock lock, final Activity activity, final HistoryPagerAdapter adapter, final int position, final int sort, final int sourceWindowID) {
        final WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);
        final WeakReference<HistoryPagerAdapter> weakAdapter = new WeakReference<HistoryPagerAdapter>(adapter);

        GenericAsyncTask.Companion.runAsync(() -> {
            // The setting write and the adapter build it precedes sit in one block on the lock's
            // monitor, so the other tab's write of setting 1236 can't land between them.
            synchronized (lock) {
                SettingsManager.getInstance().setInt(1236, sort, true);
                HistoryProductList products = new HistoryProductList(HistoryManager.getInstance(), sourceWindowID);

                // No activity means no inflater, so null is passed on as the result.
                if (weakActivity.get() == null) {
                    return null;
                }

                ListAdapter adapter1 = new HistoryAdapter(products, weakActivity.get().getLayoutInflater());
                ((HistoryAdapter)adapter1).reloadData();
                return adapter1;
            }
        }, result -> {

            if (weakAdapter.get() == null) {
                return;
            }

            // getItem returns the cached tab, and updateListAdapter itself skips the update when
            // the activity is gone or finishing.
            weakAdapter.get().getItem(position).updateListAdapter(result);
        });

    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onBackPressed() {getContainer().pop(this);}

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void reset() {

    }
}
