/*
 * Lays out a clip selection window made of a clip region between a left and a right dragger, plus
 * a center dragger for sliding the window. A caller first passes bounds to initParentBoundaries
 * and initBoundaries, then calls initPositions. These read view widths, so they need a completed
 * layout. After that, drag reports arrive through onEvent, which moves one edge or the whole
 * window by changing layout margins. Widths stay between min and max and edges stay inside the
 * bounds. Every accepted pass re-lays out the view at once and posts PositionUpdated on
 * EventBusAudio, unless isPlaying is set.
 */
package quabevio.melvovio.audio.views.audioclip;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.audio.data.AudioClipData;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.views.audioclip.events.ClipDraggerPositionEvent;
import quabevio.melvovio.util.UIUtils;

import unnamed.Log2;

public class ClipSelectionControl extends RelativeLayout {
    static float RANGE = 240.0F;

    /**
     * The outer limits for the edges, widened past the given bounds by the background widths in
     * initBoundaries. onEvent rejects left positions at or below mLeftBound and right positions at
     * or above mRightBound.
     */
    protected int mLeftBound;
    protected int mRightBound;

    protected LinearLayout mAudioClipControl;
    protected ClipDragger mDraggerLeft;
    protected ClipDragger mDraggerRight;
    protected ClipDragger mDraggerCenter;

    protected View mDraggerLeftBackground;
    protected View mDraggerRightBackground;
    protected BaseTextView mTimeDelta;

    /**
     * Width limits for the clip region, set in initPositions. For a layout 800 wide with 20-pixel
     * backgrounds, min is 800/8 - 20 = 80 and max is 800/2 + 20 + 20 = 440.
     */
    protected int min, max;
    /**
     * The gap between a dragger's margin and the clip region's margin. The region is also never
     * made narrower than twice this value.
     */
    protected int offset = (int) UIUtils.convertDpToPixels(16);
    protected boolean debug = false;
    protected boolean isPlaying = false;

    protected float SecPerPixel;
    protected AudioClipData inital;

    public ClipSelectionControl(Context context) {
        super(context);
        init();
    }

    public ClipSelectionControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClipSelectionControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /***
     * Inflates the layout of the ClipSelectionControl
     * and finds all views contained within
     */
    private void init() {
		Log2.getInstance().printMessage(" ------------------------------------- >> ");
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the inflated root's own layout_ attributes are not applied, and
        // addView gives it this RelativeLayout's default params.
        View rootView = inflater.inflate(R.layout.nux_clip_selection_control, null);

        addView(rootView);

        mAudioClipControl       = (LinearLayout) rootView.findViewById(R.id.audio_clip_control);
        mDraggerLeft            = (ClipDragger)  rootView.findViewById(R.id.clip_dragger_left);
        mDraggerRight           = (ClipDragger)  rootView.findViewById(R.id.clip_dragger_right);
        mDraggerCenter          = (ClipDragger)  rootView.findViewById(R.id.clip_dragger_center);
        mDraggerLeftBackground  =                rootView.findViewById(R.id.clip_dragger_left_background);
        mDraggerRightBackground =                rootView.findViewById(R.id.clip_dragger_right_background);
        mTimeDelta              = (BaseTextView) rootView.findViewById(R.id.time_selected);

        mAudioClipControl.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener is removed before anything else so it runs only once. Without this,
                // its own setLayoutParams would trigger it again on every later layout.
                mAudioClipControl.removeOnLayoutChangeListener(this);
                int maxHeight = (int) UIUtils.convertDpToPixels(200);

                // Caps the clip region at 200dp on the first layout. A shorter region keeps its
                // height.
                if(bottom-top>maxHeight){
                    ViewGroup.LayoutParams params = mAudioClipControl.getLayoutParams();
                    params.height = maxHeight;
                    mAudioClipControl.setLayoutParams(params);
                }
            }
        });
        // Tints the center, left and right draggers in translucent red, blue and green so their
        // touch areas can be seen.
        if(debug){
        	mDraggerCenter.setBackgroundColor(0x4DFF0000);
        	mDraggerLeft.setBackgroundColor(0x4D0000FF);
        	mDraggerRight.setBackgroundColor(0x4D00FF00);
        }
    }

    /***
     * Sets the parent boundaries of the
     * left and right draggers
     *
     * @param left boundary
     * @param right boundary
     */
    public void initParentBoundaries(int left, int right) {
        mDraggerLeft.setParentLeftBound(left);
        mDraggerLeft.setParentRightBound(right);
        mDraggerRight.setParentLeftBound(left);
        mDraggerRight.setParentRightBound(right);
    }

    /***
     * Sets up the left and right boundaries
     * for the ClipSelectionControl
     *
     * @param leftBound left boundary
     * @param rightBound right boundary
     */
    public void initBoundaries(int leftBound, int rightBound) {
        // Reads the background widths, so it must run after layout; before that both widths are 0
        // and the bounds are used unwidened.
        mLeftBound = leftBound - mDraggerLeftBackground.getWidth();
        mRightBound = rightBound + mDraggerRightBackground.getWidth();
    }

    /***
     * Clamps the positions to the boundaries
     * and updates the controller layout
     *
     * @param pos_left left position
     * @param pos_right right position
     */
    public void initPositions(int pos_left, int pos_right) {
        // Left positions below mLeftBound are raised to it and right positions above mRightBound
        // are lowered to it. For example, with mLeftBound 30, a pos_left of 10 becomes 30.
        pos_left = pos_left > mLeftBound ? pos_left : mLeftBound;
        pos_right = pos_right < mRightBound ? pos_right : mRightBound;

        min = (getWidth()/8) - mDraggerLeftBackground.getWidth();
        max = (getWidth()/2) + mDraggerLeftBackground.getWidth() + mDraggerRightBackground.getWidth();
        updateLayout(pos_left, pos_right);
    }

    public int getLeftInsidePosition()
    {
        // Adds the clip region's left edge to the left background's right edge. A region left of
        // 100 and a background right of 20 give 120.
        return mAudioClipControl.getLeft() + mDraggerLeftBackground.getRight();
    }

    public int getRightInsidePosition()
    {
        return mAudioClipControl.getLeft() + mDraggerRightBackground.getLeft();
    }

    /***
     * @param time the text shown as the selected time
     */
    public void updateTime(String time) {
        mTimeDelta.setText(time);
    }

    /***
     * Updates the LayoutParameters of the various
     * ClipDragger objects that make up the
     * ClipSelectionControl
     *
     * @param left_pos left position
     * @param right_pos right position
     */
    private void updateLayout(int left_pos, int right_pos) {
        LayoutParams tl = (LayoutParams) mAudioClipControl.getLayoutParams();
        LayoutParams ll = (LayoutParams) mDraggerLeft.getLayoutParams();
        LayoutParams rl = (LayoutParams) mDraggerRight.getLayoutParams();

        // Half the difference between the dragger width and the background width. A 48-pixel
        // dragger over a 16-pixel background gives 24 - 8 = 16, so left_pos 100 puts the region's
        // left margin at 84.
        int i = mDraggerLeft.getWidth() /2 - mDraggerLeftBackground.getWidth() /2;
        int a = right_pos + mDraggerRightBackground.getWidth();

        // The right margin is measured from this layout's right edge. With width 800, right_pos
        // 600 and a 16-pixel background, a is 616 and the margin is 184.
        tl.setMargins(left_pos - i, tl.topMargin, getWidth() - a, tl.bottomMargin);
        ll.setMargins(left_pos - offset, ll.topMargin, ll.rightMargin, ll.bottomMargin);
        rl.setMargins(rl.leftMargin, rl.topMargin, getWidth() - (right_pos + offset), rl.bottomMargin);

        mAudioClipControl.setLayoutParams(tl);
        mDraggerLeft.setLayoutParams(ll);
        mDraggerRight.setLayoutParams(rl);

        // Applies the new margins right away instead of waiting for the next layout pass, before
        // listeners are told the positions changed.
        reLayoutChildren(this);

        // Notify listeners that the positions changed
        EventBusAudio.getDefault().post(new PositionUpdated());
    }

    public void configure(AudioClipData aModel) {
        // Stores a copy made with the AudioClipData copy constructor instead of keeping the
        // caller's object.
        inital = new AudioClipData(aModel);
    }
    
    @Override
	protected void finalize() throws Throwable {
		Log2.getInstance().printMessage(" ------------------------------------- >> ");
    	super.finalize();
	}

    /**
     * Carries no data, so listeners must read positions back through the getters such as
     * getLeftInsidePosition.
     */
    public static class PositionUpdated{};

    /**
     * The delta applied by the last accepted center move; it is added to the next center delta.
     * Accepted left or right moves reset it to 0, and rejected center moves leave it as it is.
     */
    int cached_delta=0;

    /***
     * Method that moves the ClipDragger's
     *
     * @param event ClipDraggerPositionEvent
     */
    public void onEvent(ClipDraggerPositionEvent event) {
        // While playing, drag reports change nothing and no PositionUpdated is posted.
        if (isPlaying){
            return;
        }

        LayoutParams tl = (LayoutParams) mAudioClipControl.getLayoutParams();
        LayoutParams ll = (LayoutParams) mDraggerLeft.getLayoutParams();
        LayoutParams rl = (LayoutParams) mDraggerRight.getLayoutParams();

        if (event.getView() == mDraggerLeft && event.getPosition() > mLeftBound) {
            // An edge moves when the region is strictly between min and max. At or below min, it
            // moves only if the new left position is smaller, which widens the region. At or above
            // max, it moves only if the new left position is larger, which narrows it.
            if ((mAudioClipControl.getWidth() > min && mAudioClipControl.getWidth() < max)
                    || (tl.leftMargin > event.getPosition() && mAudioClipControl.getWidth() <= min)
                    || (tl.leftMargin < event.getPosition() && mAudioClipControl.getWidth() >= max)) {

                int              lOff = event.getPosition(),
                                 wOff = getWidth(),
                                 lLim = tl.rightMargin + lOff + offset*2,
                                 rLim = getWidth()-(tl.rightMargin + lOff);

                // Keeps the region at least 2*offset wide. With width 800, right margin 300,
                // offset 40 and position 500, lLim is 880, so lOff drops by 80 to 420 and the
                // region is 80 wide.
                if(lLim > wOff){lOff-=(lLim-wOff);}
                // rLim is the region's new width, which is capped at max. With width 800, right
                // margin 100, position 50 and max 440, rLim is 650, so lOff rises by 210 to 260
                // and the width becomes 440.
                if(rLim > max) {lOff+=(rLim-max);}

                tl.setMargins(lOff, tl.topMargin, tl.rightMargin, tl.bottomMargin);
                ll.setMargins(lOff-offset, ll.topMargin, ll.rightMargin, ll.bottomMargin);

                cached_delta=0;
            }
        }
        if (event.getView() == mDraggerRight && event.getPosition() < mRightBound) {
            if ((mAudioClipControl.getWidth() > min && mAudioClipControl.getWidth() < max)
                    || (tl.rightMargin > getWidth() - event.getPosition() && mAudioClipControl.getWidth() <= min)
                    || (tl.rightMargin < getWidth() - event.getPosition() && mAudioClipControl.getWidth() >= max)) {

                // Mirrors the left case with the right margin: lOff here is the distance from the
                // reported position to the layout's right edge. The same 2*offset minimum and max
                // cap apply.
                int              lOff = getWidth()-event.getPosition(),
                                 wOff = getWidth(),
                                 lLim = tl.leftMargin + lOff + offset*2,
                                 rLim = getWidth()-(tl.leftMargin + lOff);

                if(lLim > wOff){lOff-=(lLim-wOff);}
                if(rLim > max) {lOff+=(rLim-max);}

                tl.setMargins(tl.leftMargin, tl.topMargin, lOff, tl.bottomMargin);
                rl.setMargins(rl.leftMargin, rl.topMargin, lOff+offset, rl.bottomMargin);

                cached_delta=0;
            }
        }
        if (event.getView() == mDraggerCenter) {
            // Both margins shift by the same delta, so the region slides without changing its
            // width.
            int delta = event.getDelta() + cached_delta;

            int lOff = tl.leftMargin - delta,
                rOff = tl.rightMargin + delta,
                wOff = getWidth();

            // The whole move is skipped unless the new left margin stays above mLeftBound and the
            // new right margin stays above width - mRightBound.
            if((lOff > mLeftBound) && (rOff > wOff-mRightBound)){
                // A negative margin is moved back to 0 and the other margin takes the excess,
                // which keeps the width. For example, lOff -10 and rOff 200 become 0 and 190.
                if (lOff < 0) { rOff -= (0-lOff); lOff += (0-lOff); }
                if (rOff < 0) { lOff -= (0-rOff); rOff += (0-rOff); }

                tl.setMargins(lOff, tl.topMargin, rOff, tl.bottomMargin);
                ll.setMargins(lOff, ll.topMargin, ll.rightMargin, ll.bottomMargin);
                rl.setMargins(rl.leftMargin, rl.topMargin, rOff, rl.bottomMargin);

                cached_delta=delta;
            }
        }
        // Overrides the dragger margins set above, deriving both from the region's margins. When
        // the center dragger is narrower than 2*offset, the side draggers sit 2*offset outside the
        // region instead of offset.
        if(mDraggerCenter.getWidth()<offset*2){
            ll.leftMargin = tl.leftMargin - 2*offset;
            rl.rightMargin = tl.rightMargin - 2*offset;
        }else{
            ll.leftMargin = tl.leftMargin - offset;
            rl.rightMargin = tl.rightMargin - offset;
        }

        mAudioClipControl.setLayoutParams(tl);
        mDraggerLeft.setLayoutParams(ll);
        mDraggerRight.setLayoutParams(rl);

        reLayoutChildren(this);

        // Notify listeners that the positions changed
        EventBusAudio.getDefault().post(new PositionUpdated());
    }
    /***
     * Measures and lays out the view again with its current size and position.
     *
     * @param v the view to lay out
     */
    private void reLayoutChildren(View v){
        // Measures with EXACTLY at the current measured size and lays out at the current bounds,
        // so children take their new margins without this view changing size or place.
        v.measure(MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(),      MeasureSpec.EXACTLY),
                  MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }
    private Rect getLocationOnScreen(View anchor)  {
        if(anchor != null){
            int[] location=new int[2];
            anchor.getLocationOnScreen(location);
            // The rectangle uses the anchor's screen position and width but this layout's height.
            // A null anchor gives an empty Rect.
            return new Rect(location[0], location[1],
                            location[0] + anchor.getWidth(), location[1] + getHeight());
        }
        return new Rect();
    }
    /**
     * Sets whether the clip is playing; while playing, dragger events are ignored.
     *
     * @param isPlaying whether the clip is playing
     */
    public void setIsPlaying(boolean isPlaying){
        this.isPlaying = isPlaying;
    }
}
