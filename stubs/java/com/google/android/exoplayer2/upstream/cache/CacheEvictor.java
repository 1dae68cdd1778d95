/*
 * Stand-in for ExoPlayer 2's CacheEvictor (ExoPlayer 2 is not served from Maven Central). Decides what a cache drops.
 */
package com.google.android.exoplayer2.upstream.cache;

public interface CacheEvictor {
}
