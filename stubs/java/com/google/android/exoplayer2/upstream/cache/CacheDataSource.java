/*
 * Stand-in for ExoPlayer 2's CacheDataSource (ExoPlayer 2 is not served from Maven Central). Reads a URI from its cache, filling the cache from the upstream source on a miss.
 */
package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class CacheDataSource implements DataSource {

    private final SimpleCache cache;
    private final DataSource upstream;

    public CacheDataSource(SimpleCache cache, DataSource upstream) {
        this.cache = cache;
        this.upstream = upstream;
    }

    @Override
    public InputStream open(Uri uri) throws IOException {
        File file = cache.getFile(uri.toString());
        if (!file.exists()) {
            File partial = new File(file.getPath() + ".part");
            try (InputStream in = upstream.open(uri); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!partial.renameTo(file)) {
                throw new IOException("Cannot store " + uri + " in the cache");
            }
        }
        return new FileInputStream(file);
    }
}
