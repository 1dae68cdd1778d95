package quabevio.melvovio.UXControl.events;

/**
 * Asks the main activity to lock the drawer closed (shouldLock) or to unlock it.
 */
public class DrawerLockEvent {

    public final boolean shouldLock;

    public DrawerLockEvent(boolean shouldLock) {
        this.shouldLock = shouldLock;
    }
}
