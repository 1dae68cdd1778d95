/*
 * Stand-in for ExoPlayer 2's TrackSelector (ExoPlayer 2 is not served from Maven Central). Chooses the tracks a player renders.
 */
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
