/*
 * Background loader that fetches template summaries for a search query through
 * TemplateSummary.fetchTemplates and wraps them in TemplatesForSearchData; each start forces a new
 * load.
 */
package quabevio.melvovio.fragments.nrp.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.fragments.nrp.data.TemplatesForSearchData;

import unnamed.TemplateSummary;

public class TemplatesForSearchDataLoader extends AsyncTaskLoader<TemplatesForSearchData> {
    private final String TAG = TemplatesForSearchDataLoader.class.getSimpleName();
    private String searchQuery;

    public TemplatesForSearchDataLoader(Context context, String searchQuery){
        super(context);
        this.searchQuery = searchQuery;
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    @Override
    public TemplatesForSearchData loadInBackground(){

        // The query is passed through as given, with no trimming or null check here.
        return new TemplatesForSearchData(TemplateSummary.fetchTemplates(searchQuery));

    }
}
