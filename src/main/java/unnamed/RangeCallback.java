/*
 * A callback that receives an annotation together with two locations.
 */
package unnamed;

public interface RangeCallback
{
	void apply(Annotation annotation, Location loc1, Location loc2);
}
