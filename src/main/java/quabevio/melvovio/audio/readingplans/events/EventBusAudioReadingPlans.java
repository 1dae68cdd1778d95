/*
 * One separate EventBus, made on the first call and returned to every caller after that.
 */
package quabevio.melvovio.audio.readingplans.events;

import de.greenrobot.event.EventBus;

public class EventBusAudioReadingPlans {
    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBusAudioReadingPlans.class) {
                // The volatile field and this second check under the lock together yield a single
                // bus.
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
