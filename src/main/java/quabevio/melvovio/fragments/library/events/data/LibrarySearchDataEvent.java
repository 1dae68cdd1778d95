/*
 * Delivers library search results as resources, tagged with a thread id. Unlike the other data
 * events, it carries no text engine id.
 */
package quabevio.melvovio.fragments.library.events.data;

import quabevio.melvovio.fragments.library.data.Resource;

import java.util.List;

public class LibrarySearchDataEvent {
    private int ThreadID;
    private List<Resource> data;

    public LibrarySearchDataEvent(int threadID, List<Resource> data) {
        this.ThreadID = threadID;
        this.data = data;
    }

    public int getThreadID() {
        return this.ThreadID;
    }

    public List<Resource> getData() {
        return this.data;
    }
}
