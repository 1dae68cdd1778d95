/*
 * Stand-in for ExoPlayer 2's DrmSession (ExoPlayer 2 is not served from Maven Central). A DRM session and its error.
 */
package com.google.android.exoplayer2.drm;

public interface DrmSession<T extends ExoMediaCrypto> {

    class DrmSessionException extends Exception {
        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }
}
