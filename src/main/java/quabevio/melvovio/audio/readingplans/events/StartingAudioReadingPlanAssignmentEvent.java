/*
 * Pairs a reading plan with a template assignment as public final fields, stored as given with no
 * checks or other behaviour.
 */
package quabevio.melvovio.audio.readingplans.events;

import unnamed.ReadingPlan;
import unnamed.TemplateAssignment;

public class StartingAudioReadingPlanAssignmentEvent {

    public final ReadingPlan plan;
    public final TemplateAssignment assignment;

    public StartingAudioReadingPlanAssignmentEvent(ReadingPlan plan, TemplateAssignment assignment) {
        this.plan = plan;
        this.assignment = assignment;

    }
}
