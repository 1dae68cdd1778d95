/*
 * Background loader that fetches the TemplateGroup for one category ID and wraps it in
 * TemplatesInCategoryData; onStartLoading forces a fresh load on every start.
 */
package quabevio.melvovio.fragments.nrp.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.fragments.nrp.data.TemplatesInCategoryData;

import unnamed.TemplateGroup;

public class TemplatesInCategoryDataLoader extends AsyncTaskLoader<TemplatesInCategoryData> {
    private final String TAG = TemplatesInCategoryDataLoader.class.getSimpleName();
    private long categoryId;

    public TemplatesInCategoryDataLoader(Context context, long categoryId){
        super(context);
        this.categoryId = categoryId;
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Override
    public TemplatesInCategoryData loadInBackground(){

        // The constructor's category ID is passed unchanged, so zero or negative values reach
        // fetchGroup as they are.
        return new TemplatesInCategoryData(TemplateGroup.fetchGroup(categoryId));

    }
}
