/*
 * Hosts the second split pane as a child-fragment stack with a web text engine at the bottom and,
 * at times, a library split fragment on top. The text engine is pushed once. If the split is
 * already open, this happens after the first layout; if the split opens later, it happens on
 * OpenSplitEvent. Either path then sets isReady and posts a HolderReadyEvent. setup answers that
 * event by waiting in 100 ms steps until the holder is ready, then pushes the library on the first
 * run or when the stack size saved at the last pause was above one. That size and a first-run flag
 * live in default shared preferences, and CloseLibraryEvent pops the top entry but never the base
 * one.
 */
package quabevio.melvovio.fragments.split;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.OpenSplitEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.fragments.OTFragmentInterface;
import quabevio.melvovio.fragments.library.LibrarySplitFragment;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.split.util.HolderStackManager;
import quabevio.melvovio.fragments.textEngine.WebTextEngineFragment;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.UidUtil;

public class ParallelHolder extends Fragment implements HolderInterface {

    /**
     * True once init() has run for an open split, or when the split was already open at view
     * creation. It stops OpenSplitEvent from pushing a second text engine.
     */
    private boolean state_on_open = false;
    protected Fragment mFragment = null;
        protected OTFragmentInterface mOTFragment  = null;
        protected boolean isActive = false;
        protected boolean isReady = false;
        HolderStackManager mStackManager;
        View mRootView;
    private static final String KEY_LAST_VIEWED = "KEY_LAST_VIEWED";
        private static final String PARRALLEL_STACK_STATE = "PARRALLEL_STACK_STATE";
        private static final String PARRALLEL_FIRST_RUN = "PARRALLEL_FIRST_RUN";

    /**
     * Puts this holder's child container id into the arguments under the target key.
     */
    public static ParallelHolder newInstance() {
            ParallelHolder f = new ParallelHolder();
            Bundle args = new Bundle();
            args.putInt(FragmentTargetContainers.TargetKey, R.id.parrellel_holder_fragment_container);
            f.setArguments(args);
            return f;
        }

    /**
     * onPause passes the stack's element count here, so a stored 2 means the library sat on top of
     * the text engine.
     */
    public static void setStackState(long state) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ActivityManager.Instance().GetAsQuabeVioMainActivity());
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(PARRALLEL_STACK_STATE, state);
        editor.apply();
    }

    /**
     * Returns 0 when nothing has been stored yet, which setup treats like a one-entry stack, so
     * the library stays closed.
     */
    public static long getStackState() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ActivityManager.Instance().GetAsQuabeVioMainActivity());
        return sp.getLong(PARRALLEL_STACK_STATE, 0);
    }

    /**
     * Defaults to true, so the first setup ever opens the library.
     */
    public static boolean isFirstRun() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ActivityManager.Instance().GetAsQuabeVioMainActivity());
        return sp.getBoolean(PARRALLEL_FIRST_RUN, true);
    }

    /**
     * setup writes false here right after pushing the library, so only that first setup uses the
     * default.
     */
    public static void isFirstRun(boolean firstRun) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ActivityManager.Instance().GetAsQuabeVioMainActivity());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PARRALLEL_FIRST_RUN, firstRun);
        editor.apply();
    }

    /**
     * When the holder was created with the split closed, this is the only place that sets isReady,
     * so setup keeps retrying until the split opens.
     */
    public void onEvent(OpenSplitEvent splitOpen ){
        if(!state_on_open) {
            state_on_open = true;
            init();
            isReady = true;
            UXEventBus.getDefault().post(new SplitFragment.HolderReadyEvent(this));
        }
    }

        @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // Registered in onCreate and unregistered in onDestroy, so events still arrive while
            // the view is being recreated.
            UXEventBus.getDefault().register(this);
        EventBusLibrary.getDefault().register(this);
        // Built before any view exists, because both init paths and onPause use it.
        mStackManager = new HolderStackManager(R.id.parrellel_holder_fragment_container, 1, getChildFragmentManager());
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // An open split initialises after layout below; a closed one waits for OpenSplitEvent.
            state_on_open = SplitWindowControl.getInstance().isOpen();
            if(!state_on_open) {
                mRootView = inflater.inflate(R.layout.nux_fragment_parrellelholder, container, false);
            } else {
                mRootView  = inflater.inflate(R.layout.nux_fragment_parrellelholder, container, false);
                final ViewTreeObserver observer = mRootView.getViewTreeObserver();
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed at once, because a global layout listener fires on every layout
                        // pass and the push and ready event must happen only once.
                        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // If the stack already holds entries, no second text engine is pushed, but
                        // the holder is still marked ready.
                        if(mStackManager.numberElements() == 0) {
                            init();
                        }
                        isReady = true;
                        UXEventBus.getDefault().post(new SplitFragment.HolderReadyEvent(ParallelHolder.this));
                    }
                });
            }
            return  mRootView;
        }

        @Override
        public void onDestroy() {
            UXEventBus.getDefault().unregister(this);
            EventBusLibrary.getDefault().unregister(this);
            super.onDestroy();
        }

        /**
         * Pushes a text engine with a fresh publication-group UID into this holder's container;
         * every call adds an entry, so both callers guard it.
         */
        private void init(){
            long mUidPublicationGroup = UidUtil.createUID();
            Bundle bundle = new Bundle();
            bundle.putLong("UID", mUidPublicationGroup);
            bundle.putInt("WindowID", 2);
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.parrellel_holder_fragment_container);
            mStackManager.push(WebTextEngineFragment.class, bundle, null);
        }

        @Override
        public void setup(final SplitFragment.HolderReadyEvent event) {
            // Returns when already set up or when the event names another holder; a null event
            // passes this check.
            if(isActive()){ return; }
            if(event != null) {
                if (event.getFragment() != this) {
                    return;
                }
            }
            // Posts the same call again on the current thread's looper every 100 ms until one of
            // the init paths sets isReady.
            if(!isReady){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setup(event);
                    }
                }, 100);
                return;
            }

            long mUidPublicationGroup = UidUtil.createUID();
            Bundle bundle = new Bundle();
            bundle.putLong("UID", mUidPublicationGroup);
            bundle.putInt("WindowID", 2);
            bundle.putInt(FragmentTargetContainers.TargetKey, R.id.parrellel_holder_fragment_container);

            // Worked case: a saved count of 2 reopens the library, while 1, or 0 when nothing was
            // saved, leaves only the text engine.
            if(isFirstRun() || getStackState() > 1) { //library should open if this is first time opening this split or if prev stack state was greater than 1
                mStackManager.push(LibrarySplitFragment.class, bundle, null);
                isFirstRun(false);
            }

            // Set even when no library was pushed, so later HolderReadyEvents return at the first
            // check.
            isActive = true;

        }

    @Override
    public void onPause() {
        super.onPause();

        // Saves the size for the next setup; with the text engine and the library stacked, this
        // writes 2.
        setStackState(mStackManager.numberElements());
    }

    @Override
    public void tearDown() {
        //do nothing
    }

    public static class CloseLibraryEvent {}

    public void onEvent(CloseLibraryEvent closeLibrary) {
        // Pops only while more than one entry exists, so the text engine at the bottom is never
        // removed.
        if(mStackManager.numberElements() > 1) {
            mStackManager.pop();
        }
    }

    @Override
    public HolderStackManager getStackManager() {
        return mStackManager;
    }

    @Override
    public boolean isActive() { return isActive; }


}
