/*
 * Stand-in for ExoPlayer 2's DrmSessionManager (ExoPlayer 2 is not served from Maven Central). Opens DRM sessions for a player.
 */
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T extends ExoMediaCrypto> {
}
