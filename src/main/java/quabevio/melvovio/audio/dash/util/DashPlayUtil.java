/*
 * Decides whether an audio title may be played and builds the ExoPlayer DASH media source and
 * Widevine session manager that play it. Play and PlayLastPlayed first check shouldPlay, then save
 * the product and location into LastAudioProduct and RecentAudioLocation, and then call
 * createDefault. createDefault takes no location argument and reads that same saved state back, so
 * the saving has to happen first. createDefault plays a downloaded track from its cache with the
 * stored offline license. If the network is up instead, it fetches the manifest, downloads and
 * stores a license when none is valid, and streams. The resulting pair goes to MediaManager
 * instance 1 (main) or 2 (clip).
 */
package quabevio.melvovio.audio.dash.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.audio.dash.util.license.LicenseUtil;
import quabevio.melvovio.audio.dash.util.license.SecurityLevelCache;
import quabevio.melvovio.audio.data.PlayData;
import quabevio.melvovio.audio.service.MediaManager;
import quabevio.melvovio.audio.service.MediaService;
import quabevio.melvovio.audio.service.PlayerInstances;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.LastAudioProduct;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.versechooser.data.EbookLocation;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otFoundation.device.otDevice;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.AudioBook;
import unnamed.AudioTrack;
import unnamed.AudioTimingCalculator;
import unnamed.Product2;
import unnamed.LibraryDocument;
import unnamed.RecentAudioLocation;
import unnamed.AudioLocation;
import unnamed.AudioLocationRecord;
import unnamed.EntityDatabase;
import unnamed.FormUrlEncodedBody;
import unnamed.HttpSession;
import unnamed.HttpMethod;
import unnamed.HttpRequest;
import unnamed.Log2;
import unnamed.PcList;

public class DashPlayUtil {

    /**
     * Wraps the default framework provider and sets the "securityLevel" property to "L3" on each
     * MediaDrm it hands out. createDefault uses it when SecurityLevelCache says the device needs
     * L3, and as the retry provider after a first license download fails.
     */
    private static final ExoMediaDrm.Provider<FrameworkMediaCrypto> mediaCryptoProviderL3 = uuid -> {
        ExoMediaDrm<FrameworkMediaCrypto> mediaDrm = FrameworkMediaDrm.DEFAULT_PROVIDER.acquireExoMediaDrm(uuid);
        mediaDrm.setPropertyString("securityLevel", "L3");
        return mediaDrm;
    };

    /**
     * When online() is true, playback is allowed without any check. Otherwise the last saved
     * product and location must have a downloaded track and a valid license.
     */
    public static boolean shouldPlay(Context context) {
        boolean bRet = online();
        if (!bRet) bRet = canPlayCurrentLocation(context);
        return bRet;
    }

    /**
     * iPos is read as book, chapter and verse at indexes 0, 1 and 2. A null array while not online
     * yields false without any lookup.
     */
    public static boolean shouldPlay(Context context, long productId, int[] iPos) {

        boolean bRet = online();
        if (!bRet && iPos != null)
            bRet = canPlay(context, productId, iPos[0], iPos[1], iPos[2]);
        return bRet;
    }

    /**
     * While online() is true the location is not examined at all, so a null audioLocation still
     * returns true on that path.
     */
    public static boolean shouldPlay(Context context, long productId, AudioLocation audioLocation) {

        boolean bRet = online();
        if (!bRet && audioLocation != null)
            bRet = canPlay(context, productId, audioLocation);
        return bRet;
    }

    public static boolean shouldPlay(Context context, long productId, EbookLocation ebookLocation) {

        boolean bRet = online();
        if (!bRet && ebookLocation != null)
            bRet = canPlay(context, productId, ebookLocation);
        return bRet;
    }

    /**
     * A track is playable only when its download status and its license are both valid. The
     * download check is keyed by the given productId, but the license is keyed by the track's own
     * product id. On success this has a side effect: the product and location become the last
     * played, even though the method only reads as a check.
     */
    private static boolean canPlay(Context context, long productId, AudioLocation audioLocation) {

        boolean bRet;
        AudioBook book = AudioUtil.GetAudioBook(productId);
        AudioLocationRecord audioLocationRecord =
                new AudioLocationRecord(
                        productId,
                        audioLocation.getTrack(),
                        audioLocation.getTimeOffset());
        AudioTrack audioTrack = book.getTrack(audioLocationRecord.track);
        TrackDownloadStatusUtil downloadStatusUtil =
                new TrackDownloadStatusUtil(Long.toString(productId), audioTrack.getLocationPath());
        LicenseUtil licenseUtil =
                new LicenseUtil(context, Long.toString(audioTrack.getProductId()));
        bRet = downloadStatusUtil.valid() && licenseUtil.valid();
        if (bRet) {
            LastAudioProduct.getInstance().setProduct(productId);
            RecentAudioLocation.saveLocation(audioLocationRecord);
        }
        return bRet;
    }

    /**
     * Same check as the AudioLocation overload, but the track number and offset come from the
     * ebook location's public fields.
     */
    private static boolean canPlay(Context context, long productId, EbookLocation ebookLocation) {

        boolean bRet;
        AudioBook book = AudioUtil.GetAudioBook(productId);
        AudioLocationRecord audioLocationRecord =
                new AudioLocationRecord(
                        productId,
                        ebookLocation.trackNumber,
                        ebookLocation.offset);
        AudioTrack audioTrack = book.getTrack(audioLocationRecord.track);
        TrackDownloadStatusUtil downloadStatusUtil =
                new TrackDownloadStatusUtil(Long.toString(productId), audioTrack.getLocationPath());
        LicenseUtil licenseUtil =
                new LicenseUtil(context, Long.toString(audioTrack.getProductId()));
        bRet = downloadStatusUtil.valid() && licenseUtil.valid();
        if (bRet) {
            LastAudioProduct.getInstance().setProduct(productId);
            RecentAudioLocation.saveLocation(audioLocationRecord);
        }
        return bRet;
    }

    /**
     * The verse is first mapped to a track and time offset through AudioTimingCalculator, which
     * needs the book viewed as an EntityDatabase. The download and license checks then run on the
     * resulting track.
     */
    private static boolean canPlay(Context context, long productId, int iBook, int iChapter, int iVerse) {

        boolean bRet;
        AudioBook book = AudioUtil.GetAudioBook(productId);
        AudioLocationRecord audioLocationRecord =
                (new AudioTimingCalculator((EntityDatabase) book)).findAudioLocation(
                        new otVerseLocation(iBook, iChapter, iVerse));
        AudioTrack audioTrack = book.getTrack(audioLocationRecord.track);
        TrackDownloadStatusUtil downloadStatusUtil =
                new TrackDownloadStatusUtil(Long.toString(productId), audioTrack.getLocationPath());
        LicenseUtil licenseUtil =
                new LicenseUtil(context, Long.toString(audioTrack.getProductId()));
        bRet = downloadStatusUtil.valid() && licenseUtil.valid();
        if (bRet) {
            LastAudioProduct.getInstance().setProduct(productId);
            RecentAudioLocation.saveLocation(audioLocationRecord);
        }
        return bRet;
    }

    /**
     * Returns false when no location was ever saved for the last product. Otherwise it runs the
     * same download and license test, and saves the state again when the test succeeds.
     */
    private static boolean canPlayCurrentLocation(Context context) {

        boolean bRet = false;
        long product = LastAudioProduct.getInstance().getProduct();
        AudioLocation audioLocation = RecentAudioLocation.getAudioLocation(product);
        if (audioLocation != null) {
            AudioBook book = AudioUtil.GetAudioBook(product);
            AudioTrack audioTrack = book.getTrack(audioLocation.getTrack());
            TrackDownloadStatusUtil downloadStatusUtil =
                    new TrackDownloadStatusUtil(Long.toString(product), audioTrack.getLocationPath());
            LicenseUtil licenseUtil =
                    new LicenseUtil(context, Long.toString(audioTrack.getProductId()));
            bRet = downloadStatusUtil.valid() && licenseUtil.valid();
            if (bRet) {
                LastAudioProduct.getInstance().setProduct(product);
                RecentAudioLocation.saveLocation(audioLocation);
            }
        }
        return bRet;
    }

    private static boolean offline() {
        return otDevice.getInstance().getScreenDensity() != 1;
    }

    /**
     * Reports true exactly when the device's screen density value equals 1. Every shouldPlay
     * overload uses this as its gate before any offline checks.
     */
    private static boolean online() {
        return otDevice.getInstance().getScreenDensity() == 1;
    }


    /**
     * Returns null elements when playback cannot be prepared. Both stay null when the track is
     * neither downloaded nor reachable over the network. If a throw reaches the outer catch, the
     * pair holds whatever was assigned before it, so callers must handle either element being
     * null.
     */
    public static Pair<DashMediaSource, DrmSessionManager<ExoMediaCrypto>> createDefault(Context context) {

        // The provider may be switched to the L3 one further down, after an L3 retry succeeds.
        // That way the session manager built in this same call matches the level the license was
        // obtained with.
        ExoMediaDrm.Provider<FrameworkMediaCrypto> exoMediaDrmProvider =
                SecurityLevelCache.INSTANCE.requiresL3(context) ? mediaCryptoProviderL3 : FrameworkMediaDrm.DEFAULT_PROVIDER;

        DashMediaSource mSource = null;
        DefaultDrmSessionManager<ExoMediaCrypto> mDrmSessionManager = null;

		SimpleCache mCache;

        try {
            long product = LastAudioProduct.getInstance().getProduct();
            AudioLocation audioLocation = RecentAudioLocation.getAudioLocation(product);
            // With no saved location, playback starts at track 1, offset 0, and that default is
            // saved back at once.
            if (audioLocation == null) audioLocation = new AudioLocationRecord(product, 1, 0);
            AudioBook book = AudioUtil.GetAudioBook(product);
            LastAudioProduct.getInstance().setProduct(product);
            RecentAudioLocation.saveLocation(audioLocation);
            AudioTrack track = book.getTrack(audioLocation.getTrack());
			// If the track is downloaded, play it from the cache with the saved license.
			TrackDownloadStatusUtil downloadStatusUtil =
					new TrackDownloadStatusUtil(Long.toString(product), track.getLocationPath());

			if (downloadStatusUtil.valid()) {// We have the audio downloaded. Let's see if we can play it
				// The cache is keyed by the track's product id and location path. The manifest and
				// media are then read from it, which lets playback proceed without a network.
				mCache = AudioCache.getInstance().createCache(Long.toString(track.getProductId()), track.getLocationPath());
                LicenseUtil licenseUtil = new LicenseUtil(context, Long.toString(track.getProductId()));

				mDrmSessionManager = new DefaultDrmSessionManager.Builder()
						.setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, exoMediaDrmProvider)
						.setMultiSession(false)
						.setKeyRequestParameters(new HashMap<>())
						.build(new LocalMediaDrmCallback(licenseUtil.getDecodedLicense()));
				// MODE_PLAYBACK with the stored key set id makes the session restore keys from the
				// saved offline license instead of requesting new ones. The callback receives the
				// same decoded bytes.
				mDrmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, licenseUtil.getDecodedLicense());

				// Locale.US keeps the %d product id in ASCII digits whatever the device locale is.
				String url = String.format(Locale.US, "https://www.melvovio.com/media/content/%d/%s/stream.mpd", track.getProductId(), track.getLocationPath());
				DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(context, AudioUtil.USER_AGENT);
				CacheDataSourceFactory mDataSourceFactory = new CacheDataSourceFactory(mCache, upstreamFactory);
				CacheDataSource cacheDataSource = mDataSourceFactory.createDataSource();
				ParsingLoadable<DashManifest> parsingLoadable = new ParsingLoadable<>(
						cacheDataSource,
						Uri.parse(url),
						C.DATA_TYPE_MANIFEST,
						new DashManifestParser());

				// load() parses the manifest synchronously on the calling thread, and getResult()
				// afterwards returns the parsed DashManifest.
				parsingLoadable.load();

				DefaultDashChunkSource.Factory dashChunkSourceFactory =
						new DefaultDashChunkSource.Factory(mDataSourceFactory);
				mSource = new DashMediaSource.Factory(dashChunkSourceFactory, mDataSourceFactory)
						.createMediaSource(parsingLoadable.getResult());

			} else if (QuabeVioApplication.getInstance().networkConnected()) {
				// Reached only when the track is not downloaded and the application reports a
				// network connection.
				mCache = AudioCache.getInstance().createCache(Long.toString(track.getProductId()), track.getLocationPath());
				String urlString = String.format(
						"https://www.melvovio.com/media/content/%d/%s/stream.mpd",
						track.getProductId(),
						track.getLocationPath());
				String productString = Long.toString(track.getProductId());

				DashManifest dashManifest = null;
				DashManifestWrapper parsingLoadable = null;
				boolean bGood;
				try {
					// Loading the manifest through the cache data source fills the track's cache
					// with the manifest as a side effect.
					DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(context, System.getProperty("http.agent"));
					CacheDataSourceFactory mDataSourceFactory = new CacheDataSourceFactory(mCache, upstreamFactory);
					CacheDataSource cacheDataSource = mDataSourceFactory.createDataSource();
					ParsingLoadable<DashManifest> parsingLoadable2 = new ParsingLoadable<>(
							cacheDataSource,
							Uri.parse(urlString),
							C.DATA_TYPE_MANIFEST,
							new DashManifestParser());

					parsingLoadable2.load();

					// Also writes the raw manifest to a file in the product's sanctuary folder,
					// but only the first time. An existing file is left as it is.
					String path = getPath(Long.toString(track.getProductId()), track.getLocationPath(), urlString);
					File file = new File(path);
					if (!file.exists()) {
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						BufferedInputStream bufferedInputStream = new BufferedInputStream(new URL(urlString).openStream());
						byte data[] = new byte[1024];
						int count;
						while ((count = bufferedInputStream.read(data, 0, 1024)) != -1) {
							fileOutputStream.write(data, 0, count);
						}
						fileOutputStream.close();
					}
					// We want to use a wrapper for the manifest.
					dashManifest = parsingLoadable2.getResult();
					bGood = true;

					// The wrapper is built from the same parsed manifest and is the source of the
					// license URL used below.
					parsingLoadable = new DashManifestWrapper(
							urlString,
							productString,
							track.getLocationPath(),
							mCache,
							parsingLoadable2.getResult());

				} catch (Throwable ex) {
					// Any failure in fetching, parsing or saving the manifest lands here and ends
					// the call with a pair of nulls.
					CrashlyticsDelegate.Companion.log("Couldn't get manifest for product: " + product);
					CrashlyticsDelegate.Companion.logException(ex);
					ex.printStackTrace();
					bGood = false;
				}

				if (!bGood) {
					Log2.getInstance().printMessage(" --------------- bad -----------------");
					return new Pair<>(null, null);
				}

				LicenseUtil licenseUtil = new LicenseUtil(context, Long.toString(track.getProductId()));
				// From here on, bGood tells whether a new license was downloaded and stored.
				bGood = false;
				// A new license is requested only when no valid one is stored. A stored license is
				// reused as is.
				if (!licenseUtil.valid()) {

					String licenseUrl = parsingLoadable.getLicenceUrl();

					// The licence endpoint is POSTed a form body and answers with JSON holding
					// "laurl" and "token".
					HttpRequest request = new HttpRequest(HttpMethod.POST, licenseUrl);
					request.setBody(new unnamed.FormUrlEncodedBody(true));
					HttpSession s = new unnamed.HttpSession();
					String body = s.request(request).readString();

					OfflineLicenseHelper<FrameworkMediaCrypto> licenseHelper;
					DrmInitData drmInitData = null;
					try {
						JSONObject license = new JSONObject(body);
						String la_url = license.getString("laurl");
						String token = license.getString("token");
						// The token is appended as an extra query parameter. For example, laurl
						// "…?id=7" and token "abc" give "…?id=7&token=abc", so laurl is expected
						// to already contain a query string.
						String sRedirect = la_url + "&token=" + token;

						DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(AudioUtil.USER_AGENT);

						// newWidevineInstance builds the helper on the default framework provider,
						// so the first attempt runs at the device's normal security level.
						licenseHelper = OfflineLicenseHelper.newWidevineInstance(sRedirect, dataSourceFactory);

						DefaultDataSourceFactory upstreamFactory = new DefaultDataSourceFactory(context, AudioUtil.USER_AGENT);

						CacheDataSource dataSourceCache = new CacheDataSourceFactory(
								AudioCache.getInstance().createCache(productString),
								upstreamFactory).createDataSource();
						// The DRM init data comes from the first period of the manifest, read
						// through a cache created for the product alone rather than for the track.
						drmInitData = DashUtil.loadDrmInitData(dataSourceCache, dashManifest.getPeriod(0));
						byte[] keySetId = null;
						try {
							// The returned key set id is stored Base64-encoded, and
							// LicenseUtil.getDecodedLicense later turns it back into the bytes
							// used for MODE_PLAYBACK.
							keySetId = licenseHelper.downloadLicense(drmInitData);
							licenseUtil.write(Base64.encodeToString(keySetId, Base64.DEFAULT));
							bGood = true;
						} catch (DrmSession.DrmSessionException e) {
							// Retry with the L3 security level and remember that this device needs it.
							licenseHelper = new OfflineLicenseHelper<>(C.WIDEVINE_UUID, mediaCryptoProviderL3, new HttpMediaDrmCallback(sRedirect, false, dataSourceFactory), null);
							try {
								keySetId = licenseHelper.downloadLicense(drmInitData);
								// The L3 requirement is persisted only after the L3 download
								// succeeds, so later calls pick mediaCryptoProviderL3 from the
								// start.
								SecurityLevelCache.INSTANCE.putRequiresL3(context, true);
								exoMediaDrmProvider = mediaCryptoProviderL3;
								String encodedKey = Base64.encodeToString(keySetId, Base64.DEFAULT);
								licenseUtil.write(encodedKey);
								bGood = true;
							} catch (DrmSession.DrmSessionException e2) {
								e2.printStackTrace();
								CrashlyticsDelegate.Companion.log("Reached second DrmSessionException, see device details in Crashlytics.");
								CrashlyticsDelegate.Companion.logException(e2);
								bGood = false;
							}
						}
						// Deletes the files ending in .exi or .exo from the product's cache
						// folder. This runs after both license attempts, whatever their outcome,
						// but is skipped when an earlier throw jumps to the catch below.
						File folder = AudioCache.getInstance().createCacheFolder(productString);
						File[] files = folder.listFiles();
						for (File file1 : files) {
							if (file1.getName().endsWith(".exi") || file1.getName().endsWith(".exo")) {
								file1.delete();
							}
						}
					} catch (Throwable ex) {
						// Errors while parsing the JSON, building the helper, loading init data or
						// downloading are only logged. bGood keeps its last value, and the check
						// below decides whether to go on.
						CrashlyticsDelegate.Companion.log("Couldn't get license for product: " + product);
						CrashlyticsDelegate.Companion.logException(ex);
						ex.printStackTrace();
					}
				}

				// A fresh LicenseUtil re-reads the stored license, so a key written just above is
				// seen by valid() and getDecodedLicense().
				licenseUtil = new LicenseUtil(context, Long.toString(track.getProductId()));
				// Fails only when there is neither a valid stored license nor a newly written one.
				if (!licenseUtil.valid() && !bGood) {
					Log2.getInstance().printMessage(" --------------- bad -----------------");
					return new Pair<>(null, null);
				}

				// Built exactly as in the downloaded branch, but with the provider that may have
				// just been switched to L3.
				mDrmSessionManager = new DefaultDrmSessionManager.Builder()
						.setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, exoMediaDrmProvider)
						.setMultiSession(false)
						.setKeyRequestParameters(new HashMap<>())
						.build(new LocalMediaDrmCallback(licenseUtil.getDecodedLicense()));
				mDrmSessionManager.setMode(DefaultDrmSessionManager.MODE_PLAYBACK, licenseUtil.getDecodedLicense());

				DefaultDataSourceFactory mediaDataSourceFactory =
						new DefaultDataSourceFactory(context, AudioUtil.USER_AGENT);
				DefaultDashChunkSource.Factory dashChunkSourceFactory =
						new DefaultDashChunkSource.Factory(mediaDataSourceFactory);
				Uri uri = Uri.parse(urlString);
				// The streaming source is created from the manifest URI with a plain
				// DefaultDataSourceFactory, so media segments here do not go through the track
				// cache.
				mSource = new DashMediaSource.Factory(dashChunkSourceFactory, mediaDataSourceFactory)
						.createMediaSource(uri);
			}
        } catch (Throwable ex) {
            // Catches everything, including errors from the downloaded branch, so createDefault
            // itself never throws.
            CrashlyticsDelegate.Companion.logException(ex);
            ex.printStackTrace();
        }
        return new Pair<>(mSource, mDrmSessionManager);
    }

    /**
     * Returns the saved time offset for the last product, or 0 when none is saved. A negative
     * offset is clamped to 0, so -5 becomes 0.
     */
    public static long getSeekPos(Context context) {
        long nRet = 0;
        long productId = LastAudioProduct.getInstance().getProduct();
        AudioLocation audio =
                RecentAudioLocation.getAudioLocation(productId);
        if (audio == null) audio = new AudioLocationRecord(productId, 1, 0);
        nRet = audio.getTimeOffset();
        if (nRet < 0) nRet = 0;
        return nRet;
    }

    /**
     * Resumes at the saved location, or at track 1, offset 0, when the product has none.
     */
    public static void PlayLastPlayed(Context context, int iMediaType, long productId) {
        AudioLocation audioLocation = RecentAudioLocation.getAudioLocation(productId);
        if (audioLocation == null)
            audioLocation = new AudioLocationRecord(productId, 1, 0);
        DashPlayUtil.Play(context, iMediaType, productId, audioLocation);
    }

    /**
     * Converts the verse to a track and offset through AudioTimingCalculator, then goes through
     * the AudioLocation overload.
     */
    public static void Play(Context context, int iMediaType, long productId, int iBook, int iChapter, int iVerse) {
        AudioBook book = AudioUtil.GetAudioBook(productId);
        AudioLocationRecord audioLocationRecord =
                (new AudioTimingCalculator((EntityDatabase) book)).findAudioLocation(
                        new otVerseLocation(iBook, iChapter, iVerse));
        DashPlayUtil.Play(context, iMediaType, productId, audioLocationRecord);
    }

    /**
     * Wraps the given track number and offset in a record and goes through the AudioLocation
     * overload.
     */
    public static void Play(Context context, int iMediaType, long productId, long trackNumber, long offset) {
        AudioBook book = AudioUtil.GetAudioBook(productId);
        AudioLocationRecord audioLocationRecord =
                new AudioLocationRecord(productId, trackNumber, offset);
        DashPlayUtil.Play(context, iMediaType, productId, audioLocationRecord);
    }

    /**
     * Nothing happens when shouldPlay returns false, and no error dialog is shown on that path.
     */
    public static void Play(Context context, int iMediaType, long productId, AudioLocation audioLocation) {

        if (DashPlayUtil.shouldPlay(context, productId, audioLocation)) {

            // The product and location are saved before createDefault is called, because
            // createDefault builds its source from exactly this saved state.
            LastAudioProduct.getInstance().setProduct(productId);
            AudioBook book = AudioUtil.GetAudioBook(productId);
            AudioTrack audioTrack = book.getTrack(audioLocation.getTrack());
            RecentAudioLocation.saveLocation(audioLocation);

            Pair<DashMediaSource, DrmSessionManager<ExoMediaCrypto>> config = DashPlayUtil.createDefault(context);
            DashMediaSource mediaSource = config.first;
            DrmSessionManager<ExoMediaCrypto> drmSessionManager = config.second;
            // 1: main player, 2: clip player
            switch (iMediaType) {
                // Any iMediaType other than 1 or 2 builds the source and then does nothing with
                // it.
                case 1:
                    LastAudioProduct.getInstance().setProduct(productId);
                    DashPlayUtil.playMain(context, mediaSource, drmSessionManager, productId, audioTrack.getTitle());
                    break;
                case 2:
                    DashPlayUtil.playClip(context, mediaSource, drmSessionManager, productId, audioLocation, audioTrack.getTitle());
                    break;
            }
        }
    }

    /**
     * Scans every library document, opening a reader for each, and returns the product id of the
     * first Product2 whose text product ids include nProductId. Returns -1 when none match or the
     * library list is null or empty.
     */
    public static long getEquivalentAudioProduct(long nProductId) {
        long nRet = -1;
        PcList<LibraryDocument> documents =
                otLibrary.getInstance().getDocumentsByTitle();
        if (documents != null && documents.size() > 0) {
            for (LibraryDocument doc : documents) {
                AudioBook currentBook;
                currentBook = otLibrary.getInstance().openDocumentReader(doc.GetObjectId());
                // Only Product2 readers carry the list of linked text products. Other document
                // readers are passed over.
                if (currentBook instanceof Product2) {
                    Product2 product = (Product2) currentBook;
                    for (Long nThisProduct : product.getTextProductIds()) {
                        if (nProductId == nThisProduct) {
                            return product.getProductId();
                        }
                    }
                }
			}
		}
		return nRet;
	}

    /**
     * Creates or replaces media manager instance 1 with the source and play data. It then starts
     * MediaService with FORCE_PLAY_ACTION, which begins playback in the service.
     */
    private static void playMain(Context context, MediaSource mediaSource, DrmSessionManager<ExoMediaCrypto> drmSessionManager, long productId, String strTitle) {

        MediaManager mediaManager =
                MediaManager.createInstance(context, 1, mediaSource, drmSessionManager,
                        new PlayData(productId, strTitle));

        if (mediaManager == null) {
            DashPlayUtil.showAudioErrorDialog(context);
            return;
        }
        // The source, session manager and play data are set again on the returned manager after
        // creation.
        mediaManager.setMedSource(mediaSource);
        mediaManager.setDrmSessionManager(drmSessionManager);
        mediaManager.setPlayData(productId, strTitle);
        Intent audioService = new Intent(context, MediaService.class);
        audioService.setAction("FORCE_PLAY_ACTION");
        context.startService(audioService);
    }

    /**
     * Plays on instance 2, seeking to the location's time offset before starting.
     */
    private static void playClip(Context context, MediaSource mediaSource, DrmSessionManager<ExoMediaCrypto> drmSessionManager, long productId, AudioLocation audio, String strTitle) {

        MediaManager mediaManager =
                MediaManager.getInstance(2);

        // An existing clip manager is reused as it is. Only a newly created one receives this
        // source, session manager and play data.
        if (mediaManager == null)
            mediaManager =
                    MediaManager.createInstance(context, 2, mediaSource, drmSessionManager,
                            new PlayData(productId, strTitle));

        if (mediaManager == null) {
            DashPlayUtil.showAudioErrorDialog(context);
            return;
        }
        // Returns silently when no player has been registered for instance 2, without showing a
        // dialog.
        ExoPlayer exoPlayer = PlayerInstances.getPlayer(2);
        if (exoPlayer == null) {
            return;
        }
        // The seek target is the location's time offset, passed to ExoPlayer as milliseconds.
        exoPlayer.seekTo(audio.getTimeOffset());
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * The result keeps the leading slash: "…/42/main/stream.mpd" gives "/stream.mpd". A URL with
     * no slash makes lastIndexOf return -1 and substring throw.
     */
    private static String getFilename(String url) {
        return url.substring(url.lastIndexOf("/"));
    }

    /**
     * With getFilename's leading slash, the result has the form "<folder>//stream.mpd".
     * java.io.File collapses the doubled separator.
     */
    private static String getPath(String productId, String folderAccess, String url) {
        return AudioCache.getInstance().createSanctuary(productId, folderAccess).getAbsolutePath() + "/" + getFilename(url);
    }

    /**
     * Must be called with a context that can host a dialog, since AlertDialog.Builder builds and
     * shows it right away.
     */
    public static void showAudioErrorDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.audio_playback_error)
                .setMessage(R.string.audio_playback_error_unknown)
                .setPositiveButton(R.string.ok, (d, id) -> d.dismiss())
                .create()
                .show();
    }

}
