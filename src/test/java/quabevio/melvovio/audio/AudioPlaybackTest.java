package quabevio.melvovio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media.MediaBrowserServiceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import quabevio.melvovio.R;
import quabevio.melvovio.activities.DrivingActivity;
import quabevio.melvovio.activities.OTAudioActivity;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.annotations.BookmarksTest;
import quabevio.melvovio.audio.loaders.BookmarksAndClipsLoader;
import quabevio.melvovio.audio.service.MediaService;
import quabevio.melvovio.audio.service.PlayerInstance;
import quabevio.melvovio.audio.util.AudioSpeedHelper;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.fragments.library.util.LibraryUtil;
import stubs.server.LocalServer;
import testsupport.AppStart;

import unnamed.StoreManager;

/**
 * From the launcher, the free audiobook downloaded as the store's Download does,
 * its player opened from the library, play refused at the licence (Widevine stays DRM), a speed
 * set by a tap on the speed bar, the driving screen in the same state, and a clip added there listed.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaybackTest {
    /** The last activity the given one started, which must be of the given class. */
    static Intent started(Activity from, Class<?> cls) {
        Intent intent, last = null;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) last = intent;
        assertEquals(cls.getName(), last.getComponent().getClassName());
        return last;
    }

    /** From a returning user's start, the free audiobook downloaded and its player opened from the library. */
    static OTAudioActivity openPlayer() throws Exception {
        LocalServer.start();
        QuabeVioMainActivity main = AppStart.returningUser(7001);
        // the store page's Download of a free product registers it, and the registration queues its download
        StoreManager.getInstance().registerProduct(AudioTest.PRODUCT);
        assertTrue(AppStart.runUntil(() -> AudioUtil.canOpenAudio(AudioTest.PRODUCT), 50));

        // the library's audio row (containerClicked) opens the player
        LibraryUtil.openOrDownloadProduct(main, 1, null, null, AudioTest.PRODUCT);
        AppStart.settle();
        OTAudioActivity player = Robolectric.buildActivity(OTAudioActivity.class, started(main, OTAudioActivity.class)).setup().get();
        AppStart.settle();
        return player;
    }

    @Test
    public void playIsRefusedAtTheLicence() throws Exception {
        OTAudioActivity player = openPlayer();

        // the volume button shows the volume bar at the stream's volume (7 of 15), which it leaves as it was
        AudioManager audio = player.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        SeekBar volume = player.findViewById(R.id.volume_seek);
        AppStart.tap(player.findViewById(R.id.volume), volume::isShown);
        assertEquals(46, volume.getProgress());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // play connects the player's media browser to MediaService; Robolectric creates no bound
        // service, so the service is created here as Android does for the bind, and hands its binder
        MediaService service = Robolectric.buildService(MediaService.class).create().get();
        shadowOf(player.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(player, MediaService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        AppStart.tap(player.findViewById(R.id.fake_play));
        // the licence is refused: the toast, no player, no session for the browser; the spinner waits
        assertEquals(player.getString(R.string.audio_playback_error), ShadowToast.getTextOfLatestToast());
        assertNull(PlayerInstance.getInstance().getPlayer());
        assertNull(service.getSessionToken());
        assertEquals(View.VISIBLE, player.findViewById(R.id.play_progress).getVisibility());

        // the speed button shows the speed bar; a tap at 1.5x's place among its nine speeds
        // (AudioSpeedHelper: 0.5x at the start, 1.5x the fifth, 3x at the end) sets 1.5x
        SeekBar speed = player.findViewById(R.id.speed_seek);
        TextView label = player.findViewById(R.id.speed_label);
        AppStart.tap(player.findViewById(R.id.speed), () -> speed.isShown() && speed.getWidth() > 0);
        float track = speed.getWidth() - speed.getPaddingLeft() - speed.getPaddingRight();
        AppStart.tap(speed, (speed.getPaddingLeft() + track * 4 / 8) / speed.getWidth(), 0.5f, () -> label.getText().toString().equals("1.5x"));
        assertEquals("1.5x", label.getText().toString());
        assertEquals(1.5f, AudioSpeedHelper.get(), 0f);

        // the player's driving button: the driving screen shows the audiobook, not playing
        AppStart.tap(player.findViewById(R.id.driving));
        DrivingActivity driving = Robolectric.buildActivity(DrivingActivity.class, started(player, DrivingActivity.class)).setup().get();
        AppStart.settle();
        assertEquals("The Tower Keeper (Audio)", ((TextView) driving.findViewById(R.id.track_title)).getText().toString());

        // its bookmark adds a clip at the place playback was to start from, and it is listed
        AppStart.tap(driving.findViewById(R.id.bookmark_container));
        assertEquals(1, new BookmarksAndClipsLoader(driving, AudioTest.PRODUCT, 4).loadInBackground().size());
    }

    /** The player's menu opens the audiobook's details, which give its author and its narrator each their own label. */
    @Test
    public void detailsLabelTheAuthorAndTheNarrator() throws Exception {
        OTAudioActivity player = openPlayer();

        AppStart.tap(player.findViewById(R.id.overflow_container));
        AppStart.tap(BookmarksTest.shown(shadowOf(player.getApplication()).getLatestPopupWindow().getContentView(), player.getString(R.string.details)));
        OTAudioActivity details = Robolectric.buildActivity(OTAudioActivity.class, started(player, OTAudioActivity.class)).setup().get();
        AppStart.settle();
        assertEquals("By Ada Reed", ((TextView) details.findViewById(R.id.author)).getText().toString());
        assertEquals("Narrated by: Tom Vale", ((TextView) details.findViewById(R.id.narrator)).getText().toString());
    }
}
