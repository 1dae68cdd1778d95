package quabevio.melvovio.UXControl.events;

/**
 * The toolbar lock setting changed to locked.
 */
public class ToolBarLockEvent {

    private final boolean locked;

    public ToolBarLockEvent(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() { return locked; }
}
