package quabevio.melvovio.util;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decoded cover images by product id, kept in memory; the main activity empties it when memory
 * runs low.
 */
public class CoverImageInMemoryCache {
    private static final Map<Long, Bitmap> sCache = new ConcurrentHashMap<>();

    public static void clearCache() {
        sCache.clear();
    }
}
