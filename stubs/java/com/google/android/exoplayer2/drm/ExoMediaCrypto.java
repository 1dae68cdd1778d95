/*
 * Stand-in for ExoPlayer 2's ExoMediaCrypto (ExoPlayer 2 is not served from Maven Central). The crypto object of a DRM session.
 */
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
