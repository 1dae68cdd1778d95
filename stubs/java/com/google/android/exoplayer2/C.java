/*
 * Stand-in for ExoPlayer 2's constants (ExoPlayer 2 is not served from Maven Central): only the
 * constants the app uses.
 */
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {

    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** Data type of a load: a media manifest. */
    public static final int DATA_TYPE_MANIFEST = 4;

    /** The Widevine DRM system id, edef8ba9-79d6-4ace-a3c8-27dcd51d21ed. */
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    private C() {
    }
}
