/*
 * Holds a reading plan and a template day, set once in the constructor and read only through
 * getters; it has no other logic.
 */
package quabevio.melvovio.audio.readingplans.events;

import unnamed.ReadingPlan;
import unnamed.TemplateDay;

public class FinishedAudioReadingPlanDayEvent {

    private ReadingPlan plan;
    private TemplateDay day;

    public FinishedAudioReadingPlanDayEvent(ReadingPlan plan, TemplateDay day) {
        this.plan = plan;
        this.day = day;

    }

    public ReadingPlan getPlan() {
        return plan;
    }

    public TemplateDay getDay() {
        return day;
    }
}
