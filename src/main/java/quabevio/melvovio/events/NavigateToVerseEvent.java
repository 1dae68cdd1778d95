/*
 * Bundles a target location, an optional library document and a window id into one message;
 * location and document can be replaced through setters after construction.
 */
package quabevio.melvovio.events;

import core.otBook.location.otVerseLocation;

import unnamed.LibraryDocument;
import unnamed.Location;

public class NavigateToVerseEvent {
    private Location location;
    private LibraryDocument document;
    public long windowId;

    public NavigateToVerseEvent(int book, int chapter, int verse, long windowId) {
        this.windowId = windowId;
        // Book, chapter and verse are wrapped in an otVerseLocation, which getCoreLocation later
        // returns.
        location = new otVerseLocation(book, chapter, verse);
    }

    /**
     * Leaves document null, as the first constructor also does, until setDocument is called.
     */
    public NavigateToVerseEvent(long windowId, Location location) {
        this.windowId = windowId;
        this.location = location;
    }

    public NavigateToVerseEvent(long windowId, Location location, LibraryDocument document) {
        this.windowId = windowId;
        this.location = location;
        this.document = document;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getCoreLocation() {
        return location;
    }

    public void setDocument(LibraryDocument document) {
        this.document = document;
    }

    public LibraryDocument getDocument() {
        return document;
    }
}
