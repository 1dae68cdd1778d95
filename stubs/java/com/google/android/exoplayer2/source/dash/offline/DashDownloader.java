/*
 * Stand-in for ExoPlayer 2's DashDownloader (ExoPlayer 2 is not served from Maven Central). Reads the stream's manifest into the cache; the media segments would need the network, which the stand-in does not have, so the download then fails.
 */
package com.google.android.exoplayer2.source.dash.offline;

import android.net.Uri;

import com.google.android.exoplayer2.offline.Downloader;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.StreamKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class DashDownloader implements Downloader {

    private final Uri manifestUri;
    private final List<StreamKey> streamKeys;
    private final DownloaderConstructorHelper helper;
    private volatile boolean canceled;

    public DashDownloader(Uri manifestUri, List<StreamKey> streamKeys, DownloaderConstructorHelper helper) {
        this.manifestUri = manifestUri;
        this.streamKeys = streamKeys;
        this.helper = helper;
    }

    @Override
    public void download(ProgressListener progressListener) throws IOException, InterruptedException {
        if (canceled) {
            throw new InterruptedException("Download canceled");
        }
        try (InputStream in = helper.createCacheDataSource().open(manifestUri)) {
            // The manifest is now in the cache.
        }
        if (!streamKeys.isEmpty()) {
            throw new IOException("No segment download in the stand-in: " + manifestUri);
        }
        progressListener.onProgress(0, 0, 100f);
    }

    @Override
    public void cancel() {
        canceled = true;
    }
}
