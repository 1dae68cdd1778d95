/*
 * Stand-in for ExoPlayer 2's ParsingLoadable (ExoPlayer 2 is not served from Maven Central). Reads a URI through a data source and parses it.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class ParsingLoadable<T> {

    public interface Parser<T> {
        T parse(Uri uri, InputStream inputStream) throws IOException;
    }

    public final Uri uri;
    public final int type;
    private final DataSource dataSource;
    private final Parser<? extends T> parser;
    private volatile T result;

    public ParsingLoadable(DataSource dataSource, Uri uri, int type, Parser<? extends T> parser) {
        this.dataSource = dataSource;
        this.uri = uri;
        this.type = type;
        this.parser = parser;
    }

    /** Blocks until the URI is read and parsed. */
    public void load() throws IOException {
        try (InputStream in = dataSource.open(uri)) {
            result = parser.parse(uri, in);
        }
    }

    public T getResult() {
        return result;
    }
}
