package core.otRelatedContent.items;

/**
 * A related-content item stored in a book, tagged with its content class (for example 10 for a
 * cross reference group, 14 for a verse of the book).
 */
public interface IRCContent extends IRCItem
{
    /**
     * Gets the content class.
     *
     * @return the content class id.
     */
    int GetContentClass();
}
