/*
 * A single-method contract for objects that accept a text query string.
 */
package quabevio.melvovio.fragments.library.interfaces;

public interface LibraryFilterable
{
    void queryText(String query);
}
