/*
 * Stand-in for ExoPlayer 2's SimpleCache (ExoPlayer 2 is not served from Maven Central). A folder holding one file per cached URI.
 */
package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

public final class SimpleCache {

    private final File cacheDir;
    private final CacheEvictor evictor;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }

    /** The file that holds the content of key. */
    File getFile(String key) {
        return new File(cacheDir, Integer.toHexString(key.hashCode()) + ".exo");
    }
}
