/*
 * Routes back presses for the split view through a lazily created singleton and a static
 * SplitFragment reference set by setSplitFragment. onBackPressed reads the focused container from
 * UniversalFocusManager. It then either hands the press to the split fragment or steps back
 * through the web text history for id 2 or id 1. It returns true when the press was handled.
 */
package quabevio.melvovio.fragments.split.util;

import androidx.fragment.app.Fragment;

import quabevio.melvovio.R;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.epub.EPubWindowManager;
import quabevio.melvovio.fragments.split.SplitFragment;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.util.UniversalFocusManager;

import unnamed.HistoryManager;

/**
 * Handles back presses for the split view.
 */
public class SplitBackStackManager {

    private static SplitBackStackManager mInstance = null;
    /**
     * Static and null until setSplitFragment runs; while it is null, every method returns false or
     * 0.
     */
    private static SplitFragment mSplitFragment = null;

    private SplitBackStackManager() {

    }

    public static SplitBackStackManager Instance() {
        if (mInstance == null) {
            mInstance = new SplitBackStackManager();
        }
        return mInstance;
    }

    public static void setSplitFragment(SplitFragment splitFragment) {
        mSplitFragment = splitFragment;
    }

    public static int getSelectedTab() {
        int selectedTab = 0;
        if(mSplitFragment != null){
            // Without a split fragment this reports tab 0.
            selectedTab = mSplitFragment.getCurrentTabPosition();
        }
        return selectedTab;
    }

    public static boolean checkSplitAndGoBack() {
        boolean ret = false;

        if(mSplitFragment != null){
            ret = mSplitFragment.checkAndBackPressed();
        }

        return ret;
    }

    public boolean onBackPressed(){
        Fragment fragment;
        int id;
        boolean ret = false;

        if(mSplitFragment != null){
            // The focused entry's type is compared with container view IDs; getFocused() must not
            // return null here.
            id = UniversalFocusManager.getFocused().getType();
            fragment = UniversalFocusManager.getFocused().getFragment();
            // Focus in any split holder is handed to the split fragment, unless the parallel
            // holder shows a web text fragment with history to go back through.
            if  (id == R.id.resourceguide_holder_fragment_container
                    || id == R.id.notes_holder_fragment_container
                    || id == R.id.lookup_holder_fragment_container
                    || (id == R.id.parrellel_holder_fragment_container
                        && !(fragment instanceof WebTextEngineFragment
                            && HistoryManager.getInstance().hasEvent(2L)))) {

                ret = mSplitFragment.checkAndBackPressed();
            } else {
                // This branch is reached when the parallel holder shows web text with history for
                // id 2, or when the focus is in any other container.
                if (id == R.id.parrellel_holder_fragment_container && fragment instanceof WebTextEngineFragment){
                    // See if we can go back
                    if (HistoryManager.getInstance().hasEvent(2L)) {
                        // ret is set before GoBack, so the press counts as handled even if GoBack
                        // throws and is logged.
                        ret = true;
                        try {
                            EPubWindowManager.Instance().getTargetView(2L).GoBack();
                        } catch (Throwable e) {
                            CrashlyticsDelegate.Companion.logException(e);
                        }
                    }
                } else {
                    // check main
                    if (id == R.id.main_window_fragment_container && fragment instanceof WebTextEngineFragment) {
                        if (HistoryManager.getInstance().hasEvent(1L)) {
                            ret = true;
                            try {
                                EPubWindowManager.Instance().getTargetView(1L).GoBack();
                            } catch (Throwable e) {
                                CrashlyticsDelegate.Companion.logException(e);
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }
}
