/*
 * Integer view-type codes 0 to 3 for chooser rows: table of contents, book, chapter and verse
 * entries.
 */
package quabevio.melvovio.fragments.versechooser.adapters;

public class AdapterConstants {
    public static final int TYPE_TOC = 0;
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_CHAPTER = 2;
    public static final int TYPE_VERSE = 3;
}
