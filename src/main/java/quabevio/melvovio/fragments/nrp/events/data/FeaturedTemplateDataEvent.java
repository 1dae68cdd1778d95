/*
 * Immutable holder that pairs a caller-supplied thread ID with a decoded FeaturedTemplatesData
 * result; both are set in the constructor and only read afterwards.
 */
package quabevio.melvovio.fragments.nrp.events.data;

import quabevio.melvovio.fragments.nrp.data.FeaturedTemplatesData;

public class FeaturedTemplateDataEvent {
    private int    ThreadID;
    private FeaturedTemplatesData decoded;

    public FeaturedTemplateDataEvent(int threadID
            , FeaturedTemplatesData decoded) {
        this.ThreadID = threadID;
        this.decoded = decoded;
    }

    public int getThreadID() {
        return ThreadID;
    }
    public FeaturedTemplatesData getData() {
        return decoded;
    }

}
