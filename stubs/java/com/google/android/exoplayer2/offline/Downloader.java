/*
 * Stand-in for ExoPlayer 2's Downloader (ExoPlayer 2 is not served from Maven Central). Downloads a stream for offline play.
 */
package com.google.android.exoplayer2.offline;

import java.io.IOException;

public interface Downloader {

    interface ProgressListener {
        void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded);
    }

    void download(ProgressListener progressListener) throws IOException, InterruptedException;

    void cancel();
}
