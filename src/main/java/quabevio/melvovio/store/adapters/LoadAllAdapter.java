/*
 * Loads a whole product category in one request through a LoaderManager and keeps the unfiltered
 * result. reload starts a loader under a freshly generated ID, with the base URL and parameters as
 * arguments. LoadAllCallback hands the CategoryResult back to onFinished. onFinished caches the
 * products, sends the filtered list and title to the LoaderAdapterCallback and marks the first
 * load done. getFilteredList filters the cache again on each call.
 */
package quabevio.melvovio.store.adapters;

import android.content.Context;
import android.os.Bundle;

import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.iap.events.IapPriceUpdateEvent;
import quabevio.melvovio.store.data.CategoryResult;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.loaders.LoadAllCallback;
import quabevio.melvovio.store.util.StoreUtils;

import java.util.ArrayList;
import java.util.List;

public class LoadAllAdapter implements LoaderAdapter, LoadAllCallback.Callback {

    private List<Product> mCachedProducts;
    private LoadAllCallback mLoadAllCallback;
    private String mBaseUrl;
    private String mUrlParams;

    private LoaderAdapterCallback mCallback;

    private Context mContext;

    /**
     * Stays false until the first onFinished, so getFilteredList returns a new empty list before
     * any result has arrived.
     */
    private boolean finishedFirstLoad = false;

    public LoadAllAdapter(Context context, LoaderAdapterCallback callback, String url, String urlParams) {
        mContext = context;
        mCallback = callback;
        mLoadAllCallback = new LoadAllCallback(context, this);
        mCachedProducts = new ArrayList<>();
        mBaseUrl = url;
        mUrlParams = urlParams;
    }

    @Override
    public void reload() {
        Bundle args = new Bundle();
        args.putString("url", mBaseUrl);
        args.putString("url_params", mUrlParams);
        // A fresh ID on every call makes restartLoader start a new loader each time instead of
        // reusing the result of an earlier one.
        mCallback.getLoaderManager().restartLoader(LibraryUtil.generateID(), args, mLoadAllCallback);
    }

    @Override
    public void totalReload(String newUrl) {
        // Only the base URL changes; mUrlParams is kept for the new request.
        mBaseUrl = newUrl;
        reload();
    }

    @Override
    public List<Product> getFilteredList() {
        if(!finishedFirstLoad) {
            return new ArrayList<>();
        }
        return StoreUtils.getFilteredList(mContext, mCachedProducts);
    }

    @Override
    public void updatePrice(IapPriceUpdateEvent event) {
        StoreUtils.updatePrices(mCachedProducts);
    }

    @Override
    public void onFinished(CategoryResult result) {
        // The unfiltered list is cached so later getFilteredList calls can filter it again.
        mCachedProducts = result.productList;
        List<Product> filteredList = StoreUtils.getFilteredList(mContext, result.productList);
        mCallback.onFinished(filteredList, result.title);
        finishedFirstLoad = true;
    }
}
