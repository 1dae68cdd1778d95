package unnamed;

/**
 * Extensions to thread management
 *
 */
public abstract class ThreadUtils extends ComparableObject {
    /**
     * Gets the id of the current thread
     * @return           The ID of the thread
     */
    public static long getThreadId() {
        return Thread.currentThread().getId();
    }

    public static void Sleep(int milliseconds) {
        sleep(milliseconds);
    }

    /**
     * Sleeps the current thread for the given milliseconds
     * @param milliseconds              The time to sleep in milliseconds
     */
    public static void sleep(int milliseconds) {
        try {
            // An interrupt ends the sleep early and is swallowed, so callers may sleep less than
            // asked.
            Thread.sleep(milliseconds);
        }
        catch (InterruptedException ie) { }
    }
}
