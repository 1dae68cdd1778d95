/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): a plain
 * player that keeps its state (prepared, play/pause, position, speed) and tells its listeners, but
 * decodes nothing; DASH loading, downloads and DRM licences answer that they are not available.
 * Only the members the app calls, written from its callers.
 */
package com.google.android.exoplayer2.source.dash.offline;

import android.net.Uri;

import com.google.android.exoplayer2.offline.Downloader;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.StreamKey;

import java.io.IOException;
import java.util.List;

/** Downloading DASH streams is not available here. */
public final class DashDownloader implements Downloader {
    private final Uri manifestUri;
    private final List<StreamKey> streamKeys;

    public DashDownloader(Uri manifestUri, List<StreamKey> streamKeys, DownloaderConstructorHelper constructorHelper) {
        this.manifestUri = manifestUri;
        this.streamKeys = streamKeys;
    }

    @Override
    public void download(ProgressListener progressListener) throws IOException {
        throw new IOException("DASH download is not available");
    }

    @Override
    public void cancel() {
    }
}
