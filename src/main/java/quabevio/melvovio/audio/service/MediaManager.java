/*
 * Bridges an ExoPlayer and a MediaSessionCompat for the main player (type 1) or the clip player
 * (type 2), keeping one static manager per type. newInstance builds and connects the session and
 * player, makes the manager both session callback and player listener, and hands the player to the
 * holder for its type. Session commands and media buttons arrive as callback methods that act on
 * the player fetched by mType. Player state changes are posted on EventBusAudio and drive audio
 * focus requests and the automatic advance to the next track of the last played audio book.
 */
package quabevio.melvovio.audio.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.util.Pair;
import androidx.media.session.MediaButtonReceiver;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.audio.dash.util.DashPlayUtil;
import quabevio.melvovio.audio.data.PlayData;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.events.PlayerStateChanged;
import quabevio.melvovio.audio.readingplans.AudioReadingPlanController;
import quabevio.melvovio.audio.util.AudioSpeedHelper;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.LastAudioProduct;
import quabevio.melvovio.audio.util.LastAudioProgress;
import quabevio.melvovio.audio.util.audiofocus.AudioFocusManager;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.library.util.LibraryUtil;
import quabevio.melvovio.util.ActivityManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import javax.annotation.Nullable;

import unnamed.AudioBook;
import unnamed.AudioLocationRecord;
import unnamed.AudioLocation;
import unnamed.AudioTrack;
import unnamed.RecentAudioLocation;

/**
 * Tracks media info and handles callbacks
 */
public class MediaManager extends MediaSessionCompat.Callback implements Player.EventListener {

    /**
     * Static slots filled by createInstance and emptied by clear; type 1 uses mMainInstance and
     * type 2 uses mClipInstance.
     */
    private static MediaManager mMainInstance;
    private static MediaManager mClipInstance;
    private static final String TAG = "MediaManager";
    private final MediaSessionCompat mMediaSession;
    private long mPositionOffset;
    /**
     * Product and track title read by updateMetadata; null until setPlayData runs, which
     * newInstance does only after its first updateMetadata call.
     */
    private PlayData mPlayData;
    /**
     * Set true by onStop and false by onPlay; read through isStopped().
     */
    private boolean isStopped;
    private int mType;
    private MediaSource mediaSource;
    private DrmSessionManager sessionManager;

    // type 1 is the main media player, type 2 the clip player
    public static MediaManager createInstance(Context context, int type, MediaSource mediaSource, DrmSessionManager sessionManager, PlayData data) {
        // A type other than 1 or 2 creates nothing and returns null. The stored value may itself
        // be null when newInstance returns null, and it still replaces any earlier manager of that
        // type.
        switch (type) {
            case 1:
                mMainInstance = newInstance(context, type, mediaSource, sessionManager, data);
                return mMainInstance;
            case 2:
                mClipInstance = newInstance(context, type, mediaSource, sessionManager, data);
                return mClipInstance;
        }
        return null;
    }

    public static MediaManager getInstance(int type) {
        switch (type) {
            case 1:
                return mMainInstance;
            case 2:
                return mClipInstance;
        }

        return null;
    }

    /**
     * Only drops the static reference; the session is not released (see disconnect) and the player
     * is not touched.
     */
    public static void clear(int type) {
        switch (type) {
            case 1:
                mMainInstance = null;
                break;
            case 2:
                mClipInstance = null;
                break;
        }
    }

    public void setMedSource(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
    }


    public void setDrmSessionManager(DrmSessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public void setPlayData(long productId, @Nullable String trackTitle){
        mPlayData = new PlayData(productId, trackTitle);
    }

    public void setType(int type) {
        mType = type;
    }


    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        // Only key-down events are handled; key-up events and intents without a key event return
        // false without reaching the default handling.
        KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

        if (null != event && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_NEXT: {

                    // The base is the saved progress of the last product, not the live player
                    // position. The seek goes through the session's transport controls, e.g. saved
                    // progress 45000 ms becomes a seek to 75000 ms, which onSeekTo then clamps to
                    // the track length.
                    long progress = getProgress(LastAudioProduct.getInstance().getProduct());

                    // Skip forward 30 seconds
                    getMediaSession().getController().getTransportControls().seekTo(progress + 30000);

                    return true;
                }

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                    // Clamped at 0 here, e.g. saved progress 20000 ms gives 0 rather than -10000.
                    // onSeekTo may then treat this backward seek near the start as a request for
                    // the previous track.
                    long progress = getProgress(LastAudioProduct.getInstance().getProduct());

                    // Skip back 30 seconds
                    getMediaSession().getController().getTransportControls().seekTo(Math.max(0, progress - 30000));
                    return true;
                }

                // Other keys get the base class's default media-button handling.
                default:
                    return super.onMediaButtonEvent(mediaButtonEvent);
            }
        }
        return false;
    }


    @Nullable
    public static MediaManager newInstance(Context context, int type, MediaSource mediaSource, DrmSessionManager sessionManager, PlayData data)
    {

        // Fall back to a default source and DRM manager when either is missing
        if (mediaSource == null || sessionManager == null) {
            // Both values are replaced from the default pair even if only one was missing, so a
            // supplied source is never combined with a default DRM manager.
            Pair<? extends MediaSource, ? extends DrmSessionManager> pair = DashPlayUtil.createDefault(context);
            mediaSource = pair.first;
            sessionManager = pair.second;
        }

        // Only the default pair can leave this null; the caller then gets null, and createInstance
        // stores it.
        if (mediaSource == null) return null;

        // Create object instances here...
        final MediaSessionCompat mediaSession = createMediaSession(context);
        final ExoPlayer player = createPlayer(context, sessionManager);
        // The player is prepared with the source at once but left paused, with repeat off, until
        // onPlay sets playWhenReady.
        player.prepare(mediaSource);

        // attach activeMedia session to player
        final MediaSessionConnector mediaSessionConnector = new MediaSessionConnector(mediaSession);
        mediaSessionConnector.setPlayer(player);
        player.setPlayWhenReady(false);
        player.setRepeatMode(Player.REPEAT_MODE_OFF);

        final MediaManager mediaManager = new MediaManager(mediaSession);
        // Set after the connector's setPlayer, so this manager becomes the session callback that
        // receives play, pause, seek and button commands; it is also registered as the player's
        // listener.
        mediaSession.setCallback(mediaManager);
        player.addListener(mediaManager);

        // Runs while mPlayData is still null, so the first metadata is always the unknown-track
        // placeholder with the splash icon.
        mediaManager.updateMetadata(context);
        mediaManager.setType(type);

        // A null data leaves mPlayData unset; a non-null one is stored but does not refresh the
        // metadata set just above.
        if(data != null)
            mediaManager.setPlayData(data.productId, data.trackTitle);

        // After creating a new instance, each type appropriate PlayerInstance
        // needs to set its player into it.
        switch (type)
        {
            // The holder set here keeps the player; the callbacks later fetch a player through
            // PlayerInstances.getPlayer(mType), not from a field of this class. For type 2,
            // ClipPlayerInstance.setPlayer stops and releases any earlier clip player and posts
            // NewPlayerInstance.
            case 1:
                PlayerInstance.getInstance().setPlayer(player);
                break;
            case 2:
                ClipPlayerInstance.getInstance().setPlayer(player);
                break;
        }

        return mediaManager;
    }

    private MediaManager(MediaSessionCompat mediaSession)
    {
        mMediaSession = mediaSession;
    }

    private static ExoPlayer createPlayer(Context context, DrmSessionManager<FrameworkMediaCrypto> sessionManager){

        // Adaptive track selection driven by a fresh bandwidth meter with default buffering; the
        // DRM manager reaches the player through the renderers factory.
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        return ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context, sessionManager), trackSelector, loadControl);
    }

    private static MediaSessionCompat createMediaSession(Context context){

        // Media button intents are routed to MediaButtonReceiver, and the flags let the session
        // receive button and transport-control commands.
        ComponentName eventReceiver = new ComponentName(context, MediaButtonReceiver.class);

        final MediaSessionCompat mediaSession = new MediaSessionCompat(context, TAG, eventReceiver, null);
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // use this when the session/player is ready for playback
        mediaSession.setActive(true);
        // The initial state is paused at position 0 and speed 1.0, listing the play, seek, skip,
        // rewind and fast-forward actions the session offers.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_STOP |
                                PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_FAST_FORWARD |
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_PAUSE |
                                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                                PlaybackStateCompat.ACTION_REWIND |
                                PlaybackStateCompat.ACTION_SEEK_TO)
                .setState(PlaybackStateCompat.STATE_PAUSED, 0 /*playback position,unknown*/, 1.0f /*playback speed*/)
                .build());

        return mediaSession;
    }

    public void updateMetadata(Context context){

        String artist;
        String album;
        String title;
        Bitmap imageArt ;

        // Real metadata needs a positive product id; zero, a negative id or no PlayData fall back
        // to placeholder strings and the splash icon. The book title goes in the album-artist key
        // and the author label in the album key.
        if(mPlayData != null && mPlayData.productId > 0){
            AudioBook audioBook = AudioUtil.GetAudioBook(this.mPlayData.productId);

            artist = audioBook.getTitle();
            album = LibraryUtil.createAuthorLabel(audioBook.getAuthors());
            title = this.mPlayData.trackTitle;

            byte[] imageData = audioBook.getCoverImage(false).getImage().GetSourceData();
            imageArt  = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);

        }else {

            imageArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_splash_icon);

            artist = "Unknown Artist";
            album = "Unknown Album";
            title = "Unknown Track";
        }

        MediaMetadataCompat metadataCompat = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, imageArt)
                .build();

        mMediaSession.setMetadata(metadataCompat);
    }

    public MediaSessionCompat getMediaSession(){

        return mMediaSession;
    }

    public void setPlayerView(PlayerControlView playerControlView){

        final ExoPlayer exoPlayer = PlayerInstances.getPlayer(mType);

        playerControlView.setPlayer(exoPlayer);
    }

    public void disconnect() {
        // Releases the session only; the player and the static slot are left as they are.
        mMediaSession.release();
    }

    public boolean isStopped() {
        return isStopped;
    }

    private long getProgress(long productId) {

        // Picks the first available context: the activity manager's parent, then the running
        // MediaService, then the application.
        ActivityManager am = ActivityManager.Instance();

        ContextWrapper w = null;

        if (am != null)
            w = am.GetParent();

        if (w == null)
            w = MediaService.getInstance();

        if (w == null)
            w = QuabeVioApplication.getInstance();

        long progress = 0;

        // A NullPointerException while reading progress is logged and yields 0, so button seeks
        // then work from the start of the track.
        try {
            progress = LastAudioProgress.getProgress(w, productId);
        } catch (NullPointerException e) {
            CrashlyticsDelegate.Companion.logException(e);
            e.printStackTrace();

        }

        return progress;
    }

    @Override
    public void onPlay() {

        isStopped = false;
        final ExoPlayer player = PlayerInstances.getPlayer(mType);

        player.setPlayWhenReady(true);
        player.getPlaybackState();
    }

    @Override
    public void onPause() {

        final ExoPlayer player = PlayerInstances.getPlayer(mType);

        player.setPlayWhenReady(false);
        player.getPlaybackState();
    }

    @Override
    public void onStop() {

        // Set before the lookup so isStopped() reports true even when no player is found.
        isStopped = true;

        final ExoPlayer player = PlayerInstances.getPlayer(mType);

        if(player != null)
            player.stop();
    }

    @Override
    public void onSeekTo(long pos) {

        final ExoPlayer player = PlayerInstances.getPlayer(mType);
        long currentPos = player.getCurrentPosition();

        // A backward seek within the first 1000 ms is taken as a request for the previous track.
        // At 500 ms a seek to 0 calls prevTrack; at 5000 ms it just seeks to 0; at exactly 0 ms a
        // seek to 0 is not backward and also just seeks.
        if(currentPos < 1000 && (pos - currentPos) < 0){
            //go to previous
            boolean success = prevTrack();
            // When prevTrack finds no earlier track, the target is clamped and applied the same
            // way as in the else branch.
            if(!success)
                player.seekTo(player.getDuration() != C.TIME_UNSET ? Math.min(Math.max(0, pos), player.getDuration()) : Math.max(0, pos));

        }else {
            // The target is clamped to [0, duration]. For example, with a 120000 ms track, -5000
            // becomes 0 and 150000 becomes 120000. If the duration is not yet known, it is only
            // raised to 0.
            player.seekTo(player.getDuration() != C.TIME_UNSET ? Math.min(Math.max(0, pos), player.getDuration()) : Math.max(0, pos));
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        Log.v(TAG, "Listener-onTracksChanged...");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

        Log.v(TAG, "Listener-onLoadingChanged...isLoading:" + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Posted for every state change, tagged with this manager's type.
        EventBusAudio.getDefault().post(new PlayerStateChanged(mType, playWhenReady, playbackState));

        // Only the main player gets its speed reapplied from AudioSpeedHelper, with pitch 1.0, and
        // this happens on each state change, so a new speed takes effect at the next one.
        if(mType == 1){
            final ExoPlayer player = PlayerInstances.getPlayer(mType);
            if(player != null)
                player.setPlaybackParameters(new PlaybackParameters(AudioSpeedHelper.get(), 1.0f));
        }

        // Audio focus is requested each time playback becomes ready while playWhenReady is set; on
        // refusal a STOP_ACTION intent is sent to MediaService through the main activity.
        if (playWhenReady && playbackState == Player.STATE_READY) {
            // Ready to play: stop the media service if audio focus cannot be obtained
            Activity activity;

            if (!AudioFocusManager.getInstance().requestAudioFocus()) {
                activity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
                Intent intent = new Intent(activity, MediaService.class);
                intent.setAction("STOP_ACTION");
                activity.startService(intent);
            }
        }

        //handle track end
        if (playbackState == Player.STATE_ENDED) {

             SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(QuabeVioApplication.getInstance());
             // The sleep-timer preference defaults to 0, which allows advancing; only -1 blocks
             // it. Advancing is also skipped while the audio reading plan controller is running.
             int timerExtra = preferences.getInt("SLEEP_TIMER_KEY", 0);

            // a sleep timer value of -1 stops advancing to the next track
            if (timerExtra != -1) {
                if (!AudioReadingPlanController.getInstance().isRunning()) {
                    nextTrack();
                }
            }
        }
    }

    /**
     * Toggle flipped by each nextTrack call, so only every second call advances. For example, one
     * STATE_ENDED plays the next track and sets it true, and the following STATE_ENDED only resets
     * it to false.
     */
    boolean ignore = false;

    private void nextTrack(){
        if(!ignore) {

            // The next track is the recent location's track plus one, started at position 0, e.g.
            // track 3 leads to track 4. If the book has no such track nothing plays, but the
            // toggle is still set.
            long productId = LastAudioProduct.getInstance().getProduct();
            AudioLocation location = RecentAudioLocation.getAudioLocation(productId);

            AudioBook audioBook = AudioUtil.GetAudioBook(productId);
            long track = location.getTrack();
            AudioTrack audioTrack = audioBook.getTrack(++track);

            if (audioTrack != null) {
                AudioLocationRecord record = new AudioLocationRecord(productId, track, 0);
                DashPlayUtil.Play(ActivityManager.Instance().GetAsQuabeVioMainActivity(), mType, productId, record);
            }

            ignore = true;
        }else {
            ignore = false;
        }
    }

    private boolean prevTrack(){

        // Works like nextTrack with track minus one but ignores the toggle, e.g. recent track 4
        // starts track 3 at position 0; the result tells onSeekTo whether a previous track was
        // started.
        long productId = LastAudioProduct.getInstance().getProduct();
        AudioLocation location = RecentAudioLocation.getAudioLocation(productId);

        AudioBook audioBook = AudioUtil.GetAudioBook(productId);
        long track = location.getTrack();
        AudioTrack audioTrack = audioBook.getTrack(--track);

        if(audioTrack != null){
            AudioLocationRecord record = new AudioLocationRecord(productId, track, 0);
            DashPlayUtil.Play(ActivityManager.Instance().GetAsQuabeVioMainActivity(), mType, productId, record);
        }

        return audioTrack != null;
    }

    @Override
    public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {
        Log.v(TAG, "----------onRepeatModeChanged");
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        Log.v(TAG, "----------onPlayerError");

        // The error itself is only logged by tag; the player is stopped and its playWhenReady
        // cleared.
        final ExoPlayer player = PlayerInstances.getPlayer(mType);

        if(player != null) {
            player.stop();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onPositionDiscontinuity(@Player.DiscontinuityReason int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Rewind and fast-forward session commands do nothing here; skipping happens through media
     * buttons and onSeekTo.
     */
    @Override
    public void onRewind(){

    }

    @Override
    public void onFastForward() {

    }
}
