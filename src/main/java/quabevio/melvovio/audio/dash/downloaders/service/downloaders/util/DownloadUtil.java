/*
 * Downloads one DASH audio track so it can be played offline. downloadTrack first loads the
 * manifest through a per-track SimpleCache. It keeps a raw copy of the manifest in the track's
 * sanctuary folder, where DashManifestWrapper reads the licence URL. Then, under a class-wide
 * lock, it fetches and stores a Widevine offline licence when LicenseUtil reports none valid.
 * Last, it runs a DashDownloader over every representation. onProgress throttles the downloader's
 * callbacks and posts them with the PassThroughData given to downloadTrack, and stop cancels the
 * downloader built by the latest call.
 */
package quabevio.melvovio.audio.dash.downloaders.service.downloaders.util;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import quabevio.melvovio.audio.dash.util.AudioCache;
import quabevio.melvovio.audio.dash.util.DashManifestWrapper;
import quabevio.melvovio.audio.dash.util.license.LicenseUtil;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.AudioUtil;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.offline.Downloader;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.source.dash.offline.DashDownloader;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.AudioTrack;
import unnamed.FormUrlEncodedBody;
import unnamed.HttpMethod;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpSession;

public class DownloadUtil implements Downloader.ProgressListener {

    /**
     * Static, so licence checks and writes are serialized across every DownloadUtil instance and
     * thread, not just within one object.
     */
    private static Object license_lock = new Object();

    Context context = null;
    DashDownloader downloader = null;
    /**
     * Set at the start of downloadTrack and updated by onProgress, so it must be assigned before
     * the downloader starts reporting progress.
     */
    PassThroughData data = null;

    public DownloadUtil(Context c) {
        context = c;
    }

    /**
     * Does nothing until downloadTrack has built a downloader; downloadTrack also calls it after a
     * download that finished without throwing.
     */
    public void stop() {
        if (downloader != null) {
            downloader.cancel();
        }
    }

    /**
     * Returns true only when the manifest loaded, a licence is valid or was just fetched, and the
     * download finished without throwing; every error is caught and printed, and the result is
     * then false.
     */
    public boolean downloadTrack(AudioTrack iAudioTrack, PassThroughData data) {
        this.data = data;
        // AudioCache hands back the same SimpleCache for the same product id and location path, so
        // repeated downloads of a track reuse its cache.
        SimpleCache cache = AudioCache.getInstance().createCache(Long.toString(iAudioTrack.getProductId()), iAudioTrack.getLocationPath());
        boolean isCanceled = false;
        boolean downloaded = false;
        DashManifest m = null;
        DashManifestWrapper dw = null;
        String path = String.format(Locale.US, "https://www.media-host.example/media/content/%d/%s/stream.mpd", iAudioTrack.getProductId(), iAudioTrack.getLocationPath());
        try {
            DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context, System.getProperty("http.agent"));
            CacheDataSourceFactory cache_factory = new CacheDataSourceFactory(cache, factory);
            CacheDataSource dataSource = cache_factory.createDataSource();
            ParsingLoadable loadable = new ParsingLoadable<DashManifest>(dataSource, Uri.parse(path), C.DATA_TYPE_MANIFEST, new DashManifestParser());
            // load() fetches and parses the manifest through the cache data source, so the
            // manifest bytes also land in the track cache.
            loadable.load();
            // The same path that DashManifestWrapper.getPath computes, so the wrapper built below
            // parses exactly this file.
            String file_path = getPath(Long.toString(iAudioTrack.getProductId()), iAudioTrack.getLocationPath(), path);
            File dd = new File(file_path);
            // The raw copy is fetched only once; an existing file is reused as it is.
            if (!dd.exists()) {
                FileOutputStream fos = new FileOutputStream(dd);
                BufferedInputStream in = null;
                boolean copied = false;
                try {
                    URL url = new URL(path);
                    in = new BufferedInputStream(url.openStream());
                    int BUFFER_SIZE = 1024;
                    byte data2[] = new byte[BUFFER_SIZE];
                    int nRead = -1;
                    while ((nRead = in.read(data2, 0, BUFFER_SIZE)) != -1) {
                        fos.write(data2, 0, nRead);
                    }
                    fos.close();
                    copied = true;
                } finally {
                    try {
                        if (in != null)
                            in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A partially written file is removed, so the next call fetches it again
                    // instead of parsing a truncated manifest.
                    if (!copied)
                        dd.delete();
                }
            }
            m = (DashManifest) loadable.getResult();
            // The constructor parses the saved file at once, so it needs the copy made above to
            // obtain a licence URL.
            dw = new DashManifestWrapper(path, Long.toString(iAudioTrack.getProductId()), iAudioTrack.getLocationPath(), cache, (DashManifest) loadable.getResult());
            // isCanceled is set true only here, after every step above succeeded; while it stays
            // false the method returns false below.
            isCanceled = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (!isCanceled)
            return false;
        else {
            // Holding the lock across check, fetch and write keeps two downloads of one product
            // from requesting its licence at the same time.
            synchronized (license_lock) {
                LicenseUtil license_util = new LicenseUtil(context, Long.toString(iAudioTrack.getProductId()));
                boolean isLicenseDownloaded = false;
                if (!license_util.valid()) {
                    HttpSession session = new HttpSession();
                    // Posts an empty form to the licence URL read from the manifest; the JSON
                    // reply supplies laurl and token, which are joined into the Widevine licence
                    // server URL.
                    HttpRequest request = new HttpRequest(HttpMethod.POST, dw.getLicenceUrl());
                    FormUrlEncodedBody body = new FormUrlEncodedBody(true);
                    request.setBody(body);
                    HttpResponse response = session.request(request);
                    // A null response leaves an empty string, so JSONObject throws, the catch
                    // prints it, and isLicenseDownloaded stays false.
                    String json_response = "";
                    if (response != null)
                        json_response = response.readString();
                    try {
                        JSONObject json = new JSONObject(json_response);
                        String lurl = json.getString("laurl") + "&token=" + json.getString("token");
                        OfflineLicenseHelper<FrameworkMediaCrypto> offlineLicenseHelper = OfflineLicenseHelper.newWidevineInstance(lurl, new DefaultHttpDataSourceFactory(AudioUtil.USER_AGENT));
                        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context, AudioUtil.USER_AGENT);
                        CacheDataSourceFactory cache_factory = new CacheDataSourceFactory(AudioCache.getInstance().createCache(dw.getProduct()), factory);
                        CacheDataSource dataSource = cache_factory.createDataSource();
                        // DRM init data comes from the first period only, read through the
                        // product-level cache rather than the track cache.
                        DrmInitData drmInitData = DashUtil.loadDrmInitData(dataSource, m.getPeriod(0));
                        byte[] license = offlineLicenseHelper.downloadLicense(drmInitData);
                        // The licence bytes are stored Base64-encoded through LicenseUtil.
                        license_util.write(Base64.encodeToString(license, Base64.DEFAULT));
                        isLicenseDownloaded = true;
                        // the cached manifest pieces used for the licence are no longer needed
                        File directory = AudioCache.getInstance().createCacheFolder(dw.getProduct());
                        // Only entries directly inside the product folder are examined; subfolders
                        // such as track caches are left alone.
                        for (File f : directory.listFiles()) {
                            if (f.getName().endsWith(".exi") || f.getName().endsWith(".exo"))
                                f.delete();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                // A fresh LicenseUtil sees the state after any write above; the method gives up
                // only when no licence is valid and none was just fetched.
                LicenseUtil license_util2 = new LicenseUtil(context, dw.getProduct());
                boolean isValidLicense = license_util2.valid();
                if (!isValidLicense && !isLicenseDownloaded)
                    return false;
            }

            // Selects every representation of every adaptation set and period, so the whole
            // manifest is downloaded.
            List<StreamKey> KeySet = getRepresentationKeys(m);
            // The helper writes segments into the same track cache the manifest was loaded into.
            DownloaderConstructorHelper helper = new DownloaderConstructorHelper(cache, new DefaultHttpDataSourceFactory(System.getProperty("http.agent"), null));
            downloader = new DashDownloader(Uri.parse(path), KeySet, helper);
            try {
                // Blocks until the download ends, reporting through onProgress on this object.
                downloader.download(this);
                stop();
                downloaded = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return downloaded;
        }
    }

    private String getFilename(String path) {
        return path.substring(path.lastIndexOf("/"));
    }

    private String getPath(String product, String track, String path) {
        return AudioCache.getInstance().createSanctuary(product, track).getAbsolutePath() + "/" + getFilename(path);
    }

    /**
     * Percent last posted; it starts at 0 and carries over between downloads on the same instance.
     */
    float lastPercent = 0.0f;

    /**
     * Builds one StreamKey(period, group, track) per representation; one period with two
     * adaptation sets of 1 and 3 representations gives (0,0,0), (0,1,0), (0,1,1) and (0,1,2).
     */
    private List<StreamKey> getRepresentationKeys(DashManifest m) {
        List<StreamKey> list = new ArrayList<StreamKey>();
        for (int i = 0; i < m.getPeriodCount(); i++) {
            Period p = m.getPeriod(i);
            List<AdaptationSet> a = p.adaptationSets;
            for (int j = 0; j < a.size(); j++) {
                List<Representation> representations = a.get(j).representations;
                for (int k = 0; k < representations.size(); k++) list.add(new StreamKey(i, j, k));
            }
        }
        return list;
    }

    /**
     * Posts only when progress rose more than 0.1 percentage points since the last post or reached
     * 100; after a post at 5.0, a call at 5.08 is skipped and one at 5.2 is posted.
     */
    @Override
    public void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded) {
        if (((percentDownloaded - lastPercent) > .1f) || (percentDownloaded >= 100.0d)) {
            lastPercent = percentDownloaded;
            data.setPercent(percentDownloaded);
            EventBusAudio.getDefault().post(new DashDownloadMonitorEvent(data));
        }
    }
}
