package unnamed;

/**
 * Decides, during a pull, what happens when the server sends an item that also has a local change.
 * SyncClient keeps the local content (and takes only the server's ids) while isThrottled is false;
 * while it is true the server's content replaces the local change.
 */
public interface SyncThrottle extends Listener {
    boolean isThrottled();
}
