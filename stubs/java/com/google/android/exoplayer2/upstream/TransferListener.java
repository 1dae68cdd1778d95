/*
 * Stand-in for ExoPlayer 2's TransferListener (ExoPlayer 2 is not served from Maven Central). Told about transfers; the stand-in sources tell it nothing.
 */
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
