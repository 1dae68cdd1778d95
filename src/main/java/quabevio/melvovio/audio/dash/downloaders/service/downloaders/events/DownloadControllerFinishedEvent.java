package quabevio.melvovio.audio.dash.downloaders.service.downloaders.events;

/**
 * The download controller ran out of work (both queues empty) or was cancelled. type is the key
 * the event is broadcast under.
 */
public class DownloadControllerFinishedEvent {
    public static String type = "DownloadControllerFinishedEvent";

    public DownloadControllerFinishedEvent() {
    }
}
