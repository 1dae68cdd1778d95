/*
 * Builds the pool lazily in the constructor on the first Instance() call; later calls and get()
 * return the same pool as a plain Executor.
 */
package quabevio.melvovio.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The one thread pool that the app's own background tasks share, created on first use.
 */
public class PlatformTaskExecutor {

    private static PlatformTaskExecutor sInstance;

    private final ThreadPoolExecutor mExecutor;

    private PlatformTaskExecutor() {
        // At least two threads even on a one-core device; for example, 4 cores give 4 core and 4
        // maximum threads.
        int threads = Math.max(2, Runtime.getRuntime().availableProcessors());
        mExecutor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Lets idle core threads end after 30 seconds, so an unused pool holds no threads.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PlatformTaskExecutor Instance() {
        if (sInstance == null) {
            sInstance = new PlatformTaskExecutor();
        }
        return sInstance;
    }

    public static Executor get() {
        return Instance().mExecutor;
    }
}
