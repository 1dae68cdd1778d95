package quabevio.melvovio.activities.main;

import unnamed.Task;

/**
 * Note this is similar to the android/os/Message object.
 * It wraps a task so it can be posted as a Runnable.
 * We invoke a doTask(null) in our run()
 */

public class MainThreadRunnable implements Runnable {

    private static final String TAG = "MainThreadRunnable";

    // recycled instances are kept in a pool of at most this size
    private static final int MAX_POOL_SIZE = 50;

    /**
     * Free list linked through next and guarded by sPoolSync. Once it holds MAX_POOL_SIZE entries,
     * further recycled instances are left to the garbage collector.
     */
    private static MainThreadRunnable sPool;
    private static int sPoolSize;
    private static final Object sPoolSync = new Object();

    /**
     * Reuses a pooled instance when one exists, else allocates a new one.
     */
    public static MainThreadRunnable obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {

                MainThreadRunnable m = sPool;
                sPool = m.next;
                m.next = null;
                sPoolSize--;
                return m;
            }
        }

        return new MainThreadRunnable();
    }

    public static MainThreadRunnable obtain(Task t) {
        MainThreadRunnable m = obtain();
        m.runnableTask = t;

        return m;
    }

    Task runnableTask;
    MainThreadRunnable next;

    MainThreadRunnable() {
    }

    public void recycle() {
        clearForRecycle();

        synchronized (sPoolSync) {
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    void clearForRecycle() {
        runnableTask = null;
    }

    /**
     * Recycles itself after running, so one instance must not be posted twice or touched after
     * run.
     */
    public void run() {
        if (runnableTask != null)
            runnableTask.doTask(null);

        recycle();
    }
}
