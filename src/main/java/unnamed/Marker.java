package unnamed;

/**
 * Declares no members beyond those of Persistable.
 */
public interface Marker extends Persistable {

}
