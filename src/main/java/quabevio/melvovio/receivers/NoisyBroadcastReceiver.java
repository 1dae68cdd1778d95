package quabevio.melvovio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.fragments.audio.PlaybackFragment;

/**
 * When audio is about to become noisy (headphones unplugged), tells the playback screen through
 * the audio bus, which pauses playback.
 */
public class NoisyBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            EventBusAudio.getDefault().post(new PlaybackFragment.NoisyBroadcastEvent());
        }
    }
}
