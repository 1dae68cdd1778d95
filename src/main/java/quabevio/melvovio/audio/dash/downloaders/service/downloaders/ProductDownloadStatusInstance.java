/*
 * Lazily creates one registry that hands out a single ProductDownloadStatus per product, so every
 * downloader for a product updates the same map and file.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

import java.util.HashMap;
import java.util.Map;

public class ProductDownloadStatusInstance {
    private static ProductDownloadStatusInstance ourInstance;
    private static final Object lock = new Object();
    /**
     * Static and process-wide; entries are never removed here.
     */
    private static Map<Long, ProductDownloadStatus> mMap = new HashMap<Long, ProductDownloadStatus>();

    public static ProductDownloadStatusInstance getInstance() {
        synchronized (lock) {
            if (ourInstance == null) {
                ourInstance = new ProductDownloadStatusInstance();
            }
        }
        return ourInstance;
    }

    private ProductDownloadStatusInstance() {
    }

    /**
     * Lookup and creation both run under the static lock, so two threads asking for one product
     * get the same object; the first call reads the product's file through the constructor.
     */
    public ProductDownloadStatus get(long product) {
        synchronized (lock) {
            ProductDownloadStatus pds = mMap.get(product);
            if (pds == null) {
                pds = new ProductDownloadStatus(product);
                mMap.put(product, pds);
            }
            return pds;
        }
    }

}
