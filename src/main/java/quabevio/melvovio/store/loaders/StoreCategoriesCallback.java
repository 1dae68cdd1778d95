/*
 * Connects LoaderManager to StoreCategoriesLoader and ignores the args Bundle, because that loader
 * takes no arguments. The finished category list is passed straight to the Callback, and a reset
 * sends nothing to it.
 */
package quabevio.melvovio.store.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.store.data.Category;

import java.util.List;

public class StoreCategoriesCallback implements LoaderManager.LoaderCallbacks<List<Category>> {

    private Context mContext;
    private Callback mCallback;

    public StoreCategoriesCallback(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public Loader<List<Category>> onCreateLoader(int id, Bundle args) {
        return new StoreCategoriesLoader(mContext);
    }

    @Override
    public void onLoadFinished(Loader<List<Category>> loader, List<Category> data) {
        // On the failures the loader handles itself, such as no reply, no array or bad JSON, data
        // is an empty or partial list rather than null.
        mCallback.onFinished(data);
    }

    @Override
    public void onLoaderReset(Loader<List<Category>> loader) {

    }

    public interface Callback {
        void onFinished(List<Category> result);
    }
}
