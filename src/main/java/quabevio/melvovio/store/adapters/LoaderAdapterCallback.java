package quabevio.melvovio.store.adapters;

import androidx.loader.app.LoaderManager;

import quabevio.melvovio.store.data.Product;

import java.util.List;

/**
 * The screen a LoaderAdapter loads for: it runs the adapter's loaders and receives the products.
 */
public interface LoaderAdapterCallback {
    LoaderManager getLoaderManager();

    void onFinished(List<Product> productList, String title);
}
