/*
 * Stand-in for ExoPlayer 2's TimeBar (ExoPlayer 2 is not served from Maven Central): a bar showing
 * the position within the current track.
 */
package com.google.android.exoplayer2.ui;

public interface TimeBar {

    void setPosition(long position);

    void setBufferedPosition(long bufferedPosition);

    void setDuration(long duration);
}
