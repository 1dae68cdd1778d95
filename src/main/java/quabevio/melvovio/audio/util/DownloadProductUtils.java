/*
 * Sends download, cancel and delete commands to DashAudioDownloadService as foreground-service
 * intents, each carrying the product id in the "product" extra and an action string that picks the
 * work. The product-level calls send one intent each. The *All methods load the AudioBook, list
 * its book numbers through AudioTimingCalculator, and send one per-book intent for every book
 * whose ProductDownloadStatus flag matches: false for download and cancel, true for remove.
 * Per-book intents also carry "bible", "book" and "index" extras, and an optional AudioItemChange
 * is told which index was sent. The overloads without a callback pass null, and no state is kept
 * between calls.
 */
package quabevio.melvovio.audio.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import quabevio.melvovio.audio.AudioItemChange;
import quabevio.melvovio.audio.dash.downloaders.service.DashAudioDownloadService;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.ProductDownloadStatus;

import unnamed.AudioBook;
import unnamed.AudioTimingCalculator;
import unnamed.EntityDatabase;
import unnamed.LongBlockData;

public class DownloadProductUtils {
    /**
     * Sends one intent for the whole product. Unlike the per-book calls, it sets no book or index
     * extras and notifies no callback.
     */
    public static void downloadProduct(final Context context, final long product) {
        Intent intent = new Intent(context, DashAudioDownloadService.class);
        intent.putExtra("product", product);
        intent.setAction(DashAudioDownloadService.ACTION_DOWNLOAD_PRODUCT);
        ContextCompat.startForegroundService(context, intent);
    }

    public static void cancelDownloadProduct(final Context context, final long product) {
        Intent intent = new Intent(context, DashAudioDownloadService.class);
        intent.putExtra("product", product);
        intent.setAction(DashAudioDownloadService.ACTION_CANCEL_DOWNLOAD_PRODUCT);
        ContextCompat.startForegroundService(context, intent);
    }

    public static void deleteProduct(final Context context, final long product) {
        Intent intent = new Intent(context, DashAudioDownloadService.class);
        intent.putExtra("product", product);
        intent.setAction(DashAudioDownloadService.ACTION_DELETE_PRODUCT);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Walks the book numbers in list order. The position i in that list, not the book number, goes
     * out as the "index" extra and to change. Example: if getBookNumbers holds [40, 41] and only
     * 41 has a false flag, one intent is sent with book 41 and index 1.
     */
    public static void downloadAll(final Context context, final long product, @Nullable final AudioItemChange change) {
        final AudioBook book = AudioUtil.GetAudioBook(product);
        AudioTimingCalculator calculator = new AudioTimingCalculator((EntityDatabase) book);
        LongBlockData indexes = calculator.getBookNumbers();
        ProductDownloadStatus productDownloadStatus = new ProductDownloadStatus(product);
        for (int i = 0; i < indexes.size(); i++) {
            int bookIndex = (int)indexes.getLong(i);
            // The status is a pair whose first element is cast to boolean, so a null or
            // non-Boolean first element fails here.
            if(!(boolean)productDownloadStatus.get(bookIndex).first) {
                downloadBook(context, product, book.isBible(), bookIndex, i, change);
            }
        }
    }

    /**
     * Uses the same false-flag filter as downloadAll, so cancel intents go only to books whose
     * flag is false.
     */
    public static void cancelDownloadAll(final Context context, final long product, @Nullable final AudioItemChange change) {
        final AudioBook book = AudioUtil.GetAudioBook(product);
        AudioTimingCalculator calculator = new AudioTimingCalculator((EntityDatabase) book);
        LongBlockData indexes = calculator.getBookNumbers();
        ProductDownloadStatus productDownloadStatus = new ProductDownloadStatus(product);
        for (int i = 0; i < indexes.size(); i++) {
            int bookIndex = (int)indexes.getLong(i);
            if(!(boolean)productDownloadStatus.get(bookIndex).first) {
                cancelDownloadBook(context, product, book.isBible(), bookIndex, i, change);
            }
        }
    }

    /**
     * Uses the opposite filter to the other two loops: only books whose flag is true get a delete
     * intent.
     */
    public static void removeAll(Context context, long product, @Nullable final AudioItemChange change) {
        final AudioBook book = AudioUtil.GetAudioBook(product);
        AudioTimingCalculator calculator = new AudioTimingCalculator((EntityDatabase) book);
        LongBlockData indexes = calculator.getBookNumbers();
        ProductDownloadStatus productDownloadStatus = new ProductDownloadStatus(product);
        for (int i = 0; i < indexes.size(); i++) {
            int bookIndex = (int)indexes.getLong(i);
            if((boolean)productDownloadStatus.get(bookIndex).first) {
                removeBook(context, product, book.isBible(), bookIndex, i, change);
            }
        }
    }

    public static void downloadBook(final Context context, final long product, final boolean isBible, final int book, final int chapter, @Nullable final AudioItemChange change) {
        startServiceWithAction(context, product, isBible, book, chapter, DashAudioDownloadService.ACTION_DOWNLOAD_BOOK_OF_BIBLE, change);
    }

    public static void cancelDownloadBook(final Context context, final long product, final boolean isBible, final int book, final int chapter, @Nullable final AudioItemChange change) {
        startServiceWithAction(context, product, isBible, book, chapter, DashAudioDownloadService.ACTION_CANCEL_DOWNLOAD_BOOK_OF_BIBLE, change);
    }

    public static void removeBook(final Context context, final long product, final boolean isBible, final int book, final int chapter, @Nullable final AudioItemChange change) {
        startServiceWithAction(context, product, isBible, book, chapter, DashAudioDownloadService.ACTION_DELETE_BOOK_OF_BIBLE, change);
    }

    /**
     * Same as the overload with a callback, passing null, so no item-changed notice is sent.
     */
    public static void downloadBook(final Context context, final long product, final boolean isBible, final int book, final int chapter) {
        startServiceWithAction(context, product, isBible, book, chapter, DashAudioDownloadService.ACTION_DOWNLOAD_BOOK_OF_BIBLE, null);
    }

    public static void cancelDownloadBook(final Context context, final long product, final boolean isBible, final int book, final int chapter) {
        startServiceWithAction(context, product, isBible, book, chapter, DashAudioDownloadService.ACTION_CANCEL_DOWNLOAD_BOOK_OF_BIBLE, null);
    }

    public static void removeBook(final Context context, final long product, final boolean isBible, final int book, final int chapter) {
        startServiceWithAction(context, product, isBible, book, chapter, DashAudioDownloadService.ACTION_DELETE_BOOK_OF_BIBLE, null);
    }

    /**
     * ContextCompat.startForegroundService calls startForegroundService on Android 8.0 and later
     * and startService before that. The service must then call startForeground soon after it
     * starts.
     */
    private static void startServiceWithAction(final Context context, final long product, final boolean isBible, final int book, final int chapter, final String action, @Nullable final AudioItemChange change) {
        Intent intent = new Intent(context, DashAudioDownloadService.class);
        intent.putExtra("product", product);
        intent.putExtra("bible", isBible);
        intent.putExtra("book", book);
        intent.putExtra("index", chapter);
        intent.setAction(action);
        ContextCompat.startForegroundService(context, intent);
        // The callback runs right after the intent is handed off, before the service does any
        // work. It marks a sent request, not finished work.
        if (change != null) {
            change.itemChanged(chapter);
        }
    }
}
