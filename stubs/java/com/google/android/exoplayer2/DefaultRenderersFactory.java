/*
 * Stand-in for ExoPlayer 2's DefaultRenderersFactory (ExoPlayer 2 is not served from Maven Central). Keeps its context and DRM session manager; the stand-in renders nothing.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;

public final class DefaultRenderersFactory {

    private final Context context;
    private final DrmSessionManager<?> drmSessionManager;

    public DefaultRenderersFactory(Context context, DrmSessionManager<?> drmSessionManager) {
        this.context = context;
        this.drmSessionManager = drmSessionManager;
    }
}
