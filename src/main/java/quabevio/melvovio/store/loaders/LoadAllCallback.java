/*
 * Bridges LoaderManager to LoadAllLoader. onCreateLoader reads the "url" and "url_params" strings
 * from the args Bundle, and onLoadFinished hands the merged CategoryResult to the supplied
 * Callback. A reset sends nothing to the Callback.
 */
package quabevio.melvovio.store.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.store.data.CategoryResult;

public class LoadAllCallback implements LoaderManager.LoaderCallbacks<CategoryResult> {

    private Context mContext;
    private Callback mCallback;

    public LoadAllCallback(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public Loader<CategoryResult> onCreateLoader(int id, Bundle args) {
        // args is used directly, so the loader must be started with a Bundle; a missing key simply
        // reads as null.
        String url = args.getString("url");
        String urlParams = args.getString("url_params");

        return new LoadAllLoader(mContext, url, urlParams);
    }

    @Override
    public void onLoadFinished(Loader<CategoryResult> loader, CategoryResult data) {
        mCallback.onFinished(data);
    }

    @Override
    public void onLoaderReset(Loader<CategoryResult> loader) {

    }

    /**
     * Receives the flattened result that LoadAllLoader builds from every page.
     */
    public interface Callback {
        void onFinished(CategoryResult result);
    }
}
