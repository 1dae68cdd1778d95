/*
 * Stand-in for ExoPlayer 2's ExoPlayer (ExoPlayer 2 is not served from Maven Central): a player that
 * is prepared with a media source. No decoding.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    void prepare(MediaSource mediaSource);
}
