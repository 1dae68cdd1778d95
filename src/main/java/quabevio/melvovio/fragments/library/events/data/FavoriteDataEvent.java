/*
 * Delivers favorite resources, tagged with text engine and thread ids. All three values are fixed
 * at construction and the list is stored as given.
 */
package quabevio.melvovio.fragments.library.events.data;

import quabevio.melvovio.fragments.library.data.Resource;

import java.util.List;

public class FavoriteDataEvent {

    /**
     * This is a public final field, while the thread id and list are read through getters.
     */
    public final int textEngineId;

    private int ThreadID;
    private List<Resource> data;

    public FavoriteDataEvent(int textengineid, int threadID, List<Resource> data) {
        this.textEngineId = textengineid;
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
