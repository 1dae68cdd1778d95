/*
 * Builds short display titles for annotations in an open document window. A title comes either
 * from a verse range or from the current text selection, and can be followed by the document's
 * abbreviated title in parentheses.
 */
package com.melvovio.bible.util;

import quabevio.melvovio.bridge.reader.AndroidWebTextView;
import quabevio.melvovio.epub.EPubWindowManager;

import core.otBook.location.otVerseLocation;

import unnamed.DisplaySettings;
import unnamed.LibraryDocument;
import unnamed.OTString;

public final class AnnotationUtils {
    /**
     * A range shows both ends joined by an em dash, each formatted with formatReference(false); a
     * single verse is formatted with formatReference(true) instead.
     */
    public static String getAnnotationTitle(long libraryId, otVerseLocation a, otVerseLocation b, boolean doc) {
        LibraryDocument libDoc = EPubWindowManager.Instance().getDocument(libraryId);
        StringBuilder sb = new StringBuilder();
        if (!a.IsEqual(b)) {
            sb.append(String.format("%s \u2014 %s", a.formatReference(false).toString(), b.formatReference(false).toString()));
        } else {
            sb.append(a.formatReference(true).toString());
        }
        if (doc) {
            sb.append(' ').append('(').append(libDoc.getAbbreviatedTitle()).append(')');
        }
        return sb.toString();
    }

    public static String getAnnotationTitle(long libraryId, boolean doc) {
        AndroidWebTextView tv = EPubWindowManager.Instance().getView(libraryId);
        LibraryDocument libDoc = EPubWindowManager.Instance().getDocument(libraryId);
        StringBuilder sb = new StringBuilder();

        // With no selection the result is an empty string, with no document suffix even when doc
        // is true.
        OTString tstr = tv.GetSelectedText(DisplaySettings.createDefault());
        if (tstr != null) {
            String list = tstr.value;

            // A selection over 29 characters keeps its first 29 plus an ellipsis, so a
            // 40-character selection yields 30 characters before any suffix.
            if (list.length() > 29) {
                sb.append(list.substring(0, 29)).append('\u2026');
            } else {
                sb.append(list);
            }
            if (doc) {
                sb.append(' ').append('(').append(libDoc.getAbbreviatedTitle()).append(')');
            }
            return sb.toString();
        }
        return "";
    }
}
