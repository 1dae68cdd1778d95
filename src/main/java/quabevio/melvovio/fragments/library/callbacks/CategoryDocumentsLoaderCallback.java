/*
 * Runs CategoryDocumentsLoader for one category and one text engine through a LoaderManager. It
 * posts each finished result on the library event bus, tagged with the engine ID and this
 * callback's own ID.
 */
package quabevio.melvovio.fragments.library.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.fragments.library.data.LibraryCategory;
import quabevio.melvovio.fragments.library.data.LibraryDataHolder;
import quabevio.melvovio.fragments.library.data.Resource;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.events.data.CategoryDataEvent;
import quabevio.melvovio.fragments.library.loaders.CategoryDocumentsLoader;
import quabevio.melvovio.fragments.library.util.LibraryUtil;

public class CategoryDocumentsLoaderCallback implements LoaderManager.LoaderCallbacks<LibraryDataHolder> {

    /**
     * Generated once per instance; it goes into each CategoryDataEvent so subscribers can match
     * the event to this callback through getThreadID.
     */
    private final int ThreadID = LibraryUtil.generateID();
    private Context context;
    private LibraryCategory category;
    private Resource.Callback callback;
    /**
     * Public so code holding the callback can read which engine it loads for.
     */
    public final int textEngineId;

    public CategoryDocumentsLoaderCallback(int textEngineId, Context context, LibraryCategory category, Resource.Callback callback)
    {
        this.textEngineId = textEngineId;
        this.context = context;
        this.category = category;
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
        // The id and args are ignored; the category and the other inputs come only from the
        // constructor.
        return new CategoryDocumentsLoader(textEngineId, context, category, callback);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<LibraryDataHolder> loader, LibraryDataHolder data)
    {
        // The holder's list and map are passed on unchanged in the event.
        EventBusLibrary.getDefault().post(new CategoryDataEvent(textEngineId,ThreadID, data.list, data.map));
    }

    @Override
    public void onLoaderReset(@NonNull Loader<LibraryDataHolder> loader) {
        // Do nothing
    }
}
