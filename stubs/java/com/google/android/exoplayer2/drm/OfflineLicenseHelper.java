/*
 * Stand-in for ExoPlayer 2's OfflineLicenseHelper (ExoPlayer 2 is not served from Maven Central). Fetches offline licences; the stand-in has no licence service, so every request fails and no licence is ever made.
 */
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public final class OfflineLicenseHelper<T extends ExoMediaCrypto> {

    private final UUID uuid;
    private final ExoMediaDrm.Provider<T> mediaDrmProvider;
    private final MediaDrmCallback callback;

    public OfflineLicenseHelper(UUID uuid, ExoMediaDrm.Provider<T> mediaDrmProvider, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters) {
        this.uuid = uuid;
        this.mediaDrmProvider = mediaDrmProvider;
        this.callback = callback;
    }

    public static OfflineLicenseHelper<FrameworkMediaCrypto> newWidevineInstance(String defaultLicenseUrl,
            DataSource.Factory httpDataSourceFactory) {
        return new OfflineLicenseHelper<>(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER,
                new HttpMediaDrmCallback(defaultLicenseUrl, false, httpDataSourceFactory), null);
    }

    public byte[] downloadLicense(DrmInitData drmInitData) throws DrmSession.DrmSessionException {
        throw new DrmSession.DrmSessionException(new IOException("No licence service in the stand-in"));
    }
}
