/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): a plain
 * player that keeps its state (prepared, play/pause, position, speed) and tells its listeners, but
 * decodes nothing; DASH loading, downloads and DRM licences answer that they are not available.
 * Only the members the app calls, written from its callers.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class DashUtil {

    private DashUtil() {}

    /** Reading a stream's DRM data is not available here. */
    public static DrmInitData loadDrmInitData(DataSource dataSource, Period period) throws IOException {
        throw new IOException("DASH DRM data is not available");
    }
}
