package quabevio.melvovio.audio.util;

import android.content.Context;

import java.util.Locale;

/**
 * Methods for getting and setting audio playback progress
 */
public class LastAudioProgress {
    /**
     * All products share this one file. Progress ms is keyed by the bare id, for example "42".
     * Book name and percent use "product_id_42_book_name" and "product_id_42_percent".
     */
    private final static String fileName = "LastAudioProgress";

    /**
     * Gets the stored progress time for an audio product
     * @param productId Product ID for the audio product being played
     * @param context Application context
     * @return The stored progress time, or 0 if none was stored
     */
    public static long getProgress(Context context, long productId) {
        // Returns 0 when nothing has been stored for this id.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(String.valueOf(productId), 0L);
    }

    /**
     * Sets the progress for the audio product
     * @param productId ID of the audio product
     * @param ms Progress time of the product
     * @param context Application context
     */
    public static void setProgress(Context context, long productId, long ms) {
        // commit() writes synchronously and blocks the caller until the disk write finishes.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putLong(String.valueOf(productId), ms).commit();
    }

    /**
     * Gets the book name of the last audio progress for the audio product
     * @param productId ID of the audio product to load the book name for
     * @param context Application context
     * @return String containing the book name of where the users last progress was at
     */
    public static String getProgressBookName(Context context, long productId){
        String key = createBookNameKey(productId);
        // Returns an empty string when no book name has been stored.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Sets the book name of the last audio progress for the audio product
     * @param productId ID of the audio product that is being played
     * @param context Application context
     * @param bookName Book name of where the users last progress is at
     */
    public static void setProgressBookName(Context context, long productId, String bookName){
        String key = createBookNameKey(productId);
        // Also written with commit(), so this blocks like setProgress.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, bookName).commit();
    }

    /**
     * Gets the progress percent of how far the user is into an audio product
     * @param productId ID of the audio product to load percent for
     * @param context Application context
     * @return Float value representing how far user is in an audio product
     */
    public static float getProgressPercent(Context context, long productId){
        String key = createPercentKey(productId);
        // Returns 0f when no percent has been stored.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getFloat(key, 0f);
    }

    /**
     * Sets how far a user has traversed into a product
     * @param productId ID of audio product to set percent for
     * @param context Application context
     * @param percent Percent of how far in product user has traversed
     */
    public static void setProgressPercent(Context context, long productId, float percent){
        String key = createPercentKey(productId);
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putFloat(key, percent).commit();
    }

    private static String createBookNameKey(long productId) {
        // For example, product 42 gives "product_id_42_book_name".
        return String.format(Locale.getDefault(), "product_id_%d_book_name", productId);
    }

    private static String createPercentKey(long productId) {
        return String.format(Locale.getDefault(), "product_id_%d_percent", productId);
    }
}
