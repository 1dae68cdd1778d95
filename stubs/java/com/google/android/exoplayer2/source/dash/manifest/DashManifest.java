/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): a plain
 * player that keeps its state (prepared, play/pause, position, speed) and tells its listeners, but
 * decodes nothing; DASH loading, downloads and DRM licences answer that they are not available.
 * Only the members the app calls, written from its callers.
 */
package com.google.android.exoplayer2.source.dash.manifest;

import java.util.ArrayList;
import java.util.List;

/** A DASH manifest: its periods. */
public class DashManifest {
    private final List<Period> periods;

    public DashManifest(List<Period> periods) {
        this.periods = periods == null ? new ArrayList<Period>() : periods;
    }

    public final int getPeriodCount() {
        return periods.size();
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }
}
