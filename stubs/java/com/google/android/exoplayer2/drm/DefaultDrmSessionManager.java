/*
 * Stand-in for ExoPlayer 2's DefaultDrmSessionManager (ExoPlayer 2 is not served from Maven Central). Keeps the DRM system, licence source and mode a player would use; it opens no session.
 */
package com.google.android.exoplayer2.drm;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {

    public static final int MODE_PLAYBACK = 0;
    public static final int MODE_QUERY = 1;
    public static final int MODE_DOWNLOAD = 2;
    public static final int MODE_RELEASE = 3;

    public final UUID uuid;
    private final ExoMediaDrm.Provider<?> mediaDrmProvider;
    private final MediaDrmCallback callback;
    private final boolean multiSession;
    private final Map<String, String> keyRequestParameters;
    private int mode = MODE_PLAYBACK;
    private byte[] offlineLicenseKeySetId;

    private DefaultDrmSessionManager(UUID uuid, ExoMediaDrm.Provider<?> mediaDrmProvider, MediaDrmCallback callback,
            boolean multiSession, Map<String, String> keyRequestParameters) {
        this.uuid = uuid;
        this.mediaDrmProvider = mediaDrmProvider;
        this.callback = callback;
        this.multiSession = multiSession;
        this.keyRequestParameters = keyRequestParameters;
    }

    public void setMode(int mode, byte[] offlineLicenseKeySetId) {
        this.mode = mode;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    public static final class Builder {
        private UUID uuid;
        private ExoMediaDrm.Provider<?> mediaDrmProvider;
        private boolean multiSession;
        private Map<String, String> keyRequestParameters = new HashMap<>();

        public Builder setUuidAndExoMediaDrmProvider(UUID uuid, ExoMediaDrm.Provider<?> provider) {
            this.uuid = uuid;
            this.mediaDrmProvider = provider;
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

        public <T extends ExoMediaCrypto> DefaultDrmSessionManager<T> build(MediaDrmCallback callback) {
            return new DefaultDrmSessionManager<>(uuid, mediaDrmProvider, callback, multiSession, keyRequestParameters);
        }
    }
}
