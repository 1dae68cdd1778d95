/*
 * Listener contract for serializing notes and fetching them through a supplied function returning
 * records.
 */
package unnamed;

public interface NoteStore extends Listener {
    String serialize(IndexedIterable<Subscription3> notes);
    void fetchNotes(long timestampResolution, Func2<EntityDatabase, Long, TimestampedRecord> searchPointer);
}
