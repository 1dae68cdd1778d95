/*
 * Keeps an in-memory record of bundle products being downloaded, holding Product and ProductDetail
 * entries together in one untyped list. The add and remove methods ignore anything that isn't a
 * bundle, and a removal drops every entry of either type with a matching product id. The queries
 * work in three ways: by id within one type, by id across both types, or by searching each
 * recorded bundle's bundle-id list. All callers go through the single instance and share the same
 * static list.
 */
package quabevio.melvovio.store.util;

import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.data.ProductDetail;

import java.util.ArrayList;
import java.util.List;

public class BundleDownloadManager {
    private static final BundleDownloadManager ourInstance = new BundleDownloadManager();
    /**
     * Holds Product and ProductDetail objects mixed together. Because the list is static, every
     * caller sees the same entries.
     */
    private static List list = new ArrayList();

    public static BundleDownloadManager getInstance() {
        return ourInstance;
    }

    private BundleDownloadManager() {
    }

    /**
     * Adding the same bundle twice records it twice; one removeDownload call later clears both
     * copies.
     */
    public void addDownload(Product p) {
        if(p.isBundle()) {
            list.add(p);
        }
    }

    public void addDownload(ProductDetail p) {
        if(p.isBundle()) {
            list.add(p);
        }
    }

    public void removeDownload(Product p) {
        if(p.isBundle()) {
            remove(p.getProductId());
        }
    }

    public void removeDownload(ProductDetail p) {
        if(p.isBundle()) {
            remove(p.getProductId());
        }
    }

    /**
     * Builds a new list without the entries whose id matches, then swaps it in. For example,
     * entries with ids 5, 8 and 5 become just 8 when id 5 is removed.
     */
    private void remove(long id) {
        List temp = new ArrayList();
        for(int i = 0; i < list.size(); i++) {
            Object o = list.get(i);

            if(o instanceof ProductDetail) {
                ProductDetail p = (ProductDetail)o;

                if(p.getProductId() != id) {
                    temp.add(p);
                }
            } else if(o instanceof Product) {
                Product p = (Product)o;

                if(p.getProductId() != id) {
                    temp.add(p);
                }
            }
        }

        list = temp;
    }

    /**
     * Only Product entries are compared, so a bundle recorded as a ProductDetail with the same id
     * is not found here. inDownloadingBundle matches either type.
     */
    public boolean isDownloading(Product product) {
        for(Object o : list) {
            if(o instanceof Product) {
                Product p = (Product)o;

                if(p.getProductId() == product.getProductId())
                    return true;
            }
        }

        return false;
    }

    /**
     * Only ProductDetail entries are compared here; a Product entry with the same id is not
     * matched.
     */
    public boolean isDownloading(ProductDetail product) {
        for(Object o : list) {
            if(o instanceof ProductDetail) {
                ProductDetail p = (ProductDetail)o;

                if(p.getProductId() == product.getProductId())
                    return true;
            }
        }

        return false;
    }

    public boolean inDownloadingBundle(long productId) {
        for(Object o : list) {
            if(o instanceof ProductDetail) {
                ProductDetail p = (ProductDetail)o;

                if(p.getProductId() == productId)
                    return true;
            } else if(o instanceof Product) {
                Product p = (Product)o;

                if(p.getProductId() == productId)
                    return true;
            }
        }

        return false;
    }

    /**
     * Returns the ids of recorded bundles whose getBundleIds list contains productId, searching
     * entries of both types. For example, bundle 40 listing [3, 7] and bundle 41 listing [7] give
     * [40, 41] for a query of 7. A bundle that lists the id twice appears twice.
     */
    public List<Long> getDownloadingBundleIdsWithThisProductInThem(long productId) {
        List<Long> ids = new ArrayList<>();
        for(Object o : list) {
            if(o instanceof ProductDetail) {
                ProductDetail p = (ProductDetail)o;

                for(Long id : p.getBundleIds()) {
                    if(id == productId) {
                        ids.add(p.getProductId());
                    }
                }
            } else if(o instanceof Product) {
                Product p = (Product)o;

                for(Long id : p.getBundleIds()) {
                    if(id == productId) {
                        ids.add(p.getProductId());
                    }
                }
            }
        }

        return ids;
    }
}
