/*
 * Presents one author's books as a product list. Documents come straight from the author on every
 * call, while the "Books by <name>" title is built once under lock and cached. The constructor
 * registers with the shared change broadcaster, and only the listed event types clear that cache.
 */
package unnamed;

/**
 * Used to query the books associated with one Author object.
 */
public final class AuthorBooks extends ComparableObject
        implements LibraryChangeListener, ProductListSource {
    protected Object lock = new Object();

    protected LibraryAuthor author;
    protected OTString title;

    public AuthorBooks(LibraryAuthor author) {
        LibraryChangeBroadcaster.getInstance().addListener(this);
        this.title = null;
        this.author = author;
    }

    @Override
    public final PcList < LibraryDocument > getDocuments() {
        return author.getBooks();
    }

    @Override
    public final OTString getTitle() {
        synchronized (lock) {
            if (title == null)
                title = OTString.format("Books by %1$s",
                        author.getDisplayName(false).value);
            return title;
        }
    }

    @Override
    public final void OnLibraryChange(LibraryChangeEvent eventInfo) {
        // Only these changes reset the cached title.
        switch (eventInfo.getEventType()) {
            case 1:
            case 3:
            case 9:
            case 10:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 28:
                break;
            default:
                return;
        }
        // Cleared under the same lock that getTitle uses, so the next call rebuilds the title from
        // the author's current display name.
        synchronized (lock) {
            title = null;
        }
    }
}
