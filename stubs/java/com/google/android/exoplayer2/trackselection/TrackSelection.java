/*
 * Stand-in for ExoPlayer 2's TrackSelection (ExoPlayer 2 is not served from Maven Central). A selection of tracks.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
