/*
 * Stand-in for ExoPlayer 2's FrameworkMediaDrm (ExoPlayer 2 is not served from Maven Central). The platform DRM system; the stand-in keeps only its properties and decrypts nothing.
 */
package com.google.android.exoplayer2.drm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

    public static final ExoMediaDrm.Provider<FrameworkMediaCrypto> DEFAULT_PROVIDER = FrameworkMediaDrm::new;

    public final UUID uuid;
    private final Map<String, String> properties = new HashMap<>();

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public void setPropertyString(String propertyName, String value) {
        properties.put(propertyName, value);
    }

    @Override
    public String getPropertyString(String propertyName) {
        return properties.get(propertyName);
    }
}
