/*
 * Stand-in for ExoPlayer 2's Representation (ExoPlayer 2 is not served from Maven Central). One encoding of a stream, by its id.
 */
package com.google.android.exoplayer2.source.dash.manifest;

public final class Representation {

    public final String id;

    public Representation(String id) {
        this.id = id;
    }
}
