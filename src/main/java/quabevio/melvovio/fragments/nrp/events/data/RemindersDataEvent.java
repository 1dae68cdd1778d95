/*
 * Carries a list of ReadingPlanReminder objects together with a thread ID; the list reference is
 * stored as passed, set once and exposed through getters.
 */
package quabevio.melvovio.fragments.nrp.events.data;

import java.util.List;

import unnamed.ReadingPlanReminder;

public class RemindersDataEvent {
    private int    ThreadID;
    private List<ReadingPlanReminder> data;

    public RemindersDataEvent(int threadID
            , List<ReadingPlanReminder> data) {
        this.ThreadID = threadID;
        this.data = data;
    }

    public int getThreadID() {
        return ThreadID;
    }
    public List<ReadingPlanReminder> getData() {
        return data;
    }

}
