package quabevio.melvovio.events;

import unnamed.ReadingPlanAssignment;

//Sent when the reading plan assignment object changes state
public class DailyReadingAssignmentStatusChanged {

    /**
     * Package-private field; the reference is stored as passed, not copied, and may be null.
     */
    ReadingPlanAssignment assignment;

    public DailyReadingAssignmentStatusChanged(ReadingPlanAssignment assignment)
    {
        this.assignment = assignment;
    }

    public ReadingPlanAssignment getAssignment() {return assignment;}

}
