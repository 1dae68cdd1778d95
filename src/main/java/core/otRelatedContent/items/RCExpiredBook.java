package core.otRelatedContent.items;

import unnamed.HistoryRecord;
import unnamed.ComparableObject;
import unnamed.Localizer;

/**
 * Provides an "expired book" item.
 */
public class RCExpiredBook extends ComparableObject implements IRCDocumentItem, IRCItem
{
    /**
     * Represents a book whose subscription expired. It shows how many matches the book has without
     * listing them.
     */
    private HistoryRecord mDocument;
    private long mCount;

    /**
     * Returns a new instance of this structure.
     *
     * @param document the expired book's document.
     * @param count the number of entries found in the book.
     */
    public RCExpiredBook(
        HistoryRecord document,
        long count)
    {
        // The count is stored as given; it is not checked.
        mCount = count;
        mDocument = document;
    }

    /**
     * Gets the number of entries in this expired book.
     * @return The number of entries in this expired book.
     */
    @Override
    public long GetCount() {
        return mCount;
    }

    /**
     * Gets information about the associated book.
     * @return information about the associated book.
     */
    @Override
    public HistoryRecord GetDocument() {
        return mDocument;
    }

    @Override
    public String GetSubtitle()
    {
        // The subtitle is always the localized subscription-expired message.
        return Localizer.localize("subscription_subscription_expired");
    }

    @Override
    public String GetTitle()
    {
        // The document must be non-null; the constructor does not check it, so a null document
        // fails here.
        return mDocument.GetTitle();
    }
}
