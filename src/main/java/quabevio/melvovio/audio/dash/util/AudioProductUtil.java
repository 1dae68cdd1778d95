/*
 * Singleton helpers that judge whether a product's audio was fully downloaded and format byte
 * counts for display.
 */
package quabevio.melvovio.audio.dash.util;

import quabevio.melvovio.audio.util.AudioUtil;

import java.text.DecimalFormat;

public class AudioProductUtil {

    private static final AudioProductUtil ourInstance = new AudioProductUtil();

    public static AudioProductUtil getInstance() {
        return ourInstance;
    }

    private AudioProductUtil() {
    }

    /**
     * Counts a product as downloaded when its cache folder holds exactly one more entry than the
     * book has tracks; 10 tracks need exactly 11 entries.
     */
    public boolean AudioProductDownloaded(long pid) {
        long ns = System.currentTimeMillis();
        String product = Long.toString(pid);
        boolean b = AudioCache.getInstance().productExists(product);
        if (b == false)
            return false;
        else {
            long length = AudioUtil.GetAudioBook(pid).getTracks().Length();
            int files = AudioCache.getInstance().filesInProduct(product);
            boolean r = files == length + 1;
            long ne = System.currentTimeMillis();
            return r;
        }
    }

    /**
     * digitGroups is the integer part of log base 1024 of size; 1536 gives 1.06, so group 1, and
     * 1536/1024 formats as "1.5 KB".
     */
    public String getDownloadedSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }
}
