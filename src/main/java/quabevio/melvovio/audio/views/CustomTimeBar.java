package quabevio.melvovio.audio.views;

import android.content.Context;
import android.util.AttributeSet;

import quabevio.melvovio.audio.events.EventBusAudio;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

/**
 * The player's time bar (exo_progress) that also tells the audio bus each position it shows, so
 * that screens outside the player controls can follow the playback progress.
 */
public class CustomTimeBar extends DefaultTimeBar {

    /**
     * A position and the track duration, both in ms.
     */
    public static class PositionChanged {
        public final long position;
        public final long duration;

        public PositionChanged(long position, long duration) {
            this.position = position;
            this.duration = duration;
        }
    }

    private long mPosition;
    private long mDuration;

    public CustomTimeBar(Context context) {
        super(context);
    }

    public CustomTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public long getPosition() {
        return mPosition;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
        invalidate();
    }

    public void setPosition(long position) {
        mPosition = position;
        invalidate();
        // Without a known duration there is no progress to tell.
        if (mDuration > 0) {
            EventBusAudio.getDefault().post(new PositionChanged(position, mDuration));
        }
    }
}
