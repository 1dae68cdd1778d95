/*
 * On any received broadcast it posts a MediaService.StopSelf event on the audio event bus, then
 * calls stopService for MediaService; the contents of the intent are never read.
 */
package quabevio.melvovio.audio.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import quabevio.melvovio.audio.events.EventBusAudio;
import quabevio.melvovio.audio.service.MediaService;

public class DeleteNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, MediaService.class);
        EventBusAudio.getDefault().post(new MediaService.StopSelf());
        context.stopService(serviceIntent);
    }
}
