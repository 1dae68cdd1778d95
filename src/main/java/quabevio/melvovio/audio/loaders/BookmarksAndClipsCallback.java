/*
 * Builds the loader that fetches the audio bookmarks and clips for one product, and forwards the
 * finished list to a BookmarksReceiver. The product id and sort order come from the loader's
 * Bundle arguments. The list is passed through unchanged.
 */
package quabevio.melvovio.audio.loaders;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import quabevio.melvovio.audio.data.AudioBookmarkData;

import java.util.List;

public class BookmarksAndClipsCallback
        implements LoaderManager.LoaderCallbacks<List<AudioBookmarkData>> {

    private Context mContext;
    private BookmarksReceiver mReceiver;

    public BookmarksAndClipsCallback(Context context, BookmarksReceiver receiver) {
        mContext = context;
        mReceiver = receiver;
    }

    @NonNull
    @Override
    public Loader<List<AudioBookmarkData>> onCreateLoader(int i, @Nullable Bundle bundle) {
        // The keys "ProductID" and "Sort" are read with defaults, so a bundle missing them yields
        // id -1 and sort 1.
        long id = bundle.getLong("ProductID", -1L);
        int sort = bundle.getInt("Sort", 1);
        return new BookmarksAndClipsLoader(mContext, id, sort);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<List<AudioBookmarkData>> loader, List<AudioBookmarkData> audioBookmarkData) {
        mReceiver.onLoadedBookmarks(audioBookmarkData);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<List<AudioBookmarkData>> loader) {

    }

}
