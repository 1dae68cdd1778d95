package quabevio.melvovio.tasks;

/**
 * The background half of a GenericAsyncTask: produces the result off the main thread.
 */
public interface AsyncRunnable<T> {
    T run();
}
