/*
 * Holds a decoded TemplatesForSearchData result with its thread ID and the search query string,
 * all set once in the constructor.
 */
package quabevio.melvovio.fragments.nrp.events.data;

import quabevio.melvovio.fragments.nrp.data.TemplatesForSearchData;

public class TemplatesForSearchDataEvent {
    private int    ThreadID;
    private TemplatesForSearchData decoded;
    /**
     * Kept exactly as passed, so a null or empty query reaches getSearchQuery unchanged.
     */
    private String searchQuery;

    public TemplatesForSearchDataEvent(int threadID
            , TemplatesForSearchData decoded
            , String searchQuery) {
        this.ThreadID = threadID;
        this.decoded = decoded;
        this.searchQuery = searchQuery;
    }

    public int getThreadID() {
        return ThreadID;
    }
    public TemplatesForSearchData getData() {
        return decoded;
    }
    public String getSearchQuery() {
        return searchQuery;
    }
}
