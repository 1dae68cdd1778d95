/*
 * A named Listener listing VerseSegment items, with a reset operation.
 */
package unnamed;

public interface SegmentGroup extends Listener {
    String getName();
    IndexedIterable<VerseSegment> getSegments();
    void reset();
}
