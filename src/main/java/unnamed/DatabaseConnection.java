/*
 * Contract for a database connection: its native handle, mode, flags and state, dirty and open
 * checks, flushing and closing, ranked text queries, and record lookup by dataset descriptor.
 */
package unnamed;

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
}
