package quabevio.melvovio.views.infinitePager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose page-change listener names each page by an indicator object instead of a
 * bare position; here the indicator is the page's position.
 */
public class InfiniteViewPager extends ViewPager {

    public interface OnInfinitePageChangeListener {
        void onPageScrolled(Object indicator, float positionOffset, int positionOffsetPixels);

        void onPageSelected(Object indicator);

        void onPageScrollStateChanged(int state);
    }

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInfinitePageChangeListener(final OnInfinitePageChangeListener listener) {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
