/*
 * Static audio helpers built around a lock-guarded cache of opened audio books keyed by product
 * id. GetAudioBook fills that cache, and the track, title and offline checks resolve books through
 * it. Other helpers build DASH stream keys that cover a whole manifest, create an audio annotation
 * at the player's current position, and show playback error messages.
 */
package quabevio.melvovio.audio.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.audio.dash.util.TrackDownloadStatusUtil;
import quabevio.melvovio.audio.service.PlayerInstance;
import quabevio.melvovio.fragments.nrp.ReadingPlanSnackBar;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AudioAnnotation;
import unnamed.AudioBook;
import unnamed.AudioClip;
import unnamed.AudioLocation;
import unnamed.AudioLocationRecord;
import unnamed.AudioTrack;
import unnamed.AppData;
import unnamed.RecentAudioLocation;
import unnamed.TypedArray2;

public class AudioUtil {

    /**
     * System.getProperty returns null when http.agent is unset.
     */
    public static final String USER_AGENT = System.getProperty("http.agent");
    public static final String MANIFEST_URL = "http://media.example/<ASSET_ID>/1048_Romans_01.ism/manifest(format=mpd-time-csf)";
    public static final String MANIFEST_WIDEVINE_URL = "https://cdn.media.example/43555/1047_Romans_1/stream.mpd";

    public static final String LICENSE_KEY = "WIDEVINE_OFFLINE_KEY";
    public static final String LICENSE_EMPTY = "WIDEVINE_KEY_EMPTY";
    public static final String LICENSE_URI = "https://keys.media.example/Widevine/?KID=<KEY_ID>";

    public static final int MIN_LOADABLE_RETRY_COUNT = 10;

    /**
     * Shared by every caller and accessed only while holding lock; entries stay until
     * ClearCachedIAudioBooks runs.
     */
    private static HashMap<Long, AudioBook> lookup = new HashMap<>();
    private static Object lock = new Object();

    /**
     * Shows an error dialog whose OK button only dismisses it.
     */
    private static void showErrorDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Error")
                .setMessage("There was an error with the player. Playback may not work correctly.")
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Emits one key per period, adaptation set and representation index triple, in manifest order,
     * so every stream is selected; one period with sets of 3 and 1 representations gives (0,0,0),
     * (0,0,1), (0,0,2) and (0,1,0).
     */
    public static StreamKey[] getRepresentationKeys(DashManifest manifest) {
        List<StreamKey> streamKeys = new ArrayList<>();
        for (int periodIndex = 0; periodIndex < manifest.getPeriodCount(); periodIndex++) {
            Period period = manifest.getPeriod(periodIndex);
            List<AdaptationSet> adaptationSets = period.adaptationSets;
            for (int adaptationIndex = 0; adaptationIndex < adaptationSets.size(); adaptationIndex++) {
                AdaptationSet adaptationSet = adaptationSets.get(adaptationIndex);
                List<Representation> representations = adaptationSet.representations;
                for (int reprIndex = 0; reprIndex < representations.size(); reprIndex++) {
                    StreamKey streamKey = new StreamKey(periodIndex, adaptationIndex, reprIndex);
                    streamKeys.add(streamKey);
                }
            }
        }
        StreamKey[] arr = new StreamKey[streamKeys.size()];
        streamKeys.toArray(arr);
        return arr;
    }

    /**
     * The track number comes from the clip's start record, but the product id comes from the
     * annotation's product_id column; any missing step returns null.
     */
    public static String getLocationTitle(AudioAnnotation aa, AudioClip clip) {
        if (aa == null || clip == null) return null;

        AudioLocationRecord startRecord = clip.getProductAtStart();
        if (startRecord == null) return null;
        long track = startRecord.track;
        long product_id = aa.getInt64AtColumnNamed("product_id");
        AudioBook audioBook = GetAudioBook(product_id);
        if (audioBook == null) return null;
        AudioTrack audioTrack = audioBook.getTrack(track);
        if (audioTrack == null) return null;

        return audioTrack.getTitle();
    }

    /**
     * Only the first clip is read, and track 1 is the fallback when there are no clips, the first
     * clip is null or it has no start record.
     */
    public static long getTrackNumber(AudioAnnotation aa) {
        TypedArray2<AudioClip> clips = aa.getClips();
        if (clips == null || clips.Length() <= 0) return 1;
        AudioClip clip = clips.GetAt(0);
        if (clip == null) return 1;
        AudioLocationRecord record = clip.getProductAtStart();
        if (record == null) return 1;
        return record.track;
    }

    /**
     * Returns null without creating anything when the product has no recent location. Start and
     * end are the same location, a single point at the player's current position, or at 0 when
     * there is no player.
     */
    public static AudioAnnotation createAudioAnnotation(long product_id) {
        long ms_time = 0;
        ExoPlayer player = PlayerInstance.getInstance().getPlayer();
        if (player != null) {
            ms_time = PlayerInstance.getInstance().getPlayer().getCurrentPosition();
        }
        RecentAudioLocation rec = RecentAudioLocation.findByLocation(product_id);
        if (rec == null) return null;
        long track_id = rec.getInt64AtColumnNamed("track");
        AudioLocationRecord audioLocation = new AudioLocationRecord(product_id, track_id, ms_time);
        AudioAnnotation audioAnnotation = AppData
                .getInstance()
                .addAudioAnnotation(256, audioLocation, audioLocation);
        // Both dates get the same timestamp before the single Save.
        long now = System.currentTimeMillis();
        audioAnnotation.putInt64AtColumnNamed("created_date", now);
        audioAnnotation.putInt64AtColumnNamed("modified_date", now);
        audioAnnotation.Save();
        return audioAnnotation;
    }

    /**
     * Reports offline playback only when the book and its track resolve and the download status
     * for the product id and the track's location path is valid.
     */
    public static boolean canPlayOffline(long product_id, long track_id, long ms_time) {
        AudioLocation audioLocation = new AudioLocationRecord(product_id, track_id, ms_time);
        AudioBook audioBook = AudioUtil.GetAudioBook(product_id);
        if (audioBook == null) return false;
        AudioTrack audioTrack = audioBook.getTrack(audioLocation.getTrack());
        boolean canPlayOffline;
        if (audioTrack != null) {
            TrackDownloadStatusUtil statusUtil = new TrackDownloadStatusUtil(Long.toString(product_id), audioTrack.getLocationPath());
            canPlayOffline = statusUtil.valid();
        } else {
            canPlayOffline = false;
        }
        return canPlayOffline;
    }

    /**
     * Shows the unknown-error message when wifiConnected is true and the internet message
     * otherwise, with an OK action label.
     */
    public static void showProblemWithPlaybackToast(View view) {
        Context context = view.getContext();
        String message = null;
        if (QuabeVioApplication.getInstance().wifiConnected()) {
            message = context.getString(R.string.audio_playback_error_unknown);
        } else {
            message = context.getString(R.string.audio_playback_error_internet);
        }
        String actionLabel = context.getString(R.string.ok);
        ReadingPlanSnackBar.Companion.show(view, message, actionLabel);
    }

    public static void ClearCachedIAudioBooks() {
        synchronized (lock) {
            lookup.clear();
        }
    }

    /**
     * A null open result is not cached, so a product that failed to open is tried again on the
     * next call. The open runs while lock is held, so concurrent callers wait for it.
     */
    public static AudioBook GetAudioBook(long productId) {
        synchronized (lock) {
            AudioBook oAudio = null;
            if (lookup.containsKey(productId))
                oAudio = lookup.get(productId);
            else {
                otLibrary oLib = otLibrary.getInstance();
                oAudio = oLib.openDocumentReader(productId);
                if (oAudio != null)
                    lookup.put(productId, oAudio);
            }
            return oAudio;
        }
    }

    /**
     * Any Throwable from opening the book, errors included, is reported as false.
     */
    public static boolean canOpenAudio(long productId) {
        try {
            AudioBook audioBook = GetAudioBook(productId);
            return audioBook != null;
        } catch (Throwable t) {
            return false;
        }
    }

}
