/*
 * Stand-in for ExoPlayer 2's ExoMediaDrm (ExoPlayer 2 is not served from Maven Central). A DRM system of the device.
 */
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public interface ExoMediaDrm<T extends ExoMediaCrypto> {

    interface Provider<T extends ExoMediaCrypto> {
        ExoMediaDrm<T> acquireExoMediaDrm(UUID uuid);
    }

    void setPropertyString(String propertyName, String value);

    String getPropertyString(String propertyName);
}
