/*
 * Stand-in for ExoPlayer 2's LocalMediaDrmCallback (ExoPlayer 2 is not served from Maven Central). A licence already held on the device.
 */
package com.google.android.exoplayer2.drm;

public final class LocalMediaDrmCallback implements MediaDrmCallback {

    private final byte[] keyResponse;

    public LocalMediaDrmCallback(byte[] keyResponse) {
        this.keyResponse = keyResponse;
    }
}
