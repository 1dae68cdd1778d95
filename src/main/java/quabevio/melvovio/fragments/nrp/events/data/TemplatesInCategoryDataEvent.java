/*
 * Holds a decoded TemplatesInCategoryData result with its thread ID and the category ID passed at
 * construction; no setters exist.
 */
package quabevio.melvovio.fragments.nrp.events.data;

import quabevio.melvovio.fragments.nrp.data.TemplatesInCategoryData;

public class TemplatesInCategoryDataEvent {
    private int    ThreadID;
    private TemplatesInCategoryData decoded;
    /**
     * Stored with no check, so any long, including zero or a negative value, is returned unchanged
     * by getCategoryId.
     */
    private long categoryId;

    public TemplatesInCategoryDataEvent(int threadID
            , TemplatesInCategoryData decoded
            , long categoryId) {
        this.ThreadID = threadID;
        this.decoded = decoded;
        this.categoryId = categoryId;
    }

    public int getThreadID() {
        return ThreadID;
    }
    public TemplatesInCategoryData getData() {
        return decoded;
    }
    public long getCategoryId() {
        return categoryId;
    }

}
