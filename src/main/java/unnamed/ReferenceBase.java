package unnamed;

/**
 * Base for references placed by a verse value held in Location.
 */
public abstract class ReferenceBase extends Location
{
	public ReferenceBase(long verse)
	{
		super(verse);
	}
}
