package quabevio.melvovio.audio.dash.downloaders.service.downloaders.util;

/**
 * Download progress of one track, as the downloader's PassThroughData.
 */
public class DashDownloadMonitorEvent {
    private final PassThroughData data;

    public DashDownloadMonitorEvent(PassThroughData data) {
        this.data = data;
    }

    public PassThroughData getData() {
        return data;
    }
}
