package unnamed;

/**
 * Declares no members beyond those of Listener.
 */
public interface Marker extends Listener {

}
