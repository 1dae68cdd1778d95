package quabevio.melvovio.adapters;

/**
 * Told when an adapter's loader starts (true) and finishes (false) loading.
 */
public interface LoadingCallback {
    void onLoading(boolean isLoading);
}
