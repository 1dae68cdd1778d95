/*
 * Builds the ExoPlayer pieces needed to play a looping DASH audio stream protected with ClearKey
 * DRM. createPlayer wires together an adaptive track selector, a default load control and a
 * ClearKey session manager fed by a JSON key set held in the code. createMediaSource builds a DASH
 * source for a fixed manifest URI and wraps it so it repeats. The caller then prepares the player
 * with that source.
 */
package quabevio.melvovio.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class AudioMockUtils {

    public static ExoPlayer createPlayer(Context context) {
        // 1. Create a default TrackSelector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create a default LoadControl
        DefaultLoadControl loadControl = new DefaultLoadControl();

        // JSON Web Key set in the shape ClearKey expects. LocalMediaDrmCallback hands these bytes
        // back as the license response, so no license server is contacted.
        String drmTokenJson = "{\"keys\":[{\"kty\":\"oct\",\"k\":\"CLEARKEY_KEY_PLACEHOLDER\",\"kid\":\"nrQFDeRLSAKTLifXUIPiZg\"}],\"type\":\"temporary\"}";
        byte[] drmToken = drmTokenJson.getBytes();

        // If the builder throws, manager stays null and the player below is created with a null
        // session manager.
        DefaultDrmSessionManager manager = null;
        try {
            // ClearKey scheme through the framework MediaDrm, with multi-session turned off.
            manager = new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(C.CLEARKEY_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .setMultiSession(false)
                    .build(new LocalMediaDrmCallback(drmToken));
        } catch (Throwable t) {   // Catch EVERYTHING
            t.printStackTrace();
        }

        ExoPlayer player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl, manager);

        return player;
    }

    public static LoopingMediaSource createMediaSource(Context context) {
        // Fixed manifest location; the returned source always plays this one stream.
        Uri contentUri = Uri.parse("http://audio.example/audio/giveMeWords/stream.mpd");

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

        // This method has its own bandwidth meter, separate from the one in createPlayer, and it
        // is passed to the data source factory.
        DefaultDataSourceFactory defaultDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "AudioClient"), bandwidthMeter);

        DefaultDashChunkSource.Factory defaultDashChunkSourceFactory = new DefaultDashChunkSource.Factory(defaultDataSourceFactory);

        // The two nulls are the event handler and the listener, so this source reports no media
        // source events.
        DashMediaSource dashMediaSource = new DashMediaSource(contentUri, defaultDataSourceFactory, defaultDashChunkSourceFactory, null, null);

        // Wraps the DASH source so playback repeats it without end.
        LoopingMediaSource loopingMediaSource = new LoopingMediaSource(dashMediaSource);

        return loopingMediaSource;
    }
}
