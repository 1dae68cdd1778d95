/*
 * Queues one or more products for download when run. Each constructor copies the ids into its own
 * typed list. run logs two analytics events per id and then hands the whole id array to the
 * download manager in a single call.
 */
package quabevio.melvovio.store.util;

import quabevio.melvovio.consent.flurry.FlurryDelegate;

import java.util.HashMap;
import java.util.Map;

import unnamed.LongValue;
import unnamed.PcList;
import unnamed.ProductDownloadManager;
import unnamed.TypedList;

public class ProductDownloadRunnable implements Runnable {
    TypedList<Long> ids;

    public ProductDownloadRunnable(long book_id) {
        ids = new TypedList<>(Long.class);
        ids.Append(book_id);
    }

    public ProductDownloadRunnable(PcList<LongValue> list) {
        ids = new TypedList<>(Long.class);
        // The values are copied out, so later changes to the caller's list do not affect which ids
        // are queued.
        for (LongValue entry : list) {
            long value = entry.getValue();
            ids.Append(value);
        }
    }

    @Override
    public void run() {
        for(int i = 0; i < ids.Length(); i++){
            long id = ids.GetAt(i);
            Map<String, String> params = new HashMap<>();
            params.put("product", String.valueOf(id));
            // Each id produces two events, one keyed "product" and one keyed "productId", both
            // holding the id as a decimal string. Three ids therefore give six events.
            FlurryDelegate.Companion.logEvent("Store - Download Product", params);

            Map<String, String> params2 = new HashMap<>();
            params2.put("productId", String.valueOf(id));
            FlurryDelegate.Companion.logEvent("Store - Open Store to Download Product", params2);
        }

        // Download the book(s)
        ProductDownloadManager dm = ProductDownloadManager.advanceQueue();
        // All ids are passed in one call, in the order they were added, after all the events have
        // been logged.
        dm.enqueueProducts(ids.ToArray(), false, true);
    }
}
