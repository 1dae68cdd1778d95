/*
 * Pairs a template day with an int array of completion values. The array is stored and returned by
 * reference, so changes made through getCompleted show up here.
 */
package quabevio.melvovio.fragments.nrp.data;

import unnamed.TemplateDay;

public class ReadingPlanDaysData {
    int[] completed;
    TemplateDay day;

    public ReadingPlanDaysData(TemplateDay day, int[] completed) {
        this.day = day;
        this.completed = completed;
    }

    public TemplateDay getDay() {
        return day;
    }

    public int[] getCompleted() {
        return completed;
    }
}
