/*
 * Holds a signaled flag, set at construction, beside a public lock object.
 */
package unnamed;

public final class Signal {
    public final Object lock = new Object();
    public volatile boolean signaled = false;

    public Signal(boolean initiallySignaled) {
        signaled = initiallySignaled;
    }

}
