/*
 * Pairs a search history id with its query string; both are set once, in the constructor.
 */
package quabevio.melvovio.events;

public class SearchHistoryEvent {
    private long mHistoryId;
    private String mQurery;

    public SearchHistoryEvent(long historyId, String query)
    {
        mHistoryId = historyId;
        mQurery = query;
    }

    public long getId()
    {
        return mHistoryId;
    }

    public String getQurery(){
        return mQurery;
    }
}
