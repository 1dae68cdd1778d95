package unnamed;

/**
 * Root interface of the licence-manifest services; it declares no members.
 */
public interface BaseObject extends Listener {
}
