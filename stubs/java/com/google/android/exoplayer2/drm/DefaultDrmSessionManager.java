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

/** Keeps the DRM settings it is built with; no session is opened here. */
public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {

    public static final int MODE_PLAYBACK = 0;
    public static final int MODE_QUERY = 1;
    public static final int MODE_DOWNLOAD = 2;
    public static final int MODE_RELEASE = 3;

    private final UUID uuid;
    private final MediaDrmCallback callback;
    private int mode = MODE_PLAYBACK;
    private byte[] offlineLicenseKeySetId;

    private DefaultDrmSessionManager(UUID uuid, MediaDrmCallback callback) {
        this.uuid = uuid;
        this.callback = callback;
    }

    public void setMode(int mode, byte[] offlineLicenseKeySetId) {
        this.mode = mode;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    public static final class Builder {
        private UUID uuid;
        private ExoMediaDrm.Provider<?> exoMediaDrmProvider;
        private boolean multiSession;
        private Map<String, String> keyRequestParameters = new HashMap<>();

        public Builder setUuidAndExoMediaDrmProvider(UUID uuid, ExoMediaDrm.Provider<?> exoMediaDrmProvider) {
            this.uuid = uuid;
            this.exoMediaDrmProvider = exoMediaDrmProvider;
            return this;
        }

        public Builder setMultiSession(boolean multiSession) {
            this.multiSession = multiSession;
            return this;
        }

        public Builder setKeyRequestParameters(Map<String, String> keyRequestParameters) {
            this.keyRequestParameters = keyRequestParameters;
            return this;
        }

        public DefaultDrmSessionManager<ExoMediaCrypto> build(MediaDrmCallback mediaDrmCallback) {
            return new DefaultDrmSessionManager<>(uuid, mediaDrmCallback);
        }
    }
}
