/*
 * Stand-in for ExoPlayer 2's DefaultLoadControl (ExoPlayer 2 is not served from Maven Central). Buffers nothing in the stand-in.
 */
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
