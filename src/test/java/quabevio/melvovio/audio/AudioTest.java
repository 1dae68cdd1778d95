package quabevio.melvovio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTAudioActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.audio.dash.downloaders.service.DashAudioDownloadService;
import quabevio.melvovio.audio.dash.util.AudioCache;
import quabevio.melvovio.audio.dash.util.TrackDownloadStatusUtil;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.fragments.library.util.LibraryUtil;
import stubs.server.LocalServer;
import testsupport.AppStart;

import unnamed.AudioTrack;
import unnamed.StoreManager;

/**
 * From the launcher, the player's download of the free audiobook (stubs/server/data/audio):
 * every track's download needs a Widevine licence first (DownloadUtil), the licence server refuses, and
 * no track is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    static final long PRODUCT = 7101;

    @Test
    public void downloadOfAProtectedTrackIsRefused() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(7001);
        StoreManager.getInstance().registerProduct(PRODUCT);
        assertTrue(AppStart.runUntil(() -> AudioUtil.canOpenAudio(PRODUCT), 50));
        LibraryUtil.openOrDownloadProduct(main, 1, null, null, PRODUCT);
        AppStart.settle();
        OTAudioActivity player = Robolectric.buildActivity(OTAudioActivity.class, AudioPlaybackTest.started(main, OTAudioActivity.class)).setup().get();
        AppStart.settle();

        // Robolectric runs the download service (android:process=":download") in this process, on the bus the
        // screens use: the main screen's receiver, which brings its events over, would hand them back to it
        for (BroadcastReceiver relay : shadowOf(main.getApplication()).getReceiversForIntent(new Intent("niv.quabevio.melvovio.DOWNLOAD_SERVICE_ACTION"))) {
            main.unregisterReceiver(relay);
        }
        assertEquals(View.GONE, player.findViewById(R.id.ebook_cancel_download).getVisibility()); // no download yet
        // the player's download arrow starts the product's download in DashAudioDownloadService; the
        // service's notification, as long as it shows, tells how many of the two tracks it has
        NotificationManager notifications = player.getSystemService(NotificationManager.class);
        String[] shown = {null};
        AppStart.tap(player.findViewById(R.id.ebook_download_arrow), () -> {
            Notification notification = shadowOf(notifications).getNotification(DashAudioDownloadService.FOREGROUND_SERVICE);
            shown[0] = notification == null ? shown[0] : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
            return false;
        });
        assertEquals(View.VISIBLE, player.findViewById(R.id.ebook_cancel_download).getVisibility());
        assertTrue(shown[0], shown[0].startsWith(" 0/2 "));

        // each track's manifest came from the media host and names its licence server, which refused
        for (AudioTrack audioTrack : AudioUtil.GetAudioBook(PRODUCT).getTracks()) {
            String track = audioTrack.getLocationPath();
            File manifest = new File(AudioCache.getInstance().createSanctuary(Long.toString(PRODUCT), track), "stream.mpd");
            assertTrue(new String(Files.readAllBytes(manifest.toPath())).contains("/media/Widevine/"));
            assertFalse(new TrackDownloadStatusUtil(Long.toString(PRODUCT), track).valid());
        }
        // the player, opened again, offers the download again
        LibraryUtil.openOrDownloadProduct(main, 1, null, null, PRODUCT);
        AppStart.settle();
        player = Robolectric.buildActivity(OTAudioActivity.class, AudioPlaybackTest.started(main, OTAudioActivity.class)).setup().get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.ebook_download_arrow).getVisibility());
    }
}
