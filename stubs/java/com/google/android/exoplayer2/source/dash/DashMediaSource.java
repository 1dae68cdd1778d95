/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): a plain
 * player that keeps its state (prepared, play/pause, position, speed) and tells its listeners, but
 * decodes nothing; DASH loading, downloads and DRM licences answer that they are not available.
 * Only the members the app calls, written from its callers.
 */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.DataSource;

/** A DASH stream: its manifest URI, or a manifest already loaded. */
public final class DashMediaSource implements MediaSource {
    private final Uri manifestUri;
    private final DashManifest manifest;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler, Object eventListener) {
        this(manifestUri, null);
    }

    private DashMediaSource(Uri manifestUri, DashManifest manifest) {
        this.manifestUri = manifestUri;
        this.manifest = manifest;
    }

    public static final class Factory {
        private final DefaultDashChunkSource.Factory chunkSourceFactory;
        private final DataSource.Factory manifestDataSourceFactory;

        public Factory(DefaultDashChunkSource.Factory chunkSourceFactory, DataSource.Factory manifestDataSourceFactory) {
            this.chunkSourceFactory = chunkSourceFactory;
            this.manifestDataSourceFactory = manifestDataSourceFactory;
        }

        public DashMediaSource createMediaSource(Uri manifestUri) {
            return new DashMediaSource(manifestUri, null);
        }

        public DashMediaSource createMediaSource(DashManifest manifest) {
            return new DashMediaSource(null, manifest);
        }
    }
}
