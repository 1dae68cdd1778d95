/*
 * Holds one themed divider layout and swaps it whenever the screen orientation or reading mode
 * changes. refresh clears the frame and inflates the layout that the theme names for the current
 * orientation. It runs once at construction and again on each bus event received while the view is
 * attached.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.OrientationChangeEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.events.ReadingModeEvent;

public class ResponsiveDivider extends FrameLayout {

    public ResponsiveDivider(Context context) {
        super(context);
        init();
    }

    public ResponsiveDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResponsiveDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registration happens while attached to a window, so the onEvent methods receive events
        // only during that time.
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with the unregister in onDetachedFromWindow, so a detached
        // divider receives no events.
        UXEventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        UXEventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void onEvent(ReadingModeEvent event) {
        refresh();
    }

    public void onEvent(OrientationChangeEvent event) {
        refresh();
    }

    public void refresh() {
        // Every child is removed first, so repeated refreshes never stack dividers.
        while (getChildCount() > 0) {
            removeView(getChildAt(0));
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        TypedValue typedValue = new TypedValue();
        View view;

        // Any orientation other than portrait, including undefined, uses the landscape divider.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getContext().getTheme().resolveAttribute(R.attr.otToolbarDividerPort, typedValue, true);
            // Inflating with attachToRoot false returns the inflated view itself, which addView
            // then attaches.
            view = inflater.inflate(typedValue.resourceId, this, false);
        } else {
            getContext().getTheme().resolveAttribute(R.attr.otToolbarDividerLand, typedValue, true);
            view = inflater.inflate(typedValue.resourceId, this, false);
        }

        addView(view);
        invalidate();
    }
}
