/*
 * A dedicated EventBus built on first request; its subscribers get only what is posted to it.
 */
package quabevio.melvovio.events;

import de.greenrobot.event.EventBus;

public class LoginEventBus {
    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        // Unlocked fast path once the bus exists.
        if (defaultInstance == null) {
            synchronized (LoginEventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
