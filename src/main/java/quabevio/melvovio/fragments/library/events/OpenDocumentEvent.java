/*
 * Carries the document that should be opened, fixed at construction.
 */
package quabevio.melvovio.fragments.library.events;

import unnamed.LibraryDocument;

public class OpenDocumentEvent {

    private final LibraryDocument document;

    public OpenDocumentEvent(LibraryDocument document) {
        this.document = document;
    }

    public LibraryDocument getDocument() {
        return this.document;
    }
}
