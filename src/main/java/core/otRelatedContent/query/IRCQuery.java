package core.otRelatedContent.query;

import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.results.IRCSection;

import unnamed.CancelToken;
import unnamed.TypedArray2;

/**
 * Represents a query that can return related content items.
 */
public interface IRCQuery extends IRCItem {
	/**
	 * Gets the sections of the search result.
	 *
	 * @param token Used to cancel the operation.
	 */
	TypedArray2<IRCSection> GetSections(CancelToken token);
}
