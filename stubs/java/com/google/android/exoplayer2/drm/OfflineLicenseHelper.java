/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served by Maven Central): a plain
 * player that keeps its state (prepared, play/pause, position, speed) and tells its listeners, but
 * decodes nothing; DASH loading, downloads and DRM licences answer that they are not available.
 * Only the members the app calls, written from its callers.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.HashMap;
import java.util.UUID;

/** Offline licences cannot be had here: downloadLicense fails. */
public final class OfflineLicenseHelper<T extends ExoMediaCrypto> {
    private final UUID uuid;

    public OfflineLicenseHelper(UUID uuid, ExoMediaDrm.Provider<T> mediaDrmProvider, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters) {
        this.uuid = uuid;
    }

    public static OfflineLicenseHelper<FrameworkMediaCrypto> newWidevineInstance(String defaultLicenseUrl,
            DataSource.Factory httpDataSourceFactory) {
        return new OfflineLicenseHelper<>(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER,
                new HttpMediaDrmCallback(defaultLicenseUrl, false, httpDataSourceFactory), null);
    }

    public byte[] downloadLicense(DrmInitData drmInitData) throws DrmSession.DrmSessionException {
        throw new DrmSession.DrmSessionException("DRM licences are not available");
    }
}
