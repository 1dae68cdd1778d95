/*
 * A one-way gate: set marks it signaled and wakes every waiter, and later waits then return true
 * at once.
 */
package unnamed;

public final class ManualResetEvent extends ComparableObject {
    private final Object lock = new Object();
    public volatile boolean signaled = false;

    public ManualResetEvent(boolean initiallySignaled) {
        signaled = initiallySignaled;
    }

    public final boolean waitForSignal(int milliseconds) {
        try {
            synchronized (lock) {
                if (signaled) return true;
                // A zero timeout only polls, because Object.wait(0) would block until notified.
                if (milliseconds == 0) return false;
                lock.wait(milliseconds);
                return signaled;
            }
        } catch (InterruptedException e) {
            return false;
        }
    }

    public final void set() {
        synchronized (lock) {
            signaled = true;
            lock.notifyAll();
        }
    }
}
