/*
 * Runs RecommendedLoader through a LoaderManager. Unlike the other library callbacks, it hands
 * each finished list straight to the Callback given at construction instead of posting an event.
 */
package quabevio.melvovio.fragments.library.callbacks;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.fragments.library.loaders.RecommendedLoader;
import quabevio.melvovio.fragments.library.util.LibraryUtil;

import java.util.List;

public class RecommendedLoaderCallback implements LoaderManager.LoaderCallbacks<List<Element>> {

    /**
     * Generated once per instance and exposed through getThreadID; no event here carries it.
     */
    private final int ThreadID = LibraryUtil.generateID();
    private Context mContext;

    public interface Callback
    {
        void onLoadedRecommendedItems(List<Element> data);
    }
    private Callback mCallback;

    public RecommendedLoaderCallback(Context context, Callback callback)
    {
        mContext = context;
        mCallback = callback;
    }

    public int getThreadID()
    {
        return ThreadID;
    }

    @NonNull
    @Override
    public Loader<List<Element>> onCreateLoader(int id, @Nullable Bundle args)
    {
        // The id and args are ignored; the loader gets only the stored context.
        return new RecommendedLoader(mContext);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<Element>> loader, List<Element> data)
    {
        // Delivered on the thread LoaderManager uses for onLoadFinished; the callback must be
        // non-null.
        mCallback.onLoadedRecommendedItems(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<Element>> loader) { }
}
