package quabevio.melvovio.store.adapters;

import quabevio.melvovio.iap.events.IapPriceUpdateEvent;
import quabevio.melvovio.store.data.Product;

import java.util.List;

/**
 * Loads a store product list for a LoaderAdapterCallback: all at once, page by page or as search
 * results. Results arrive through the callback's onFinished.
 */
public interface LoaderAdapter {
    /**
     * Loads again, or the next page where the list is paged.
     */
    void reload();

    /**
     * Starts over from a new url.
     */
    void totalReload(String newUrl);

    /**
     * The products loaded so far, as they are to be shown.
     */
    List<Product> getFilteredList();

    void updatePrice(IapPriceUpdateEvent event);
}
