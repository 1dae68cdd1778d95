/*
 * Creates a StorageListLoader and hands its StorageListResult to a Callback once loading finishes.
 * The loader id and Bundle arguments play no part.
 */
package quabevio.melvovio.audio.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.fragments.util.StorageListResult;

public class StorageListCallback implements LoaderManager.LoaderCallbacks<StorageListResult> {

    /**
     * Implemented by the screen that shows the storage list, which receives the finished result on
     * the loader's delivery.
     */
    public interface Callback {
        void onLoadComplete(StorageListResult result);
    }

    private Context mContext;
    private Callback mCallback;

    public StorageListCallback(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    @NonNull
    @Override
    public Loader onCreateLoader(int i, @Nullable Bundle bundle) {
        // Ignores the id and bundle, so every loader made here behaves the same.
        return new StorageListLoader(mContext);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<StorageListResult> loader, StorageListResult result) {
        mCallback.onLoadComplete(result);
    }

    @Override
    public void onLoaderReset(@NonNull Loader loader) {

    }

}
