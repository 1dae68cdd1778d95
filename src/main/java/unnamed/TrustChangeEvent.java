/*
 * Listener type with no members, passed to TrustChangeListener as the change event.
 */
package unnamed;

public interface TrustChangeEvent extends Listener {
}
