/*
 * Stand-in for ExoPlayer 2's DashManifest (ExoPlayer 2 is not served from Maven Central). The periods of a DASH manifest.
 */
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.List;

public final class DashManifest {

    /** mediaPresentationDuration in ms, or C.TIME_UNSET when the manifest gives none. */
    public final long durationMs;
    private final List<Period> periods;

    public DashManifest(long durationMs, List<Period> periods) {
        this.durationMs = durationMs;
        this.periods = periods;
    }

    public int getPeriodCount() {
        return periods.size();
    }

    public Period getPeriod(int index) {
        return periods.get(index);
    }
}
