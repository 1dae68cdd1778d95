/*
 * Reports a click on a library document, along with two ints for the source and the text engine
 * that are passed through without checks.
 */
package quabevio.melvovio.fragments.library.events;

import unnamed.LibraryDocument;

public class LibraryItemClickedEvent {

    public LibraryItemClickedEvent(LibraryDocument document, int source, int textengine) {
        this.document = document;
        this.source = source;
        this.textengine = textengine;
    }

    public LibraryDocument getDocument() {
        return document;
    }

    public int getSource() {
        return this.source;
    }

    public int getTextengine() {
        return this.textengine;
    }



    /**
     * The null initializer is always overwritten by the constructor, so this holds whatever the
     * caller passed in, including null.
     */
    private LibraryDocument document = null;
    private final int source;
    private final int textengine;
}
