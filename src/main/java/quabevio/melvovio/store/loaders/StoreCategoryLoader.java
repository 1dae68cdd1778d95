/*
 * Loads one category page in the background by passing the stored URL, filter flag and URL params
 * to StoreUtils.requestContent, forcing a new request each time loading starts. Unlike
 * LoadAllLoader, it does not follow the page URLs or append a restore-purchases entry.
 */
package quabevio.melvovio.store.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.store.data.CategoryResult;
import quabevio.melvovio.store.util.StoreUtils;

public class StoreCategoryLoader extends AsyncTaskLoader<CategoryResult> {
    private String mUrl;
    private boolean mFilterResults;
    private String mUrlParams;

    public StoreCategoryLoader(Context context, String url, boolean filterResults, String urlParams) {
        super(context);
        mUrl = url;
        mFilterResults = filterResults;
        mUrlParams = urlParams;
    }

    @Override
    public CategoryResult loadInBackground() {
        return StoreUtils.requestContent(mUrl, mFilterResults, mUrlParams);
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }
}
