/*
 * Declares a related-content item that also reports a location and a lexicon key.
 */
package unnamed;

import core.otRelatedContent.items.IRCItem;

public interface LocatedRelatedItem extends IRCItem
{
    Location getLocation();
    String getLexiconKey();
}
