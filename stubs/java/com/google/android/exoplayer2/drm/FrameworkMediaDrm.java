/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): a plain
 * player that keeps its state (prepared, play/pause, position, speed) and tells its listeners, but
 * decodes nothing; DASH loading, downloads and DRM licences answer that they are not available.
 * Only the members the app calls, written from its callers.
 */
package com.google.android.exoplayer2.drm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** A DRM scheme by UUID; it only keeps its properties, nothing is decrypted here. */
public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

    public static final ExoMediaDrm.Provider<FrameworkMediaCrypto> DEFAULT_PROVIDER = FrameworkMediaDrm::new;

    private final UUID uuid;
    private final Map<String, String> properties = new HashMap<>();

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public void setPropertyString(String propertyName, String value) {
        properties.put(propertyName, value);
    }
}
