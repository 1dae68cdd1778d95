/*
 * Listener that is attached to and detached from dataset descriptors.
 */
package unnamed;

public interface RecordObserver extends Listener {
    void attach(DataSetDescriptor dataSetDescriptor);
    void detach(DataSetDescriptor dataSetDescriptor);
}
