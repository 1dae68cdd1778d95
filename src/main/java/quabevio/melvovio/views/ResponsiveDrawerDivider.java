/*
 * Paints itself with the theme's drawer divider colour and reapplies that colour when a reading
 * mode or orientation event arrives. It listens on two buses, registered only while attached to a
 * window.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.OrientationChangeEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.events.ReadingModeEvent;
import quabevio.melvovio.util.events.ReadingModeBus;

public class ResponsiveDrawerDivider extends View {

    public ResponsiveDrawerDivider(Context context) {
        super(context);
        init();
    }

    public ResponsiveDrawerDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ResponsiveDrawerDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init();
    }

    private void init() {
        refresh();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        UXEventBus.getDefault().register(this);
        // Both buses are registered here and unregistered on detach, so events are handled only
        // while the view is attached.
        ReadingModeBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        UXEventBus.getDefault().unregister(this);
        ReadingModeBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    public void onEvent(ReadingModeEvent event) {
        refresh();
    }

    public void onEvent(OrientationChangeEvent event) {
        refresh();
    }

    public void refresh() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a colour reference is followed to its value. typedValue.data then
        // holds the ARGB colour that setBackgroundColor uses.
        getContext().getTheme().resolveAttribute(R.attr.otDrawerDivider, typedValue, true);
        setBackgroundColor(typedValue.data);
        invalidate();
    }
}
