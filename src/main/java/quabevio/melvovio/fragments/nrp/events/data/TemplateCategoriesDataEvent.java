/*
 * Holds a thread ID and a decoded TemplateCategoriesData result, both assigned once in the
 * constructor and exposed through getters, with no setters.
 */
package quabevio.melvovio.fragments.nrp.events.data;

import quabevio.melvovio.fragments.nrp.data.TemplateCategoriesData;

public class TemplateCategoriesDataEvent {
    private int    ThreadID;
    private TemplateCategoriesData decoded;

    public TemplateCategoriesDataEvent(int threadID 
            , TemplateCategoriesData decoded) {
        this.ThreadID = threadID;
        this.decoded = decoded;
    }

    public int getThreadID() {
        return ThreadID;
    }
    public TemplateCategoriesData getData() {
        return decoded;
    }

}
