/*
 * Splits its area between two panes in a ratio, side by side or stacked, with an optional handle
 * child that the user drags to move the split. The first measure pass sorts the children: the view
 * whose id matches the configured handle id becomes the handle, and the first two other views
 * become the panes. Both measure and layout size the panes from mSplitRatio. The handle is placed
 * so that its trailing edge sits on the split line. Touch moves on the handle change mSplitRatio,
 * clamp it to the configured bounds and request a new layout.
 */
package quabevio.melvovio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import quabevio.melvovio.R;

public class ResizableTwoPaneLayout extends ViewGroup {

    private static final String TAG = "ResizableTwoPaneLayout";

    /**
     * Default bounds for the ratio. They are read only when attributes are present, and only drag
     * moves clamp against them.
     */
    private static final float MINIMUM_SPLIT_RATIO = 0.2f;
    private static final float MAXIMUM_SPLIT_RATIO = 0.8f;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Expected to be HORIZONTAL or VERTICAL. onLayout treats any value other than VERTICAL as
     * horizontal.
     */
    private int mOrientation;

    /**
     * The pane and handle references are bound in child order during measuring and never cleared
     * afterwards.
     */
    private View mFirstChild;
    private View mSecondChild;
    private View mDragView;

    /**
     * Fraction of the width (horizontal) or height (vertical) that goes to the first pane. It also
     * sets the split line that the handle's trailing edge follows.
     */
    private float mSplitRatio = 0.5f;
    private float mMinSplitRatio;
    private float mMaxSplitRatio;

    /**
     * -1 means the layout has no drag handle.
     */
    private int mDragViewResId;

    public ResizableTwoPaneLayout(Context context) {
        super(context);
        initFromAttributes(context, null);
    }

    public ResizableTwoPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFromAttributes(context, attrs);
    }

    public ResizableTwoPaneLayout(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFromAttributes(context, attrs);
    }

    private void initFromAttributes(Context context, AttributeSet attrs) {
        // When the view is built in code without attributes nothing is read, so the min and max
        // ratios stay 0 and the handle id stays 0.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.ResizableTwoPaneLayout);
            // Values are read by their position in the styleable array, and each default applies
            // when the attribute is missing.
            int orientation = a.getInt(3, HORIZONTAL);
            float splitRatio = a.getFloat(4, 0.5f);
            mMinSplitRatio = a.getFloat(2, MINIMUM_SPLIT_RATIO);
            mMaxSplitRatio = a.getFloat(1, MAXIMUM_SPLIT_RATIO);
            mDragViewResId = a.getResourceId(0, -1);

            // Going through the setters means requestLayout only fires when a value differs from
            // the field's current value.
            setOrientation(orientation);
            setSplitRatio(splitRatio);

            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        for (int i = 0; i < getChildCount(); ++i) {
            View v = getChildAt(i);
            // The handle is matched by id. A second, different view with the same id is rejected,
            // and so is a third non-handle child.
            if (mDragViewResId != -1 && v.getId() == mDragViewResId) {
                if (mDragView == null) {
                    mDragView = v;
                } else if (v != mDragView) {
                    throw new RuntimeException(
                            "There can only be one drag view");
                }
            } else if (mFirstChild == null) {
                mFirstChild = v;
            } else if (mSecondChild == null) {
                mSecondChild = v;
            } else if (v != mFirstChild && v != mSecondChild) {
                throw new RuntimeException(TAG
                        + " can have two children at most");
            }
        }

        int firstChildWidth;
        int firstChildHeight;
        int secondChildWidth;
        int secondChildHeight;

        // Example: with w=1000 and ratio 0.33, the first pane gets (int)330.0 = 330 px and the
        // second pane gets 670 px.
        if (mOrientation == HORIZONTAL) {
            // measure first child
            firstChildWidth = (int) (w * mSplitRatio);
            int firstChildWidthSpec = MeasureSpec.makeMeasureSpec(
                    firstChildWidth, MeasureSpec.EXACTLY);

            firstChildHeight = h;
            int firstChildHeightSpec = MeasureSpec.makeMeasureSpec(
                    firstChildHeight, MeasureSpec.EXACTLY);

            measureChild(mFirstChild, firstChildWidthSpec, firstChildHeightSpec);
            // The handle gets the first pane's exact specs. Layout then places it using its
            // measured size.
            if (mDragView != null) {
                measureChild(mDragView, firstChildWidthSpec, firstChildHeightSpec);
            }

            // measure second child
            secondChildWidth = w - firstChildWidth;
            int secondChildWidthSpec = MeasureSpec.makeMeasureSpec(
                    secondChildWidth, MeasureSpec.EXACTLY);

            secondChildHeight = h;
            int secondChildHeightSpec = MeasureSpec.makeMeasureSpec(
                    secondChildHeight, MeasureSpec.EXACTLY);

            measureChild(mSecondChild, secondChildWidthSpec,
                    secondChildHeightSpec);
        } else if (mOrientation == VERTICAL) {
            // measure first child
            firstChildHeight = (int) (h * mSplitRatio);
            int firstChildHeightSpec = MeasureSpec.makeMeasureSpec(
                    firstChildHeight, MeasureSpec.EXACTLY);

            firstChildWidth = w;
            int firstChildWidthSpec = MeasureSpec.makeMeasureSpec(
                    firstChildWidth, MeasureSpec.EXACTLY);

            measureChild(mFirstChild, firstChildWidthSpec, firstChildHeightSpec);
            if (mDragView != null) {
                measureChild(mDragView, firstChildWidthSpec, firstChildHeightSpec);
            }

            // measure second child
            secondChildHeight = h - firstChildHeight;
            int secondChildHeightSpec = MeasureSpec.makeMeasureSpec(
                    secondChildHeight, MeasureSpec.EXACTLY);

            secondChildWidth = w;
            int secondChildWidthSpec = MeasureSpec.makeMeasureSpec(
                    secondChildWidth, MeasureSpec.EXACTLY);

            measureChild(mSecondChild, secondChildWidthSpec,
                    secondChildHeightSpec);
        }

        // The layout always reports the spec sizes, whatever the spec mode.
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (mDragViewResId != -1) {
            mDragView = findViewById(mDragViewResId);
            mDragView.setOnTouchListener(new View.OnTouchListener() {
                // Listener state that carries over from ACTION_DOWN to the later ACTION_MOVE
                // events.
                float origin = 0;
                float originView = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mOrientation == HORIZONTAL) {
                                // The finger position uses raw screen coordinates, while the
                                // handle's position is relative to this parent. Only the finger's
                                // change is used, so the two frames never mix.
                                origin = event.getRawX();
                                originView = v.getX();
                            } else if (mOrientation == VERTICAL) {
                                origin = event.getRawY();
                                originView = v.getY();
                            }
                            v.setPressed(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.setPressed(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (mOrientation == HORIZONTAL) {
                                // The handle's start plus its size gives its trailing edge, which
                                // is the split line. Example: handle x=400, width 100, parent
                                // 1000, finger moved +50 gives 550/1000 = 0.55.
                                float currentX = originView + v.getWidth()
                                        + event.getRawX() - origin;
                                mSplitRatio = currentX / getWidth();
                            } else if (mOrientation == VERTICAL) {
                                float currentY = originView + v.getHeight()
                                        + event.getRawY() - origin;
                                mSplitRatio = currentY / getHeight();
                            }

                            // The max bound is applied first and then the min bound, so if the
                            // bounds cross, the min bound wins.
                            mSplitRatio = Math.min(mMaxSplitRatio, mSplitRatio);
                            mSplitRatio = Math.max(mMinSplitRatio, mSplitRatio);

                            requestLayout();
                            break;
                    }
                    // Returning true consumes every event, so the handle receives the whole
                    // gesture.
                    return true;
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean c, int l, int t, int r, int b) {
        if (mOrientation == VERTICAL) {
            // Children are laid out in this view's own coordinates, so the origin is 0,0 and the
            // size is r-l by b-t.
            layoutVertical(0, 0, r - l, b - t);
        } else {
            layoutHorizontal(0, 0, r - l, b - t);
        }
    }

    void layoutVertical(int l, int t, int r, int b) {
        // The split comes from the measured height, matching onMeasure, rather than from the b
        // argument.
        int splitY = (int) (getMeasuredHeight() * mSplitRatio);

        if (mFirstChild != null) {
            mFirstChild.layout(l, t, r, splitY);
        }

        if (mSecondChild != null) {
            mSecondChild.layout(l, splitY, r, b);
        }

        if (mDragView != null) {
            int handleWidth = mDragView.getMeasuredWidth();
            int handleHeight = mDragView.getMeasuredHeight();
            mDragView.bringToFront();
            // The handle is centred horizontally with its bottom edge on the split. Example: width
            // 600 and a handle 100 wide give left 250 and right 350.
            mDragView.layout(
                    (getMeasuredWidth() - handleWidth) / 2, splitY
                            - handleHeight,
                    (getMeasuredWidth() + handleWidth) / 2, splitY);
        }
    }

    void layoutHorizontal(int l, int t, int r, int b) {
        int splitX = (int) (getMeasuredWidth() * mSplitRatio);

        if (mFirstChild != null) {
            mFirstChild.layout(l, t, splitX, b);
        }

        if (mSecondChild != null) {
            mSecondChild.layout(splitX, t, r, b);
        }

        if (mDragView != null) {
            int handleWidth = mDragView.getMeasuredWidth();
            int handleHeight = mDragView.getMeasuredHeight();
            mDragView.bringToFront();
            // The handle is centred vertically with its right edge on the split line.
            mDragView.layout(
                    splitX - handleWidth,
                    (getMeasuredHeight() - handleHeight) / 2,
                    splitX,
                    (getMeasuredHeight() + handleHeight) / 2);
        }
    }

    public void setOrientation(int orientation) {
        if (mOrientation != orientation) {
            mOrientation = orientation;
            requestLayout();
        }
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setSplitRatio(float splitRatio) {
        // The value is stored as given; only drag moves are clamped.
        if (mSplitRatio != splitRatio) {
            mSplitRatio = splitRatio;
            requestLayout();
        }
    }
}
