/*
 * Receives statement results as lists of sync task descriptors keyed by string.
 */
package unnamed;

public interface StatementResultListener extends Listener {
    void setResults(DefaultValueMap<String, TypedList<SyncTaskDescriptor>> results);
}
