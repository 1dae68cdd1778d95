/*
 * Declares a listener type with no members of its own, which CompositeLocation looks for with
 * asType.
 */
package unnamed;

public interface LocatableMarker extends Listener
{

}
