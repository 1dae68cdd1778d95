/*
 * Wraps a plan day with a row kind (an item or the related-plans row) and a selection flag. The
 * flag is the only mutable field; the day and the kind are fixed when the object is built.
 */
package quabevio.melvovio.fragments.nrp.data;

import unnamed.ReadingPlanDay2;

public class ReadingPlanDay {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_RELATED_PLANS = 1;
    private ReadingPlanDay2 day;
    private int type;
    private boolean selected;

    public ReadingPlanDay(ReadingPlanDay2 day, int type, boolean selected) {
        this.day = day;
        this.type = type;
        this.selected = selected;
    }

    public ReadingPlanDay2 getDay() {
        return day;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selection changes in place, so whoever holds this object sees the new state.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
