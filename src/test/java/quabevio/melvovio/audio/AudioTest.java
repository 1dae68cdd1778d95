package quabevio.melvovio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import core.otBook.library.otLibrary;

import quabevio.melvovio.audio.dash.downloaders.service.DashAudioDownloadService;
import quabevio.melvovio.audio.dash.downloaders.service.downloaders.events.ProductDownloadStatusEvent;
import quabevio.melvovio.audio.dash.executors.AudioDownloadExecutor;
import quabevio.melvovio.audio.dash.util.AudioCache;
import quabevio.melvovio.audio.dash.util.TrackDownloadStatusUtil;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.DownloadProductUtils;

import stubs.server.LocalServer;

import unnamed.AppFolders;
import unnamed.AudioBook;

/** Issue 20: the free audio product (stubs/server/data/audio) in the library, and its Widevine-protected tracks refused. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    static final long PRODUCT = 7101;

    @Before
    public void audioProductInLibrary() throws Exception {
        LocalServer.start();
        File common = new File(AppFolders.getCommonFolder().getPath());
        Files.copy(LocalServer.data("audio/" + PRODUCT + ".hcAudio"), new File(common, PRODUCT + ".hcAudio").toPath(), StandardCopyOption.REPLACE_EXISTING);
        otLibrary.getInstance().refreshLibrary();
    }

    @Test
    public void downloadOfAProtectedTrackIsRefused() throws Exception {
        AudioBook book = AudioUtil.GetAudioBook(PRODUCT);
        assertEquals("The Tower Keeper (Audio)", book.getTitle());
        assertEquals(2, book.getTracks().Length());

        Application app = RuntimeEnvironment.getApplication();
        DownloadProductUtils.downloadProduct(app, PRODUCT);
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DashAudioDownloadService.class, start).create().startCommand(0, 1);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AudioDownloadExecutor.get();
        for (int i = 0; i < 400 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();

        // the manifest came from the media host and names its licence server, which refused
        String track = book.getTrack(1).getLocationPath();
        File manifest = new File(AudioCache.getInstance().createSanctuary(Long.toString(PRODUCT), track), "stream.mpd");
        assertTrue(new String(Files.readAllBytes(manifest.toPath())).contains("/media/Widevine/"));
        assertFalse(new TrackDownloadStatusUtil(Long.toString(PRODUCT), track).valid());
        // the service tells the program (DownloadServiceReceiver) that each track failed
        int failed = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            String json = sent.getStringExtra(ProductDownloadStatusEvent.type);
            if (json != null && !new Gson().fromJson(json, ProductDownloadStatusEvent.class).isSuccess()) failed++;
        }
        assertTrue(failed >= 2);
    }
}
