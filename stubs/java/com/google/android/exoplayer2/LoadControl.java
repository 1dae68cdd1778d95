/*
 * Stand-in for ExoPlayer 2's LoadControl (ExoPlayer 2 is not served from Maven Central). Controls buffering.
 */
package com.google.android.exoplayer2;

public interface LoadControl {
}
