package unnamed;

/**
 * Base for items placed by a verse value held in Location.
 */
public abstract class LocatedItem extends Location
{
	public LocatedItem(long verse)
	{
		super(verse);
	}
}
