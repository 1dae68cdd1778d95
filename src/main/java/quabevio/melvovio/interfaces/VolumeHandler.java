package quabevio.melvovio.interfaces;

/**
 * Takes the volume keys from the hosting activity. Each method returns whether the key was
 * handled.
 */
public interface VolumeHandler {
    boolean handleVolumeUp();

    boolean handleVolumeDown();
}
