/*
 * Connects a LoaderManager load of reading plan reminders to the event bus. The constructor stores
 * a context and a bundle, and onCreateLoader hands both to a new RemindersDataLoader. When the
 * load ends, onLoadFinished posts a RemindersDataEvent that carries the list and this instance's
 * ID, which getThreadID also exposes so a receiver can pair an event with its callback.
 */
package quabevio.melvovio.fragments.nrp.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.fragments.nrp.events.EventBusRP;
import quabevio.melvovio.fragments.nrp.events.data.RemindersDataEvent;
import quabevio.melvovio.fragments.nrp.loaders.RemindersDataLoader;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;

import java.util.List;

import unnamed.ReadingPlanReminder;

public class RemindersDataCallback implements LoaderManager.LoaderCallbacks<List<ReadingPlanReminder>> {
    /**
     * Drawn once per instance when the object is built; every event this callback posts carries
     * this value.
     */
    private final int ThreadID = NrpUtil.INSTANCE.generateID();
    private Context context;
    private Bundle bundle;

    public RemindersDataCallback(Context context, Bundle args) {
        this.context = context;
        this.bundle = args;
    }

    public int getThreadID() {
        return ThreadID;
    }

    @NonNull
    @Override
    public Loader<List<ReadingPlanReminder>> onCreateLoader(int id, @Nullable Bundle args) {
        // the loader uses the bundle passed to the constructor, not the one given here
        return new RemindersDataLoader(context, bundle);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<ReadingPlanReminder>> loader, List<ReadingPlanReminder> data) {
        // The list is posted exactly as the loader delivered it, with no null or empty check, so
        // receivers of RemindersDataEvent must handle both cases.
        EventBusRP.getDefault().post(new RemindersDataEvent(ThreadID, data));
    }

    /**
     * Nothing to release here because this callback keeps no reference to the loaded list.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<List<ReadingPlanReminder>> loader) {

    }
}
