/*
 * Stand-in for ExoPlayer 2's HttpMediaDrmCallback (ExoPlayer 2 is not served from Maven Central). A licence server by URL.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.upstream.DataSource;

public final class HttpMediaDrmCallback implements MediaDrmCallback {

    public final String defaultLicenseUrl;
    private final boolean forceDefaultLicenseUrl;
    private final DataSource.Factory dataSourceFactory;

    public HttpMediaDrmCallback(String defaultLicenseUrl, boolean forceDefaultLicenseUrl, DataSource.Factory dataSourceFactory) {
        this.defaultLicenseUrl = defaultLicenseUrl;
        this.forceDefaultLicenseUrl = forceDefaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
    }
}
