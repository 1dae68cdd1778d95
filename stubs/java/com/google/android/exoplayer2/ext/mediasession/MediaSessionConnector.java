/*
 * Stand-in for ExoPlayer 2's MediaSessionConnector (ExoPlayer 2 is not served from Maven Central). Mirrors the player's play/pause state and position into the media session's playback state.
 */
package com.google.android.exoplayer2.ext.mediasession;

import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.google.android.exoplayer2.Player;

public final class MediaSessionConnector {

    private final MediaSessionCompat mediaSession;
    private Player player;

    private final Player.EventListener listener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateState();
        }

        @Override
        public void onSeekProcessed() {
            updateState();
        }
    };

    public MediaSessionConnector(MediaSessionCompat mediaSession) {
        this.mediaSession = mediaSession;
    }

    public void setPlayer(Player player) {
        if (this.player != null) {
            this.player.removeListener(listener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(listener);
        }
        updateState();
    }

    private void updateState() {
        int state;
        if (player == null || player.getPlaybackState() == Player.STATE_IDLE) {
            state = PlaybackStateCompat.STATE_NONE;
        } else if (player.getPlaybackState() == Player.STATE_ENDED) {
            state = PlaybackStateCompat.STATE_STOPPED;
        } else {
            state = player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        }
        long position = player == null ? 0 : player.getCurrentPosition();
        float speed = player == null ? 0f : player.getPlaybackParameters().speed;
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SEEK_TO)
                .setState(state, position, speed, SystemClock.elapsedRealtime())
                .build());
    }
}
