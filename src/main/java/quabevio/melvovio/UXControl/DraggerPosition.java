/*
 * Keeps one shared record of the split window's size and applies it to the split view's layout
 * parameters, pinning the view to the bottom edge in portrait and to the right edge in landscape.
 * The current, cached and open positions are loaded from the activity's private preferences when
 * the instance is built, with a screen-derived default, and persist writes them back. Drag events
 * resize the view and fade the dimmers. Fullscreen events flip a flag kept in the default shared
 * preferences and run a 300 ms animation of size and dimmer alpha, and keyboard events shrink or
 * restore the view depending on which fragment container has focus. The argument form of
 * getInstance must run before the no-argument form or any event handler, because every handler
 * reads the stored activity and views.
 */
package quabevio.melvovio.UXControl;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.DrawerLockEvent;
import quabevio.melvovio.UXControl.events.OTFragmentOnCreateEvent;
import quabevio.melvovio.UXControl.events.UXDraggerPositionEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.util.BottomBarControl;
import quabevio.melvovio.UXControl.util.SplitWindowControl;
import quabevio.melvovio.fragments.ToolbarFragment;
import quabevio.melvovio.fragments.util.FragmentTracker;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.dp2px;
import quabevio.melvovio.util.keyboard.events.FullscreenCloseSplitEvent;
import quabevio.melvovio.util.keyboard.events.FullscreenSplitEvent;
import quabevio.melvovio.util.keyboard.events.KeyBoardEventBus;
import quabevio.melvovio.util.keyboard.events.KeyBoardStateChangeEvent;

//
// Singleton to maintain the state of the dragger, including position and visibility state
//
public class DraggerPosition {
    /**
     * Values compared with UXDraggerPositionEvent.getFlag() in onEvent: SPLIT_FULLSCREEN fades the
     * primary dimmer, SPLIT_CLOSE fades the split dimmer, and every other value takes the branch
     * that may record the position.
     */
    public static final int SPLIT_FULLSCREEN = 1;
    public static final int SPLIT_RESIZE = 2;
    public static final int SPLIT_CLOSE = 3;
    public static final int SPLIT_UNSPECIFIED = 4;
    /**
     * Stored in the default shared preferences rather than the per-activity file that holds the
     * positions, and read again on every isFullscreen call instead of being cached in a field.
     */
    private static final String IS_SPLIT_FULLSCREEN = "IS_SPLIT_FULLSCREEN";

    /**
     * Stays null until the argument form of getInstance runs, so the no-argument getInstance
     * returns null before that.
     */
    private static DraggerPosition singletonObject = null;
    private static final String SPLIT_IS_OPEN = "SPLIT_IS_OPEN";
    private static final String SCROLL_POS = "NEW_SPLIT_SCROLL_POS";
    private static final String CACHED_SCROLL_POS = "NEW_SPLIT_CACHED_SCROLL_POS";
    private static final String OPEN_SCROLL_POS = "NEW_SPLIT_OPEN_SCROLL_POS";


    private SharedPreferences mSharedPreferences;
    private Activity mActivity;

    /**
     * Pixel size of the split view along its resizable axis: its height in portrait, its width in
     * landscape.
     */
    private int mPosition;
    private int mCachedPosition;
    private int mOpenPosition;

    /**
     * These views are replaced by getInstance whenever a different activity is passed in.
     */
    private View mView;
    private View mButton;
    private View mPrimaryDimmer;
    private View mSplitDimmer;

    private DraggerPosition(Activity activity, View draggerView, View button, View primaryDimmer, View splitDimmer) {

        mActivity = activity;
        // getPreferences returns a file private to this activity's class, so each activity class
        // keeps its own saved positions.
        mSharedPreferences = mActivity.getPreferences(Context.MODE_PRIVATE);

        //Set a new default based on device screen size.
        int initialPosition = calculateInitialPosition(activity);

        // When nothing is stored yet, all three positions start at the same screen-derived value.
        mPosition = mSharedPreferences.getInt(SCROLL_POS, initialPosition);
        mCachedPosition = mSharedPreferences.getInt(CACHED_SCROLL_POS, initialPosition);
        mOpenPosition = mSharedPreferences.getInt(OPEN_SCROLL_POS, initialPosition);

        mView = draggerView;
        mButton = button;

        mPrimaryDimmer = primaryDimmer;
        mSplitDimmer = splitDimmer;

        // Registration happens only here, so after getInstance rebinds to a new activity the same
        // object keeps receiving events from both buses.
        UXEventBus.getDefault().register(this);
        KeyBoardEventBus.getDefault().register(this);
    }

    /**
     * Only the first call builds the instance. A later call with a different activity rebinds the
     * same instance to that activity and its views; otherwise the arguments are ignored.
     */
    public static DraggerPosition getInstance(Activity activity, View draggerView, View button, View primaryDimmer, View splitDimmer)
    {
        if (singletonObject == null) {
            singletonObject = new DraggerPosition(activity, draggerView, button, primaryDimmer, splitDimmer);
        } else if (singletonObject.mActivity != activity) {
            singletonObject.mActivity = activity;
            // Only the preference handle changes; the positions already in memory are not
            // reloaded, so the next persist writes the old values into the new activity's file.
            singletonObject.mSharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
            singletonObject.mView = draggerView;
            singletonObject.mButton = button;
            singletonObject.mPrimaryDimmer = primaryDimmer;
            singletonObject.mSplitDimmer = splitDimmer;
        }
        return singletonObject;
    }

    public static DraggerPosition getInstance()
    {
        return singletonObject;
    }

    /**
     * None of the setters save anything; persist must be called to store the values.
     */
    public void setPosition(int position){
        mPosition = position;
    }

    public int getPosition(){ return mPosition; }

    public void setCachedPosition(int position) { mCachedPosition = position; }
    public int getCachedPosition() { return mCachedPosition; }

    public void setOpenPosition(int position) { mOpenPosition = position; }
    public int getOpenPosition() { return mOpenPosition; }

    public void onEvent(UXDraggerPositionEvent eventData){

        // Fullscreen is checked first, so the event's position, flag and percent are all ignored
        // in that mode.
        if (isFullscreen()) {

            // In full screen mode the split window size is not adjusted from these events;
            // a full screen layout update is scheduled instead.
            (new Handler()).postDelayed(this::updateFullscreen, 250);
            return;
        }

        int position = eventData.getPosition();

        // The event position becomes the width in landscape and the height otherwise; for example,
        // 700 in landscape gives a 700 px wide, full-height view on the right.
        if (eventData.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(position, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mView.setLayoutParams(params);

        } else {

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, position);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mView.setLayoutParams(params);
        }

        // getPercent is passed straight to setAlpha, which Android expects in the 0 to 1 range.
        if (eventData.getFlag() == SPLIT_FULLSCREEN) {

            mPrimaryDimmer.setVisibility(View.VISIBLE);
            mPrimaryDimmer.setAlpha(eventData.getPercent());

        } else if (eventData.getFlag() == SPLIT_CLOSE) {

            mSplitDimmer.setVisibility(View.VISIBLE);
            mSplitDimmer.setAlpha(eventData.getPercent());

        } else {

            // Positions are recorded only while the split is open; a drag while it is closed
            // resizes the view but leaves the stored values unchanged.
            if (SplitWindowControl.getInstance().isOpen()) {

                mOpenPosition = position;
                setPosition(position);

                mPrimaryDimmer.setVisibility(View.GONE);
                mSplitDimmer.setVisibility(View.GONE);
            }
        }
    }

    public void persist() {

        // The preferences are fetched again so the write goes to the file of whichever activity is
        // currently bound; apply saves in the background.
        mSharedPreferences = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(SCROLL_POS, mPosition);
        editor.putInt(CACHED_SCROLL_POS, mCachedPosition);
        editor.putInt(OPEN_SCROLL_POS, mOpenPosition);
        editor.apply();
    }

    /**
     * The flag must be flipped before animating, because the split and dimmer animators read
     * isFullscreen to pick their direction; apply updates the in-memory preferences at once, so
     * they see the new value.
     */
    public void onEvent(FullscreenSplitEvent event) {
        setFullscreenSplit(!isFullscreen());
        animateFullscreen();
        BottomBarControl.getInstance().animateBottomBarState();
    }

    /**
     * With the position set to 0, the non-fullscreen branch of getSplitAnimator shrinks the view
     * from its current size down to zero.
     */
    public void onEvent(FullscreenCloseSplitEvent event) {
        setFullscreenSplit(false);
        SplitWindowControl.getInstance().setOpen(false);
        setPosition(0);
        animateFullscreen();
        BottomBarControl.getInstance().animateBottomBarState();
    }

    public void hidePrimaryDimmer() {
        mPrimaryDimmer.setVisibility(View.GONE);
    }

    //Rough initial split size derived from the screen width; landscape uses a fixed default.
    private int calculateInitialPosition(Activity activity) {

        // Landscape and undefined orientation skip the width calculation and return a fixed 700
        // px.
        int orientation = activity.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE || orientation == Configuration.ORIENTATION_UNDEFINED ) return 700;

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        float bookNameWidth = UIUtils.convertDpToPixels(136);
        float bookTextViewLeft = UIUtils.convertDpToPixels(32);
        float bookTextViewWidthInPercentage = 0.26186132f;
        float oliveTextViewWidthInPercentage = 0.75f;
        // For a 1080 px wide screen this gives 1080 × 0.26186132 × 0.75 ≈ 212.1 px, which is added
        // to the converted 136, 32 and 112 dp values.
        float oliveTextViewWidth = width * bookTextViewWidthInPercentage * oliveTextViewWidthInPercentage;
        float bookVerseWidth = UIUtils.convertDpToPixels(112);

        int calculatedSplitWidth = (int)(bookNameWidth + bookTextViewLeft + oliveTextViewWidth + bookVerseWidth);
        // The sum is truncated to an int and capped at 1500 dp; there is no lower bound.
        int maxWidth = (int)UIUtils.convertDpToPixels(1500);

        return calculatedSplitWidth > maxWidth ? maxWidth : calculatedSplitWidth;
    }

    public void animateFullscreen() {
        // Captured once so both listener callbacks act on the state at the start, even if the flag
        // changes mid-animation.
        final boolean isFullscreen = isFullscreen();

        ValueAnimator splitAnimator = getSplitAnimator();
        // Final because onAnimationStart reads its current value to set the dimmer's alpha before
        // the first frame.
        final ValueAnimator dimmerAnimator = getDimmerAnimator();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                DisplayMapping.Instance().setScrollState(true);// mark the display mapping as scrolling while animating.
                mPrimaryDimmer.setVisibility(View.VISIBLE);
                Float alpha = (Float) dimmerAnimator.getAnimatedValue();
                mPrimaryDimmer.setAlpha(alpha);

                UXEventBus.getDefault().post(new OTFragmentOnCreateEvent());
                // The same DrawerLockEvent value is posted at both start and end.
                UXEventBus.getDefault().post(new DrawerLockEvent(isFullscreen));
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                DisplayMapping.Instance().setScrollState(false);

                // At the end the dimmer stays visible over the primary pane in fullscreen and is
                // removed otherwise.
                int visibility = isFullscreen ? View.VISIBLE: View.GONE;
                mPrimaryDimmer.setVisibility(visibility);

                ActivityManager.Instance().GetAsQuabeVioMainActivity().updateDraggerVisibility();

                UXEventBus.getDefault().post(new DrawerLockEvent(isFullscreen));
            }

            // Android's animators also call onAnimationEnd after a cancel, so the scroll state and
            // dimmer cleanup there still run.
            @Override
            public void onAnimationCancel(Animator animator) { }

            @Override
            public void onAnimationRepeat(Animator animator) { }
        });

        // Both animators last 300 ms, so size and dim change in step.
        animatorSet.playTogether(splitAnimator, dimmerAnimator);
        animatorSet.start();
    }

    /**
     * Building this animator has side effects: in fullscreen it posts the toolbar-close event,
     * shows the dimmer and persists; when leaving fullscreen it may show the horizontal dragger
     * and hides the dimmer.
     */
    private ValueAnimator getSplitAnimator() {
        int from;
        int to;

        if (isFullscreen()) {
            Rect bounds = ActivityManager.Instance().GetAsQuabeVioMainActivity().getVisibleDisplayFrame();
            // In fullscreen the target is the visible frame's height (portrait) or width
            // (landscape) less this 48 dp value; if dp2px returns 144, a 2000 px high frame gives
            // 1856.
            int tabBarSize = dp2px.get(mView, 48);

            if (mPrimaryDimmer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                to = bounds.height() - tabBarSize;
                // The start size is read from the view's current layout params, so the view must
                // already have params from its parent layout.
                from = mView.getLayoutParams().height;
            } else {
                to = bounds.width() - tabBarSize;
                from = mView.getLayoutParams().width;
            }

            UXEventBus.getDefault().post(new ToolbarFragment.CloseToolbarAndStudyBar());
            mPrimaryDimmer.setVisibility(View.VISIBLE);

            // mPosition is not changed by entering fullscreen, so leaving it later animates back
            // to the saved split size.
            persist();
        } else {

            if (mPrimaryDimmer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                from = mView.getLayoutParams().height;
                // The target is the stored split size, which is 0 after FullscreenCloseSplitEvent.
                to = getPosition();
            } else {
                ActivityManager.Instance().GetAsQuabeVioMainActivity().getHorizontalDragger().setVisibility(View.VISIBLE);

                from = mView.getLayoutParams().width;
                to = getPosition();
            }
            // The dimmer is hidden here, then shown again by onAnimationStart and hidden for good
            // by onAnimationEnd.
            mPrimaryDimmer.setVisibility(View.GONE);
        }

        ValueAnimator splitAnimator = ValueAnimator.ofInt(from, to).setDuration(300);
        // Each frame builds fresh layout params and reads the orientation again, keeping the
        // bottom or right anchor.
        splitAnimator.addUpdateListener(updatedAnimator -> {
            Integer value = (Integer) updatedAnimator.getAnimatedValue();
            RelativeLayout.LayoutParams layoutParams;

            if (mView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, value);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(value, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            mView.setLayoutParams(layoutParams);
        });

        return splitAnimator;
    }

    /**
     * Entering fullscreen starts from the dimmer's current alpha, so a partly dimmed state left by
     * a drag continues smoothly to 1; leaving always runs from 1 to 0.
     */
    public ValueAnimator getDimmerAnimator() {
        float from;
        float to;

        if (isFullscreen()) {
            from = mPrimaryDimmer.getAlpha();
            to = 1;
        } else {
            from = 1;
            to = 0;
        }

        ValueAnimator dimmerAnimator = ValueAnimator.ofFloat(from, to).setDuration(300);
        dimmerAnimator.addUpdateListener(updatedAnimator -> {
            Float alpha = (Float) updatedAnimator.getAnimatedValue();
            mPrimaryDimmer.setAlpha(alpha);
        });

        return dimmerAnimator;
    }

    /**
     * Sets the same target sizes as getSplitAnimator but at once, with no animation, and posts
     * DrawerLockEvent in both branches.
     */
    public void updateFullscreen() {
        boolean isFullscreen = isFullscreen();

        if (isFullscreen) {
            Rect bounds = ActivityManager.Instance().GetAsQuabeVioMainActivity().getVisibleDisplayFrame();

            int height = dp2px.get(mView, 48);
            RelativeLayout.LayoutParams layoutParams;

            if (mPrimaryDimmer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bounds.height() - height);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(bounds.width() - height, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ActivityManager.Instance().GetAsQuabeVioMainActivity().getHorizontalDragger().setVisibility(View.VISIBLE);
            }

            mView.setLayoutParams(layoutParams);

            UXEventBus.getDefault().post(new ToolbarFragment.CloseToolbarAndStudyBar());
            mPrimaryDimmer.setVisibility(View.VISIBLE);

            persist();
        } else {
            RelativeLayout.LayoutParams layoutParams;

            if (mPrimaryDimmer.getResources().getConfiguration().orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPosition());
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(getPosition(), ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                ActivityManager.Instance().GetAsQuabeVioMainActivity().getHorizontalDragger().setVisibility(View.VISIBLE);
            }

            mView.setLayoutParams(layoutParams);

            mPrimaryDimmer.setVisibility(View.GONE);
        }

        // Posted after layout so drawer locking matches the state just applied.
        UXEventBus.getDefault().post(new DrawerLockEvent(isFullscreen));
    }

    /**
     * Resizes the split view when the keyboard appears or disappears, measured against the visible
     * screen rectangle from the event.
     */
    public void onEvent(KeyBoardStateChangeEvent event) {
        Rect rect = event.getVisableScreenSize();

        int curFragID = FragmentTracker.getInstance().focusedContainer();
        // True when focus is in none of the five split-side containers; in that case keyboard
        // appearance leaves the layout alone and only its disappearance restores it.
        boolean ignoreIds = curFragID != R.id.split_window_fragment_container &&
                curFragID != R.id.resourceguide_holder_fragment_container &&
                curFragID != R.id.parrellel_holder_fragment_container &&
                curFragID != R.id.notes_holder_fragment_container &&
                curFragID != R.id.lookup_holder_fragment_container;

        boolean portrait = (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        if (ignoreIds) {
            // Only restore the layout when the keyboard goes away.
            if (!event.isVisable()) {
                if (isFullscreen()) {
                    // The offset here is 83 dp, not the 48 dp used by updateFullscreen and
                    // getSplitAnimator.
                    int height = dp2px.get(mView, 83);

                    if (portrait) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rect.height() - height);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        mView.setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rect.width() - height, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        mView.setLayoutParams(layoutParams);
                    }
                } else {
                    // INVISIBLE keeps the dimmer in the layout, unlike the GONE set elsewhere.
                    mPrimaryDimmer.setVisibility(View.INVISIBLE);

                    if (portrait) {
                        if (SplitWindowControl.getInstance().isOpen()) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPosition());
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            mView.setLayoutParams(layoutParams);
                        }
                    } else {
                        if (SplitWindowControl.getInstance().isOpen()) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getPosition(), ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            mView.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
        } else {
            if (event.isVisable()) {
                if (portrait) {
                    int height = dp2px.get(mView, 83);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rect.height() - height);
                    // The bottom margin lifts the view above the keyboard; for example, a 1200 px
                    // rect with a 249 px offset gives a 951 px view sitting keyboardHeight() px
                    // above the bottom.
                    layoutParams.bottomMargin = event.keyboardHeight();
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    mView.setLayoutParams(layoutParams);

                    UXEventBus.getDefault().post(new ToolbarFragment.CloseToolbar());
                    BottomBarControl.getInstance().animateBottomBarState();
                    UXEventBus.getDefault().post(new OTFragmentOnCreateEvent());
                    mPrimaryDimmer.setVisibility(View.VISIBLE);
                    persist();
                } else {
                    // In landscape the width stays at the stored position and only the height
                    // follows the visible area; the dimmer is left unchanged.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getPosition(), rect.height());
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mView.setLayoutParams(layoutParams);
                    persist();
                }

            } else {
                if (isFullscreen()) {
                    int height = dp2px.get(mView, 83);

                    if (portrait) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rect.height() - height);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        mView.setLayoutParams(layoutParams);
                    } else {
                        // In fullscreen landscape the view is resized only while the split is
                        // open, while portrait resizes it unconditionally.
                        if (SplitWindowControl.getInstance().isOpen()) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rect.width() - height, ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            mView.setLayoutParams(layoutParams);
                        }
                    }
                } else {
                    mPrimaryDimmer.setVisibility(View.INVISIBLE);

                    if (portrait) {
                        if (SplitWindowControl.getInstance().isOpen()) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPosition());
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            mView.setLayoutParams(layoutParams);
                        }
                    } else {
                        if (SplitWindowControl.getInstance().isOpen()) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getPosition(), ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            mView.setLayoutParams(layoutParams);
                        }
                    }
                }

            }
        }
    }

    /**
     * Needs mView to be set, since the preferences are reached through the view's context.
     */
    public boolean isFullscreen() {
        return PreferenceManager.getDefaultSharedPreferences(mView.getContext()).getBoolean(IS_SPLIT_FULLSCREEN, false);
    }

    /**
     * The next isFullscreen call sees the new value at once, even though apply writes it to disk
     * in the background.
     */
    public void setFullscreenSplit(boolean isFullscreen) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mView.getContext()).edit();
        editor.putBoolean(IS_SPLIT_FULLSCREEN, isFullscreen);
        editor.apply();
    }

    /**
     * Unregisters from both event buses when the object is garbage collected.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
        UXEventBus.getDefault().unregister(this);
        KeyBoardEventBus.getDefault().unregister(this);
        } finally {
            super.finalize();
        }
    }
}
