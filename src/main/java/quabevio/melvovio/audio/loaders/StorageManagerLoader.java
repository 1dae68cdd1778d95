/*
 * Computes the data behind the storage manager screen. Device items split external storage into
 * other, app and available shares. Library items are the largest documents by size, each as a
 * percentage of the library's total. Any previously saved result is posted through the Callback
 * first. The new result is then saved through StoragePersister and returned to the loader
 * framework.
 */
package quabevio.melvovio.audio.loaders;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import quabevio.melvovio.R;
import quabevio.melvovio.audio.data.StorageManagerData;
import quabevio.melvovio.audio.data.StorageViewItem;
import quabevio.melvovio.audio.util.StoragePersister;
import quabevio.melvovio.util.ReadingModeUtils;
import quabevio.melvovio.util.StorageUtils;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.LibraryDocument;
import unnamed.TypedArray2;
import unnamed.OTString;

public class StorageManagerLoader extends AsyncTaskLoader<StorageManagerData> {

    /**
     * Pairs a document id with its measured size so the ids can be sorted by size.
     */
    public static class Tuple {
        public final long productId;
        public final long size;

        public Tuple(long productId, long size) {
            this.productId = productId;
            this.size = size;
        }
    }

    public interface Callback {
        void onLoadedCachedData(StorageManagerData data);
    }

    private Callback mCallback;

    /**
     * Largest number of library slices; past this count the smallest documents are merged into one
     * "other" slice.
     */
    private static final int MAX_LIBRARY_BAR_SIZE = 6;

    /**
     * Slice colors, taken in order and wrapping around when there are more slices than colors.
     */
    private static final int[] mColors = new int[] {
            0xffb8e483,
            0xff77a138,
            0xff94c443,
            0xff629228,
            0xffd1f254,
            0xff75a738
    };

    public StorageManagerLoader(@NonNull Context context, Callback callback) {
        super(context);
        mCallback = callback;
    }

    @Override
    public StorageManagerData loadInBackground() {
        // The cached result is posted before the slower recomputation, so the screen can show old
        // figures at once.
        StorageManagerData cachedResult = StoragePersister.getInstance().get(getContext());
        if (null != cachedResult) mCallback.onLoadedCachedData(cachedResult); //post back any cached data we might have

        Pair<List<StorageViewItem>, Long> libraryItems = createLibraryItems();
        List<StorageViewItem> deviceItems = createDeviceItems();

        // Device items are computed even when the library has no id list, and the method then
        // returns null without saving anything.
        if (null == libraryItems) return null;

        StorageManagerData result = new StorageManagerData(deviceItems, libraryItems.first, libraryItems.second);
        // The new result replaces the cache, so the next load posts it first.
        StoragePersister.getInstance().save(getContext(), result); //cache latest result

        return result;
    }

    @Override
    public void onStartLoading() {
        forceLoad();
    }

    /**
     * Returns three percentages of total external storage in the order other, app, available, with
     * a size of 0 on each item. App counts the app size plus the external files folder. Other is
     * the remainder. For example, a total of 100 with 40 free and 10 for app and docs gives other
     * 50%, app 10% and available 40%.
     */
    private List<StorageViewItem> createDeviceItems() {
        long totalSize = StorageUtils.getTotalExternalStorageSize();
        long freeSize = StorageUtils.getAvailableStorage();
        long appSize = StorageUtils.getAppSize(getContext());
        long docsSize = StorageUtils.getFolderSize(getContext().getExternalFilesDir(null));
        float freePercent = ((float) freeSize / totalSize) * 100;
        float appPercent = ((float) (appSize + docsSize) / totalSize) * 100;
        float otherPercent = ((float) (totalSize - (appSize + docsSize) - freeSize)) / totalSize * 100;

        List<StorageViewItem> items = new ArrayList<>(3);
        // Reading mode 0 picks the day colors; any other mode picks the night variants.
        int readingMode = ReadingModeUtils.getInstance().getReadingMode(getContext());
        int otherColorId = readingMode == 0 ?
                R.color.storage_label_other : R.color.storage_label_other_night;
        int otherColor = getContext().getResources().getColor(otherColorId);
        int appColorId = readingMode == 0 ?
                R.color.cancel_selection_foreground : R.color.cancel_selection_foreground_night;
        int appColor = getContext().getResources().getColor(appColorId);
        int freeColorId = readingMode == 0 ?
                R.color.storage_label_available : R.color.storage_label_available_night;
        int freeColor = getContext().getResources().getColor(freeColorId);

        items.add(new StorageViewItem(getContext().getString(R.string.bible_other), otherPercent, otherColor, 0));
        items.add(new StorageViewItem(getContext().getString(R.string.app_name), appPercent, appColor, 0));
        items.add(new StorageViewItem(getContext().getString(R.string.available), freePercent, freeColor, 0));

        return items;
    }


    /**
     * Returns the library slices together with the summed size of every cached document, or null
     * when the library gives no id list.
     */
    private Pair<List<StorageViewItem>, Long> createLibraryItems() {
        TypedArray2<Long> productIds = otLibrary.getInstance().getDocumentIds();
        if (null == productIds) return null;

        List<Tuple> sortedTuples = new ArrayList<>(productIds.Length());
        // The first pass measures every id, with the same size lookup the totals use, only to
        // order the documents.
        for(long productId : productIds) {
            LibraryDocument product = otLibrary.getInstance().getDocumentCached(productId);
            long size = StorageUtils.getDocumentSize(getContext(), product);
            sortedTuples.add(new Tuple(productId, size));
        }

        // Sorts by size, largest first; equal sizes keep their relative order because the sort is
        // stable.
        Collections.sort(sortedTuples, (o1, o2) -> {
            if (o1.size < o2.size) return 1;
            else if (o1.size > o2.size) return -1;
            else return 0;
        });

        List<Pair<String, Long>> items = new ArrayList<>();
        // With more than six documents only the five largest are named, leaving room for an
        // "other" slice; with six or fewer all are named. For example, 8 documents give 5 named
        // slices plus one "other".
        int loopCount = sortedTuples.size() > MAX_LIBRARY_BAR_SIZE ?
                MAX_LIBRARY_BAR_SIZE - 1 : sortedTuples.size();
        long totalSize = 0;
        long partialSize = 0;
        // The second pass re-fetches each document and sums every cached size, while naming only
        // the first loopCount documents found.
        for (int i = 0; i < sortedTuples.size(); ++i) {
            long productId = sortedTuples.get(i).productId;
            LibraryDocument product = otLibrary.getInstance().getDocumentCached(productId);

            // Missing documents add neither a slice nor size, though they still count toward the
            // six-document threshold.
            if (null == product) continue;

            long size = StorageUtils.getDocumentSize(getContext(), product);
            totalSize += size;

            if (items.size() < loopCount) {
                String docTitle = product.GetTitle();
                // Documents of type 2 get their title wrapped in the audio_colon format string.
                if ((int) product.getInt64AtColumnNamed("document_type") == 2) {
                    docTitle = OTString.formatted(getContext().getResources().getString(
                            R.string.audio_colon), new Object[]{docTitle}).value;
                }
                items.add(new Pair<>(docTitle, size));
                partialSize += size;
            }
        }

        List<StorageViewItem> results = new ArrayList<>(items.size());
        // A zero total leaves the list empty, which also avoids dividing by zero.
        if (totalSize > 0) {
            int offset = 0;
            for (Pair<String, Long> pair : items) {
                // Each slice is its share of the library total. For example, 30 out of 120 gives
                // 25%.
                double percent = ((double) pair.second / totalSize) * 100;
                results.add(new StorageViewItem(pair.first, (float) percent, mColors[offset++], pair.second));
                // With more than six documents at most five slices are named, so offset ends at 5
                // and "other" takes the sixth color.
                offset %= mColors.length;
            }

            if (sortedTuples.size() > MAX_LIBRARY_BAR_SIZE) {
                // "Other" is everything left after the named slices, including documents outside
                // the top five.
                long otherSize = totalSize - partialSize;
                double percent = ((double) otherSize / totalSize) * 100;
                StorageViewItem otherItem = new StorageViewItem(getContext().getString(
                        R.string.bible_other), (float) percent, mColors[offset], otherSize);
                results.add(otherItem);
            }
        }

        return new Pair<>(results, totalSize);
    }

}
