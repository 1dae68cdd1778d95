// Stand-in for the IndefinitePagerIndicator library (com.rbrooks.indefinitepagerindicator), which
// Maven Central does not serve. Written from the project's calls only: a view that draws one dot
// per item of the attached RecyclerView, the first visible item's dot filled.
package com.rbrooks.indefinitepagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class IndefinitePagerIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;

    public IndefinitePagerIndicator(Context context) {
        super(context);
    }

    /**
     * XML attributes go only to View here, while the library reads its dot colours and sizes from
     * them.
     */
    public IndefinitePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RecyclerView.Adapter<?> adapter = (recyclerView == null) ? null : recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        int current = 0;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            current = Math.max(0, ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
        }
        // Every item gets a fixed-size dot here, while the library shows a limited number of dots.
        float radius = getHeight() / 4f;
        float spacing = radius * 3;
        float start = (getWidth() - spacing * (adapter.getItemCount() - 1)) / 2f;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(start + i * spacing, getHeight() / 2f, radius, paint);
        }
    }
}
