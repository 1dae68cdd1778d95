/*
 * Singleton that manages the audio cache directory under the current root path plus audio/cache.
 * Each product has its own folder, and per-track folders inside it back ExoPlayer SimpleCache
 * instances. A static map keeps one instance per key, and later calls reuse it. Sanctuary folders
 * at product/sactuary/uuid hold files kept beside the cache, such as the manifest copy and
 * status.txt. The other helpers size, count, delete and copy these folders.
 */
package quabevio.melvovio.audio.dash.util;

import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.melvovio.bible.util.FileSystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class AudioCache {

    private File fileRoot = null;

    /**
     * The key is product and uuid concatenated with no separator, for example "12" and "ab" give
     * "12ab"; the product-only overload keys on the product string alone.
     */
    private final static HashMap<String,SimpleCache> mapper = new HashMap<String,SimpleCache>();

    private static final AudioCache ourInstance = new AudioCache();

    public static AudioCache getInstance() {
        return ourInstance;
    }

    /**
     * mkdir creates only the final cache folder, so its parent folders must already exist for the
     * folder to be made.
     */
    private AudioCache() {
        String rp = FileSystemUtil.getInstance().getCurrentRootPath();
        File f = new File(rp + File.separator + "audio" + File.separator + "cache");
        if (!f.exists()) f.mkdir();
        fileRoot = f;
    }

    /**
     * Reports whether the folder existed before deletion, not whether the deletion succeeded.
     */
    public boolean delete(String product) {
        File f = new File(this.fileRoot + File.separator + product);
        boolean b = f.exists();
        deleteFile(f);
        return b;
    }

    public boolean delete(String product, String uuid) {
        File f = new File(this.fileRoot + File.separator + product + File.separator + uuid);
        boolean b = f.exists();
        deleteFile(f);
        return b;
    }

    public boolean productExists(String product) {
        File f = new File(this.fileRoot + File.separator + product);
        return f.exists();
    }

    /**
     * Counts direct entries, both files and folders; AudioProductUtil compares this count with the
     * track count.
     */
    public int filesInProduct(String product) {
        File f = new File(this.fileRoot + File.separator + product);
        if (f.exists())
            return f.listFiles().length;
        return 0;
    }

    public float trackSize(String product, String uuid) {
        File f = new File(this.fileRoot + File.separator + product + File.separator + uuid);
        return getSize(f);
    }

    /**
     * Sums file lengths recursively into a float, so very large totals lose precision.
     */
    private float getSize(File file) {

        float size = 0;

        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                size += getSize(child);
            }
        } else {
            size = file.length();
        }

        return size;
    }

    public boolean trackExists(String product, String uuid) {
        File f = new File(this.fileRoot + File.separator + product + File.separator + uuid);
        return f.exists();
    }

    /**
     * On the first request for a pair, runs fixSanctuary before opening the SimpleCache, so any
     * sanctuary found in the track folder has moved out before the cache reads that folder.
     */
    public SimpleCache createCache(String product, String uuid) {
        File f = new File(this.fileRoot + File.separator + product + File.separator + uuid);
        if (f != null && !f.exists()) f.mkdir();
        SimpleCache sc = mapper.get(product + uuid);
        if (sc == null) {
            fixSanctuary(product, uuid);
            sc = new SimpleCache(f, new NoOpCacheEvictor());
            mapper.put(product + uuid,sc);
        }
        return sc;
    }

    /**
     * A product-level cache, with no sanctuary handling; DownloadUtil reads DRM init data through
     * it.
     */
    public SimpleCache createCache(String product) {
        File f = new File(this.fileRoot + File.separator + product);
        if (f != null && !f.exists()) f.mkdir();
        SimpleCache sc = mapper.get(product);
        if (sc == null) {
            sc = new SimpleCache(f, new NoOpCacheEvictor());
            mapper.put(product,sc);
        }
        return sc;
    }

    public File createCacheFolder(String product) {
        File f = new File(this.fileRoot + File.separator + product);
        if (f != null && !f.exists()) f.mkdir();
        return f;
    }

    public File createFile(String product, String filename) {
        File f = new File(this.fileRoot + File.separator + product + File.separator + filename);
        if (f != null && !f.exists()) f.getParentFile().mkdirs();
        return f;
    }

    /**
     * The "sactuary" spelling is part of the stored path and is used the same way everywhere, so
     * changing it would orphan existing sanctuaries.
     */
    public File createSanctuary(String product, String uuid) {
        File f = new File(this.fileRoot + File.separator + product + File.separator + "sactuary" + File.separator + uuid + File.separator);
        if (f != null && !f.exists()) f.mkdirs();
        fixSanctuary(product,uuid);
        return f;
    }

    public File getStatusInSanctuary(String product, String uuid) {
        fixSanctuary(product,uuid);
        File f = new File(this.fileRoot + File.separator + product + File.separator + "sactuary" + File.separator + uuid + File.separator + "status.txt");
        return f;
    }

    // moves a sanctuary found inside the track folder to product/sactuary/uuid
    private void fixSanctuary(String product, String uuid) {
        File sanctuary = new File(this.fileRoot + File.separator + product + File.separator + "sactuary" + File.separator + uuid + File.separator);
        if (!sanctuary.exists()) sanctuary.mkdirs();
        File sanctuary2 = new File(this.fileRoot + File.separator + product + File.separator + uuid + File.separator + "sactuary" + File.separator);
        if (sanctuary2.exists()) {
            if (copyDirectory(sanctuary2,sanctuary)) deleteFile(sanctuary2);
        }
    }

    /**
     * Returns true only if every file copied; the &= keeps copying after a failure, and an empty
     * directory gives true.
     */
    private boolean copyDirectory(File sourceLocation , File targetLocation) {
        boolean status = true;
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) targetLocation.mkdirs();
            String[] children = sourceLocation.list();
            for (int i=0; i<children.length; i++) {
                status &= copyDirectory(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {
            status = copyFile(sourceLocation, targetLocation);
        }
        return status;
    }

    /**
     * Copies in 4096-byte chunks; any error returns false and leaves whatever part of the target
     * was already written.
     */
    private boolean copyFile(File sourceLocation, File targetLocation) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourceLocation);
            out = new FileOutputStream(targetLocation);
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (Throwable t) {

        } finally {
            try { in.close(); } catch (Throwable e){}
            try { out.close(); } catch (Throwable e){}
        }
        return false;
    }


    public File getProductDownoadStatus(String product) {
        return new File(this.fileRoot + File.separator + product + File.separator + "status.txt");
    }

    /**
     * Deletes children depth-first, because a directory must be empty before File.delete can
     * remove it.
     */
    private void deleteFile(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            File[] list = file.listFiles();
            if (list != null) for (File child : list) deleteFile(child);
        }
        if (file != null) file.delete();
    }

    public void removeKeys() {
        removeLicences(fileRoot);
    }

    /**
     * Deletes every file named license.txt, matched without regard to case, anywhere under dir.
     */
    public void removeLicences(File dir) {

        if (dir != null && dir.isDirectory()) {
            File[] list = dir.listFiles();
            if (list != null) for (File child : list) removeLicences(child);
        }

        if (dir != null && dir.getName().equalsIgnoreCase("license.txt")) dir.delete();
    }
}
