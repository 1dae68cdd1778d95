package quabevio.melvovio.store.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that does not page on swipes: its pages change only through setCurrentItem (tabs,
 * bottom bar), so horizontal gestures stay with the page content.
 */
public class nxtNoSwipePager extends ViewPager {

    public nxtNoSwipePager(Context context) {
        super(context);
    }

    public nxtNoSwipePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
