package core.otRelatedContent.query;

/**
 * A query whose results depend on a location that can be changed.
 */
public interface IRCLocationQuery extends IRCQuery {
	/**
	 * Gets the current location ranges.
	 */
	IRCQueryRanges GetLocation();

	/**
	 * Sets the location.
	 *
	 * @param location the new location ranges.
	 * @return whether the location was changed.
	 */
	boolean SetLocation(IRCQueryRanges location);
}
