/*
 * Bundles a decoded TemplateDetailsData result with a thread ID, a template ID and a related
 * count, all fixed at construction and read through getters.
 */
package quabevio.melvovio.fragments.nrp.events.data;

import quabevio.melvovio.fragments.nrp.data.TemplateDetailsData;

public class TemplateDetailsDataEvent {
    private int    ThreadID;
    private TemplateDetailsData decoded;
    private long      templateID;
    /**
     * Stored as given with no range check, so zero or negative counts pass through unchanged to
     * getRelatedCount.
     */
    private int       relatedCount;

    public TemplateDetailsDataEvent(int threadID
            , TemplateDetailsData decoded
            , long templateID
            , int relatedCount) {
        this.ThreadID = threadID;
        this.decoded = decoded;
        this.templateID = templateID;
        this.relatedCount = relatedCount;
    }

    public int getThreadID() {
        return ThreadID;
    }
    public TemplateDetailsData getData() {
        return decoded;
    }
    public long getTemplateID() {
        return templateID;
    }
    public int getRelatedCount() { return relatedCount; }

}
