/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): a plain
 * player that keeps its state (prepared, play/pause, position, speed) and tells its listeners, but
 * decodes nothing; DASH manifests are loaded and parsed, downloads and DRM licences answer that
 * they are not available.
 * Only the members the app calls, written from its callers.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Loads the data at a URI and parses it; the data is read from the URI itself, no cache is kept. */
public final class ParsingLoadable<T> {

    public interface Parser<T> {
        T parse(Uri uri, InputStream inputStream) throws IOException;
    }

    private final DataSource dataSource;
    private final Uri uri;
    private final int type;
    private final Parser<? extends T> parser;
    private volatile T result;

    public ParsingLoadable(DataSource dataSource, Uri uri, int type, Parser<? extends T> parser) {
        this.dataSource = dataSource;
        this.uri = uri;
        this.type = type;
        this.parser = parser;
    }

    public void load() throws IOException {
        try (InputStream in = new URL(uri.toString()).openStream()) {
            result = parser.parse(uri, in);
        }
    }

    /** The parsed result, or null when nothing was loaded. */
    public T getResult() {
        return result;
    }
}
