/*
 * Loads a product category page by page and appends each page to a cache. mUrls holds the known
 * page URLs and mUrlIndex the last one requested. Each reload moves to the next URL and starts a
 * loader for it, and does nothing once the list runs out. StoreCategoryCallback returns each page
 * to onFinished. onFinished replaces mUrls with the result's list, refreshes prices, appends the
 * products and reports the filtered cache to the LoaderAdapterCallback.
 */
package quabevio.melvovio.store.adapters;

import android.content.Context;
import android.os.Bundle;

import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.iap.events.IapPriceUpdateEvent;
import quabevio.melvovio.store.data.CategoryResult;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.loaders.StoreCategoryCallback;
import quabevio.melvovio.store.util.StoreUtils;

import java.util.ArrayList;
import java.util.List;

public class PageLoadAdapter implements LoaderAdapter, StoreCategoryCallback.Callback {

    private List<Product> mCachedProducts;
    private StoreCategoryCallback mCategoryCallback;
    private List<String> mUrls;
    private String mUrlParams;

    /**
     * -1 means no page has been requested yet; the first reload moves it to 0.
     */
    private int mUrlIndex = -1;
    /**
     * ID of the most recent loader, or -1 before any has started; reload destroys it before
     * starting the next one.
     */
    private int mLastLoaderID = -1;

    private LoaderAdapterCallback mCallback;

    private Context mContext;

    public PageLoadAdapter(Context context, LoaderAdapterCallback callback, String url, String urlParams) {
        mContext = context;
        mCallback = callback;
        mCategoryCallback = new StoreCategoryCallback(context, this);
        mCachedProducts = new ArrayList<>();
        mUrls = new ArrayList<>(1);
        mUrls.add(url);
        mUrlParams = urlParams;
    }

    @Override
    public void reload() {
        // With one URL and index -1, size-1 is 0, so -1 < 0 holds and page 0 loads. At index 0 the
        // check fails until onFinished supplies a longer URL list.
        if(mUrlIndex < mUrls.size() - 1) {
            mUrlIndex++;
            Bundle args = new Bundle();
            args.putString("url", mUrls.get(mUrlIndex));
            args.putString("url_params", mUrlParams);
            args.putBoolean("filter_results", true);

            // The previous loader is destroyed first, so a load still running from before a
            // totalReload does not append its products to the new list.
            if(-1 != mLastLoaderID) mCallback.getLoaderManager().destroyLoader(mLastLoaderID);

            mLastLoaderID = LibraryUtil.generateID();
            mCallback.getLoaderManager().restartLoader(mLastLoaderID, args, mCategoryCallback);
        }
    }

    @Override
    public void totalReload(String newUrl) {
        // Resets the URL list, the index and mCachedProducts, so pages from the new URL start
        // from an empty cache.
        mCachedProducts = new ArrayList<>();
        mUrls = new ArrayList<>(1);
        mUrls.add(newUrl);
        mUrlIndex = -1;
        reload();
    }

    @Override
    public List<Product> getFilteredList() {
        return StoreUtils.getFilteredList(mContext, mCachedProducts);
    }

    @Override
    public void updatePrice(IapPriceUpdateEvent event) {
        StoreUtils.updatePrices(mCachedProducts);
    }

    @Override
    public void onFinished(CategoryResult result) {
        // The result's URL list replaces the current one while mUrlIndex is kept, so the next
        // reload reads index+1 from the new list.
        mUrls = result.urls;
        // Prices are refreshed on the new page before it joins the cache.
        StoreUtils.updatePrices(mContext,result.productList);
        mCachedProducts.addAll(result.productList);
        // Filters the whole cache, not just this page, so the callback receives every page loaded
        // so far.
        List<Product> filteredList = getFilteredList();
        mCallback.onFinished(filteredList, result.title);
    }

    public void updatePrices() {
        StoreUtils.updatePrices(mContext, mCachedProducts);
    }
}
