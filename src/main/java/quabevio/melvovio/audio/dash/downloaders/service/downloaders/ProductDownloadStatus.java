/*
 * Keeps one product's per-track download records in memory and mirrors them to a JSON file
 * obtained from AudioCache. Each record maps a track key to a pair of (finished flag, byte count).
 * The constructor reads the file once. Every add or remove then rewrites the whole file from the
 * map, so the map is the source and the file is overwritten rather than appended. Instance methods
 * synchronize on the object, and file access also takes a static monitor shared by all instances
 * plus a channel lock: shared for reading, exclusive for writing.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders;

import android.util.Pair;

import quabevio.melvovio.audio.dash.util.AudioCache;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ProductDownloadStatus {
    private static final Object lock = new Object();
    /**
     * Starts empty and is replaced by load() when the file can be read and decoded.
     */
    HashMap<Long, Pair<Boolean, Long>> mMap;
    long product;
    private File file;

    public ProductDownloadStatus(long product) {
        mMap = new HashMap<Long, Pair<Boolean, Long>>();
        this.product = product;
        file = AudioCache.getInstance().getProductDownoadStatus(Long.toString(product));
        load();
    }

    /**
     * Returns a new (false, 0) pair when the key has no record, so the result is never null.
     */
    public synchronized Pair<Boolean, Long> get(long product) {
        Pair<Boolean, Long> ret = null;
        try {
            ret = mMap.get(product);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (ret == null) {
            ret = new Pair(false, 0l);
        }
        return ret;
    }

    /**
     * Sums the byte counts of every record whatever its flag, so entries (true, 500) and (false,
     * 200) give 700; on an exception the sum so far is returned.
     */
    public synchronized long bytesDownloaded() {
        long ret = 0;
        try {
            Set keySet = mMap.keySet();
            for (Iterator iter = keySet.iterator(); iter.hasNext(); ) {
                Long i = (Long) iter.next();
                Pair pair = (Pair) mMap.get(i);
                ret += ((Long) pair.second).longValue();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    /**
     * Counts only records whose flag is true, so the same two entries give 1.
     */
    public synchronized long tracksDownloaded() {
        long ret = 0;
        try {
            Set keySet = mMap.keySet();
            for (Iterator iter = keySet.iterator(); iter.hasNext(); ) {
                Long i = (Long) iter.next();
                Pair pair = (Pair) mMap.get(i);
                if (pair != null) {
                    boolean this_track = ((Boolean)pair.first).booleanValue();
                    if (this_track)
                        ret++;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ret;
    }

    public synchronized void add(long product, boolean b, long s) {
        // Replaces any earlier record for the key, then rewrites the file so it matches the map.
        mMap.remove(Long.valueOf(product));
        mMap.put(product, new Pair(Boolean.valueOf(b), Long.valueOf(s)));
        persist();
    }

    public synchronized void remove(long product) {
        mMap.remove(Long.valueOf(product));
        persist();
    }

    public synchronized void delete() {
        // Deletes only the file; the map keeps its records and the next add or remove writes the
        // file again.
        file.delete();
    }

    private void load() {
        // The static monitor serializes file access among all instances in this process, while the
        // channel lock guards against other processes.
        synchronized (lock) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                FileInputStream fis = new FileInputStream(file);
                try {
                // Shared lock over the whole file, since this path only reads.
                FileLock lock = fis.getChannel().lock(0, Long.MAX_VALUE, true);
                byte[] bytes = new byte[1024];
                int count;
                // Reads in 1 KB chunks until read reports no more bytes.
                while ((count = fis.read(bytes)) > 0)
                    baos.write(bytes, 0, count);

                // Decodes with the platform default charset, the same one getBytes uses in
                // persist().
                String buffer = new String(baos.toByteArray());
                Gson gson = new Gson();
                mMap = gson.fromJson(buffer, new TypeToken<HashMap<Long, Pair<Boolean, Long>>>() {
                }.getType());
                lock.release();
                } finally {
                    fis.close();
                }
                baos.close();
            } catch (Throwable t) {
                // A missing or unreadable file leaves the map as it was, which is empty when
                // called from the constructor.
                t.printStackTrace();
            }
        }
    }

    private void persist() {
        synchronized (lock) {
            try {
                Gson gson = new Gson();
                String buffer = gson.toJson(mMap);
                // Opening the stream truncates the file before the exclusive lock is taken.
                FileOutputStream fos = new FileOutputStream(file);
                FileLock lock = fos.getChannel().lock(0, Long.MAX_VALUE, false);
                fos.write(buffer.getBytes());
                lock.release();
                fos.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
