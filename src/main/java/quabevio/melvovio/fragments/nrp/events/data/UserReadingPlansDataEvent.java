/*
 * Carries a thread ID and a list of UserReadingPlansData entries; the list reference is kept as
 * passed and returned by getData.
 */
package quabevio.melvovio.fragments.nrp.events.data;

import quabevio.melvovio.fragments.nrp.data.UserReadingPlansData;

import java.util.List;

public class UserReadingPlansDataEvent {
    private int    ThreadID;
    private List<UserReadingPlansData> plans;

    public UserReadingPlansDataEvent(int threadID
            , List<UserReadingPlansData> plans) {
        this.ThreadID = threadID;
        this.plans = plans;
    }

    public int getThreadID() {
        return ThreadID;
    }
    public List<UserReadingPlansData> getData() {
        return plans;
    }

}
