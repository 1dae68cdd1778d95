/*
 * Stand-in for ExoPlayer 2's DashMediaSource (ExoPlayer 2 is not served from Maven Central). A DASH stream given by its manifest or its URI; nothing is decoded.
 */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.DataSource;

public final class DashMediaSource implements MediaSource {

    public final DashManifest manifest;
    public final Uri manifestUri;

    private DashMediaSource(DashManifest manifest, Uri manifestUri) {
        this.manifest = manifest;
        this.manifestUri = manifestUri;
    }

    public static final class Factory {
        private final DefaultDashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public DashMediaSource createMediaSource(DashManifest manifest) {
            return new DashMediaSource(manifest, null);
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(null, manifestUri);
        }
    }
}
