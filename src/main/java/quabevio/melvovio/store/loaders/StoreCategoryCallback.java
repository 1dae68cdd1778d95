/*
 * Connects LoaderManager to StoreCategoryLoader for a single category page. onCreateLoader reads
 * "url", "url_params" and the "filter_results" flag from the args Bundle and passes them to the
 * new loader. onLoadFinished forwards the resulting CategoryResult to the Callback. The Bundle
 * must be supplied, and a reset does nothing.
 */
package quabevio.melvovio.store.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.store.data.CategoryResult;

public class StoreCategoryCallback implements LoaderManager.LoaderCallbacks<CategoryResult> {

    private Context mContext;
    private Callback mCallback;

    public StoreCategoryCallback(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public Loader<CategoryResult> onCreateLoader(int id, Bundle args) {
        String url = args.getString("url");
        String urlParams = args.getString("url_params");
        // An absent key reads as false, so results are unfiltered unless the caller sets the flag.
        boolean filterResults = args.getBoolean("filter_results");

        return new StoreCategoryLoader(mContext, url, filterResults, urlParams);
    }

    @Override
    public void onLoadFinished(Loader<CategoryResult> loader, CategoryResult data) {
        // The result goes to the callback unchanged, with no restore-purchases entry added.
        mCallback.onFinished(data);
    }

    @Override
    public void onLoaderReset(Loader<CategoryResult> loader) {

    }

    public interface Callback {
        void onFinished(CategoryResult result);
    }
}
