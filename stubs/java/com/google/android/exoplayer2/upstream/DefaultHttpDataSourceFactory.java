/*
 * Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory (ExoPlayer 2 is not served from Maven Central). HTTP sources; the stand-in has no network, so opening one fails.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class DefaultHttpDataSourceFactory implements DataSource.Factory {

    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this(userAgent, null);
    }

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return uri -> {
            throw new IOException("No network data source in the stand-in: " + uri);
        };
    }
}
