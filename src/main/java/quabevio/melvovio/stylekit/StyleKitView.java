package quabevio.melvovio.stylekit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Method;

import quabevio.melvovio.util.ReadingModeUtils;

/**
 * Draws a style kit drawing, named by its class in this package: the default class in day mode,
 * the dark class in the night and black modes. The class's static draw(Canvas, RectF, boolean)
 * fills the view; a name with no such class draws nothing.
 */
public class StyleKitView extends View {
    private String mDefaultClass;
    private String mDarkClass;
    private final RectF mBounds = new RectF();

    public StyleKitView(Context context) {
        super(context);
    }

    public StyleKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleKitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setStyleKitDefaultClass(String name) {
        mDefaultClass = name;
    }

    public void setStyleKitDarkClass(String name) {
        mDarkClass = name;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean dark = ReadingModeUtils.getInstance().getReadingMode(getContext()) != ReadingModeUtils.DAY_MODE;
        String name = dark && mDarkClass != null ? mDarkClass : mDefaultClass;
        if (name == null) {
            return;
        }
        try {
            Class<?> kit = Class.forName(StyleKitView.class.getPackage().getName() + "." + name);
            Method draw = kit.getDeclaredMethod("draw", Canvas.class, RectF.class, boolean.class);
            draw.setAccessible(true);
            mBounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            draw.invoke(null, canvas, mBounds, isPressed());
        } catch (ReflectiveOperationException e) {
            // no drawing under that name
        }
    }
}
