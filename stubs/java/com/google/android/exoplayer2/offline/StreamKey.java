/*
 * Stand-in for ExoPlayer 2's StreamKey (ExoPlayer 2 is not served from Maven Central). Names one representation by period, adaptation set and index.
 */
package com.google.android.exoplayer2.offline;

public final class StreamKey {

    public final int periodIndex;
    public final int groupIndex;
    public final int trackIndex;

    public StreamKey(int periodIndex, int groupIndex, int trackIndex) {
        this.periodIndex = periodIndex;
        this.groupIndex = groupIndex;
        this.trackIndex = trackIndex;
    }
}
