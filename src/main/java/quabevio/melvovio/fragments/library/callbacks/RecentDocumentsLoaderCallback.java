/*
 * Connects LoaderManager to RecentDocumentsLoader. onCreateLoader builds the loader from the
 * context, resource callback and engine id stored at construction, and onLoadFinished forwards the
 * loader's list to the event bus.
 */
package quabevio.melvovio.fragments.library.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.fragments.library.data.Resource;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.events.data.RecentDataEvent;
import quabevio.melvovio.fragments.library.loaders.RecentDocumentsLoader;
import quabevio.melvovio.fragments.library.util.LibraryUtil;

import java.util.List;

/**
 * Loads recently opened documents for a text engine and posts them to EventBusLibrary as a
 * RecentDataEvent.
 */
public class RecentDocumentsLoaderCallback implements LoaderManager.LoaderCallbacks<List<Resource>> {

    /**
     * Assigned once per instance and sent with the engine id in every event.
     */
    private final int ThreadID = LibraryUtil.generateID();
    private Resource.Callback callback;
    private Context context;
    private final int textEngineId;

    public RecentDocumentsLoaderCallback(Context context, Resource.Callback callback, int textEngineId)
    {
        this.context = context;
        this.callback = callback;
        this.textEngineId=textEngineId;
    }

    public int getThreadID()
    {
        return ThreadID;
    }

    @NonNull
    @Override
    public Loader<List<Resource>> onCreateLoader(int id, @Nullable Bundle args)
    {
        // A new loader is built whenever LoaderManager asks. The id and args parameters are
        // ignored, so only the engine id fixed at construction decides what is loaded.
        return new RecentDocumentsLoader(context, callback, textEngineId);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Resource>> loader, List<Resource> data)
    {
        // data is posted as received, with no null or empty check.
        EventBusLibrary.getDefault().post(new RecentDataEvent(textEngineId, ThreadID, data));
    }

    /**
     * Nothing needs clearing here, because onLoadFinished stores nothing in this object.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<List<Resource>> loader)
    {
        // Do nothing
    }
}
