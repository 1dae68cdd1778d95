package unnamed;

/**
 * Receives the progress of a download while it runs; the value is the boxed Integer count of
 * bytes downloaded so far.
 */
public interface ProgressListener extends ResultCallback2<Integer>
{
    void onProgress(Object info);

    @Override
    default void accept(Integer result)
    {
        onProgress(result);
    }
}
