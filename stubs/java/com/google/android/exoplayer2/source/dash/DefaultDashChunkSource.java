/*
 * Stand-in for ExoPlayer 2's DefaultDashChunkSource (ExoPlayer 2 is not served from Maven Central). Chunk sources of a DASH stream; the stand-in keeps only their data source factory.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

public final class DefaultDashChunkSource {

    private DefaultDashChunkSource() {
    }

    public static final class Factory {
        public final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }
}
