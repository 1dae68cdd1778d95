/*
 * Stand-in for ExoPlayer 2's NoOpCacheEvictor (ExoPlayer 2 is not served from Maven Central). Drops nothing.
 */
package com.google.android.exoplayer2.upstream.cache;

public final class NoOpCacheEvictor implements CacheEvictor {
}
