/*
 * Background loader that produces the reminders for one reading plan, found by PLAN_ID in the
 * constructor's bundle. onStartLoading forces a fresh load on each start. loadInBackground then
 * either fills per-day reminders for a locked plan and returns the plan's sessions, or returns one
 * plan-wide reminder.
 */
package quabevio.melvovio.fragments.nrp.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.List;

import unnamed.PcList;
import unnamed.ReadingPlan;
import unnamed.ReadingPlanReminder;

public class RemindersDataLoader extends AsyncTaskLoader<List<ReadingPlanReminder>> {
    private final String TAG = RemindersDataLoader.class.getSimpleName();
    private Bundle bundle;

    public RemindersDataLoader(Context context, Bundle bundle){
        super(context);
        this.bundle = bundle;
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<ReadingPlanReminder> loadInBackground(){

        long templateId = bundle.getLong("TEMPLATE_ID");
        // A missing PLAN_ID falls back to -1, and that value is still passed to getPlanById.
        long planId = bundle.getLong("PLAN_ID", -1);

        ReadingPlan plan = ReadingPlan.getPlanById(planId);
        List<ReadingPlanReminder> reminders = new ArrayList<>();

        // Locked plans get one reminder per template day: with a day count of 7, findOrCreate runs
        // for indexes 0 to 6 before getSessions is read; a count of zero or less skips creation.
        if(plan.isLocked()) {
            int dayCount = plan.getTemplate().getDayCount();
            if (dayCount > 0) {
                // makes sure a reminder exists for every day of the template
                for (int i = 0; i < dayCount; i++) {
                    ReadingPlanReminder reminder = ReadingPlanReminder.findOrCreate(plan, i);
                }
            }

            PcList<ReadingPlanReminder> list = plan.getSessions();
            for(int j = 0; j < list.size(); j++){
                reminders.add(list.getAt(j));
            }
        } else {
            ReadingPlanReminder reminder =  ReadingPlanReminder.findOrCreate(plan);
            reminders.add(reminder);
        }

        return reminders;

    }
}
