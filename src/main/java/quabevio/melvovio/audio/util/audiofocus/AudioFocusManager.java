/*
 * Requests lasting music-stream audio focus and turns each focus change into an EventBusAudio
 * event: transient loss posts a pause, regained focus posts a resume, and permanent loss posts a
 * stop. Any other code, such as transient loss where ducking is allowed, posts nothing. The
 * singleton takes the application context from the main activity once, on the first getInstance
 * call, and requestAudioFocus needs that context to be non-null.
 */
package quabevio.melvovio.audio.util.audiofocus;

import android.content.Context;
import android.media.AudioManager;

import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.util.audiofocus.events.AudioFocusPauseEvent;
import quabevio.melvovio.audio.util.audiofocus.events.AudioFocusResumeEvent;
import quabevio.melvovio.audio.util.audiofocus.events.AudioFocusStopEvent;
import quabevio.melvovio.util.ActivityManager;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

    private static AudioFocusManager ourInstance;
    /**
     * Application context, taken once from the main activity when the instance is first created;
     * later calls reuse it.
     */
    private static Context context;

    public static AudioFocusManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new AudioFocusManager();
        }
        return ourInstance;
    }

    private AudioFocusManager() {
        Context activity = ActivityManager.Instance().GetAsQuabeVioMainActivity();
        context = activity != null ? activity.getApplicationContext() : null;
    }

    /**
     * Registers this manager as the listener, so later changes arrive at onAudioFocusChange.
     * Returns true only when focus is granted at once.
     */
    public boolean requestAudioFocus() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int i) {
        if (i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Each event carries the raw focus code it was made from.
            EventBusAudio.getDefault().post(new AudioFocusPauseEvent(i));
        } else if (i == AudioManager.AUDIOFOCUS_GAIN) {
            EventBusAudio.getDefault().post(new AudioFocusResumeEvent(i));
        } else if (i == AudioManager.AUDIOFOCUS_LOSS) {
            EventBusAudio.getDefault().post(new AudioFocusStopEvent(i));
        }
    }

}
