/*
 * Stand-in for ExoPlayer 2's TrackGroupArray (ExoPlayer 2 is not served from Maven Central): the
 * tracks of a source; the stand-in player reports none.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    public final int length = 0;
}
