/*
 * Stand-in for ExoPlayer 2's DefaultTrackSelector (ExoPlayer 2 is not served from Maven Central). Keeps its selection factory; the stand-in player renders no tracks.
 */
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {

    private final TrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
