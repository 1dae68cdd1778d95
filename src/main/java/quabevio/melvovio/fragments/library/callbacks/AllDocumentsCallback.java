/*
 * Bridges a LoaderManager to AllDocumentsLoader for one text engine. Instead of handing each
 * finished load back to the caller, it posts the load on the library event bus.
 */
package quabevio.melvovio.fragments.library.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.fragments.library.data.LibraryDataHolder;
import quabevio.melvovio.fragments.library.data.Resource;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.events.data.AllDocumentsDataEvent;
import quabevio.melvovio.fragments.library.loaders.AllDocumentsLoader;
import quabevio.melvovio.fragments.library.util.LibraryUtil;

public class AllDocumentsCallback implements LoaderManager.LoaderCallbacks<LibraryDataHolder> {

    /**
     * Drawn once per callback object and attached to every posted event, so an event can be
     * matched to this callback through getThreadID.
     */
    private final int ThreadID = LibraryUtil.generateID();
    private final Resource.Callback callback;
    private final int textEngineId;
    private Context context;

    public AllDocumentsCallback(Context context , int textEngineId, Resource.Callback callback)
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
    public Loader<LibraryDataHolder> onCreateLoader(int id, @Nullable Bundle args)
    {
        // The loader id and args are ignored; the loader uses the context, engine ID and
        // Resource.Callback given to the constructor.
        return new AllDocumentsLoader(context, textEngineId, callback);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LibraryDataHolder> loader, LibraryDataHolder data)
    {
        // Splits the holder into its list and map and tags the event with the engine ID and this
        // callback's ID.
        EventBusLibrary.getDefault().post(new AllDocumentsDataEvent(textEngineId,ThreadID, data.list, data.map));
    }


    /**
     * Nothing needs releasing on reset, since this class keeps none of the loaded data.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<LibraryDataHolder> loader) { }
}
