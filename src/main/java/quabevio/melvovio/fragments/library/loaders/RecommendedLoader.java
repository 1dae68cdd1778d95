/*
 * Fetches recommended elements on a background thread by delegating to RecommendedManager with the
 * app's package name and false. A fresh load runs on every start.
 */
package quabevio.melvovio.fragments.library.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.util.RecommendedManager;

import java.util.List;

public class RecommendedLoader extends AsyncTaskLoader<List<Element>>
{
    private static final String TAG = "RecommendedLoader";

    public RecommendedLoader(Context context)
    {
        super(context);
    }

    @Override
    public void onStartLoading()
    {
        forceLoad();
    }

    @Override
    public List<Element> loadInBackground()
    {
        return RecommendedManager.Instance().loadRecommended(getContext().getPackageName(), false);
    }
}
