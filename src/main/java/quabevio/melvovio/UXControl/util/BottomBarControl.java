/*
 * Singleton that ties the bottom tab bar to the pager and the event bus. Init(BottomBar) routes
 * both tab select and reselect to TabHandler. TabHandler moves the pager if Init(pager) was called
 * and posts BottomBarTabChanged with the tab index. The bar shows only when the toolbar is visible
 * and the split window is open. updateBottomBarState applies this at once, while
 * animateBottomBarState slides the height between 0 and 60 dp on text clicks and split open or
 * close events. saveCurrent and initCurrent keep the selected tab in default shared preferences.
 */
package quabevio.melvovio.UXControl.util;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.DraggerPosition;
import quabevio.melvovio.UXControl.events.CloseSplitEvent;
import quabevio.melvovio.UXControl.events.OpenSplitEvent;
import quabevio.melvovio.UXControl.events.TextEngineClickEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.fragments.ToolbarFragment;
import quabevio.melvovio.store.web.nxtNoSwipePager;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.UIUtils;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;

public class BottomBarControl {

    /**
     * Created lazily by getInstance, which also registers it on the UX event bus.
     */
    private static BottomBarControl mInstance = null;
    private BottomBar mBottomBar = null;
    /**
     * The last visibility state applied, compared with the wanted state so that work is done only
     * on a change.
     */
    private boolean isVisible = false;

    // The enclosed pager - from top level
    nxtNoSwipePager mViewPager = null;

    private static String BOTTOM_BAR_SELECTION = "BOTTOM_BAR_SELECTION";

    private BottomBarControl () {}

    /**
     * Needs Init(BottomBar) first, because it reads the current tab from mBottomBar.
     */
    public void saveCurrent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityManager.Instance().GetAsQuabeVioMainActivity());
        SharedPreferences.Editor edit = prefs.edit();

        edit.putInt(BOTTOM_BAR_SELECTION, mBottomBar.getCurrentTabPosition());
        edit.apply();
    }

    public void initCurrent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ActivityManager.Instance().GetAsQuabeVioMainActivity());
        int iPos = prefs.getInt(BOTTOM_BAR_SELECTION, 0);

        // If the bar rejects the stored position, fall back to the first tab.
        try {
            mBottomBar.setDefaultTabPosition(iPos);
        } catch (Throwable t) {
            mBottomBar.setDefaultTabPosition(0);
        }
    }

    public void Init (nxtNoSwipePager viewPager) {
        mViewPager = viewPager;
    }

    public void Init (BottomBar bottomBar) {

        mBottomBar = bottomBar;

        mBottomBar.setOnTabReselectListener(new OnTabReselectListener() {
            @Override
            public void onTabReSelected(@IdRes int tabId) {
                TabHandler(tabId);
            }
        });

        mBottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(@IdRes int tabId) {
                TabHandler(tabId);
            }
        });
    }

    public BottomBar getBottomBar() { return mBottomBar; }

    /**
     * The first call creates the instance and registers it once, and later calls return that same
     * object.
     */
    public static BottomBarControl getInstance() {
        if(mInstance == null) {
            mInstance = new BottomBarControl();
            UXEventBus.getDefault().register(mInstance);
        }
        return mInstance;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Events
    //
    ///////////////////////////////////////////////////////////////////////////
    public void onEvent(final TextEngineClickEvent event) {
        // Re-evaluates the bar only when the toolbar isn't locked, the view isn't fullscreen and
        // the click type is 1, 2 or 7.
        if (!ToolbarFragment.isToolbarLocked(ActivityManager.Instance().GetAsQuabeVioMainActivity())) {
            if (!DraggerPosition.getInstance().isFullscreen()) {
                if (event.getType() == 1 || event.getType() == 2
                        || event.getType() == 7 ) {
                    animateBottomBarState();
                }
            }
        }
    }

    public boolean isVisible()
    {
        return isVisible;
    }

    public void onEvent (OpenSplitEvent event) {
        animateBottomBarState();
    }

    public void onEvent (CloseSplitEvent event) {
        animateBottomBarState();
    }

    /**
     * Posted on each tab select or reselect; tabPosition is the pager index from mapIDtoIndex.
     */
    public static final class BottomBarTabChanged {
        public final int tabPosition;

        public BottomBarTabChanged(int _tabPosition) {
            tabPosition = _tabPosition;
        }
    }

    public void updateBottomBarState() {
        BottomBar bottomBar = ActivityManager.Instance().GetAsQuabeVioMainActivity().getBottomBar();
        boolean isShowing = true;
        ViewGroup.LayoutParams lp = bottomBar.getLayoutParams();

        // The bar is hidden if the toolbar is not visible or the split window is closed.
        if (!ToolbarFragment.mToolbarVisible || !SplitWindowControl.getInstance().isOpen())
            isShowing = false;

        // Sets the height directly without animation: 60 dp when showing, 0 when hidden.
        lp.height = isShowing?(int)UIUtils.convertDpToPixels(60):0;
        isVisible = isShowing;
    }

    public void animateBottomBarState() {
        final BottomBar bottomBar = ActivityManager.Instance().GetAsQuabeVioMainActivity().getBottomBar();
        boolean isShowing = true;
        if (!ToolbarFragment.mToolbarVisible || !SplitWindowControl.getInstance().isOpen())
            isShowing = false;

        // XOR is false when the current and wanted states match, so nothing runs if visibility
        // would not change.
        if (!(isVisible ^ isShowing)) return;

        int startHeight = isShowing?0:(int)UIUtils.convertDpToPixels(60);
        int endHeight = isShowing?(int)UIUtils.convertDpToPixels(60):0;
        // Example: showing grows the height from 0 to 60 dp in pixels over 300 ms, and hiding runs
        // the reverse.
        ValueAnimator slideAnimator = ValueAnimator.ofInt(startHeight, endHeight).setDuration(300);
        slideAnimator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
            Integer value = (Integer) animation.getAnimatedValue();
            // Each frame writes the animated height and requests a layout so the change is drawn.
            bottomBar.getLayoutParams().height = value.intValue();
            bottomBar.requestLayout();
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(slideAnimator);
        set.start();

        // Set right after start, so a second call during the animation sees the new state and
        // returns early.
        isVisible = isShowing;
    }

    public void updateBottomBarTheming()
    {
        TypedValue colorChoice = new TypedValue();

        final Resources.Theme theme = mBottomBar.getContext().getTheme();

        // One secondary background color goes to the outer container, background overlay and item
        // container, each only if it is found.
        mBottomBar.getContext().getTheme().resolveAttribute(R.attr.otSecondaryBackground, colorChoice, true);

        View outerContainer = mBottomBar.findViewById(R.id.bb_bottom_bar_outer_container);
        if (outerContainer != null)
            outerContainer.setBackgroundColor(colorChoice.data);

        View backgroundOverlay = mBottomBar.findViewById(R.id.bb_bottom_bar_background_overlay);
        if (backgroundOverlay != null)
            backgroundOverlay.setBackgroundColor(colorChoice.data);

        View containerView = mBottomBar.findViewById(R.id.bb_bottom_bar_item_container);
        if (containerView != null)
            containerView.setBackgroundColor(colorChoice.data);

        // The same TypedValue is reused to resolve the active and then the inactive tab color.
        theme.resolveAttribute(R.attr.otButtonBarSelectedMain, colorChoice, true);
        mBottomBar.setActiveTabColor(colorChoice.data);
        theme.resolveAttribute(R.attr.otButtonBarUnselected, colorChoice, true);
        mBottomBar.setInActiveTabColor(colorChoice.data);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Tab handler
    //
    ///////////////////////////////////////////////////////////////////////////
    private void TabHandler(@IdRes int tabId) {
        //noinspection Constant
        if(mViewPager != null) mViewPager.setCurrentItem(mapIDtoIndex(tabId));

        // The same index drives both the pager and the posted event.
        UXEventBus.getDefault().post(new BottomBarTabChanged(mapIDtoIndex(tabId)));
    }

    /**
     * Selects the tab by position through setDefaultTabPosition.
     */
    public void setTab (int tabPosition) {
        mBottomBar.setDefaultTabPosition(tabPosition);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Helper Functions
    //
    ///////////////////////////////////////////////////////////////////////////
    public int mapIDtoIndex(int tabId) {

        // Notes, parallel and lookup map to 2, 1 and 3. Any other id, including the resource guide
        // tab, maps to 0.
        switch ( tabId ) {
            case R.id.tab_notes:
                return 2;
            case R.id.tab_parallel:
                return 1;
            case R.id.tab_lookup:
                return 3;
        }

        return 0;
    }

    /**
     * Reverses mapIDtoIndex for indexes 0 to 3; any other index returns 0 instead of a tab id.
     */
    public int mapIndextoID(int index) {
        switch ( index ) {
            case 0:
                return R.id.tab_resource_guide;
            case 1:
                return R.id.tab_parallel;
            case 2:
                return R.id.tab_notes;
            case 3:
                return R.id.tab_lookup;
        }

        return 0;
    }


}
