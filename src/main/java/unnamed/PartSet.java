/*
 * Exposes five book parts, each typed by a different collaborator interface.
 */
package unnamed;

public interface PartSet extends Listener {
    EPubVerseIndex getHeaderPart();
    BookContentSource getBodyPart();
    BookSearch getFooterPart();
    BlockRepository getSidePart();
    WordLookup getExtraPart();
}
