package quabevio.melvovio.UXControl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * Common base of the split-window draggers. A release within mSnapTop of the start edge or
 * mSnapBottom of the end edge snaps (both 64 dp); mInterpolator eases the blend near the start
 * edge. mLastAction records the last gesture a subclass saw (its own codes).
 */
public class DraggerLayout extends ConstraintLayout
{
    protected int mLastAction = 0;
    protected int mSnapTop;
    protected int mSnapBottom;
    protected Interpolator mInterpolator = new DecelerateInterpolator();

    public DraggerLayout(Context context)
    {
        super(context);
        initSnaps(context);
    }

    public DraggerLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initSnaps(context);
    }

    public DraggerLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initSnaps(context);
    }

    private void initSnaps(Context context)
    {
        float density = context.getResources().getDisplayMetrics().density;
        mSnapTop = (int) (64 * density);
        mSnapBottom = (int) (64 * density);
    }
}
