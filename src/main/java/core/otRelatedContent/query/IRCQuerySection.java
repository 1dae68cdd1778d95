package core.otRelatedContent.query;

import unnamed.IndexedIterable;
import unnamed.Listener;
import unnamed.TypedArray2;

/**
 * Represents a section of related content items that can be gotten from a
 * resource guide query.
 */
public interface IRCQuerySection extends Listener {

	/**
	 * Gets the books queried by this section.
	 */
	IndexedIterable<IRCQueryBook> GetBooks();

	/**
	 * For a content search, this would be a list of content class IDs
	 * that will be searched for.
	 */
	TypedArray2<Integer> GetContentClasses();

	/**
	 * For entity-based queries, this string will appear in the section
	 * header.
	 */
	String GetTitle();

	/** Gets the type of section to display.  */
	int GetSectionType();

	/** Gets whether the section should be displayed.  */
	boolean IsEnabled();

	/** Gets whether empty hits should appear.  */
	boolean IsShowEmptyHits();
}
