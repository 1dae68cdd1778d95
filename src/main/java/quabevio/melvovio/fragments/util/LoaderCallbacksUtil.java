package quabevio.melvovio.fragments.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loader ids for loaders that need one of their own.
 */
public final class LoaderCallbacksUtil {

    /**
     * Generated ids start above the small fixed ids (0, 1, ...) that fragments give their own
     * loaders.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1000);

    private LoaderCallbacksUtil() {
    }

    /**
     * A loader id not given out before in this process.
     */
    public static int generateID() {
        return sNextId.getAndIncrement();
    }
}
