/*
 * Runs LibrarySearchLoader through a LoaderManager and posts each finished result list on the
 * library event bus. The event is tagged only with this callback's ID.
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
import quabevio.melvovio.fragments.library.events.data.LibrarySearchDataEvent;
import quabevio.melvovio.fragments.library.loaders.LibrarySearchLoader;
import quabevio.melvovio.fragments.library.util.LibraryUtil;

import java.util.List;

public class LibrarySearchCallback implements LoaderManager.LoaderCallbacks<List<Resource>> {

    /**
     * Generated once per instance so a LibrarySearchDataEvent can be matched to this callback
     * through getThreadID.
     */
    private final int ThreadID = LibraryUtil.generateID();
    private Resource.Callback callback;
    private Context context;

    public LibrarySearchCallback(Context context, Resource.Callback callback)
    {
        this.context = context;
        this.callback = callback;
    }

    public int getThreadID()
    {
        return ThreadID;
    }

    @NonNull
    @Override
    public Loader<List<Resource>> onCreateLoader(int id, @Nullable Bundle args)
    {
        // The loader receives neither the id nor the args, only the context and the
        // Resource.Callback.
        return new LibrarySearchLoader(context, callback);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Resource>> loader, List<Resource> data)
    {
        // Unlike the other library callbacks, this event carries no text engine ID.
        EventBusLibrary.getDefault().post(new LibrarySearchDataEvent(ThreadID, data));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Resource>> loader) { }
}
