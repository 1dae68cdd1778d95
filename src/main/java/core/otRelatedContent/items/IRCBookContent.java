package core.otRelatedContent.items;

import unnamed.HistoryRecord;
import unnamed.IdentifiedLocation;

/**
 * Represents a content item from a book.
 */
public interface IRCBookContent extends IRCItem
{
    /**
     * Gets the location.
     *
     * @return the location.
     */
    IdentifiedLocation GetLocation();

    /**
     * Gets the document from which the content item comes.
     *
     * @return the document from which the content item comes.
     */
    HistoryRecord GetDocument();

    /**
     * Gets the HTML fragment of the content item.
     *
     * @return the HTML fragment of the content item.
     */
    String GetHtmlFragment();
}
