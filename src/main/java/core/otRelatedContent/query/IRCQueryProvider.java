package core.otRelatedContent.query;

import unnamed.Listener;
import unnamed.TypedArray2;

/**
 * Represents an object that provides sections for the creation of related content queries.
 */
public interface IRCQueryProvider extends Listener {
	/**
	 * Gets the query section for lookup queries.
	 */
	IRCQuerySection GetLookupSection();

	/**
	 * Gets the query section from the provider with the specified identifier.
	 *
	 * @param sectionId The ID of the section to retrieve.
	 */
	IRCQuerySection GetSection(int sectionId);

	/**
	 * Gets a listing of query sections that can be used to create query items in RC.
	 */
	TypedArray2<IRCQuerySection> GetSections();
}
