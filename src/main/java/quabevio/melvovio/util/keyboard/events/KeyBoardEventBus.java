package quabevio.melvovio.util.keyboard.events;

import de.greenrobot.event.EventBus;

/**
 * A separate bus from EventBus's global default, created on first use.
 */
public class KeyBoardEventBus {
    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (KeyBoardEventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
