/*
 * Declares a related-content query type with no members beyond IRCQuery.
 */
package unnamed;

import core.otRelatedContent.query.IRCQuery;

public interface RelatedQuery extends IRCQuery
{
}
