/*
 * Holds the parameters of one search: a search string that must be non-null, an exact-match flag,
 * and a source code that must be non-zero, checked in that order on construction.
 */
package unnamed;

import core.otFoundation.exception.otArgumentException;
import core.otFoundation.exception.otArgumentNullException;

public final class SearchQuery extends ComparableObject {
    String searchString;
    boolean exactMatch;
    int source;

    public SearchQuery(String searchString,
                       boolean exactMatch,
                       int source)
    {
        if (searchString == null) {
            throw new otArgumentNullException("searchString");
        }
        if (source == 0) {
            throw new otArgumentException("source", "Source must be specified");
        }

        this.searchString = searchString;
        this.exactMatch = exactMatch;
        this.source = source;
    }
}
