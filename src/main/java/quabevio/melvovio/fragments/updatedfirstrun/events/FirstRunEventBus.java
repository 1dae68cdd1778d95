/*
 * Gives out one EventBus, built on the first call and separate from every other bus.
 */
package quabevio.melvovio.fragments.updatedfirstrun.events;

import de.greenrobot.event.EventBus;

public class FirstRunEventBus {
    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (FirstRunEventBus.class) {
                // This check is repeated under the lock so that racing threads build only one bus.
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
