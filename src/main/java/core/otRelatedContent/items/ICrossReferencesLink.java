package core.otRelatedContent.items;

import core.otRelatedContent.query.IRCQuery;

/**
 * A query whose sections hold cross references.
 */
public interface ICrossReferencesLink extends IRCQuery
{
}
