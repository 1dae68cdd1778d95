/*
 * Holds a reading plan, a template day and a template assignment, all final and read through
 * getters. The constructor takes the day before the assignment, unlike the field order, so callers
 * must pass them that way.
 */
package quabevio.melvovio.audio.readingplans.events;

import unnamed.ReadingPlan;
import unnamed.TemplateAssignment;
import unnamed.TemplateDay;

public class ReadingPlanAudioNotDownloaded {

    private final ReadingPlan plan;
    private final TemplateAssignment assignment;
    private final TemplateDay day;

    public ReadingPlanAudioNotDownloaded(ReadingPlan plan, TemplateDay day, TemplateAssignment assignment) {
        this.plan = plan;
        this.assignment = assignment;
        this.day = day;
    }

    public ReadingPlan getPlan() {
        return plan;
    }

    public TemplateAssignment getAssignment() {
        return assignment;
    }

    public TemplateDay getDay() {
        return day;
    }

}
