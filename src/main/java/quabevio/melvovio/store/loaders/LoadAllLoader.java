/*
 * Builds one flat product list for a category. It requests the category's first content, then
 * requests every page URL that content lists and concatenates their products, and finally appends
 * a restore-purchases entry. The result keeps the first request's title and page URLs, so callers
 * see the same paging info with all the products merged.
 */
package quabevio.melvovio.store.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.store.data.CategoryResult;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.util.StoreUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadAllLoader extends AsyncTaskLoader<CategoryResult> {
    private String mUrl;
    private String mUrlParams;

    public LoadAllLoader(Context context, String url, String urlParams) {
        super(context);
        mUrl = url;
        mUrlParams = urlParams;
    }

    @Override
    public CategoryResult loadInBackground() {
        // load basic category information
        CategoryResult initialContent = StoreUtils.requestContent(mUrl, false, mUrlParams);
        List<Product> allProducts = new ArrayList<>();

        // load each page of this category and add all products to a flat list
        for (String url : initialContent.urls) {
            // Each page goes through the same unfiltered request with the same URL params. Three
            // page URLs mean four requests, made one after another on the loader's background
            // thread.
            CategoryResult pageContent = StoreUtils.requestContent(url, false, mUrlParams);
            allProducts.addAll(pageContent.productList);
        }

        // This entry is added after all pages, so it is always the last item.
        allProducts.add(Product.createRestorePurchasesProduct());

        return new CategoryResult(initialContent.title, allProducts, initialContent.urls);
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }
}
