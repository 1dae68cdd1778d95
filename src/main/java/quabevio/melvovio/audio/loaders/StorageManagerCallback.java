/*
 * Connects a StorageManagerLoader to one Callback object, which receives two deliveries. The first
 * is any cached storage data, posted while loading. The second is the freshly computed
 * StorageManagerData once the loader finishes. The loader id and Bundle are unused.
 */
package quabevio.melvovio.audio.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.audio.data.StorageManagerData;

public class StorageManagerCallback implements LoaderManager.LoaderCallbacks<StorageManagerData> {

    /**
     * Extends the loader's callback so the same object gets onLoadedCachedData, called from
     * loadInBackground off the main thread, and onLoadFinished, called here.
     */
    public interface Callback extends StorageManagerLoader.Callback {
        void onLoadFinished(StorageManagerData data);
    }

    private Context mContext;
    private Callback mCallback;

    public StorageManagerCallback(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    @NonNull
    @Override
    public Loader<StorageManagerData> onCreateLoader(int i, @Nullable Bundle bundle) {
        // The callback is handed to the loader so it can post cached data before the new result is
        // ready.
        return new StorageManagerLoader(mContext, mCallback);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<StorageManagerData> loader,
                               StorageManagerData data) {
        mCallback.onLoadFinished(data);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<StorageManagerData> loader) {
    }

}
