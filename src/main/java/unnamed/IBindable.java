/*
 * Marker interface: a Listener that adds no members of its own.
 */
package unnamed;

public interface IBindable extends Listener {}
