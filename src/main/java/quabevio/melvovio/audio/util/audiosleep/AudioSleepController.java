/*
 * Runs a countdown in minutes while playback is active, and when it runs out starts MediaService
 * with the action "PLAY_ACTION" through the main activity. The singleton has two inputs. Player
 * state events from EventBusAudio call onPlay or onStop, and changes to the "SLEEP_TIMER_KEY"
 * preference update the minute count. Every path that starts an AudioSleepTask first cancels the
 * one held in task, so the field refers to at most one task. The task runs on a shared cached
 * thread pool, and its progress callback sends the intent from the main thread.
 */
package quabevio.melvovio.audio.util.audiosleep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.preference.PreferenceManager;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.events.PlayerStateChanged;
import quabevio.melvovio.audio.service.MediaService;
import quabevio.melvovio.util.ActivityManager;

import com.google.android.exoplayer2.Player;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AudioSleepController implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static AudioSleepController ourInstance;
    private boolean playing = false;
    private long second = 1000L;
    private long minute = second*60;
    private int value;
    private Context context = QuabeVioApplication.getInstance();
    private SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    static Executor threadPoolExecutor = Executors.newCachedThreadPool();

    private AudioSleepTask task;

    /**
     * Created lazily on the first call. The constructor registers the instance with the
     * preferences and the event bus, so this must be called once before any events can reach it.
     */
    public static AudioSleepController getInstance()
    {
        if ( ourInstance == null )
        {
            ourInstance = new AudioSleepController();
        }
        return ourInstance;
    }

    private AudioSleepController()
    {
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Timer length in minutes, 0 when the key is unset; onPlay treats 0 and -1 as off.
        value = preferences.getInt("SLEEP_TIMER_KEY", 0);
        EventBusAudio.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(PlayerStateChanged event)
    {
        // Only events of type 1 with the player in STATE_READY count: playWhenReady true means
        // play and false means stop. Events in other states leave the countdown as it is.
        if (
            event.type == 1 &&
            event.playWhenReady && event.playbackState == Player.STATE_READY
            )
        {
            onPlay();
        }
        if (
            event.type == 1 &&
            event.playWhenReady == false && event.playbackState == Player.STATE_READY
            )
        {
            onStop();
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if ( "SLEEP_TIMER_KEY".equals(key) )
        {
            // Any change restarts the countdown from zero. The old task is cancelled, and a new
            // one starts only for one of the listed minute counts and only while playing. Example:
            // switching from 30 to 15 during playback gives a fresh 15 minutes.
            value = sharedPreferences.getInt(key, 0);
            if (task != null)
            {
                task.stop();
                task = null;
            }
            if (( value == 8 || value ==15 || value ==30 || value ==45 || value ==60) && this.playing )
            {
                task = new AudioSleepController.AudioSleepTask();
                task.executeOnExecutor(threadPoolExecutor, new Void[1]);
            }

        }
    }

    public void onPlay()
    {
        // The playing guard makes repeated play events do nothing, so each new ready event does
        // not reset a running countdown.
        if ( this.playing != true )
        {
            this.playing = true;
            if ( value != 0 && value != -1 )
            {
                if (task != null)
                {
                    task.stop();
                    task = null;
                }
                task = new AudioSleepController.AudioSleepTask();
                task.executeOnExecutor(threadPoolExecutor, new Void[1]);
            }
        }
    }

    public void onStop()
    {
        if ( this.playing == true )
        {
            // Cancels the countdown; the next play starts counting from zero again.
            this.playing = false;
            if ( task != null )
            {
                task.stop();
                task = null;
            }
        }
    }

    /**
     * Polls once a second instead of sleeping for the whole period, so a cancel is noticed within
     * about a second.
     */
    class AudioSleepTask extends AsyncTask<Void, Boolean, Void>
    {
        Context context = QuabeVioApplication.getInstance();
        private long start;

        public AudioSleepTask()
        {

        }

        public void start()
        {
            this.start = System.currentTimeMillis();
        }

        public void stop()
        {
            this.cancel(true);
        }

        @Override
        protected Void doInBackground(Void... Void)
        {
            Thread.currentThread().setName(getClass().getName() + " " + "id="+Thread.currentThread().getId());
            // start is reset here, so the countdown is measured from when the task actually begins
            // running on the pool.
            start = System.currentTimeMillis();
            while(isCancelled() == false)
            {
                try
                {
                    // cancel(true) interrupts this sleep. The exception is swallowed, and the loop
                    // condition then sees the cancellation and ends the loop.
                    Thread.sleep(second);
                }
                catch (InterruptedException exception)
                {
                }
                if (isCancelled() == false && start != 0)
                {
                    // Example: value 15 gives 60000 * 15 = 900000 ms. Setting start to 0 disables
                    // this check, so the task fires once and then idles until it is cancelled.
                    if (System.currentTimeMillis()-this.start >= minute*value)
                    {
                        this.start = 0;
                        publishProgress(true);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Boolean... arg0)
        {
            if( arg0[0] )
            {
                // The intent is built from the main activity; if none is available, the expiry
                // sends nothing.
                Activity activity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
                if ( activity != null ) {
                    Intent intent = new Intent(activity, MediaService.class);
                    intent.setAction("PLAY_ACTION");
                    activity.startService(intent);
                }
            }
        }

        @Override
        protected void onPostExecute(Void unused)
        {
        }
    }
}
