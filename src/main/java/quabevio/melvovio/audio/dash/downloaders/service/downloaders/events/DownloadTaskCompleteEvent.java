/*
 * Records the outcome of one downloader run, with the downloader itself and its success and
 * cancelled flags fixed once in the constructor.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

import quabevio.melvovio.audio.dash.downloaders.service.downloaders.BaseDownloader;

/**
 * A downloader finished: whether it succeeded and whether it was cancelled.
 */
public class DownloadTaskCompleteEvent {
    private final BaseDownloader downloader;
    private final boolean success;
    private final boolean canceled;

    public DownloadTaskCompleteEvent(BaseDownloader downloader, boolean success, boolean canceled) {
        this.downloader = downloader;
        this.success = success;
        this.canceled = canceled;
    }

    /**
     * Returns the downloader that finished, not a copy of it.
     */
    public BaseDownloader getDownloader() {
        return downloader;
    }
}
