package quabevio.melvovio.util;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cover image files of the library's products, by product id. A product without a cover is kept
 * as the File "NO_COVER_IMAGE", so it is not looked up again until removeNoCoverImage.
 */
public class CoverImageCache {
    private static final String NO_COVER_IMAGE = "NO_COVER_IMAGE";
    private static final Map<Long, File> sCache = new ConcurrentHashMap<>();

    public static File get(long productId) {
        return sCache.get(productId);
    }

    public static void put(long productId, File file) {
        if (file != null)
            sCache.put(productId, file);
    }

    /**
     * Drops the "no cover" entries, so those products are looked up again.
     */
    public static void removeNoCoverImage() {
        Iterator<Map.Entry<Long, File>> it = sCache.entrySet().iterator();
        while (it.hasNext()) {
            if (NO_COVER_IMAGE.equals(it.next().getValue().getPath()))
                it.remove();
        }
    }

    public static void clearCache() {
        sCache.clear();
    }
}
