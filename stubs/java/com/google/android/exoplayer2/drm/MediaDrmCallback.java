/*
 * Stand-in for ExoPlayer 2's MediaDrmCallback (ExoPlayer 2 is not served from Maven Central). Where a DRM session gets its licence.
 */
package com.google.android.exoplayer2.drm;

public interface MediaDrmCallback {
}
