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

	/**
	 * The reference a location handle holds; null stays null.
	 */
	public static ReferenceBase unwrap(ReferenceBase handle)
	{
		return handle;
	}
}
