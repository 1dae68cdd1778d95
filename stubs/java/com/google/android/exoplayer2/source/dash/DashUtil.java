/*
 * Stand-in for ExoPlayer 2's DashUtil (ExoPlayer 2 is not served from Maven Central). The DRM init data of a period, from the content protection its manifest names.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashUtil {

    private DashUtil() {
    }

    /** Null when the period names no content protection. */
    public static DrmInitData loadDrmInitData(DataSource dataSource, Period period) {
        return period.protectionSchemes.isEmpty() ? null : new DrmInitData(period.protectionSchemes);
    }
}
