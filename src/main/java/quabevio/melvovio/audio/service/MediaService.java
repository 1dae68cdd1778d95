/*
 * Runs the main audio player as a foreground media-browser service. On creation it reuses or
 * creates the main-player MediaManager and shares its session token with browser clients. It then
 * starts itself in the foreground with a playback notification and starts a 500 ms polling loop.
 * Each poll posts an AudioStatus on the audio event bus and persists it; while audio plays, it
 * also refreshes metadata and the notification and saves position and progress. Notification
 * buttons come back as intents to onStartCommand, which drives the session's transport controls,
 * and PlayerStateChanged events keep isPlaying current, which decides whether the service stays in
 * the foreground.
 */
package quabevio.melvovio.audio.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.app.NotificationCompat;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.QuabeVioMainActivity;
import quabevio.melvovio.audio.dash.util.DashPlayUtil;
import quabevio.melvovio.audio.events.AudioStatus;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.events.MediaConnectedEvent;
import quabevio.melvovio.audio.events.PlayerStateChanged;
import quabevio.melvovio.audio.events.TrackNotDownloaded;
import quabevio.melvovio.audio.receivers.DeleteNotificationReceiver;
import quabevio.melvovio.audio.util.AudioStatusPersistor;
import quabevio.melvovio.audio.util.AudioTextUtil;
import quabevio.melvovio.audio.util.AudioUtil;
import quabevio.melvovio.audio.util.LastAudioProduct;
import quabevio.melvovio.audio.util.LastAudioProgress;
import quabevio.melvovio.audio.util.audiofocus.events.AudioFocusPauseEvent;
import quabevio.melvovio.audio.util.audiofocus.events.AudioFocusResumeEvent;
import quabevio.melvovio.audio.util.audiofocus.events.AudioFocusStopEvent;
import quabevio.melvovio.audio.util.audioheadsetcontroller.events.HeadsetPlugEvent;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.fragments.audio.PlayBackFragmentStatus;
import quabevio.melvovio.fragments.versechooser.util.VerseChooserCurrentLocationCache;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.notification.NotificationInfo;

import com.google.common.eventbus.Subscribe;

import java.util.List;

import unnamed.AudioBook;
import unnamed.AudioLocation;
import unnamed.AudioLocationRecord;
import unnamed.BindArguments;
import unnamed.BookNames;
import unnamed.Product2;
import unnamed.RecentAudioLocation;
import unnamed.SqliteDataContext;
import unnamed.Track;

public class MediaService
        extends MediaBrowserServiceCompat
{
    //region fields
    private static final String TAG = MediaService.class.getSimpleName();

    /**
     * Main-player manager; set in onCreate and again in forcePlay, and its media session receives
     * every transport command this service sends.
     */
    private MediaManager mManager;

    /**
     * Returns the running service, or null before onCreate assigns it and after onDestroy clears
     * it.
     */
    public static MediaService getInstance()
    {
        return mInstance;
    }

    private static MediaService mInstance;
    /**
     * Follows playWhenReady of the last main-player PlayerStateChanged event; it gates the
     * progress saves, picks the notification's play or pause icon and decides whether PLAY_ACTION
     * pauses or plays.
     */
    private boolean isPlaying = false;

    //endregion


    public static final String CRASH_KEY_MEDIA_CALLED_STARTFOREGROUND = "MEDIA_CALLED_STARTFOREGROUND";
    /**
     * Crashlytics keys and values that record the last lifecycle callback and command action, so a
     * crash report shows where the service was.
     */
    public static final String CRASH_KEY_MEDIA_LAST_ACTION = "MEDIA_LAST_ACTION";
    public static final String CRASH_KEY_MEDIA_LAST_CALLBACK = "MEDIA_LAST_CALLBACK";
    public static final String NULL_INTENT_OR_ACTION = "NULL_INTENT_OR_ACTION";

    public static final String ON_DESTROY = "onDestroy";
    public static final String ON_CREATE = "onCreate";
    public static final String ON_START_COMMAND = "onStartCommand";


    // Notification constants
    public static final String MAIN_ACTION = "MEDIA_SERVICE_MAIN_ACTION";
    /**
     * NEXT, PREV, PLAY and STOP come back to onStartCommand from the notification; DELETED_ACTION
     * is broadcast when the notification is dismissed and goes to the receiver registered in
     * onCreate.
     */
    public static final String NEXT_ACTION = "NEXT_ACTION";
    public static final String PREV_ACTION = "PREV_ACTION";
    public static final String PLAY_ACTION = "PLAY_ACTION";
    public static final String STOP_ACTION = "STOP_ACTION";
    public static final String DELETED_ACTION = "DELETED_ACTION";

    /**
     * Handled by onStartCommand, which calls forcePlay.
     */
    public static final String FORCE_PLAY_ACTION = "FORCE_PLAY_ACTION";

    public static String NOTIFI_CHANNEL_DESC = "This is a media player provided by Sample Books.";


    /**
     * Id given to startForeground; calling it again with the same id replaces the shown
     * notification instead of adding a second one.
     */
    public static int FOREGROUND_SERVICE = 101;
    /**
     * Set after the first self-start so onCreate starts the foreground service once per instance.
     */
    private boolean mServiceStarted = false;

    private PendingIntent mPendingIntentPlay;
    private Notification mNotification;

    /**
     * Kept so onDestroy can unregister the same receiver object.
     */
    private BroadcastReceiver mDeleteReceiver;


    @Override
    public void onCreate()
    {
        super.onCreate();

        // Set first crashlytics values
        CrashlyticsDelegate.Companion.setString("SERVICE_LAST_ON_CREATE", this.getClass().getSimpleName());

        CrashlyticsDelegate.Companion.setString(CRASH_KEY_MEDIA_LAST_CALLBACK, ON_CREATE);
        // Assigned first so getInstance works for anything that reacts to the steps below,
        // including the early stop.
        mInstance = this;
        // Registration lets the @Subscribe handlers below receive MediaConnectedEvent and
        // PlayerStateChanged.
        EventBusAudio.getDefault().register(this);

        mDeleteReceiver = new DeleteNotificationReceiver();
        registerReceiver(mDeleteReceiver, new IntentFilter(DELETED_ACTION));

        mManager = MediaManager.getInstance(PlayerInstances.MAIN_PLAYER);

        // Reuses a live main-player manager before creating one; if both fail, a toast is shown
        // and the service stops before any session token is set.
        if (mManager == null)
        {
            mManager = MediaManager.createInstance(this, PlayerInstances.MAIN_PLAYER, null, null, null);
        }

        if (mManager == null)
        {
            // Falls back to the service itself as the toast context when no application instance
            // is available.
            Context c = QuabeVioApplication.getInstance();
            if (c == null)
                c = MediaService.this;

            Toast.makeText(c, R.string.audio_playback_error, Toast.LENGTH_SHORT).show();
            stopSelf();
            // Nothing past this point has run, so onDestroy relies on its null checks for mManager
            // and mHandler.
            return;
        }

        // Share the media session token with browser clients
        setSessionToken(mManager.getMediaSession().getSessionToken());

        if (!mServiceStarted)
        {
            Context c = MediaService.this;
            // The intent carries MAIN_ACTION, which matches no branch of onStartCommand;
            // startNotification then calls startForeground, which Android requires soon after
            // startForegroundService.
            ContextCompat.startForegroundService(c, new Intent(c, MediaService.class).setAction(MAIN_ACTION));
            startNotification();

            mServiceStarted = true;
        }

        // Announces on the bus that the service is up.
        EventBusAudio.getDefault().post(new OnCreate());

        try
        {
            // If loading the verses or starting the loop throws, the error is logged and a
            // StopSelf event is posted instead of stopping here.
            AudioTextUtil.Instance().updateTrackVerses();

            // Start updating loop
            mHandler = new Handler();
            mHandler.post(mPollRunnable);
        } catch (Throwable t)
        {
            CrashlyticsDelegate.Companion.logException(t);
            t.printStackTrace();
            EventBusAudio.getDefault().post(new StopSelf());
        }
    }


    private Handler mHandler;
    /**
     * Poll step, run on the Handler created in onCreate and re-posted every 500 ms until onDestroy
     * removes it; the player-dependent work below only acts while playing.
     */
    private Runnable mPollRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            AudioTextUtil.AudioTextWrapper wrapper = AudioTextUtil.Instance().updateVerseText();
            String bookName = AudioTextUtil.Instance().getCurrentTrackTitle();

            AudioStatus audioStatus = new AudioStatus(wrapper, bookName);

            EventBusAudio.getDefault().post(audioStatus);

            // The status is persisted under the current product on every poll.
            AudioStatusPersistor.getInstance().save(LastAudioProduct.getInstance().getProduct(), audioStatus);

            // Runs before the progress saves so metadata and notification follow the title read
            // just above.
            updatePlayData(bookName);

            updateTrackProgress();

            updateTrackProgressString();

            // Update the current book in the verse chooser location cache
            if (audioStatus.getWrapper() != null && audioStatus.getWrapper().getData() != null)
            {
                // Integer division keeps the part above the millions as the book; for example
                // 5012003 gives 5, and chapter and verse are reset to 1.
                int book = (int)(audioStatus.getWrapper().getData().reference / 1000000);

                VerseChooserCurrentLocationCache.getInstance().setLocation(book, 1, 1, 1);
            }

            // Schedules the next poll, which keeps the loop alive.
            mHandler.postDelayed(this, 500);
        }
    };


    /**
     * Every client gets the same root, with the app name as its id; no client is refused.
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints)
    {
        return new BrowserRoot(getString(R.string.app_name), null);
    }

    /**
     * Answers with null in place of a child list; an error from sendResult is only printed.
     */
    @Override
    public void onLoadChildren(String parentMediaId, Result<List<MediaBrowserCompat.MediaItem>> result)
    {
        try {
            result.sendResult(null);
        }catch (Throwable t) {t.printStackTrace();}
    }


    /**
     * Every path returns START_NOT_STICKY, so the system does not recreate the service after
     * killing it. A null intent or action stops the service, and an action matched by no branch,
     * such as MAIN_ACTION, changes nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.i(TAG, "Received Start Foreground Intent ");

        CrashlyticsDelegate.Companion.setString(CRASH_KEY_MEDIA_LAST_CALLBACK, ON_START_COMMAND);

        if (intent == null || intent.getAction() == null) {
            CrashlyticsDelegate.Companion.setString(CRASH_KEY_MEDIA_LAST_ACTION, NULL_INTENT_OR_ACTION);
            stopSelf();
            return START_NOT_STICKY;
        }

        // Returns right away; forcePlay shows the notification itself.
        if (intent.getAction().equals(FORCE_PLAY_ACTION)) {
            CrashlyticsDelegate.Companion.setString(CRASH_KEY_MEDIA_LAST_ACTION, FORCE_PLAY_ACTION);

            forcePlay();
            return START_NOT_STICKY;

        } else if (intent.getAction().equals(PREV_ACTION)) {
            CrashlyticsDelegate.Companion.setString(CRASH_KEY_MEDIA_LAST_ACTION, PREV_ACTION);

            // If the current product cannot be read, the service stops at once and a StopSelf
            // event is posted.
            long product;

            try {
                product = LastAudioProduct.getInstance().getProduct();
            } catch (Throwable t) {
                CrashlyticsDelegate.Companion.logException(t);
                t.printStackTrace();
                stopSelf();
                EventBusAudio.getDefault().post(new StopSelf());

                return START_NOT_STICKY;
            }

            // Seeks relative to the last saved progress, which is written at most every 500 ms
            // while playing. For example, saved 95000 gives seekTo(65000). A saved value under
            // 30000 gives seekTo(0).
            long progress = LastAudioProgress.getProgress(ActivityManager.Instance().GetParent(), product);
            mManager.getMediaSession().getController().getTransportControls().seekTo( Math.max(0, progress - 30000) );
        }
        else if (intent.getAction().equals(PLAY_ACTION)) {
            CrashlyticsDelegate.Companion.setString(CRASH_KEY_MEDIA_LAST_ACTION, PLAY_ACTION);

            // Toggles from isPlaying, which only changes when the PlayerStateChanged event
            // arrives; the notification built just after still shows the old icon until that event
            // rebuilds it.
            if (isPlaying) {
                mManager.getMediaSession().getController().getTransportControls().pause();
            }
            else {
                mManager.getMediaSession().getController().getTransportControls().play();
            }

            startNotification();
        }
        else if (intent.getAction().equals(NEXT_ACTION)) {
            CrashlyticsDelegate.Companion.setString(CRASH_KEY_MEDIA_LAST_ACTION, NEXT_ACTION);

            long product;

            try {
                product = LastAudioProduct.getInstance().getProduct();
            } catch (Throwable t) {
                CrashlyticsDelegate.Companion.logException(t);
                t.printStackTrace();
                stopSelf();
                EventBusAudio.getDefault().post(new StopSelf());

                return START_NOT_STICKY;
            }
            // Skips 30 s forward from the saved progress with no clamp; for example, saved 95000
            // gives seekTo(125000).
            long progress = LastAudioProgress.getProgress(ActivityManager.Instance().GetParent(), product);
            mManager.getMediaSession().getController().getTransportControls().seekTo( progress + 30000 );
        }
        else if (intent.getAction().equals(STOP_ACTION)) {
            CrashlyticsDelegate.Companion.setString(CRASH_KEY_MEDIA_LAST_ACTION, STOP_ACTION);

            // Stops through the session, removes the notification and stops the service, which
            // leads to onDestroy.
            mManager.getMediaSession().getController().getTransportControls().stop();
            stopForeground(true);

            stopSelf();
        }

        return START_NOT_STICKY;
    }

    /**
     * Plays from the position DashPlayUtil gives for this service. When offline and the recent
     * track is not downloaded it only posts TrackNotDownloaded, and playback is still started.
     */
    private void forcePlay()
    {
        long product = LastAudioProduct.getInstance().getProduct();

        RecentAudioLocation loc = RecentAudioLocation.findByLocation(product);
        if (loc != null && !QuabeVioApplication.getInstance().networkConnected()) {
            // Checks the track stored in the product's recent location row, with 0 as the last
            // argument.
            if (!AudioUtil.canPlayOffline(product, loc.getInt64AtColumnNamed("track"), 0)) {
                // track not available offline
                EventBusAudio.getDefault().post(new TrackNotDownloaded());
            }
        }

        // call getInstance for default player, fail if null
        mManager = MediaManager.getInstance(PlayerInstances.MAIN_PLAYER);

        if (mManager == null)
        {
            stopSelf();
            EventBusAudio.getDefault().post(new StopSelf());
            return;
        }

        startNotification();

        long seekPos = DashPlayUtil.getSeekPos(this);

        // Seeks the ExoPlayer held by PlayerInstance directly, before play is sent through the
        // session.
        PlayerInstance.getInstance().getPlayer().seekTo(seekPos);
        mManager.getMediaSession().getController().getTransportControls().play();
    }

    /**
     * Rebuilds the whole notification and re-enters the foreground on each call; it runs from
     * onCreate, PLAY, forcePlay, player state changes and every poll while playing. Metadata is
     * refreshed first so the title, artist, album and art read below are current.
     */
    private void startNotification()
    {
        mManager.updateMetadata(MediaService.this);

        int playPauseButtonIcon;

        if (isPlaying)
            playPauseButtonIcon = R.drawable.audio_ic_pause_black_24dp;
        else
            playPauseButtonIcon = R.drawable.audio_ic_play_arrow_black_24dp;

        // Create notification default intent
        Intent intent = new Intent(MediaService.this, QuabeVioMainActivity.class);
        intent.setAction(MAIN_ACTION);
        int intent_flags = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
        intent.setFlags(intent_flags);
        // Each PendingIntent uses request code 0, but the service intents differ by action, so
        // they do not replace one another; FLAG_IMMUTABLE is added from API 23, where it exists.
        PendingIntent pintent = PendingIntent.getActivity(MediaService.this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);


        // Create prev intent
        Intent previntent = new Intent(MediaService.this, MediaService.class);
        previntent.setAction(PREV_ACTION);
        PendingIntent pendingPrevIntent = PendingIntent.getService(MediaService.this, 0, previntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        // Create play intent
        Intent playintent = new Intent(MediaService.this, MediaService.class);
        playintent.setAction(PLAY_ACTION);
        mPendingIntentPlay = PendingIntent.getService(MediaService.this, 0, playintent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        // Create next intent
        Intent nextintent = new Intent(MediaService.this, MediaService.class);
        nextintent.setAction(NEXT_ACTION);
        PendingIntent pendingNextIntent = PendingIntent.getService(MediaService.this, 0, nextintent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        // Create stop intent
        Intent stopintent = new Intent(MediaService.this, MediaService.class);
        stopintent.setAction(STOP_ACTION);
        PendingIntent pendingStopIntent = PendingIntent.getService(MediaService.this, 0, stopintent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        // Create delete intent receiver
        Intent deleteintent = new Intent(DELETED_ACTION);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(MediaService.this, 0, deleteintent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);

        MediaControllerCompat mediaController = mManager.getMediaSession().getController();
        MediaMetadataCompat mediaMetadata = mediaController.getMetadata();

        Bitmap album_art = mediaMetadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
        String artist    = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST);
        String album     = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
        String title     = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);

        // Supplies the channel id, name and description used below.
        NotificationInfo notificationInfo = new NotificationInfo(MediaService.this, 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Re-creating a channel with an existing id does not add a second channel; channels
            // only exist from API 26.
            NotificationChannel notificationChannel = new NotificationChannel(notificationInfo.getChannelID(),
                                                                              notificationInfo.getChannelName(),
                                                                              NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(notificationInfo.getChannelDescription());

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(notificationChannel);
        }

        // Actions are added in the order previous, play/pause, next, which are indices 0, 1 and 2
        // shown in compact view; the cancel button sends STOP_ACTION and dismissing sends
        // DELETED_ACTION.
        mNotification = new androidx.core.app.NotificationCompat.Builder(MediaService.this, notificationInfo.getChannelID())
                .setContentTitle(title)
                .setContentText(artist)
                .setSubText(album)
                .setLargeIcon(album_art)
                .setVisibility(Notification.VISIBILITY_PUBLIC)

                .setContentIntent(pintent)
                .setSmallIcon(R.drawable.status_bar_icon_playback)

                .addAction(R.drawable.audio_ic_skip_previous_black_24dp, "Previous", pendingPrevIntent)
                .addAction(playPauseButtonIcon, "Play", mPendingIntentPlay)
                .addAction(R.drawable.audio_ic_skip_next_black_24dp, "Next", pendingNextIntent)

                .setDeleteIntent(deleteIntent)
                .setStyle(new NotificationCompat.DecoratedMediaCustomViewStyle()
                        .setShowActionsInCompactView(0, 1, 2)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(pendingStopIntent)
                        .setMediaSession(mManager.getMediaSession().getSessionToken()))
                .setColorized(true)
                .setAutoCancel(false)
                .build();

        // With no main activity registered, the service stops instead of going foreground and the
        // built notification is not shown.
        QuabeVioMainActivity parent = ActivityManager.Instance() == null ? null : ActivityManager.Instance().GetAsQuabeVioMainActivity();

        if (parent == null) {
            stopSelf();
            return;
        }


        // The same id each time, so repeated calls update the one notification.
        startForeground(FOREGROUND_SERVICE, mNotification);
        CrashlyticsDelegate.Companion.setBool(CRASH_KEY_MEDIA_CALLED_STARTFOREGROUND, true);
    }

    private void updatePlayData(String bookName)
    {
        // Runs while playing or while the playback fragment is open, so the notification is
        // rebuilt every 500 ms in those states.
        if (!isPlaying && !PlayBackFragmentStatus.isOpen()) return;

        long product = LastAudioProduct.getInstance().getProduct();

        MediaManager manager = MediaManager.getInstance(PlayerInstances.MAIN_PLAYER);
        // Sets the product and title on the main-player manager before its metadata is refreshed.
        manager.setPlayData(product, bookName);

        mManager.updateMetadata(MediaService.this);
        startNotification();
    }

    /**
     * Saves the player position in milliseconds on each poll while playing; PREV_ACTION and
     * NEXT_ACTION seek from this value.
     */
    private void updateTrackProgress()
    {
        if (!isPlaying) return;

        // Save audio position

        long position = PlayerInstance.getInstance().getPlayer().getCurrentPosition();
        LastAudioProgress.setProgress(MediaService.this, LastAudioProduct.getInstance().getProduct(), position);
    }

    /**
     * With no audiobook part, it computes the listening percent in the background for a Product2;
     * otherwise it stores the abbreviation of the current verse's book. It returns early when the
     * product, recent location or verse data is missing.
     */
    private void updateTrackProgressString()
    {
        if (!isPlaying) return;

        long product = LastAudioProduct.getInstance().getProduct();

        long position = PlayerInstance.getInstance().getPlayer().getCurrentPosition();

        AudioBook audioProduct = AudioUtil.GetAudioBook(product);
        if (audioProduct == null) return;

        if (audioProduct.getAudiobook() == null) {
            RecentAudioLocation recent = RecentAudioLocation.findByLocation(product);
            if (recent == null) return;
            long track = recent.getInt64AtColumnNamed("track");
            AudioLocationRecord location = new AudioLocationRecord(product, track, position);
            if (audioProduct instanceof Product2)
                new SaveProgressTask((Product2) audioProduct, location).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            AudioTextUtil.AudioVerseData data = AudioTextUtil.Instance().findCurrentVerseData(position);
            if (data == null) return;

            // Same book rule as the poll, for example 5012003 gives 5; an unknown book falls back
            // to the abbreviation of book 1.
            String abr = BookNames.getBookAbbreviation((int)data.reference / 1000000);
            if (abr == null) abr = BookNames.getBookAbbreviation(1);

            LastAudioProgress.setProgressBookName(MediaService.this, product, abr);
        }
    }

    /**
     * Computes the overall listening progress in percent and stores it in the background.
     */
    static class SaveProgressTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Static, so the task holds no reference to the service; it keeps only the product and the
         * location to measure.
         */
        private Product2 mAudioContext;
        private AudioLocation mLocation;

        public SaveProgressTask(Product2 context, AudioLocation location)
        {
            super();
            mAudioContext = context;
            mLocation = location;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Counts every track whose id is below the current track as already heard, summing
            // their Length column.
            long timeMs = mAudioContext.Query( String.format("SUM(%1$s)", "Length"), Track.tableName(), "id < ?", BindArguments.of(mLocation.getTrack()), SqliteDataContext.ScalarInt64 ).longValue();
            timeMs += mLocation.getTimeOffset();

            // Divides in double, so earlier tracks of 600000 ms plus an offset of 30000 ms over a
            // length of 1260000 ms gives 0.5, stored as 50.0; a zero length yields Infinity or NaN
            // instead of an exception.
            float percent = (float)((double)timeMs / mAudioContext.getLength()) * 100;

            LastAudioProgress.setProgressPercent(ActivityManager.Instance().GetAsQuabeVioMainActivity(), mAudioContext.getProductId(), percent );
            return null;
        }
    };


    /**
     * Posts OnDestroy while still registered, so listeners hear it before this service leaves the
     * bus. It then stops and disconnects the manager, releases the main ExoPlayer, unregisters the
     * receiver, stops the poll loop and releases the text util.
     */
    @Override
    public void onDestroy()
    {
        CrashlyticsDelegate.Companion.setString(CRASH_KEY_MEDIA_LAST_CALLBACK, ON_DESTROY);
        CrashlyticsDelegate.Companion.setBool(CRASH_KEY_MEDIA_CALLED_STARTFOREGROUND, false);

        EventBusAudio.getDefault().post(new OnDestroy());
        EventBusAudio.getDefault().unregister(this);

        if (mManager != null && mManager.getMediaSession() != null && mManager.getMediaSession().getController() != null && mManager.getMediaSession().getController().getTransportControls() != null)
            mManager.getMediaSession().getController().getTransportControls().stop();
        if (mManager != null)
            mManager.disconnect();

        MediaManager.clear(PlayerInstances.MAIN_PLAYER);
        if (PlayerInstance.getInstance() != null)
            PlayerInstance.getInstance().clear();

        try {
            // A failure here is logged rather than thrown, so the rest of the cleanup still runs.
            unregisterReceiver(mDeleteReceiver);
        }catch(Throwable t) {
            CrashlyticsDelegate.Companion.logException(t);
        }

        if (mHandler != null)
            mHandler.removeCallbacks(mPollRunnable);

        AudioTextUtil.Instance().release();

        mInstance = null;
        super.onDestroy();

        // One-shot restart: the flag is cleared before the new start, so a single set gives a
        // single restart.
        if (RESTART)
        {
            RESTART = false;
            startService(new Intent(getApplicationContext(), MediaService.class));
        }
    }
    public static boolean RESTART = false;

    /**
     * Marker events posted on the audio bus for lifecycle and stop requests.
     */
    public static final class OnCreate {}
    public static final class OnDestroy {}
    public static final class StopSelf {}


    /**
     * Hands the connected control view to the main-player manager; events for other players are
     * ignored.
     */
    @Subscribe
    public void onEvent(MediaConnectedEvent ev)
    {
        // Check if this is the main player connecting
        if (ev.type == PlayerInstances.MAIN_PLAYER)
        {
            // Set the player view
            mManager.setPlayerView(ev.controlView);
        }
    }


    /**
     * On pause, the notification is rebuilt only if audio was playing, so it switches to the play
     * icon, and stopForeground(false) keeps it shown while the service leaves the foreground. On
     * play, startNotification brings the service back to the foreground.
     */
    @Subscribe
    public void onEvent(PlayerStateChanged evPlaying)
    {
        // Check if this is the main player state changing
        if (evPlaying.type == PlayerInstances.MAIN_PLAYER)
        {
            boolean audioWasPlaying = isPlaying;

            this.isPlaying = evPlaying.playWhenReady;
            if (!evPlaying.playWhenReady)
            {
                if (audioWasPlaying) startNotification();
                stopForeground(false);
            }
            else
            {
                // Start as foreground service
                startNotification();
            }

            AudioTextUtil.Instance().updateTrackVerses();
        }
    }

    /**
     * Losing audio focus, for a pause or a stop, only pauses playback.
     */
    public void onEvent(AudioFocusPauseEvent event) {
        if (isPlaying)
            mManager.getMediaSession().getController().getTransportControls().pause();
    }

    public void onEvent(AudioFocusStopEvent event) {
        if (isPlaying)
            mManager.getMediaSession().getController().getTransportControls().pause();
    }

    /**
     * Regaining focus does nothing, so playback is not resumed by itself.
     */
    public void onEvent(AudioFocusResumeEvent event) {
    }

    /**
     * Only unplugging while playing pauses; plugging a headset in does nothing.
     */
    public void onEvent(HeadsetPlugEvent event) {
        if (isPlaying) {
            if (event.isUnplugged()) {
                mManager.getMediaSession().getController().getTransportControls().pause();
            }
        }
    }

}
