/*
 * Runs a template search through LoaderManager and reports the result on the event bus. The search
 * query is fixed when the object is built. onCreateLoader passes that query to a
 * TemplatesForSearchDataLoader, and onLoadFinished posts a TemplatesForSearchDataEvent holding
 * this instance's ID, the loaded data and the same query.
 */
package quabevio.melvovio.fragments.nrp.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.fragments.nrp.data.TemplatesForSearchData;
import quabevio.melvovio.fragments.nrp.events.EventBusRP;
import quabevio.melvovio.fragments.nrp.events.data.TemplatesForSearchDataEvent;
import quabevio.melvovio.fragments.nrp.loaders.TemplatesForSearchDataLoader;
import quabevio.melvovio.fragments.nrp.util.NrpUtil;

public class TemplatesForSearchDataCallback implements LoaderManager.LoaderCallbacks<TemplatesForSearchData> {
    /**
     * Generated once per instance, so each search callback tags its events with its own value,
     * which getThreadID returns.
     */
    private final int ThreadID = NrpUtil.INSTANCE.generateID();
    private Context context;
    private String searchQuery;

    public TemplatesForSearchDataCallback(Context context, String searchQuery) {
        this.context = context;
        this.searchQuery = searchQuery;
    }

    public int getThreadID() {
        return ThreadID;
    }

    @NonNull
    @Override
    public Loader<TemplatesForSearchData> onCreateLoader(int id, @Nullable Bundle args) {
        // The id and args from LoaderManager are ignored, so searching for a different query takes
        // a new callback instance.
        return new TemplatesForSearchDataLoader(context, searchQuery);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<TemplatesForSearchData> loader, TemplatesForSearchData data) {
        // The query goes out with the results, so a receiver can tell which search a result set
        // answers.
        EventBusRP.getDefault().post(new TemplatesForSearchDataEvent(ThreadID,data,searchQuery));
    }

    /**
     * Empty because the callback holds no loaded data to clear.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<TemplatesForSearchData> loader) {

    }
}
