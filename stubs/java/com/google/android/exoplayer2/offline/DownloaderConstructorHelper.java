/*
 * Stand-in for ExoPlayer 2's DownloaderConstructorHelper (ExoPlayer 2 is not served from Maven Central). The cache and upstream a downloader uses.
 */
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

public final class DownloaderConstructorHelper {

    private final SimpleCache cache;
    private final DataSource.Factory upstreamFactory;

    public DownloaderConstructorHelper(SimpleCache cache, DataSource.Factory upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    public CacheDataSource createCacheDataSource() {
        return new CacheDataSource(cache, upstreamFactory.createDataSource());
    }
}
