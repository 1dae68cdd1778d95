/*
 * Pages through search results and reports the cached products unfiltered. Nothing loads until
 * totalReload supplies the first URL. reload then advances through mUrls, destroying the previous
 * loader before starting the next. onFinished replaces mUrls with the result's list, refreshes
 * prices, appends the page and passes the cache to the LoaderAdapterCallback.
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

public class SearchLoadAdapter implements LoaderAdapter, StoreCategoryCallback.Callback {

    private List<Product> mCachedProducts;
    private StoreCategoryCallback mCategoryCallback;
    private List<String> mUrls;

    private int mUrlIndex = -1;
    private int mLastLoaderID = -1;

    private LoaderAdapterCallback mCallback;

    private Context mContext;

    public SearchLoadAdapter(Context context, LoaderAdapterCallback callback) {
        mContext = context;
        mCallback = callback;
        mCategoryCallback = new StoreCategoryCallback(context, this);
        mCachedProducts = new ArrayList<>();
        // Starts with no URL. A reload before totalReload finds size-1 equal to -1, and -1 < -1 is
        // false, so it does nothing.
        mUrls = new ArrayList<>(1);
    }

    @Override
    public void totalReload(String newUrl) {
        // Replacing the cache, URL list and index makes a new search start from an empty list at
        // its first page.
        mCachedProducts = new ArrayList<>();
        mUrls = new ArrayList<>(1);
        mUrls.add(newUrl);
        mUrlIndex = -1;
        reload();
    }

    @Override
    public void reload() {
        if(mUrlIndex < mUrls.size() - 1) {
            mUrlIndex++;
            Bundle args = new Bundle();
            // Only the URL is sent; no URL parameters or filter flag go to the loader.
            args.putString("url", mUrls.get(mUrlIndex));

            // Destroying the previous loader stops a page from an earlier search from being
            // appended after totalReload has reset the cache.
            if(-1 != mLastLoaderID) mCallback.getLoaderManager().destroyLoader(mLastLoaderID);

            mLastLoaderID = LibraryUtil.generateID();
            mCallback.getLoaderManager().restartLoader(mLastLoaderID, args, mCategoryCallback);
        }
    }

    @Override
    public List<Product> getFilteredList() {
        // Returns the cache list itself, unfiltered.
        return mCachedProducts;
    }

    @Override
    public void updatePrice(IapPriceUpdateEvent event) {
        StoreUtils.updatePrices(mCachedProducts);
    }

    @Override
    public void onFinished(CategoryResult result) {
        mUrls = result.urls;
        StoreUtils.updatePrices(mContext, result.productList);
        mCachedProducts.addAll(result.productList);
        // Hands over the same list object that later pages are appended to.
        mCallback.onFinished(mCachedProducts, result.title);
    }

    public void updatePrices() {
        StoreUtils.updatePrices(mContext, mCachedProducts);
    }
}
