package quabevio.melvovio.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.melvovio.bible.util.FileSystemUtil;

import quabevio.melvovio.audio.dash.util.AudioProductUtil;

import java.io.File;

import unnamed.LibraryDocument;
import unnamed.ProductFile;
import unnamed.StorageItem2;

/**
 * Sizes for the storage screens: the device's storage, the app's own data, and the files of one
 * library document (its product files plus, for audio, its folder in the audio cache).
 */
public class StorageUtils {

    /**
     * Bytes as a short label, e.g. 1536 gives "1.5 KB".
     */
    public static String formatSize(long size) {
        return AudioProductUtil.getInstance().getDownloadedSize(size);
    }

    public static long getTotalExternalStorageSize() {
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stats.getBlockSizeLong() * stats.getBlockCountLong();
    }

    public static long getAvailableStorage() {
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
    }

    public static String getTotalStorageString(Context context) {
        return formatSize(getTotalExternalStorageSize());
    }

    /**
     * The part of the device's storage that is taken, total less available.
     */
    public static String getUnavailableStorageString(Context context) {
        return formatSize(getTotalExternalStorageSize() - getAvailableStorage());
    }

    public static long getAppSize(Context context) {
        return getFolderSize(new File(context.getApplicationInfo().dataDir));
    }

    /**
     * Adds up the lengths of all files under the folder; a missing folder is 0.
     */
    public static long getFolderSize(File folder) {
        if (folder == null || !folder.exists()) {
            return 0;
        }
        if (!folder.isDirectory()) {
            return folder.length();
        }
        long size = 0;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static long getDocumentSize(Context context, LibraryDocument document) {
        if (document == null) {
            return 0;
        }
        long size = 0;
        for (ProductFile file : document.getFiles()) {
            StorageItem2 item = file == null ? null : file.openFile();
            if (item != null && item.getPath() != null) {
                size += getFolderSize(new File(item.getPath()));
            }
        }
        // Audio tracks are kept in the audio cache, one folder per product id.
        String root = FileSystemUtil.getInstance().getCurrentRootPath();
        size += getFolderSize(new File(root + File.separator + "audio" + File.separator + "cache"
                + File.separator + document.GetObjectId()));
        return size;
    }
}
