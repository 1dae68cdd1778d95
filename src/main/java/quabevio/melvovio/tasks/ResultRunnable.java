package quabevio.melvovio.tasks;

/**
 * The main-thread half of a GenericAsyncTask: gets the background result.
 */
public interface ResultRunnable<T> {
    void run(T result);
}
