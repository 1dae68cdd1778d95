/*
 * Stand-in for ExoPlayer 2's SimpleExoPlayer (ExoPlayer 2 is not served from Maven Central). A plain player: it keeps the playback state and a position clock that runs while it plays, and tells its listeners of changes; it decodes and sounds nothing, and the track length comes from the DASH manifest when the source has one (else it is unknown); at
 * that length the player ends.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public final class SimpleExoPlayer implements ExoPlayer {

    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private PlaybackParameters playbackParameters = PlaybackParameters.DEFAULT;
    /** Position at clockStart, in ms. */
    private long basePosition;
    private long clockStart;
    private long durationMs = C.TIME_UNSET;
    /** Ends the track when the clock reaches its length; runs on the thread that made the player. */
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final Runnable endOfTrack = () -> {
        basePosition = durationMs;
        clockStart = SystemClock.elapsedRealtime();
        setState(STATE_ENDED);
    };

    @Override
    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        DashMediaSource dash = mediaSource instanceof DashMediaSource ? (DashMediaSource) mediaSource : null;
        durationMs = dash != null && dash.manifest != null ? dash.manifest.durationMs : C.TIME_UNSET;
        basePosition = 0;
        clockStart = SystemClock.elapsedRealtime();
        setState(STATE_READY);
    }

    /** Sets the end of track to fire when the running clock reaches the track length. */
    private void scheduleEnd() {
        handler.removeCallbacks(endOfTrack);
        if (isRunning() && durationMs != C.TIME_UNSET) {
            long remaining = (long) ((durationMs - basePosition) / playbackParameters.speed);
            handler.postDelayed(endOfTrack, Math.max(0, remaining));
        }
    }

    private boolean isRunning() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private void setState(int state) {
        playbackState = state;
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        basePosition = getCurrentPosition();
        clockStart = SystemClock.elapsedRealtime();
        this.playWhenReady = playWhenReady;
        setState(playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        for (EventListener listener : listeners) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }

    @Override
    public int getRepeatMode() {
        return repeatMode;
    }

    @Override
    public void seekTo(long positionMs) {
        basePosition = Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        clockStart = SystemClock.elapsedRealtime();
        if (playbackState == STATE_ENDED && basePosition < durationMs) {
            setState(STATE_READY);
        }
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(1);
            listener.onSeekProcessed();
        }
    }

    @Override
    public long getCurrentPosition() {
        if (!isRunning()) {
            return basePosition;
        }
        long elapsed = SystemClock.elapsedRealtime() - clockStart;
        long position = basePosition + (long) (elapsed * playbackParameters.speed);
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        basePosition = getCurrentPosition();
        clockStart = SystemClock.elapsedRealtime();
        this.playbackParameters = playbackParameters == null ? PlaybackParameters.DEFAULT : playbackParameters;
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPlaybackParametersChanged(this.playbackParameters);
        }
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return playbackParameters;
    }

    @Override
    public void stop() {
        basePosition = getCurrentPosition();
        playWhenReady = false;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        listeners.clear();
        mediaSource = null;
    }
}
