/*
 * Stand-in for ExoPlayer 2's MediaSource (ExoPlayer 2 is not served from Maven Central): what a
 * player is prepared with.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
