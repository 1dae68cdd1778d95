/*
 * Runs FavoriteDocumentsLoader through a LoaderManager and posts its finished list on the library
 * event bus as a FavoriteDataEvent. The event is tagged with the text engine ID and this
 * callback's own ID.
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
import quabevio.melvovio.fragments.library.events.data.FavoriteDataEvent;
import quabevio.melvovio.fragments.library.loaders.FavoriteDocumentsLoader;
import quabevio.melvovio.fragments.library.util.LibraryUtil;

import java.util.List;

public class FavoriteDocumentsLoaderCallback implements LoaderManager.LoaderCallbacks<List<Resource>> {

    /**
     * Generated once per instance and sent with every event, so subscribers can match the event to
     * this callback through getThreadID.
     */
    private final int ThreadID = LibraryUtil.generateID();
    private final Resource.Callback callback;
    private int textEngineId;
    private Context context;

    public FavoriteDocumentsLoaderCallback(Context context, Resource.Callback callback, int textEngineId)
    {
        this.context = context;
        this.textEngineId = textEngineId;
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
        // Writes the engine ID into the caller's Bundle under "TextEngineID" before handing it to
        // the loader. The loader must therefore be started with a non-null Bundle, and that Bundle
        // is changed in place.
        args.putInt("TextEngineID",textEngineId);
        return new FavoriteDocumentsLoader(context, callback, args);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Resource>> loader, List<Resource> data)
    {
        // The loaded list is forwarded as-is; the event carries no map.
        EventBusLibrary.getDefault().post(new FavoriteDataEvent(textEngineId,ThreadID, data));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Resource>> loader) { }
}
