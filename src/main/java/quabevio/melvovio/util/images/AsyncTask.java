/*
 * Wraps doInBackground in one FutureTask per task; when the future completes, its done callback
 * posts to a main-looper Handler, and finish picks onPostExecute or onCancelled from the cancel
 * flag. The serial executor chains tasks through the shared thread pool.
 */
package quabevio.melvovio.util.images;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's own background task: doInBackground runs on an executor, onPreExecute before it and
 * onPostExecute (or onCancelled, after cancel) after it on the main thread. execute() runs tasks
 * one at a time, in order; executeOnExecutor(THREAD_POOL_EXECUTOR, ...) runs them side by side.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * The pool has at least two core threads; for example, 8 processors give 8 core threads and a
     * maximum of 17.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    /**
     * Runs tasks in parallel.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
            CORE_POOL_SIZE * 2 + 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Runs tasks one after another, in the order they were given.
     */
    public static final Executor SERIAL_EXECUTOR = new Executor() {
        private final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        private Runnable mActive;

        @Override
        public synchronized void execute(final Runnable r) {
            // Each task is wrapped so that scheduleNext runs in finally, which starts the next
            // queued task even when this one throws.
            mTasks.offer(() -> {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            });
            // A new chain starts only when nothing is running; otherwise the running task's
            // finally picks this task up later.
            if (mActive == null) {
                scheduleNext();
            }
        }

        private synchronized void scheduleNext() {
            // When the queue is empty, mActive becomes null, so the next execute starts the chain
            // again.
            if ((mActive = mTasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }
    };

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private final AtomicBoolean mStarted = new AtomicBoolean();
    private final AtomicBoolean mCancelled = new AtomicBoolean();
    private Params[] mParams;
    private final FutureTask<Result> mFuture = new FutureTask<Result>(new Callable<Result>() {
        @Override
        public Result call() {
            // Reads mParams, which executeOnExecutor sets before it submits the future.
            return doInBackground(mParams);
        }
    }) {
        @Override
        protected void done() {
            Result result = null;
            try {
                // After cancel, get throws CancellationException, so result stays null for
                // onCancelled.
                result = get();
            } catch (InterruptedException | CancellationException e) {
                // cancelled: onCancelled below
            } catch (ExecutionException e) {
                // The failure of doInBackground is rethrown on the worker thread and nothing is
                // posted, so neither onPostExecute nor onCancelled runs.
                throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
            }
            final Result finalResult = result;
            // Moves the callback to the main thread.
            sHandler.post(() -> finish(finalResult));
        }
    };

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
        onCancelled();
    }

    protected void onCancelled() {
    }

    public final boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * Stops the task: onPostExecute is not called. mayInterruptIfRunning interrupts the running
     * doInBackground.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set even when the future has already completed, so cancelling after
        // doInBackground returns, but before the posted finish runs, still gives onCancelled with
        // the real result.
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    /**
     * Must be called on the main thread, once per task.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        // The atomic check makes a second call throw, even when it comes from another thread.
        if (!mStarted.compareAndSet(false, true)) {
            throw new IllegalStateException("Cannot execute task: a task can be executed only once");
        }
        // onPreExecute runs on the calling thread before any background work is queued.
        onPreExecute();
        mParams = params;
        exec.execute(mFuture);
        return this;
    }

    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }
}
