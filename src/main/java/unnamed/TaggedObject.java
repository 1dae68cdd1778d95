/*
 * Marker interface: a Listener subtype that adds no methods of its own.
 */
package unnamed;

public interface TaggedObject extends Listener
{
}
