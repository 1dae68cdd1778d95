/*
 * Stand-in for ExoPlayer 2's Timeline (ExoPlayer 2 is not served from Maven Central): the media
 * structure a player reports; the stand-in player reports none.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {

    public abstract int getWindowCount();

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }
}
