/*
 * Read-only contract for a book's settings: page, edition and version counts, timestamps, text
 * fields such as author and slug, state flags, and indexed chapters, languages and tags.
 */
package unnamed;

public interface BookSettings extends Listener {
    int getPageCount();
    long getCreatedAt();
    String getCoverPath();
    IndexedIterable<ResourceMap> getChapters();
    boolean isPublished();
    int getEditionCount();
    long getUpdatedAt();
    String getAuthor();
    IndexedIterable<String> getLanguages();
    boolean isLocked();
    int getVersion();
    long getModifiedAt();
    String getPublisher();
    IndexedIterable<String> getTags();
    boolean isHidden();
    int getRank();
    long getSize();
    String getSlug();
    boolean isFeatured();
    String getDescription();
    boolean isDraft();
    String getNotes();
    boolean isArchived();
    boolean isEnabled();
}
