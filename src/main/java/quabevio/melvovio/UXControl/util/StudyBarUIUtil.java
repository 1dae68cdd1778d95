/*
 * Sizes the study tools bar that sits next to the split window, animating its height between 0, a
 * collapsed height and an expanded height. It reacts to SplitWindowControl's open flag, to the
 * toolbar's visibility and lock state, and to text-engine click events from UXEventBus. The bar
 * only gets a nonzero height in portrait or on tablets. Tapping the bar opens the split window,
 * shrinks the bar and posts dragger-position and split-open events. The animation listeners also
 * show or hide the vertical or horizontal dragger according to the split state.
 */
package quabevio.melvovio.UXControl.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.DraggerPosition;
import quabevio.melvovio.UXControl.events.SplitOpenEvent;
import quabevio.melvovio.UXControl.events.TextEngineClickEvent;
import quabevio.melvovio.UXControl.events.UXDraggerPositionEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.fragments.ToolbarFragment;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.UIUtils;

public class StudyBarUIUtil {
    private static StudyBarUIUtil mInstance;

    private StudyBarUIUtil() {
    }

    /**
     * Registers the instance on the event bus when it is created, so onEvent starts receiving
     * TextEngineClickEvent only after getInstance has been called once.
     */
    public static StudyBarUIUtil getInstance() {
        if (mInstance == null) {
            mInstance = new StudyBarUIUtil();
            UXEventBus.getDefault().register(mInstance);
        }
        return mInstance;
    }

    public void init() {
        // animateOpenSplitWindow sets the open flag synchronously, so the toggleStudyBar call that
        // follows sees the split as open. With the toolbar visible, it collapses the bar from the
        // collapsed height to 0.
        ActivityManager.Instance().GetAsQuabeVioMainActivity().getStudyToolsBar().setOnClickListener(view -> {
            SplitWindowControl.getInstance().animateOpenSplitWindow();
            toggleStudyBar();
            // Announces the dragger at its open position for the current orientation; the
            // remaining arguments are passed as the literals 2, 0f and false.
            UXDraggerPositionEvent positionEvent = new UXDraggerPositionEvent(
                    DraggerPosition.getInstance().getOpenPosition(),
                    ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getConfiguration().orientation,
                    2,
                    0f,
                    false);
            UXEventBus.getDefault().post(positionEvent);

            SplitOpenEvent splitOpenEvent = new SplitOpenEvent();
            UXEventBus.getDefault().post(splitOpenEvent);
        });
        // Sets the bar's starting height to match the current split and toolbar state.
        updateVisibility();
    }

    /**
     * Acts only in portrait or on tablets, and only while the toolbar is visible. If the split is
     * closed the bar grows from 0 to the collapsed height, and if it is open it shrinks from the
     * collapsed height to 0.
     */
    public void toggleStudyBar() {
        boolean isClosed = !SplitWindowControl.getInstance().isOpen();
        if (ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ||
                UIUtils.isTablet()) {
            if (isClosed && ToolbarFragment.mToolbarVisible)
                getInstance().animateExpandPartial();
            else if (!isClosed && ToolbarFragment.mToolbarVisible)
                getInstance().animateCollapseFull();
        }
    }

    /**
     * The six variants map to (start, end) heights over 0, collapsed and expanded. For example,
     * Expand Partial is 0 to collapsed and Collapse All is expanded to 0, with the icon values
     * going 0 to 1 when expanding to full and 1 to 0 when leaving it.
     */
    public void animateExpandPartial() {
        animate(0, (int) ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getDimension(R.dimen.open_center_height_collapsed), 0f, 0f);
    }

    public void animateExpandFull() {
        animate((int) ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getDimension(R.dimen.open_center_height_collapsed), (int) ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getDimension(R.dimen.open_center_height_expanded), 0f, 1f);
    }

    public void animateCollapsePartial() {
        animate((int) ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getDimension(R.dimen.open_center_height_expanded), (int) ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getDimension(R.dimen.open_center_height_collapsed), 1f, 0f);
    }

    public void animateCollapseFull() {
        animate((int) ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getDimension(R.dimen.open_center_height_collapsed), 0, 0f, 0f);
    }

    public void animateCollapseAll() {
        animate((int) ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getDimension(R.dimen.open_center_height_expanded), 0, 1f, 0f);
    }

    public void animateExpandAll() {
        animate(0, (int) ActivityManager.Instance().GetAsQuabeVioMainActivity().getResources().getDimension(R.dimen.open_center_height_expanded), 0f, 1f);
    }

    private void animate(int startValue, int endValue, float iconFrom, float iconTo) {
        final View view = ActivityManager.Instance().GetAsQuabeVioMainActivity().getStudyToolsBar();
        // Sets the layout height directly on each frame and requests a layout, so the bar resizes
        // over 300 ms with the default interpolator.
        ValueAnimator height = ValueAnimator.ofInt(startValue, endValue).setDuration(300);
        height.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            view.getLayoutParams().height = value;
            view.requestLayout();
        });

        // Runs in the same set for the same 300 ms as the height animator.
        ValueAnimator icon = ValueAnimator.ofFloat(iconFrom, iconTo).setDuration(300);

        AnimatorSet animatorSet = new AnimatorSet();
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Shows the dragger for the current orientation before the resize when the split
                // is open, and hides it only after the resize ends when the split is closed.
                if (SplitWindowControl.getInstance().isOpen()) {
                    if (view.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ActivityManager.Instance().GetAsQuabeVioMainActivity().getVerticalDragger().setVisibility(View.VISIBLE);
                    } else {
                        ActivityManager.Instance().GetAsQuabeVioMainActivity().getHorizontalDragger().setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The split state is re-read at the end, so an open or close that happens during
                // the 300 ms decides whether the dragger is hidden.
                if (!SplitWindowControl.getInstance().isOpen()) {
                    if (view.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        ActivityManager.Instance().GetAsQuabeVioMainActivity().getVerticalDragger().setVisibility(View.GONE);
                    } else {
                        ActivityManager.Instance().GetAsQuabeVioMainActivity().getHorizontalDragger().setVisibility(View.GONE);
                    }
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
        animatorSet.playTogether(height, icon);
        animatorSet.start();
    }

    /**
     * Handles text-engine clicks only in portrait or on tablets, while the toolbar is unlocked and
     * the split is not fullscreen.
     */
    public void onEvent(TextEngineClickEvent event) {
        QuabeVioMainActivity quabeVioMainActivity = ActivityManager.Instance().GetAsQuabeVioMainActivity();

        if ((quabeVioMainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT || UIUtils.isTablet())
                && !ToolbarFragment.isToolbarLocked(quabeVioMainActivity)
                && !DraggerPosition.getInstance().isFullscreen()) {
            boolean isOpen = SplitWindowControl.getInstance().isOpen();

            // Together the two negated clauses require the split to be closed. So event types 1, 2
            // and 7 resize the bar only then: to the collapsed height when the toolbar is visible,
            // and to 0 when it is not.
            if ((event.getType() == 1
                    || event.getType() == 2
                    || event.getType() == 7)
                    && !(isOpen && !ToolbarFragment.mToolbarVisible)
                    && !(isOpen && ToolbarFragment.mToolbarVisible)) {
                if (!isOpen && ToolbarFragment.mToolbarVisible) {
                    getInstance().animateExpandPartial();
                } else if (!isOpen && !ToolbarFragment.mToolbarVisible) {
                    getInstance().animateCollapseFull();
                }
            }
        }
    }

    public void updateVisibility() {
        ActivityManager bibleActivityManager = ActivityManager.Instance();


        // Guards against the manager being absent before the activity is reached.
        if (bibleActivityManager != null) {
            QuabeVioMainActivity quabeVioMainActivity = bibleActivityManager.GetAsQuabeVioMainActivity();
            View mStudyToolsBar = bibleActivityManager.GetAsQuabeVioMainActivity().getStudyToolsBar();

            int newHeight = 0;

            // As in onEvent, the two negated clauses reduce to "split closed". In portrait or on
            // tablets, a closed split with a visible toolbar gives the collapsed height, and every
            // other case leaves the height at 0.
            if ((quabeVioMainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    || UIUtils.isTablet())
                    && !(SplitWindowControl.getInstance().isOpen() && !ToolbarFragment.mToolbarVisible)
                    && !(SplitWindowControl.getInstance().isOpen() && ToolbarFragment.mToolbarVisible)) {

                if (!SplitWindowControl.getInstance().isOpen() && ToolbarFragment.mToolbarVisible)
                    newHeight = (int) quabeVioMainActivity.getResources().getDimension(R.dimen.open_center_height_collapsed);
                else if (!SplitWindowControl.getInstance().isOpen() && !ToolbarFragment.mToolbarVisible)
                    newHeight = 0;

            }
            // Assigns the layout parameter without requesting a layout, so the value applies on
            // the bar's next layout pass.
            mStudyToolsBar.getLayoutParams().height = newHeight;
        }
    }

    /**
     * Chooses a theme attribute from the orientation and the toolbar lock state, then resolves it
     * through the icon's theme to a drawable. In portrait that is an arrow, otherwise a
     * left-button image, each with a locked variant.
     */
    public void updateIcon(ImageView icon) {
        TypedValue typedValue = new TypedValue();
        Context context = icon.getContext();

        // This default is replaced on every branch below.
        int drawable = R.attr.otStudyButtonLeft;

        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(ToolbarFragment.isToolbarLocked(icon.getContext())) {
                drawable = R.attr.otStudyButtonArrowLocked;
            } else {
                drawable = R.attr.otStudyButtonArrow;
            }
        } else {
            if(ToolbarFragment.isToolbarLocked(icon.getContext())) {
                drawable = R.attr.otStudyButtonLeftLocked;
            } else {
                drawable = R.attr.otStudyButtonLeft;
            }
        }

        // Resolving with resolveRefs true follows attribute references through to the final
        // resourceId, which is then set as the image.
        context.getTheme().resolveAttribute(drawable, typedValue, true);
        icon.setImageResource(typedValue.resourceId);
    }
}
