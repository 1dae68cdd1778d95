/*
 * Stand-in for ExoPlayer 2's FrameworkMediaCrypto (ExoPlayer 2 is not served from Maven Central). The platform's crypto object; the stand-in has none.
 */
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {
}
