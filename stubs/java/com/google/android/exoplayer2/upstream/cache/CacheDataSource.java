/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): a plain
 * player that keeps its state (prepared, play/pause, position, speed) and tells its listeners, but
 * decodes nothing; DASH loading, downloads and DRM licences answer that they are not available.
 * Only the members the app calls, written from its callers.
 */
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

/** Data from a cache, falling back to an upstream source. Nothing is read here. */
public final class CacheDataSource implements DataSource {
    private final SimpleCache cache;
    private final DataSource upstream;

    CacheDataSource(SimpleCache cache, DataSource upstream) {
        this.cache = cache;
        this.upstream = upstream;
    }
}
