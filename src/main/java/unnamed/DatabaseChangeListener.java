/*
 * Callback telling a listener that managed data needs syncing, optionally immediately.
 */
package unnamed;

public interface DatabaseChangeListener {
    void ManagedDataNeedsSync(boolean immediately);
}
