package quabevio.melvovio.fragments.audio;

/**
 * Whether a playback screen is showing: PlaybackFragment sets it on resume and clears it on
 * destroy; the media service reads it.
 */
public class PlayBackFragmentStatus {

    private static volatile boolean open = false;

    public static void setState(boolean isOpen) {
        open = isOpen;
    }

    public static boolean isOpen() {
        return open;
    }
}
