package unnamed;

/**
 * A node with an id, a spine id, a path and a parent NodeRef.
 */
public interface NodeRef extends Listener
{
    long getId();
    NodeRef getParent();
    String getPath();
    /** The id of the spine the node belongs to. */
    String getSpineId();

    default String getSpineName() { return getSpineId(); }
}
