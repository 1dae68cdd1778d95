/*
 * Listens for the system's "audio becoming noisy" broadcast, which Android sends when audio output
 * is about to switch to the speaker, such as when headphones are unplugged. On that broadcast it
 * posts HeadsetPlugEvent(true) on EventBusAudio. The static register and unregister share the
 * receiver and the context it was registered on, so the same context that registered it also
 * removes it. Failures are logged through CrashlyticsDelegate and not thrown. The instance from
 * getInstance holds no state.
 */
package quabevio.melvovio.audio.util.audioheadsetcontroller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.annotation.Nullable;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.service.MediaService;
import quabevio.melvovio.audio.util.audioheadsetcontroller.events.HeadsetPlugEvent;
import quabevio.melvovio.consent.firebase.CrashlyticsDelegate;
import quabevio.melvovio.util.ActivityManager;

public class AudioHeadsetController {

    private static AudioHeadsetController ourInstance;

    private static AudioHeadsetIntentReceiver receiver;

    private static Context registeredContext;

    public static AudioHeadsetController getInstance() {
        if (ourInstance == null){
            ourInstance = new AudioHeadsetController();
        }
        return ourInstance;
    }

    /**
     * Each call builds a new receiver and overwrites the stored one. If registration fails,
     * registeredContext keeps its old value.
     */
    public static void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

        receiver = new AudioHeadsetIntentReceiver();
        Context context = getContext();
        if (context != null) {
            try {
                context.registerReceiver(receiver, filter);
                registeredContext = context;
            } catch (Throwable throwable) {
                CrashlyticsDelegate.Companion.logException(throwable);
            }
        }
    }

    /**
     * registeredContext is cleared before the attempt, but receiver is kept. Unregistering a
     * receiver that is not registered throws IllegalArgumentException, which is caught and logged
     * here.
     */
    public static void unregister(){
        Context context = registeredContext != null ? registeredContext : getContext();
        registeredContext = null;
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Throwable throwable) {
                CrashlyticsDelegate.Companion.logException(throwable);
            }
        }
    }

    private AudioHeadsetController () {}

    /**
     * Tries the main activity first, then the application instance, then the running MediaService.
     * It returns null only when all three are null.
     */
    @Nullable
    public static Context getContext(){
        Context context = ActivityManager.Instance() != null ? ActivityManager.Instance().GetAsQuabeVioMainActivity() : null;
        if (context == null) context = QuabeVioApplication.getInstance();
        if (context == null) context = MediaService.getInstance();
        return context;
    }

    public static class AudioHeadsetIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context ctx, Intent intent) {
            // The filter holds only this action. The check makes any other delivered intent do
            // nothing.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())){
                EventBusAudio.getDefault().post(new HeadsetPlugEvent(true));
            }
        }
    }
}
