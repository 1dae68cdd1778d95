/*
 * Holds its own lazily created EventBus, a different instance from other buses, built with
 * double-checked locking.
 */
package quabevio.melvovio.util.events;

import de.greenrobot.event.EventBus;

public class EventBus2 {
    /**
     * Volatile so another thread never sees a half-built bus.
     */
    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus2.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
