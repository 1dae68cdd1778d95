/*
 * A lazily built EventBus of its own, so its subscribers receive only events posted to it.
 */
package quabevio.melvovio.fragments.nrp.events;

import de.greenrobot.event.EventBus;

public class EventBusRP {
    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBusRP.class) {
                // The double check under the lock stops two instances being made.
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
