/*
 * Keeps the split window's open/closed state and animates the split window container between
 * closed, collapsed, open and fullscreen sizes. The size changes along the layout height in
 * portrait and along the width in landscape. Every animated path ends in animateSplitWindow,
 * except the close from fullscreen. That path also plays DraggerPosition's dimmer animator, hides
 * the primary dimmer and resets the fullscreen flag. The open flag is read from the activity's
 * preferences by init and written back by persist. For this reason init must run before persist.
 * It is shared with StudyBarUIUtil, which reads it to decide the study bar's height and the
 * dragger visibility.
 */
package quabevio.melvovio.UXControl.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.DraggerPosition;
import quabevio.melvovio.UXControl.events.CloseSplitEvent;
import quabevio.melvovio.UXControl.events.OpenSplitEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.DisplayMapping;

public class SplitWindowControl {
    /**
     * Preference key for the open flag, used by both init and persist.
     */
    private final static String SPLIT_OPEN = "SPLIT_OPEN";
    private static SplitWindowControl mInstance;
    /**
     * Holds the target state rather than the on-screen state: each animation assigns it before it
     * starts, so for the 300 ms run isOpen() already reports where the window is heading.
     */
    private boolean isOpen;
    /**
     * Assigned only in init, and persist dereferences it, so persist depends on init having run
     * first.
     */
    private SharedPreferences mSharedPreferences;

    private SplitWindowControl() {
    }

    /**
     * Lazily creates the single instance on first call and returns the same instance afterwards.
     */
    public static SplitWindowControl getInstance() {
        if (mInstance == null) {
            mInstance = new SplitWindowControl();
        }
        return mInstance;
    }

    public void init(Activity activity) {
        // getPreferences gives a file private to this activity, and a missing key yields false, so
        // a first launch starts with the split window closed.
        mSharedPreferences = activity.getPreferences(Context.MODE_PRIVATE);
        isOpen = mSharedPreferences.getBoolean(SPLIT_OPEN, false);
    }

    /**
     * Reverses the current state. For example, if the window is open in portrait with a layout
     * height of 600, it animates from 600 down to split_window_gone and isOpen becomes false. If
     * it is closed, it animates from split_window_gone up to the dragger's open position.
     */
    public void toggleSplitWindow() {
        QuabeVioMainActivity quabeVioMainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();

        int startValue, endValue;

        if (isOpen) {
            // Starting from the container's real current size keeps a dragged or resized window
            // from jumping before it shrinks.
            startValue = quabeVioMainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    ? quabeVioMainActivity.getSplitWindowContainer().getLayoutParams().height
                    : quabeVioMainActivity.getSplitWindowContainer().getLayoutParams().width;
            endValue = (int) quabeVioMainActivity.getResources().getDimension(R.dimen.split_window_gone);
        } else {
            startValue = (int) quabeVioMainActivity.getResources().getDimension(R.dimen.split_window_gone);
            endValue = DraggerPosition.getInstance().getOpenPosition();
        }

        animateSplitWindow(!isOpen, startValue, endValue);
    }

    /**
     * Closes a fullscreen split window. The fullscreen flag is cleared first, and the container
     * shrinks to zero while the dimmer animator plays.
     */
    public void animateCloseSplitWindowFromFullscreen() {
        DraggerPosition.getInstance().setFullscreenSplit(false);

        final View view = ActivityManager.Instance().GetAsQuabeVioMainActivity().getSplitWindowContainer();

        final boolean isPortrait = view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The start size is read once, using the orientation at call time, and the end is a
        // literal 0 rather than the split_window_gone dimension.
        ValueAnimator va = ValueAnimator.ofInt(isPortrait ? view.getLayoutParams().height : view.getLayoutParams().width, 0)
                .setDuration(300);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            // Orientation is re-read on every frame, so a rotation mid-animation sends later
            // values to the other dimension.
            if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                view.getLayoutParams().height = value;
            } else {
                view.getLayoutParams().width = value;
            }
            view.requestLayout();
        });

        // Cleared before the animation starts, so a caller that checks isOpen() right after this
        // method sees the window closed.
        isOpen = false;

        AnimatorSet animatorSet = new AnimatorSet();
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                QuabeVioMainActivity quabeVioMainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
                quabeVioMainActivity.updateDraggerVisibility();
                // Hides the dimmer only once both animators have finished, so the dimmer fade set
                // up below can play out first.
                quabeVioMainActivity.getPrimaryDimmer().setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        animatorSet.addListener(listener);
        // The set's end listener fires only after both the resize and the dimmer animator have
        // finished.
        animatorSet.playTogether(va, DraggerPosition.getInstance().getDimmerAnimator());
        animatorSet.start();

        // isOpen was set false just above, so this posts CloseSplitEvent, right after the
        // animation is started and not when it ends.
        if (isOpen) {
            UXEventBus.getDefault().post(new OpenSplitEvent());
        } else {
            UXEventBus.getDefault().post(new CloseSplitEvent());
        }
    }

    /**
     * Closes immediately with no animation. Unlike the animated paths, it posts no event and
     * leaves the fullscreen flag and the dimmer as they are.
     */
    public void closeSplitWindow() {
        // Scroll state is set true for the resize and back to false once it is done, the same
        // bracket that animateSplitWindow's listener puts around its animation.
        DisplayMapping.Instance().setScrollState(true);
        final View view = ActivityManager.Instance().GetAsQuabeVioMainActivity().getSplitWindowContainer();

        if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view.getLayoutParams().height = 0;
        } else {
            view.getLayoutParams().width = 0;
        }
        view.requestLayout();

        isOpen = false;
        DisplayMapping.Instance().setScrollState(false);
        ActivityManager.Instance().GetAsQuabeVioMainActivity().updateDraggerVisibility();
    }

    /**
     * The named transitions below only pick the isOpening flag and the start and end sizes from
     * the dimension resources and DraggerPosition's open position.
     */
    public void animateOpenSplitWindow() {
        QuabeVioMainActivity quabeVioMainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        animateSplitWindow(true, (int) quabeVioMainActivity.getResources().getDimension(R.dimen.split_window_gone), DraggerPosition.getInstance().getOpenPosition());
    }

    public void animateCloseSplitWindow() {
        QuabeVioMainActivity quabeVioMainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        animateSplitWindow(false, DraggerPosition.getInstance().getOpenPosition(), (int) quabeVioMainActivity.getResources().getDimension(R.dimen.split_window_gone));
    }

    /**
     * Passes isOpening false even though the target is collapsed, so when it ends the fullscreen
     * flag is cleared and the primary dimmer is hidden.
     */
    public void animateOpenToCollapsed() {
        QuabeVioMainActivity quabeVioMainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        animateSplitWindow(false, DraggerPosition.getInstance().getOpenPosition(), (int) quabeVioMainActivity.getResources().getDimension(R.dimen.split_window_collapsed));
    }

    public void animateOpenToGone() {
        QuabeVioMainActivity quabeVioMainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        animateSplitWindow(false, DraggerPosition.getInstance().getOpenPosition(), (int) quabeVioMainActivity.getResources().getDimension(R.dimen.split_window_gone));
    }

    public void animateCollapsedToOpen() {
        QuabeVioMainActivity quabeVioMainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        animateSplitWindow(true, (int) quabeVioMainActivity.getResources().getDimension(R.dimen.split_window_collapsed), DraggerPosition.getInstance().getOpenPosition());
    }

    public void animateGoneToOpen() {
        QuabeVioMainActivity quabeVioMainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        animateSplitWindow(true, (int) quabeVioMainActivity.getResources().getDimension(R.dimen.split_window_gone), DraggerPosition.getInstance().getOpenPosition());
    }

    public void animateCollapsedToGone() {
        QuabeVioMainActivity quabeVioMainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        // Both collapsed↔gone transitions count as not open, so isOpen() is false during and after
        // either of them.
        animateSplitWindow(false, (int) quabeVioMainActivity.getResources().getDimension(R.dimen.split_window_collapsed), (int) quabeVioMainActivity.getResources().getDimension(R.dimen.split_window_gone));
    }

    public void animateGoneToCollapsed() {
        QuabeVioMainActivity quabeVioMainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        animateSplitWindow(false, (int) quabeVioMainActivity.getResources().getDimension(R.dimen.split_window_gone), (int) quabeVioMainActivity.getResources().getDimension(R.dimen.split_window_collapsed));
    }

    /**
     * Shared animator: it runs a 300 ms accelerate-decelerate int animation from startValue to
     * endValue and writes each value into the container's height or width.
     */
    public void animateSplitWindow(boolean isOpening, int startValue, int endValue) {
        final View view = ActivityManager.Instance().GetAsQuabeVioMainActivity().getSplitWindowContainer();

        ValueAnimator va = ValueAnimator.ofInt(startValue, endValue).setDuration(300);
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            if (view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                view.getLayoutParams().height = value;
            } else {
                view.getLayoutParams().width = value;
            }
            view.requestLayout();
        });

        // Set synchronously and before start, so the event posted below and any isOpen() check
        // during the animation reflect isOpening.
        isOpen = isOpening;

        AnimatorSet animatorSet = new AnimatorSet();
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Scroll state is true for the duration of the animation and reset at its end, so
                // whatever DisplayMapping does with it covers exactly the resize.
                DisplayMapping.Instance().setScrollState(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                DisplayMapping.Instance().setScrollState(false);
                ActivityManager.Instance().GetAsQuabeVioMainActivity().updateDraggerVisibility();
                // Reads the field when the animation ends, not isOpening, so a later call that
                // changed isOpen mid-animation decides whether the dimmer is hidden.
                if (!isOpen) {
                    DraggerPosition.getInstance().setFullscreenSplit(false);
                    DraggerPosition.getInstance().hidePrimaryDimmer();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        };
        animatorSet.addListener(listener);
        animatorSet.playTogether(va);
        animatorSet.start();

        // Posted right after start, so subscribers hear about the new state about 300 ms before
        // the container reaches its final size.
        if (isOpen) {
            UXEventBus.getDefault().post(new OpenSplitEvent());
        } else {
            UXEventBus.getDefault().post(new CloseSplitEvent());
        }
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public void persist() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(SPLIT_OPEN, isOpen);
        // apply() commits to memory at once and writes to disk in the background.
        editor.apply();
    }
}
