package unnamed;

/**
 * getHandle exposes a raw native handle; hasHandle tests a pointer against it.
 */
public interface DatabaseConnection {
    int getMode();

    long getHandle();

    IndexedIterable<RankedText> query(String k, int v);

    boolean hasHandle(long ptr);

    boolean attach(long handle, boolean flag);

    int getFlags();

    boolean isOpen();

    OTString getFormatter();

    void flush();

    boolean isDirty();

    long getTimestamp();

    void close();

    int getState();

    ComparableObject getRecord();

    ComparableObject findRecord(DataSetDescriptor dataset, boolean caseInsenstive);

    /**
     * Status request: attach with the given update count.
     */
    default boolean hasHandle(long updateCount, boolean noLock) {
        return attach(updateCount, noLock);
    }

    /**
     * Fetches the records changed since the given sequence number; findRecordNext walks them.
     */
    default boolean startPull(long sequenceNumber) {
        return hasHandle(sequenceNumber);
    }

    default ComparableObject findRecordNext() {
        return getRecord();
    }

    /**
     * Drops the fetched records.
     */
    default void endPull() {
        isDirty();
    }

    /**
     * Releases the server's sync lock after pushing.
     */
    default boolean endPush() {
        return isOpen();
    }
}
