/*
 * Holds the ReadingPlanDaySelector and day number for turning off a day's reminder, both set in
 * the constructor.
 */
package quabevio.melvovio.fragments.nrp.events.views;

import quabevio.melvovio.fragments.nrp.views.ReadingPlanDaySelector;

public class TurnOffDayReminderEvent {
    private int mDay;
    ReadingPlanDaySelector mSelector;

    public TurnOffDayReminderEvent(ReadingPlanDaySelector selector, int day){
        mSelector = selector;
        mDay = day;
    }

    public ReadingPlanDaySelector getSelector(){
        return mSelector;
    }

    public int getDay(){
        return mDay;
    }
}
