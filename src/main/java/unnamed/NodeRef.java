package unnamed;

/**
 * A node with an id, a name, a path and a parent NodeRef.
 */
public interface NodeRef extends Listener
{
    long getId();
    NodeRef getParent();
    String getPath();
    String getName();
}
