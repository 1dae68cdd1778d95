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

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        mDuration = duration;
    }

    @Override
    public void setPosition(long position) {
        super.setPosition(position);
        // Without a known duration there is no progress to tell.
        if (mDuration > 0) {
            EventBusAudio.getDefault().post(new PositionChanged(position, mDuration));
        }
    }
}
