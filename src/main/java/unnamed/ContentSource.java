/*
 * Abstract base for objects that hand out their content as a RandomAccessStream.
 */
package unnamed;

public abstract class ContentSource extends ComparableObject
{
	public abstract RandomAccessStream getContent();
}
