/*
 * Stand-in for ExoPlayer 2's DefaultTimeBar (ExoPlayer 2 is not served from Maven Central): a plain
 * view that draws the played part of the track as a bar.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DefaultTimeBar extends View implements TimeBar {

    private final Paint playedPaint = new Paint();
    private final Paint unplayedPaint = new Paint();
    private long position;
    private long bufferedPosition;
    private long duration;

    public DefaultTimeBar(Context context) {
        this(context, null);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultTimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        playedPaint.setColor(Color.WHITE);
        unplayedPaint.setColor(Color.GRAY);
    }

    @Override
    public void setPosition(long position) {
        this.position = position;
        invalidate();
    }

    @Override
    public void setBufferedPosition(long bufferedPosition) {
        this.bufferedPosition = bufferedPosition;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
        invalidate();
    }

    public long getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float played = duration > 0 ? Math.min(1f, Math.max(0f, (float) position / duration)) : 0f;
        canvas.drawRect(0, 0, width, height, unplayedPaint);
        canvas.drawRect(0, 0, width * played, height, playedPaint);
    }
}
