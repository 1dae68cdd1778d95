/*
 * Stand-in for ExoPlayer 2's DrmInitData (ExoPlayer 2 is not served from Maven Central). The DRM schemes a stream is protected with.
 */
package com.google.android.exoplayer2.drm;

import java.util.List;

public final class DrmInitData {

    public final List<String> schemeIds;

    public DrmInitData(List<String> schemeIds) {
        this.schemeIds = schemeIds;
    }
}
