/*
 * Loader whose background step builds a TemplateCategoriesData from null rather than fetching
 * anything; onStartLoading calls forceLoad, so every start runs it again.
 */
package quabevio.melvovio.fragments.nrp.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.fragments.nrp.data.TemplateCategoriesData;

public class TemplateCategoriesDataLoader extends AsyncTaskLoader<TemplateCategoriesData> {
    private final String TAG = TemplateCategoriesDataLoader.class.getSimpleName();

    public TemplateCategoriesDataLoader(Context context){
        super(context);
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Override
    public TemplateCategoriesData loadInBackground(){

        return new TemplateCategoriesData(null);

    }
}
