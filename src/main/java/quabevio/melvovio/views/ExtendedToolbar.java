/*
 * Serves as the abstract base for a row of toolbar icon slots. Subclasses fill mSlots, mRibbonSlot
 * and mLibrarySlot and implement updateIcons and isBadgeVisible. The base registers on the UX and
 * reading-mode buses at construction, unregisters on detach and registers again on reattach, and
 * calls updateIcons for each ReadingModeEvent. It also swaps the ribbon icon between its active
 * and normal theme drawables, plays a short bounce on the library slot, and finds slot containers
 * by id.
 */
package quabevio.melvovio.views;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.events.ReadingModeBus;

public abstract class ExtendedToolbar extends LinearLayout
{
    /**
     * Sentinel values stored in Slot.id in place of a menu item id: one marks an empty slot, the
     * other marks the overflow button.
     */
    public final static int MENU_EMPTY    = -1;
    public final static int MENU_OVERFLOW = -2;

    protected Slot   mRibbonSlot;
    protected Slot   mLibrarySlot;
    protected Slot[] mSlots;

    protected TextView mMenuBadge;

    /**
     * Records which ribbon drawable is showing, so toggleRibbon only reloads the image when the
     * state actually changes.
     */
    protected boolean isRibbonVisible;
    protected boolean isStoreIconVisible;

    /**
     * Guards against double registration: the constructor registers, detach unregisters, and
     * reattach registers again, so the first attach after construction does nothing.
     */
    private boolean mBusesRegistered;


    public ExtendedToolbar(Context context)
    {
        super(context);
        init();
    }

    public ExtendedToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ExtendedToolbar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public ExtendedToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init()
    {
        UXEventBus.getDefault().register(this);
        ReadingModeBus.getDefault().register(this);
        mBusesRegistered = true;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        if (!mBusesRegistered)
        {
            UXEventBus.getDefault().register(this);
            ReadingModeBus.getDefault().register(this);
            mBusesRegistered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (mBusesRegistered)
        {
            UXEventBus.getDefault().unregister(this);
            ReadingModeBus.getDefault().unregister(this);
            mBusesRegistered = false;
        }
    }

    public abstract void updateIcons();

    public abstract boolean isBadgeVisible();

    /**
     * Re-runs the subclass's updateIcons on each reading-mode event.
     */
    public void onEvent(ReadingModeEvent readingModeEvent)
    {
        updateIcons();
    }

    public void toggleRibbon(boolean ribbonVisible)
    {
        TypedValue value = new TypedValue();
        // A call that asks for the state already shown does nothing. mRibbonSlot must have been
        // set by the subclass before either branch runs.
        if (ribbonVisible && !isRibbonVisible)
        {
            // With resolveRefs true, value.resourceId is the drawable that the current theme
            // assigns to this attribute.
            getContext().getTheme().resolveAttribute(R.attr.otToolbarRibbonActive, value, true);
            mRibbonSlot.icon.setImageResource(value.resourceId);
            mRibbonSlot.icon.invalidate();
            isRibbonVisible = true;
        }
        else if (!ribbonVisible && isRibbonVisible)
        {
            getContext().getTheme().resolveAttribute(R.attr.otToolbarRibbon, value, true);
            mRibbonSlot.icon.setImageResource(value.resourceId);
            mRibbonSlot.icon.invalidate();
            isRibbonVisible = false;
        }
    }

    public void animateLibraryIcon()
    {
        if(mLibrarySlot.container != null)
        {
            // Two 80 ms animators run one after the other, for 160 ms in all: the first moves the
            // container from 0 to 10dp, the second brings it back to 0. It is skipped when the
            // library slot has no container, but mLibrarySlot itself must not be null.
            int duration = 80;
            ValueAnimator animator = ValueAnimator.ofInt(0, (int) UIUtils.convertDpToPixels(10)).setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    Integer animatedValue = (Integer) animation.getAnimatedValue();
                    mLibrarySlot.container.setTranslationY(animatedValue.intValue());
                    // X moves by half of Y using integer division; if 10dp converts to 30 px, the
                    // peak offset is Y 30 and X 15, and an odd value such as 7 gives X 3.
                    mLibrarySlot.container.setTranslationX(animatedValue.intValue() / 2);
                    mLibrarySlot.container.requestLayout();
                }
            });

            ValueAnimator animator1 = ValueAnimator.ofInt((int) UIUtils.convertDpToPixels(10), 0).setDuration(duration);
            animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    Integer animatedValue = (Integer) animation.getAnimatedValue();
                    mLibrarySlot.container.setTranslationY(animatedValue.intValue());
                    mLibrarySlot.container.setTranslationX(animatedValue.intValue() / 2);
                    mLibrarySlot.container.requestLayout();
                }
            });

            AnimatorSet set = new AnimatorSet();
            set.playSequentially(animator, animator1);
            set.start();
        }
    }

    /**
     * Returns the library container's left edge in screen pixels, which requires mLibrarySlot and
     * its container to be set.
     */
    public float getLibraryIconPositionX()
    {
        int[] coords = new int[2];
        mLibrarySlot.container.getLocationOnScreen(coords);
        return coords[0];
    }

    /**
     * Scans every slot, so if several slots share an id the last one wins; it returns null when no
     * slot matches, including for a sentinel id that no slot holds.
     */
    public View getView(int id)
    {
        View view = null;
        int length = mSlots.length;
        for(int i = 0; i < length; i++)
            if(mSlots[i].id == id)
                view = mSlots[i].container;

        return view;
    }

    /**
     * Pairs an id with its views; during layout the id can move between slots while each container
     * and icon stays in place.
     */
    static public class Slot
    {
        public int id;
        public FrameLayout container;
        public ImageView icon;
    }

    public boolean isStoreIconVisible()
    {
        return isStoreIconVisible;
    }
}
