/*
 * Loads the audio annotations for one product in the given sort order on a background thread. Each
 * annotation is wrapped in an AudioBookmarkData, keeping the order AppData returned them in.
 */
package quabevio.melvovio.audio.loaders;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.audio.data.AudioBookmarkData;

import java.util.ArrayList;
import java.util.List;

import unnamed.TypedArray2;
import unnamed.AppData;
import unnamed.AudioAnnotation;

public class BookmarksAndClipsLoader extends AsyncTaskLoader<List<AudioBookmarkData>> {

    private long mProductId;
    private int mSort;

    public BookmarksAndClipsLoader(@NonNull Context context, long productId, int sort) {
        super(context);
        mProductId = productId;
        mSort = sort;
    }

    @Override
    public void onStartLoading() {
        // Every start forces a fresh load, including a restart of an already loaded instance.
        forceLoad();
    }

    @Nullable
    @Override
    public List<AudioBookmarkData> loadInBackground() {
        TypedArray2<AudioAnnotation> annotations =
                AppData.getInstance().getAudioAnnotations(mProductId, mSort);

        // A null or empty annotation array gives an empty list rather than null, so the receiver
        // never has to check for null.
        if (annotations == null || annotations.Length() == 0) return new ArrayList<>();

        // The list is sized to the annotation count up front, so adding one item per annotation
        // never grows it.
        List<AudioBookmarkData> bookmarks = new ArrayList<>(annotations.Length());

        for (int i = 0; i < annotations.Length(); i++) {
            AudioAnnotation annotation = annotations.GetAt(i);
            bookmarks.add(new AudioBookmarkData(annotation));
        }

        return bookmarks;
    }

}
