package core.otRelatedContent.items;

import unnamed.HistoryRecord;
import unnamed.Listener;

/**
 * Represents a document.
 */
public interface IRCDocumentItem extends Listener
{
    /**
     * Gets the document represented by this item.
     *
     * @return the document represented by this item.
     */
    HistoryRecord GetDocument();

    /**
     * Gets the number of items in the book (e.g. the number of dictionary
     * articles).
     * @return the number of items in the book (e.g. the number of dictionary
     * articles).
     */
    long GetCount();
}
